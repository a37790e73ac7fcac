package com.bf.crc360_new.bean;

/**
 * The cover of an album as an object (CameraListBean, CameraBean); small is the thumbnail URL.
 */
public class CoversrcBean {

    private String small;

    public String getSmall() {
        return small;
    }
}
