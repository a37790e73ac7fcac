/*
 * Grid adapter for album pictures with two modes: type 0 hides each cell's checkbox, and type 1
 * shows it with the item's checked flag. Thumbnails come from `ImageDownloader`. A non-null bitmap
 * it returns straight away is shown at once, and its listener may deliver one later. Because cells
 * are recycled, the holder records which URL it is bound to, and a late bitmap is applied only if
 * that URL still matches. `mDataList` is public, so callers may swap or edit it and then refresh
 * the adapter.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.AlbumDetailBean;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.view.MyImageView;

import java.util.List;

/**
 * 相册编辑
 */

public class HandleAlbumAdapter extends BaseAdapter {
    private Context mContext;
    public List<AlbumDetailBean.InfoBean> mDataList;
    private int mType;

    public HandleAlbumAdapter(Context context, List<AlbumDetailBean.InfoBean> data, int type) {
        this.mContext = context;
        this.mDataList = data;
        this.mType = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and `getItem` returns null for it instead of throwing.
        return mDataList != null?mDataList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList != null?mDataList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_handle_album_gridview, null);
            holder.rlt = convertView.findViewById(R.id.rlt_item_layout);
            holder.ivPic = convertView.findViewById(R.id.iv_handle_album_pic);
            holder.cbxChoose = convertView.findViewById(R.id.cbx_handle_album_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resets to the default picture before loading, so a recycled cell never keeps the
        // previous item's thumbnail while the new one loads.
        holder.ivPic.setImageResource(R.drawable.album_default);
        AlbumDetailBean.InfoBean infoBean = mDataList.get(position);
        final String url = infoBean.coversrc_small;
        // Records the URL this cell now shows; the listener compares against it.
        holder.url = url;
        ImageDownloader download = ImageDownloader.getInstance(mContext);
        Bitmap bitmap = download.downloadImageFile(url, new ImageDownloader.onImgeFileLoadListener() {
            @Override
            public void onimgFileloader(Bitmap bitmap, String loadedUrl) {
                // `TextUtils.equals` is null-safe. A bitmap that arrives after the cell was
                // rebound to another URL is dropped instead of overwriting the newer picture.
                if (bitmap != null && TextUtils.equals(url, holder.url)) {
                    holder.ivPic.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            holder.ivPic.setImageBitmap(bitmap);
        }

        // Any type other than 0 or 1 leaves the checkbox's visibility and checked state as the
        // layout or the previous bind left them.
        if (mType == 0){
            holder.cbxChoose.setVisibility(View.GONE);
        }else if(mType == 1){
            holder.cbxChoose.setVisibility(View.VISIBLE);
            holder.cbxChoose.setChecked(infoBean.isChecked());
        }

        return convertView;
    }

    /**
     * Holds the views of one recycled cell, plus the URL it is currently bound to, which keeps
     * late image callbacks from applying to the wrong item.
     */
    class ViewHolder {
        RelativeLayout rlt;
        MyImageView ivPic;
        CheckBox cbxChoose;
        String url;
    }
}
