package com.bf.crc360_new.bean;

import java.io.Serializable;

/**
 * A product spec of ApiSpec/List "data" (Gson keys id, name, pid), also rebuilt from the cart table.
 * Serializable because OrderDetial holds it.
 */
public class ProductSpecBean implements Serializable {

    private String id;
    private String name;
    private String pid;

    public ProductSpecBean(String id, String name, String pid) {
        this.id = id;
        this.name = name;
        this.pid = pid;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }
}
