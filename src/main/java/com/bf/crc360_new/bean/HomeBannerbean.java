/*
 * Holds one home banner's cover source, title, type and value, fixed by the constructor and
 * readable only through getters.
 */
package com.bf.crc360_new.bean;

/**
 * With private fields and no setters, an instance cannot be changed from outside after
 * construction.
 */
public class HomeBannerbean {
    private String coversrc;
    private String title;
    private String type;
    private String value;

    public HomeBannerbean(String coversrc, String title, String type, String value) {
        this.coversrc = coversrc;
        this.title = title;
        this.type = type;
        this.value = value;
    }

    public String getCoversrc() {
        return coversrc;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
