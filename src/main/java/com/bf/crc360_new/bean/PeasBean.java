/*
 * Holds one record of info, change info and intro strings plus a long pubdate, each behind a
 * getter and setter; pubdate stays 0 until set.
 */
package com.bf.crc360_new.bean;

public class PeasBean {

    private String info;
    private String changeinfo;
    private String intro;
    private long pubdate;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getChangeinfo() {
        return changeinfo;
    }

    public void setChangeinfo(String changeinfo) {
        this.changeinfo = changeinfo;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getPubdate() {
        return pubdate;
    }

    public void setPubdate(long pubdate) {
        this.pubdate = pubdate;
    }
}
