/*
 * Renders forum reply rows: avatar, nickname, level badge, floor number, relative post time, an
 * original-poster marker, and HTML content whose inline images come from HtmlImageGetter. getView
 * adapts the nickname and level layout to pad or phone via ScreenSizeUtils. It also empties style
 * blocks before HTML parsing. The avatar view is tagged with its URL so late ImageDownloader
 * callbacks only affect the row still showing that URL.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.DetailTipsBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.utils.HtmlImageGetter;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.utils.ScreenSizeUtils;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.RoundImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 药事活动-贴吧
 *
 */
public class DetailTiebaAdatper extends BaseAdapter{

	private Context mContext;
	private List<DetailTipsBean> mListItem;

	public DetailTiebaAdatper(Context context, List<DetailTipsBean> listitem){

		this.mContext = context;
		this.mListItem = listitem;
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

	@Override
	public boolean areAllItemsEnabled() {

		// With isEnabled also returning false for every position, rows cannot be selected or
		// clicked as list items; only the avatar's own listener reacts to taps.
		return false;
	}
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tieba_textview, null);
			holder.ivHead = (RoundImageView)convertView.findViewById(R.id.round_item_tieba_textview_head); // 图片
			holder.tvUsername = (TextView)convertView.findViewById(R.id.tv_item_tieba_textview_username);	//名字
			holder.tvFloor = (TextView)convertView.findViewById(R.id.tv_item_tieba_textview_floor); //楼层
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_item_tieba_textview_time);	//时间
			holder.tvLevel = (TextView)convertView.findViewById(R.id.tv_item_tieba_textview_level); // 等级数字
			holder.tvLevelName = (TextView)convertView.findViewById(R.id.tv_item_tieba_textview_levle_name); // 等级名称
			holder.tvLz = (TextView)convertView.findViewById(R.id.tv_item_tieba_textview_lz);
			holder.tvContent = (TextView)convertView.findViewById(R.id.tv_item_tieba_textview_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		DetailTipsBean ltipsBean = mListItem.get(position);
		String content = ltipsBean.getContent();
		final int rank = ltipsBean.getRank();
		final String nick = ltipsBean.getNick().trim();
		long pubdate = ltipsBean.getPubdate();
		final String imgurl = ltipsBean.getThumb();
		ltipsBean.getUid();
		int level = ltipsBean.getLevel_id();
		String levelname = ltipsBean.getLevel_name();
		int islz = ltipsBean.getIs_lz();
		// Created on each bind. isPad() chooses the tablet branch, which always shows the level
		// name, or the phone rules below.
		ScreenSizeUtils utils = new ScreenSizeUtils(mContext);
		holder.tvLevel.setText(level+"");
		if(utils.isPad()){
			if(!U.isempty(levelname)){
				holder.tvLevelName.setText(levelname);
			}
			if(!U.isempty(nick)){
				holder.tvUsername.setText(nick);
			}
			holder.tvLevel.setBackgroundResource(R.drawable.tipsinfo_user_level_level);
			holder.tvLevelName.setVisibility(View.VISIBLE);
		}else{
			// Phone layout: len sums the byte lengths of nick and level name in the platform
			// default charset, and stays 0 unless both are non-empty. Below 40 bytes, the level
			// name is shown beside the name. At 40 or more, the nick is shown whole, the badge
			// switches to the number-only drawable, and the level name is hidden.
			int len = 0;
			if(!U.isempty(nick)){
				if(!U.isempty(levelname)){
					len = nick.getBytes().length + levelname.getBytes().length;
				}
			}
			if(len < 40){
				if(!U.isempty(nick)){
					// Nicks of 30 bytes or more are cut to their first 8 characters plus an
					// ellipsis, so a 12-character nick shows 8 characters followed by "…".
					if(nick.getBytes().length < 30){
						holder.tvUsername.setText(nick);
					}else{
						holder.tvUsername.setText(nick.substring(0, 8)+"…");
					}
				}
				holder.tvLevel.setText(level+"");
				if(!U.isempty(levelname)){
					holder.tvLevelName.setText(levelname);
				}else{
					holder.tvLevelName.setText("");
				}
				holder.tvLevel.setBackgroundResource(R.drawable.tipsinfo_user_level_level);
				holder.tvLevelName.setVisibility(View.VISIBLE);
			}else{
				holder.tvUsername.setText(nick);
				holder.tvLevel.setBackgroundResource(R.drawable.tipsinfo_userinfo_levle_num);
				holder.tvLevelName.setVisibility(View.GONE);
			}
		}
		// pubdate is compared as seconds. Under 300 s shows "刚刚", under an hour shows whole
		// minutes, under a day whole hours, and otherwise the date. For example, 7260 s elapsed
		// gives "2小时前" and exactly 300 s gives "5分钟前".
		long elapsed = System.currentTimeMillis()/1000 - pubdate;
		if(elapsed < 60*5){
			holder.tvTime.setText("刚刚");
		}else if(elapsed< 60*60 ){
			holder.tvTime.setText(elapsed/60 + "分钟前");
		}else if(elapsed < 60*60*24){
			long  hour = elapsed/(60*60);
			holder.tvTime.setText(hour + "小时前");
		}else{
			String sdate = U.LongdatetoString("yyyy-MM-dd", pubdate);
			if(!U.isempty(sdate)){
				holder.tvTime.setText(sdate);
			}else{
				holder.tvTime.setText("");
			}
		}
		// 图片
		if(!U.isempty(imgurl)){
    		// The tag marks which URL this avatar is waiting for. The callback returns early when
    		// the row has been rebound to another URL, and a null bitmap falls back to the
    		// placeholder.
    		holder.ivHead.setTag(imgurl);
    		ImageDownloader download = ImageDownloader.getInstance(mContext);
    		Bitmap lbitmap;
    		lbitmap = download.downloadImageFile(imgurl, new ImageDownloader.onImgeFileLoadListener() {

    			@Override
    			public void onimgFileloader(Bitmap mBitmap, String srcUrl) {
    				if (!imgurl.equals(holder.ivHead.getTag())) {
    					return;
    				}
    				if (mBitmap != null) {
    					holder.ivHead.setImageBitmap(mBitmap);
    				}else{
    					holder.ivHead.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_show_null));
    				}
    			}
    		});
    		if (lbitmap != null) {
    			holder.ivHead.setImageBitmap(lbitmap);
    		}else{
    			holder.ivHead.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_show_null));
    		}
    	}else{
    		// Clearing the tag makes any pending callback from an earlier URL fail its equals
    		// check, so the default head image stays.
    		holder.ivHead.setTag(null);
    		holder.ivHead.setImageDrawable(mContext.getResources().getDrawable(R.drawable.touxiang));
    	}
		holder.tvFloor.setText(rank+"F");
		if(islz == 0){
			holder.tvLz.setVisibility(View.GONE);
		}else{
			holder.tvLz.setVisibility(View.VISIBLE);
		}
		// Lookbehind and lookahead match only the text between <style> and </style>, so the tags
		// remain but become empty; "<style>p{}</style>hi" becomes "<style></style>hi". Without
		// DOTALL, a match cannot span lines.
		Pattern pat = Pattern.compile("(?<=<style>).*(?=</style>)");
		Matcher mat = pat.matcher(content);
		while (mat.find()) {
			   content = content.replace(mat.group(), "");
		}
		// 内容
		Drawable defaultdDrawable = mContext.getResources().getDrawable(R.drawable.image_show_null);
		// HtmlImageGetter receives the text view, AppManager.path and a placeholder drawable, and
		// supplies the inline images that Html.fromHtml asks for; no tag handler is passed.
		String cathepah = AppManager.path;
		Spanned sp =  Html.fromHtml(content,
        		new HtmlImageGetter(holder.tvContent, cathepah, defaultdDrawable,mContext), null);
        holder.tvContent.setText(sp);
        holder.tvContent.setVisibility(View.VISIBLE);
        holder.ivHead.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
				new Intent();
        		Toast.makeText(mContext, "添加 FriendsMessageActivity", Toast.LENGTH_SHORT).show();
        	}
		});
		return convertView;
	}
	class ViewHolder{
		RoundImageView ivHead;
		TextView tvUsername;
		TextView tvFloor;
		TextView tvTime;
		TextView tvLevel;
		TextView tvLevelName;
		TextView tvLz;
		TextView tvContent;
	}
}
