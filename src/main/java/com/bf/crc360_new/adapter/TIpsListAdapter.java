/*
 * Binds TipsListBean items to rows showing a title, two counts that fall back to "0", a cover
 * image, an author line and a last-reply line. Cover images come from ImageDownloader, which can
 * return a bitmap at once or pass one to a listener later. The image view's tag holds the URL the
 * row wants now, so a late result for a recycled row is dropped. Timestamps are read as seconds
 * and shown as yyyy-MM-dd.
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
import com.bf.crc360_new.bean.TipsListBean;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.utils.U;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TIpsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<TipsListBean> mListItem;
	public TIpsListAdapter(List<TipsListBean>list,Context ctx){
		mListItem=list;
		mContext=ctx;
	}
	@Override
	public int getCount() {
		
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
	class ViewHolder{
		ImageView ivicon;
		TextView tvTitle;
		TextView tvStore;
		TextView tvbrief;
		TextView tvgoods;
		TextView tvreplay;
		
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row; recycled rows get their ViewHolder back
		// through the tag.
		if(convertView==null){
			holder=new ViewHolder();	
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_tipslist_normal, null);
			holder.ivicon=(ImageView) convertView.findViewById(R.id.iv_item_tipslist_normal_icon);
			holder.tvbrief=(TextView) convertView.findViewById(R.id.tv_item_tipslist_normal_brief);
			holder.tvgoods=(TextView) convertView.findViewById(R.id.tv_item_tipslist_normal_goods);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_item_tipslist_normal_title);
			holder.tvStore=(TextView) convertView.findViewById(R.id.tv_item_tipslist_normal_store);
			holder.tvreplay=(TextView) convertView.findViewById(R.id.tv_item_tipslist_normal_replay);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		TipsListBean lbean=mListItem.get(position);
		
		
		
		if(!U.isempty(lbean.getTitle())){
			holder.tvTitle.setText(lbean.getTitle());
		}else{
			holder.tvTitle.setText("");
		}
		// Appending "" turns the values into strings for display, whatever type the getters
		// return.
		final String googds=lbean.getGoods()+"";
		final String store=lbean.getStores()+"";
		final String creat_time=lbean.getCreated_at();
		String creat_user=lbean.getAuth_name();
		// 作者名过长时截断并加省略号
		if(!U.isempty(creat_user)){
			// A name is cut only if it has more than 4 chars and its bytes in the default charset
			// exceed 12. For example, five CJK characters in UTF-8 take 15 bytes and become the
			// first four plus "…", while a 10-letter ASCII name takes 10 bytes and stays whole.
			byte[] bytelent=creat_user.getBytes();
			if(creat_user.length()>4){
				if(bytelent.length > 12){
					creat_user=creat_user.substring(0, 4)+"…";
				}
				
			}
		}
		final String imgurl=lbean.getCoversrc();
		// Set before the download starts, so the callback can tell whether this view still wants
		// this URL.
		holder.ivicon.setTag(imgurl);
		String replay_time=lbean.getUpdated_at();
		if(!U.isempty(googds)){
			holder.tvgoods.setText(googds);
		}else{
			holder.tvgoods.setText("0");
		}
		if(!U.isempty(store)){
			holder.tvStore.setText(store);
		}else{
			holder.tvStore.setText("0");
		}
		if(!U.isempty(imgurl)){
			 ImageDownloader download=ImageDownloader.getInstance(mContext);
			 final ViewHolder cellHolder=holder;
			// A non-null return is shown at once; otherwise the placeholder shows until the
			// listener delivers a bitmap.
			final Bitmap lbitmap=download.downloadImageFile(imgurl, new ImageDownloader.onImgeFileLoadListener() {
				
				@Override
				public void onimgFileloader(Bitmap bitmap, String imgUrl) {
					// The view may have been recycled for another item while the download ran, so
					// its tag no longer matches and the bitmap is ignored.
					if(!imgurl.equals(cellHolder.ivicon.getTag())){
						return;
					}
					if(bitmap!=null){
						cellHolder.ivicon.setImageBitmap(bitmap);
					}else{
						cellHolder.ivicon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_show_null));
					}
					
				}
			});
			if(lbitmap!=null){
				holder.ivicon.setImageBitmap(lbitmap);
			}else{
				holder.ivicon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_show_null));
			}
		}else{
			holder.ivicon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_show_null));
		}
		if(!U.isempty(creat_user)){
			
			if(!U.isempty(creat_time)){
				// The value is taken as seconds and multiplied by 1000 for Date, e.g. 1500 becomes
				// 1500000 ms; Long.parseLong throws NumberFormatException on non-numeric text.
				long time=Long.parseLong(creat_time);
				Date d=new Date(time*1000);
				SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
				holder.tvbrief.setText(creat_user+"于"+sf.format(d)+"发表"+"|");
			}else{
				holder.tvbrief.setText(creat_user+"发表"+"|");
			}
		}
		if(!U.isempty(replay_time)){
			long time=Long.parseLong(replay_time);
			Date d=new Date(time*1000);
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
			holder.tvreplay.setText("最后回复时间是："+sf.format(d));
		}
		return convertView;
	}
	

}
