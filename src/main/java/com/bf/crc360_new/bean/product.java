package com.bf.crc360_new.bean;

import java.io.Serializable;

/**
 * One product line of an order (Order_Data.product, Gson keys id, name, picture, number, price, genre,
 * specId, specName). Serializable because Order_Data travels in a Bundle.
 */
public class product implements Serializable {

    private String id;
    private String name;
    private String picture;
    private int number;
    private String price;
    private int genre;
    private String specId;
    private String specName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public int getNumber() {
        return number;
    }

    public String getPrice() {
        return price;
    }

    public int getGenre() {
        return genre;
    }

    public String getSpecId() {
        return specId;
    }

    public String getSpecName() {
        return specName;
    }
}
