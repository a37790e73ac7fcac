/*
 * Holds one credit change record: old and new credit as strings, an operate value, change info, an
 * intro and a long pubdate, each behind a getter and setter.
 */
package com.bf.crc360_new.bean;

public class IntegralBean {

    /**
     * Credit values are strings, so any arithmetic on them needs parsing first.
     */
    private String old_credit;
    private String changeinfo;
    private String new_credit;
    private String operate;
    private String intro;
    /**
     * The only non-string field; it is 0 until set.
     */
    private long pubdate;

    public String getOld_credit() {
        return old_credit;
    }

    public void setOld_credit(String old_credit) {
        this.old_credit = old_credit;
    }

    public String getChangeinfo() {
        return changeinfo;
    }

    public void setChangeinfo(String changeinfo) {
        this.changeinfo = changeinfo;
    }

    public String getNew_credit() {
        return new_credit;
    }

    public void setNew_credit(String new_credit) {
        this.new_credit = new_credit;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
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
