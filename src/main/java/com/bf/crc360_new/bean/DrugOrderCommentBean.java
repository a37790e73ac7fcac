package com.bf.crc360_new.bean;

/**
 * One product of a drug order being commented on (MyDrugOrderCommentActivity). Built by hand, not
 * parsed; comment holds the text typed in the row.
 */
public class DrugOrderCommentBean {

    private String name;
    private int num;
    private String pic;
    private String prodid;
    private String spec;
    private String specid;
    private String comment;

    public DrugOrderCommentBean(String name, int num, String pic, String prodid, String spec, String specid) {
        this.name = name;
        this.num = num;
        this.pic = pic;
        this.prodid = prodid;
        this.spec = spec;
        this.specid = specid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getProdid() {
        return prodid;
    }

    public String getSpec() {
        return spec;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
