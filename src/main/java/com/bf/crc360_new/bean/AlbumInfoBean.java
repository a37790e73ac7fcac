/*
 * Holds an album reply with timestamp and code as strings and a respond that groups albums by
 * category, each category listing its albums with cover source and cover picture id.
 */
package com.bf.crc360_new.bean;

import java.util.List;

public class AlbumInfoBean {

    public RequestBean request;
    public String timestamp;
    public AlbumBean respond;
    public String code;

    /**
     * Every nested class here is inner, not static.
     */
    public class RequestBean {
        public String token;
    }

    public class AlbumBean {
        public List<AlbumCateBean> album_cate;

        public class AlbumCateBean {
            public String album_cate_id;
            public String album_cate_name;

            public List<AlbumListBean> album_list;

            public class AlbumListBean {
                public String album_id;
                public String album_name;
                public String coversrc;
                public String cover_pic_id;
            }
        }
    }
}
