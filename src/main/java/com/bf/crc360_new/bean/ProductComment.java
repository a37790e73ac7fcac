/*
 * Holds one product comment as six public strings set together by the constructor, including the
 * buy count and time.
 */
package com.bf.crc360_new.bean;

public class ProductComment {

    public String buyCount;
    public String content;
    public String nick;
    public String thumb;
    public String time;
    public String uid;

    public ProductComment(String buyCount, String content, String nick, String thumb, String time, String uid) {
        this.buyCount = buyCount;
        this.content = content;
        this.nick = nick;
        this.thumb = thumb;
        this.time = time;
        this.uid = uid;
    }
}
