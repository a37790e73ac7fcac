package com.bf.crc360_new.bean;

/**
 * An activity the user joined, myactivity2/ "list" item (Gson). pubdate, stardate and enddate are in
 * seconds; target gets the terminal code appended by MyActionActivity.
 */
public class MyActionBean {

    private String id;
    private String title;
    private String target;
    private String content;
    private String coversrc;
    private long pubdate;
    private long stardate;
    private long enddate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }

    public String getContent() {
        return content;
    }

    public String getCoversrc() {
        return coversrc;
    }

    public long getPubdate() {
        return pubdate;
    }

    public long getStardate() {
        return stardate;
    }

    public long getEnddate() {
        return enddate;
    }
}
