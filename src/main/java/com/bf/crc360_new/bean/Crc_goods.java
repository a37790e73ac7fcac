/*
 * Holds one goods entry as six strings, all set together by the constructor and each also readable
 * and replaceable through its own getter and setter.
 */
package com.bf.crc360_new.bean;

public class Crc_goods {

    /**
     * Argument order is goods_id, name, simple_name, coversrc, credit, numrow; all are strings, so
     * swapping two still compiles.
     */
    public Crc_goods(String goods_id,String name,String simple_name,String coversrc,String credit,String numrow) {
        this.goods_id = goods_id;
        this.name = name;
        this.simple_name = simple_name;
        this.coversrc = coversrc;
        this.credit = credit;
        this.numrow = numrow;
    }

    /**
     * Fields are package-private, so other classes in this package can read them without the
     * getters.
     */
    String goods_id;
    String name;
    String simple_name;
    String coversrc;
    String credit;
    String numrow;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimple_name() {
        return simple_name;
    }

    public void setSimple_name(String simple_name) {
        this.simple_name = simple_name;
    }

    public String getCoversrc() {
        return coversrc;
    }

    public void setCoversrc(String coversrc) {
        this.coversrc = coversrc;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getNumrow() {
        return numrow;
    }

    public void setNumrow(String numrow) {
        this.numrow = numrow;
    }
}
