/*
 * Holds one camera list entry: an integer id, a CoversrcBean cover, a name and two integer goods
 * fields, each with its own getter and setter.
 */
package com.bf.crc360_new.bean;

public class CameraListBean {
    private int id;
    private CoversrcBean coversrc;
    private String name;
    /**
     * goods and has_goods are separate ints; setting one never changes the other.
     */
    private int goods;
    private int has_goods;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CoversrcBean getCoversrc() {
        return coversrc;
    }

    public void setCoversrc(CoversrcBean coversrc) {
        this.coversrc = coversrc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGoods() {
        return goods;
    }

    public void setGoods(int goods) {
        this.goods = goods;
    }

    public int getHas_goods() {
        return has_goods;
    }

    public void setHas_goods(int has_goods) {
        this.has_goods = has_goods;
    }
}
