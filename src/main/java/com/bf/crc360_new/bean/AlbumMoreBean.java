/*
 * Holds a further album list with the same fields as AlbumInfoBean's category entries.
 */
package com.bf.crc360_new.bean;

import java.util.List;

public class AlbumMoreBean {

    public List<AlbumListBean> albumlist;

    public class AlbumListBean {
        public String album_id;
        public String album_name;
        public String coversrc;
        public String cover_pic_id;
    }
}
