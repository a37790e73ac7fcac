package com.bf.crc360_new.bean;

import java.io.Serializable;

/**
 * A product of ApiProduct/List "data" (Gson keys id, name, picture, price, genre, stock). genre 1 is a
 * points product, 2 a drug. Serializable: passed to the detail screens as "prodmsg".
 */
public class ProductBean implements Serializable {

    private int genre;
    private String id;
    private String name;
    private String picture;
    private String price;
    private long stock;

    public ProductBean(int genre, String id, String name, String picture, String price, long stock) {
        this.genre = genre;
        this.id = id;
        this.name = name;
        this.picture = picture;
        this.price = price;
        this.stock = stock;
    }

    public int getGenre() {
        return genre;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getPrice() {
        return price;
    }
}
