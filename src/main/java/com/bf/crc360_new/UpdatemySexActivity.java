/*
 * Lets the user pick one of three gender options from a spinner and sends the choice to the
 * server. onCreate registers the activity with AppManager, then findView, ProcessLogic and
 * setListener run in that order, because the adapter and listeners need the views to be found
 * first. mIntGenre holds the current value: it starts from the launching intent, changes on every
 * spinner selection, and is posted on save. A server code of 100 returns result 0 with the
 * confirmed genre, while cancel returns result 1 with no data.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改性别
 */

public class UpdatemySexActivity extends Activity {

	private TextView mTVCancle,mTVSave;
	
	private Spinner mSpinnerSex;
	
	private MySexAdapter mAdapter;
	
	/**
	 * Each map holds an Integer under "sex" and a display label under "sex_name". List position
	 * and sex value are equal (0, 1, 2), and ProcessLogic relies on this when it selects a row by
	 * value.
	 */
	private List<HashMap<String,Object>> mListItem = null;
	
	/**
	 * Gender value to post. It stays 0 when the intent carries no "gener" extra, because
	 * Bundle.getInt returns 0 for a missing key.
	 */
	private int mIntGenre;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getInstance().addActivity(this);
		// Must run before setContentView, because a window feature can no longer be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//加载布局
		setContentView(R.layout.activity_updat_genre);
		//初始化view
		initeView();
		
	}
	
	/**
	 * 初始化View
	 */
	private void initeView() {
		findView(); 
		ProcessLogic();
		setListener();
	}

	/**
	 * 获取控件
	 */
	private void findView() {
		mTVCancle = (TextView)findViewById(R.id.tv_update_genre_cancle);
		mTVSave = (TextView)findViewById(R.id.tv_update_genre_save);
		mSpinnerSex  = (Spinner)findViewById(R.id.spinner_update_genre);
	}
	
	/**
	 * 逻辑处理
	 */
	private void ProcessLogic() {
		// The adapter has to be attached before the setSelection call below, otherwise there is no
		// row to select.
		DoAddSexList();
		
		if(getIntent()!=null&&getIntent().getExtras()!=null){
			if(getIntent().getExtras().getInt("gener")>=0){
				
				mIntGenre = getIntent().getExtras().getInt("gener");
				// Only 0 to 2 are valid positions. For example, an extra of 2 selects the third
				// row, while 5 leaves the spinner on its first row even though mIntGenre has
				// already been set to 5.
				if(mIntGenre>=0&&mIntGenre<3){
					mSpinnerSex.setSelection(mIntGenre);
				}
			}
		}
	}
	
	/**
	 * 添加mAdapter
	 */
	private void DoAddSexList(){
		
		mListItem = new ArrayList<HashMap<String,Object>>();
		
		HashMap<String,Object> map0 = new HashMap<String,Object>();
		map0.put("sex", 0);
		map0.put("sex_name", "保密");
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("sex", 1);
		map.put("sex_name", "男");
		
		HashMap<String,Object> map1 = new HashMap<String,Object>();
		map1.put("sex", 2);
		map1.put("sex_name", "女");
		
		mListItem.add(map0);
		mListItem.add(map);
		mListItem.add(map1);
		
		mAdapter = new MySexAdapter();
		
		mSpinnerSex.setAdapter(mAdapter);
	}
	
	
	/**
	 * 设置监听
	 */
	private void setListener() {
		mTVSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DoUpdatUserInfo(mIntGenre);
			}
		});
		
		mTVCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 1 tells the caller that nothing changed, and no intent data is
				// attached.
				setResult(1);
				finish();
			}
		});
		
		mSpinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the row position to the stored sex value instead of using the position
				// directly, so reordering the list would not change which value is posted.
				mIntGenre = (Integer)mListItem.get(position).get("sex");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	
	/**
	 * 提交修改后的性别
	 */
	private void DoUpdatUserInfo(int genre){
		
		// uid is read from shared storage. If it was never saved, the null default is put into the
		// request unchanged.
		String uid=SharedServiceUtil.getInstance(UpdatemySexActivity.this).getVaues("uid", null);
		HashMap<String, String> map  =new HashMap<String, String>();
		map.put("genre", ""+genre);
		map.put("uid", uid);
		HttpPost mpost=new HttpPost();
		mpost.setContext(UpdatemySexActivity.this);
		mpost.postConn("userupdate/", map, map, Updatecallback, true);
	}
	
	HttpPost.DataCallback<String>Updatecallback=new HttpPost.DataCallback<String>(){
		@Override
		public void processData(String paramObject,HashMap<String, String> exParamMap){
			
			if(paramObject!=null){
				
              try {
					JSONObject datajson=new JSONObject(paramObject);
					LogUtils.e("updatesignature", paramObject);
					int code = datajson.getInt("code");
					// Only code 100 counts as success: the genre echoed back under "request" is
					// returned with result 0 and the screen closes. Code 200, and every other
					// code, only shows a failure toast and keeps the screen open for a retry.
					switch (code) {
					case 100:
						JSONObject requestobj=datajson.getJSONObject("request");
						int genre= requestobj.getInt("genre");
						  Toast.makeText(UpdatemySexActivity.this, "修改成功",
								  Toast.LENGTH_SHORT).show();
						  Intent intent=new Intent();
						   intent.putExtra("genre",genre);
						   setResult(0, intent);
						   finish();
						break;
					case 200:
						  Toast.makeText(UpdatemySexActivity.this, "修改失败，请重试",
								  Toast.LENGTH_SHORT).show();
						break;
					default:
						 Toast.makeText(UpdatemySexActivity.this, "修改失败，请重试",
								  Toast.LENGTH_SHORT).show();
						break;
					}
			  
					
				} catch (Exception e) {
					// A malformed reply or a missing key is only printed, so the user sees no
					// message and the screen stays open.
					e.printStackTrace();
				}
				
			}
			
		}

		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {
			
		}

		@Override
		public void postErro(HashMap<String, String> exParamMap) {
			
		}
		
	};
	
	
	
	/**
	 * Adapter over mListItem. getItemId returns the position because the items have no separate
	 * id.
	 */
	class MySexAdapter extends BaseAdapter{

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is offered. The row's two child views are
			// kept in a ViewHolder tag, so reuse skips findViewById.
			if(convertView == null){
				
				holder = new ViewHolder();
				convertView= LayoutInflater.from(UpdatemySexActivity.this).inflate(R.layout.item_updatemessage_sex, null);
				
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_item_updatemessage_sex_name);
				holder.ivSex = (ImageView)convertView.findViewById(R.id.iv_item_updatemessage_sex);
				
				convertView.setTag(holder);
			}
			else{
				
				holder  = (ViewHolder)convertView.getTag();
			}
			
			HashMap<String,Object> map  = mListItem.get(position);
			int genre = (Integer)map.get("sex");
			String name = map.get("sex_name").toString();
			// Value 0 hides the icon. Values 1 and 2 show the sex_man or sex_woman drawable, which
			// is decoded from resources on every call.
			switch (genre) {
				case 0:
					holder.ivSex.setVisibility(View.GONE);
					holder.tvName.setText(name);
					break;
					
				case 1:
					
					Bitmap bitmapman = BitmapFactory.decodeResource(getResources(), R.drawable.sex_man);
					holder.ivSex.setImageBitmap(bitmapman);
					
					holder.ivSex.setVisibility(View.VISIBLE);
					holder.tvName.setText(name);
					break;
					
				case 2:
					
					Bitmap bitmapwoman = BitmapFactory.decodeResource(getResources(), R.drawable.sex_woman);
					holder.ivSex.setImageBitmap(bitmapwoman);
					holder.ivSex.setVisibility(View.VISIBLE);
					holder.tvName.setText(name);
					break;
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tvName;
			ImageView ivSex;
		}
		
	}
	
}
