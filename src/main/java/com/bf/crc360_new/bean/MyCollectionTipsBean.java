/*
 * Holds one page of collected tips with string paging counts; each tip carries a type, board name,
 * content, target, cover, title and a long created_at.
 */
package com.bf.crc360_new.bean;

import java.util.List;

public class MyCollectionTipsBean {

    public PagerInfoBean pageinfo;

    public List<PagerListBean> list;

    public class PagerInfoBean {
        public String num;
        public String p;
        public String p_max;
        public String total;
    }

    public class PagerListBean {
        public String type;
        public String content;
        public String target;
        public long created_at;
        public String coversrc;
        public String tips_id;
        public String title;
        public String board_name;
    }
}
