package com.bf.crc360_new.bean;

/**
 * A tip row of HotTipsAdapter. created_at is in seconds.
 */
public class HomeTipsBean {

    private String content;
    private String title;
    private long created_at;
    private String coversrc;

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
