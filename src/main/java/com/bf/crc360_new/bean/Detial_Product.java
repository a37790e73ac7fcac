/*
 * Holds a single picture string behind a getter and setter.
 */
package com.bf.crc360_new.bean;

public class Detial_Product {
    String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
