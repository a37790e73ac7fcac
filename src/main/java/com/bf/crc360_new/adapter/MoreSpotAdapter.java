/*
 * Binds "more tips" items into the same row layout as the information list: title, brief, date and
 * a rounded cover image. The publish time arrives as a string of seconds and is parsed into a
 * date. Covers come from `ImageDownloader`, and the ImageView's tag holds the requested URL so
 * callbacks for recycled rows are dropped. Empty fields are cleared and missing images show
 * `image_show_null`.
 */
package com.bf.crc360_new.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.MoreTipsBean;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.RoundAngleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MoreSpotAdapter extends BaseAdapter {
    private Context mContext;
    private List<MoreTipsBean> mListItem;

    /**
     * The list comes before the context here, the reverse of the other adapters' constructors.
     */
    public MoreSpotAdapter(List<MoreTipsBean> listitem, Context ctx) {
        mContext = ctx;
        this.mListItem = listitem;
    }

    @Override
    public int getCount() {
        // The list must not be null; there is no null check.
        return mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SimpleDateFormat", "NewApi"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder holder;
        if (convertView == null) {
            holder = new Viewholder();
            // Reuses the information list row layout, so the view ids are the
            // `tv_item_information_*` ones.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_fragment_information_listview, null);
            holder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_item_information_title);
            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.tv_item_information_time);
            holder.tvbrief = (TextView) convertView
                    .findViewById(R.id.tv_item_information_desc);
            holder.ivicon = (RoundAngleImageView) convertView
                    .findViewById(R.id.iv_item_information_icon);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }
        MoreTipsBean lbean = mListItem.get(position);
        // 获取内容
        if (!U.isempty(lbean.getContent())) {
            holder.tvbrief.setText(lbean.getContent());
        } else {
            holder.tvbrief.setText("");
        }
        if (!U.isempty(lbean.getTitle())) {
            holder.tvTitle.setText(lbean.getTitle());
        } else {
            holder.tvTitle.setText("");
        }
        // 转换并设置时间
        String pubdate = lbean.getCreated_at();
        // A non-empty `created_at` must be all digits. A value like "abc" makes `Long.parseLong`
        // throw `NumberFormatException` and breaks the bind.
        if (!U.isempty(lbean.getCreated_at())) {
            long time = Long.parseLong(pubdate);
            // Seconds become milliseconds, for example "86400" → 86400000 ms. The multiplication
            // is long because `time` is long.
            Date d = new Date(time * 1000);
            // Built without a locale, so it uses the default locale and time zone, which the
            // `SimpleDateFormat` lint warning suppressed above points out.
            SimpleDateFormat sf = new SimpleDateFormat(
                    "yyyy-MM-dd");
            holder.tvTime.setText(sf.format(d));
        } else {
            holder.tvTime.setText("");
        }
        // 获取图片
        String imgurl = lbean.getCoversrc();
        // The tag is set before the empty check, so an empty URL also replaces the old tag and
        // makes any pending callback from the previous item miss the comparison below.
        holder.ivicon.setTag(imgurl);
        if (!U.isempty(imgurl)) {
            ImageDownloader download = ImageDownloader.getInstance(mContext);
            final Viewholder viewholder = holder;
            final String reqUrl = imgurl;
            Bitmap lbitmap = download.downloadImageFile(imgurl, new ImageDownloader.onImgeFileLoadListener() {

                @Override
                public void onimgFileloader(Bitmap bitmap, String url) {
                    // Ignores the result if the row's tag now names a different URL. The check
                    // runs before the null-bitmap case, so a stale failure cannot replace a newer
                    // picture with the placeholder.
                    if (!reqUrl.equals(viewholder.ivicon.getTag())) {
                        return;
                    }
                    if (bitmap != null) {
                        viewholder.ivicon.setImageBitmap(bitmap);
                    } else {
                        viewholder.ivicon.setImageDrawable(mContext
                                .getResources()
                                .getDrawable(
                                        R.drawable.image_show_null));
                    }
                }
            });
            // A bitmap returned at once is shown directly. A null result shows the placeholder
            // until the listener runs.
            if (lbitmap != null) {
                holder.ivicon.setImageBitmap(lbitmap);
            } else {
                holder.ivicon.setImageDrawable(mContext
                        .getResources()
                        .getDrawable(R.drawable.image_show_null));
            }
        } else {
            holder.ivicon.setImageDrawable(mContext
                    .getResources()
                    .getDrawable(R.drawable.image_show_null));
        }

        return convertView;
    }

    /**
     * The icon field is typed `ImageView` but holds the `RoundAngleImageView` cast in `getView`.
     */
    class Viewholder {
        TextView tvTitle;
        TextView tvbrief;
        TextView tvTime;
        ImageView ivicon;
    }

}
