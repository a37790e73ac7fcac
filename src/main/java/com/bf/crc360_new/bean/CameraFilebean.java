/*
 * Pairs a category string with a list of CameraBean items, exposed through plain getters and
 * setters.
 */
package com.bf.crc360_new.bean;

import java.util.List;

public class CameraFilebean {

    private String cate;

    private List<CameraBean> list;

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public List<CameraBean> getList() {
        return list;
    }

    public void setList(List<CameraBean> list) {
        this.list = list;
    }
}
