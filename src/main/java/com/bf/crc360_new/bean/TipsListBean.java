/*
 * Holds one tip's display fields, all as strings and exposed only through getters. With no setters
 * or constructor arguments, every field stays null unless filled by reflection, as a JSON parser
 * does by field name.
 */
package com.bf.crc360_new.bean;

/**
 * A tip row of TIpsListAdapter: title, goods/stores counts, author, created and replied times.
 */
public class TipsListBean {

    private String title;
    /**
     * goods and stores are counts kept as text, so a caller must parse them to do arithmetic.
     */
    private String goods;
    private String stores;
    private String created_at;
    private String auth_name;
    private String coversrc;
    private String updated_at;

    public String getTitle() {
        return title;
    }

    public String getGoods() {
        return goods;
    }

    public String getStores() {
        return stores;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getAuth_name() {
        return auth_name;
    }

    public String getCoversrc() {
        return coversrc;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
