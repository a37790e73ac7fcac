/*
 * Binds home-page hotspot news items into rows showing title, brief, publish date and a cover
 * image. Text fields fall back to an empty string and the image falls back to `image_show_null`,
 * so recycled rows never show stale data. Covers come from `ImageDownloader`, either as a bitmap
 * returned at once or through its listener. The holder's `imgUrl` field records the current
 * request so a late callback for a recycled row is ignored.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.HomeNewsBean;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.RoundAngleImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HotSpotAdapter extends BaseAdapter {
	private List<HomeNewsBean> mListItem;
	private Context mContext;

	public HotSpotAdapter(Context context, List<HomeNewsBean> lListSpot) {
		this.mListItem = lListSpot;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The list must not be null; unlike the album and information adapters there is no null
		// check.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_fragment_home_hotspot, null);
			holder.ivicon = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_item_fragment_home_hotspot_prod);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_item_fragment_home_hotspot_title);
			holder.tvbrief = (TextView) convertView
					.findViewById(R.id.tv_item_fragment_home_hotspot_brief);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_item_fragment_home_hotspot_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeNewsBean lbean = mListItem.get(position);
		// 获取并设置内容
		if (!U.isempty(lbean.getContent())) {
			holder.tvbrief.setText(lbean.getContent());
		} else {
			holder.tvbrief.setText("");
		}
		if (!U.isempty(lbean.getTitle())) {
			// 获取并设置标题
			holder.tvTitle.setText(lbean.getTitle());
		} else {
			holder.tvTitle.setText("");
		}
		// 获取并设置时间
		long pubdate = lbean.getCreated_at();
		// A new formatter is built for each row in the device's default locale and time zone.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		// created_at is in seconds, and times 1000 gives the milliseconds format() expects, e.g.
		// 86400 becomes 86400000. Zero or negative clears the time view.
		if (pubdate > 0) {
			String sp_time = sf.format(pubdate * 1000);
			holder.tvTime.setText(sp_time);
		} else {
			holder.tvTime.setText("");
		}
		// 获取并设置图片
		final String imgurl = lbean.getCoversrc();
		// Stored before the request starts so the listener below can tell whether this row has
		// since been rebound.
		holder.imgUrl = imgurl;

		if (!U.isempty(imgurl)) {
			ImageDownloader download = ImageDownloader.getInstance(mContext);
			final ViewHolder holderRef = holder;
			Bitmap lbitmap = download.downloadImageFile(imgurl, new ImageDownloader.onImgeFileLoadListener() {

				@Override
				public void onimgFileloader(Bitmap bitmap, String url) {
					// A callback for a URL the row no longer shows is discarded. When the row was
					// rebound with an empty URL, `imgUrl` no longer matches the old request, so it
					// is dropped as well.
					if (!imgurl.equals(holderRef.imgUrl)) {
						return;
					}
					if (bitmap != null) {
						holderRef.ivicon.setImageBitmap(bitmap);
					} else {
						// A null bitmap from the listener means the load gave no image, so the
						// placeholder is shown.
						holderRef.ivicon.setImageDrawable(mContext
								.getResources()
								.getDrawable(
										R.drawable.image_show_null));
					}
				}
			});
			// A null result here shows the placeholder until the listener supplies the bitmap.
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

	class ViewHolder {
		RoundAngleImageView ivicon;
		TextView tvTitle;
		TextView tvbrief;
		TextView tvTime;
		String imgUrl;
	}
}
