/*
 * Holds one news entry's fields behind getters only. With no constructor arguments or setters, the
 * fields stay null or 0 unless a JSON parser fills them by field name.
 */
package com.bf.crc360_new.bean;

/**
 * A hot-spot tip of home2/ "news_list" (Gson). created_at is in seconds.
 */
public class HomeNewsBean {

    private String target;
    private String board_name;
    private String content;
    private String title;
    /**
     * Being seconds, this must be multiplied by 1000 for a millisecond time; 1500000000 becomes
     * 1500000000000.
     */
    private long created_at;
    private String coversrc;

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

    public long getCreated_at() {
        return created_at;
    }

    public String getCoversrc() {
        return coversrc;
    }
}
