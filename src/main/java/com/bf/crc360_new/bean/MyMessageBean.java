package com.bf.crc360_new.bean;

import java.io.Serializable;

/**
 * A user message: mymsg/ "message_list" item (Gson) or built from msg_login/. pubdate is in seconds;
 * status 0 is unread. Serializable: passed to MyMessageActivity as "msginfo".
 */
public class MyMessageBean implements Serializable {

    private String content;
    private int msg_id;
    private long pubdate;
    private int status;
    private String title;

    public MyMessageBean(String content, int msg_id, long pubdate, int status, String title) {
        this.content = content;
        this.msg_id = msg_id;
        this.pubdate = pubdate;
        this.status = status;
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public long getPubdate() {
        return pubdate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }
}
