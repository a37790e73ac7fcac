package com.bf.crc360_new.bean;

import java.io.Serializable;

/**
 * One cart or order line: a product with its quantity, price, spec and drug type (1 points, 2 drug).
 * Built from the cart table or a product screen, never by Gson. ischeck marks the line as chosen,
 * isEdite puts it in edit mode. Serializable: lists of lines travel in a Bundle.
 */
public class OrderDetial implements Serializable {

    private int id;
    private String product_id;
    private int product_num;
    private String product_name;
    private String product_pic;
    private boolean ischeck;
    private String product_price;
    private ProductSpecBean spec;
    private int drug_type;
    private boolean isEdite;

    public OrderDetial(int id, String product_id, int product_num, String product_name, String product_pic,
            boolean ischeck, String product_price, ProductSpecBean spec, int drug_type, boolean isEdite) {
        this.id = id;
        this.product_id = product_id;
        this.product_num = product_num;
        this.product_name = product_name;
        this.product_pic = product_pic;
        this.ischeck = ischeck;
        this.product_price = product_price;
        this.spec = spec;
        this.drug_type = drug_type;
        this.isEdite = isEdite;
    }

    public int getId() {
        return id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public int getProduct_num() {
        return product_num;
    }

    public void setProduct_num(int product_num) {
        this.product_num = product_num;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_pic() {
        return product_pic;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public String getProduct_price() {
        return product_price;
    }

    public ProductSpecBean getSpec() {
        return spec;
    }

    public int getDrug_type() {
        return drug_type;
    }

    public boolean isEdite() {
        return isEdite;
    }

    public void setIsEdite(boolean isEdite) {
        this.isEdite = isEdite;
    }
}
