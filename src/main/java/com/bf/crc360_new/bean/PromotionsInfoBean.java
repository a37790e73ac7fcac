package com.bf.crc360_new.bean;

import java.util.List;

/**
 * The "respond" object of promotions/ (Gson): a page of promotions. starttime and endtime are in the
 * same unit as the reply's timestamp.
 */
public class PromotionsInfoBean {

    public List<ListBean> list;

    public static class ListBean {
        public String target;
        public long starttime;
        public long endtime;
        public String title;
        public String coversrc;
    }
}
