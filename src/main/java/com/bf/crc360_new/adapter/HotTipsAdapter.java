/*
 * Binds home-page tips into rows with title, brief, publish date and a cover image, clearing each
 * field when its value is empty. Covers come from `ImageDownloader`. The ImageView's tag holds the
 * URL being loaded, so a callback that arrives after the row is recycled can see that the tag
 * changed and give up. Rows without a URL get `image_show_null` and a null tag.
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
import com.bf.crc360_new.bean.HomeTipsBean;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.utils.U;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HotTipsAdapter extends BaseAdapter {
	private List<HomeTipsBean> mListItem;
	private Context mContext;

	public HotTipsAdapter(Context context, ArrayList<HomeTipsBean> lListtips) {
		this.mListItem = lListtips;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// Assumes a non-null list; a null one would throw here.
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_fragment_home_hottips, null);
			holder.ivicon = (ImageView) convertView
					.findViewById(R.id.iv_item_fragment_home_hottips_prod);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_item_fragment_home_hottips_title);
			holder.tvbrief = (TextView) convertView
					.findViewById(R.id.tv_item_fragment_home_hottips_brief);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_item_fragment_home_hottips_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeTipsBean lbean = mListItem.get(position);
		// 获取内容

		String content = lbean.getContent();
		// 获取标题
		String title = lbean.getTitle();
		// 获取时间
		long pubdate = lbean.getCreated_at();
		// 获取图片
		String imgurl = lbean.getCoversrc();
		// 设置时间
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		// Seconds to milliseconds. pubdate is long, so pubdate * 1000 stays long, e.g. 1000
		// becomes 1000000. A value of 0 or below clears the shown time.
		if (pubdate > 0) {
			String sp_time = sf.format(pubdate * 1000);
			holder.tvTime.setText(sp_time);
		} else {
			holder.tvTime.setText("");
		}
		// 设置内容
		if (!U.isempty(content)) {
			holder.tvbrief.setText(content);
		} else {
			holder.tvbrief.setText("");
		}
		// 设置标题
		if (!U.isempty(title)) {
			holder.tvTitle.setText(title);
		} else {
			holder.tvTitle.setText("");
		}
		// 设置图片
		if (!U.isempty(imgurl)) {

			ImageDownloader download = ImageDownloader.getInstance(mContext);
			final ViewHolder holderRef = holder;
			final String imgurlRef = imgurl;
			// The URL is stored as the ImageView's tag, not in the holder. The listener compares
			// against this tag, and the empty-URL branch clears it.
			holder.ivicon.setTag(imgurlRef);
			Bitmap lbitmap = download.downloadImageFile(imgurl, new ImageDownloader.onImgeFileLoadListener() {

				@Override
				public void onimgFileloader(Bitmap bitmap, String url) {
					// The tag changes when the row is rebound to another tip, and `equals` returns
					// false against a null tag. Either way the stale bitmap is not applied.
					if (!imgurlRef.equals(holderRef.ivicon.getTag())) {
						return;
					}
					if (bitmap != null) {
						holderRef.ivicon.setImageBitmap(bitmap);
					} else {
						holderRef.ivicon.setImageDrawable(mContext
								.getResources()
								.getDrawable(
										R.drawable.image_show_null));
					}
				}
			});
			// A bitmap returned at once is shown. Otherwise the placeholder stays until the
			// listener runs.
			if (lbitmap != null) {
				holder.ivicon.setImageBitmap(lbitmap);
			} else {
				holder.ivicon.setImageDrawable(mContext
						.getResources()
						.getDrawable(R.drawable.image_show_null));
			}
		} else {
			// Clears the tag so any load still pending from this row's previous item no longer
			// matches and is ignored.
			holder.ivicon.setTag(null);
			holder.ivicon.setImageDrawable(mContext
					.getResources()
					.getDrawable(R.drawable.image_show_null));
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivicon;
		TextView tvTitle;
		TextView tvbrief;
		TextView tvTime;
	}
}
