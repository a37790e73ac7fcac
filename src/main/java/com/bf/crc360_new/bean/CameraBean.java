package com.bf.crc360_new.bean;

/**
 * An album of CameraFilebean.list: title, number of pictures and cover (CoversrcBean).
 */
public class CameraBean {

    private String album_title;
    private int goods_num;
    private CoversrcBean coversrc;

    public String getAlbum_title() {
        return album_title;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public CoversrcBean getCoversrc() {
        return coversrc;
    }
}
