/*
 * Holds one page of collected products with string paging counts; each product has an int genre
 * plus string price, spec, names, goods id and cover.
 */
package com.bf.crc360_new.bean;

import java.util.List;

public class MyCollectionProductsBean {

    public ProductsPagerInfoBean pageinfo;

    public List<ProductsListBean> list;

    public class ProductsPagerInfoBean {
        public String num;
        public String p;
        public String p_max;
        public String total;
    }

    public class ProductsListBean {
        public int genre;
        public String rownum;
        public String price;
        public String spec;
        public String name;
        public String goods_id;
        public String coversrc;
        public String simple_name;
    }
}
