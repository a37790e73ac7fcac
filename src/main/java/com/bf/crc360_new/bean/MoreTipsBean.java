package com.bf.crc360_new.bean;

/**
 * A tip of more2/ "news_list" (Gson). created_at is a String of seconds (MoreSpotAdapter parses it).
 */
public class MoreTipsBean {

    private String tips_id;
    private String target;
    private String board_name;
    private String content;
    private String title;
    private String created_at;
    private String coversrc;

    public String getTips_id() {
        return tips_id;
    }

    public String getTarget() {
        return target;
    }

    public String getBoard_name() {
        return board_name;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCoversrc() {
        return coversrc;
    }
}
