package com.bf.crc360_new.bean;

import java.io.Serializable;

/**
 * A delivering business of ApiSpec/Business "data" (Gson keys code, name), also rebuilt from the cart
 * table. Serializable because DrugProdbean holds it.
 */
public class ProductBussBean implements Serializable {

    private String code;
    private String name;

    public ProductBussBean(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
