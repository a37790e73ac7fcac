package com.bf.crc360_new.bean;

/**
 * One floor of a tip post (DetailTiebaAdatper): rank, poster nick/thumb/uid/level, is_lz 1 for the
 * poster of the tip, HTML content, pubdate in seconds.
 */
public class DetailTipsBean {

    private String content;
    private int rank;
    private String nick;
    private long pubdate;
    private String thumb;
    private String uid;
    private int level_id;
    private String level_name;
    private int is_lz;

    public String getContent() {
        return content;
    }

    public int getRank() {
        return rank;
    }

    public String getNick() {
        return nick;
    }

    public long getPubdate() {
        return pubdate;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUid() {
        return uid;
    }

    public int getLevel_id() {
        return level_id;
    }

    public String getLevel_name() {
        return level_name;
    }

    public int getIs_lz() {
        return is_lz;
    }
}
