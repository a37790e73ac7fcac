package com.bf.crc360_new.bean;

/**
 * One quarter of the user's agreement (MyAgreementActivity): targets a, b, c, the reached values
 * ra, rb, rc and the reached percentages ra%, rb%, rc% (here ra_1, rb_1, rc_1). Filled by hand.
 */
public class MyAgrrementBean {

    private int quarter;
    private String a;
    private String b;
    private String c;
    private String ra;
    private String rb;
    private String rc;
    private String ra_1;
    private String rb_1;
    private String rc_1;

    public void setQuarter(int quarter) {
        this.quarter = quarter;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getRa() {
        return ra;
    }

    public void setRa(String ra) {
        this.ra = ra;
    }

    public String getRb() {
        return rb;
    }

    public void setRb(String rb) {
        this.rb = rb;
    }

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public String getRa_1() {
        return ra_1;
    }

    public void setRa_1(String ra_1) {
        this.ra_1 = ra_1;
    }

    public String getRb_1() {
        return rb_1;
    }

    public void setRb_1(String rb_1) {
        this.rb_1 = rb_1;
    }

    public String getRc_1() {
        return rc_1;
    }

    public void setRc_1(String rc_1) {
        this.rc_1 = rc_1;
    }
}
