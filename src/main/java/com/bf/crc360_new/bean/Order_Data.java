package com.bf.crc360_new.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One order from ApiOrder/List "data" (Gson; field names are the JSON keys). status is the order
 * state shown by the order adapters; code/codeName are the delivering business of a drug order.
 * Serializable: passed in a Bundle as "prodmsg"/"order".
 */
public class Order_Data implements Serializable {

    private String number;
    private int status;
    private List<product> product;
    private String price;
    private String consignee;
    private String mobile;
    private String addr;
    private String time;
    private String exNumber;
    private String exName;
    private String kuaidi100;
    private String code;
    private String codeName;

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<product> getProduct() {
        return product;
    }

    public String getPrice() {
        return price;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddr() {
        return addr;
    }

    public String getTime() {
        return time;
    }

    public String getExNumber() {
        return exNumber;
    }

    public String getExName() {
        return exName;
    }

    public String getKuaidi100() {
        return kuaidi100;
    }

    public String getCode() {
        return code;
    }

    public String getCodeName() {
        return codeName;
    }
}
