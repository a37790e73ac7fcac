/*
 * Holds one page of news entries plus paging info whose counts are all strings.
 */
package com.bf.crc360_new.bean;

import java.util.List;

public class BrandBean {

    public PagerInfoBean pageinfo;

    public List<NewsListBean> news_list;

    public class PagerInfoBean {
        public String num;
        public String p;
        public String p_max;
        public String total;
    }

    public class NewsListBean {
        public String board_name;
        public String content;
        public String target;
        /**
         * The only numeric field in an entry; the rest are strings.
         */
        public long created_at;
        public String coversrc;
        public String tips_id;
        public String title;

    }
}
