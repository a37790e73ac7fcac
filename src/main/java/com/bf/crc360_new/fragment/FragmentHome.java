/*
 * Runs the home screen: four banner images, a list of news items and, when the server flags one, a
 * message popup with a matching system notification. onCreateView takes the handler of the hosting
 * MainActivity. It then finds the views, shows banner images from urls cached earlier, and posts a
 * "home2/" request before wiring the click listeners. A code 100 reply refills the news list and
 * the banners and saves the banner urls. It then either calls ClickFilter.onstartActivity or asks
 * the server for a message via Volley. Banner taps are not handled here: they go to the activity's
 * handler as messages.
 */
package com.bf.crc360_new.fragment;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.DetailMyTipsActivity;
import com.bf.crc360_new.MainActivity;
import com.bf.crc360_new.MyMessageActivity;
import com.bf.crc360_new.MyPersonalActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.TipsListActivity;
import com.bf.crc360_new.adapter.HotSpotAdapter;
import com.bf.crc360_new.bean.HomeBannerbean;
import com.bf.crc360_new.bean.HomeNewsBean;
import com.bf.crc360_new.bean.MyMessageBean;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.MyMessageDiaLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity, because onCreateView casts getActivity() to it and would throw
 * ClassCastException otherwise.
 */
public class FragmentHome extends Fragment{

	private View mLayout;
	private Context mContext;
	
	/**
	 * Starts empty so that banner taps before the server reply fall through the size checks in
	 * listener; replaced as a whole by DoAddBanner.
	 */
	private List<HomeBannerbean> mListBannerBean=new ArrayList<HomeBannerbean>();
	
	/**
	 * Shared with MainActivity; DoOnClick sends it what 0 for app banners and what 4 for the
	 * others.
	 */
	private Handler mHandler;
	private ImageView mIVBanner1,mIVAction,mIVProd,mIVother,mIVPersonal;
	private TextView mTVMore;
	private ListView mLVMessage;
	/**
	 * Null until the first home reply; it is the same list handed to HotSpotAdapter, so list
	 * positions index it directly.
	 */
	private ArrayList<HomeNewsBean> lListSpot;
	
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;
	/**
	 * One fixed id, so a newer message notification replaces the older one and the dialog button
	 * can cancel it by this id.
	 */
	private int notifyId=2581;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		mLayout=inflater.inflate(R.layout.fragment_home, null);
		mContext=getActivity();
		
		// The handler is copied here, before initView, because banner clicks and DoOnClick use it.
		MainActivity activity=(MainActivity)getActivity();
		mHandler=activity.mHandler;
		initView();
		return mLayout;
	}
	
	/**
	 * The order matters: findView fills the view fields that ProcessLogic draws into and
	 * setListener attaches to.
	 */
	private void initView()
	{
		findView();
		ProcessLogic();
		setListener();
	}

	private void findView()
	{
		mIVBanner1=(ImageView)mLayout.findViewById(R.id.iv_fragment_home_banner1);
		mIVAction=(ImageView)mLayout.findViewById(R.id.iv_fragment_home_banner2);
		mIVProd=(ImageView)mLayout.findViewById(R.id.iv_fragment_home_banner3);
		mIVother=(ImageView)mLayout.findViewById(R.id.iv_fragment_home_banner4);
		mTVMore=(TextView)mLayout.findViewById(R.id.tv_fragment_home_more);
		mLVMessage=(ListView)mLayout.findViewById(R.id.lv_fragment_home_normal);
		mIVPersonal=(ImageView)mLayout.findViewById(R.id.iv_fragment_home_personal);
		// Keeps the list from taking focus away from the rest of the layout.
		mLVMessage.setFocusable(false);
	}
	
	private void ProcessLogic()
	{
		mContext=getActivity();
		
		// show the banner images cached from the last load
		String banner1=SharedServiceUtil.getInstance(mContext).getVaues("banner1", null);
		String	banner2=SharedServiceUtil.getInstance(mContext).getVaues("banner2", null);
		String	banner3=SharedServiceUtil.getInstance(mContext).getVaues("banner3", null);
		String	banner4=SharedServiceUtil.getInstance(mContext).getVaues("banner4", null);
		String[] images={banner1,banner2,banner3,banner4};
		
		// Index i picks the view: 0 banner1, 1 action, 2 prod, 3 other; slots whose cached url is
		// empty are skipped and keep their layout image.
		for(int i=0;i<images.length;i++)
		{
			String imageurl=images[i];
			if(!U.isempty(imageurl))
			{
				ImageDownloader imgdown=ImageDownloader.getInstance(mContext);
				// The anonymous listener needs an effectively final copy of the loop index to know
				// which view to fill.
				final 	int finalI=i;
				Bitmap bitmap=imgdown.downloadImageFile(imageurl, new ImageDownloader.onImgeFileLoadListener() {
					@Override
					public void onimgFileloader(Bitmap bitmap, String backimgurl) 
					{
						switch (finalI) {
						case 0:
							mIVBanner1.setImageBitmap(bitmap);
							break;
						case 1:
							mIVAction.setImageBitmap(bitmap);
							break;
						case 2:
							mIVProd.setImageBitmap(bitmap);
							break;
						case 3:
							mIVother.setImageBitmap(bitmap);
							break;
						}
					}
				});
				// A bitmap returned directly is shown at once; the listener above fills the same
				// view by index when it fires.
				if(bitmap!=null)
				{
					switch(i)
					{
					case 0:
						mIVBanner1.setImageBitmap(bitmap);
						break;
					case 1:
						mIVAction.setImageBitmap(bitmap);
						break;
					case 2:
						mIVProd.setImageBitmap(bitmap);
						break;
					case 3:
						mIVother.setImageBitmap(bitmap);
						break;
					}
				}
			}
		}
		
		// Sent after the cached images are shown, so the screen shows old banners until the reply
		// replaces them.
		DoAddHomeMessage();
	}

	

	private void setListener()
	{
		mIVBanner1.setOnClickListener(listener);
		mIVAction.setOnClickListener(listener);
		mIVProd.setOnClickListener(listener);
		mIVother.setOnClickListener(listener);
		mTVMore.setOnClickListener(listener);
		mIVPersonal.setOnClickListener(listener);
		
		mLVMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// A tap is ignored whenever ClickFilter.filter(500L) returns true.
				if(!ClickFilter.filter(500L))
				{
					// position lines up with lListSpot because that list is what the adapter
					// displays.
					String target=lListSpot.get(position).getTarget();
					String board_name=lListSpot.get(position).getBoard_name();
					Intent  intent=new Intent();
					intent.putExtra("url", target);
					intent.putExtra("board_name", board_name);
					intent.setClass(mContext, DetailMyTipsActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.right_anim, R.anim.left_anim);
				}
			}
		});
	}
	
	/**
	 * Shared by all six clickable views and told apart by view id; each banner case checks the
	 * list size first, so with 2 banners a tap on banner3 (size >= 3 is false) does nothing.
	 */
	View.OnClickListener listener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
				case R.id.iv_fragment_home_personal:
				{
					if(!ClickFilter.filter(500L))
					{
						Intent  intent=new Intent();
						intent.setClass(mContext, MyPersonalActivity.class);
						startActivity(intent);
					}
					break;
				}
				case R.id.iv_fragment_home_banner1:
				{
					if(!ClickFilter.filter(500L))
					{
						if(mListBannerBean.size()>=1)
						{
							DoOnClick(mListBannerBean.get(0));
						}
					}
					break;
				}
				case R.id.iv_fragment_home_banner2:
				{
					if(!ClickFilter.filter(500L))
					{
						if(mListBannerBean.size()>=2)
						{
							DoOnClick(mListBannerBean.get(1));
						}
					}
					break;
				}
				case R.id.iv_fragment_home_banner3:
				{
					if(!ClickFilter.filter(500L))
					{
						if(mListBannerBean.size()>=3)
						{
							DoOnClick(mListBannerBean.get(2));
						}
					}
					break;
				}
				case R.id.iv_fragment_home_banner4:
				{
					if(!ClickFilter.filter(500L))
					{
						if(mListBannerBean.size()>=4)
						{
							DoOnClick(mListBannerBean.get(3));
						}
					}
					break;
				}
				case R.id.tv_fragment_home_more:
				{
					if(!ClickFilter.filter(500L))
					{
						Intent	intent=new Intent();
						intent.setClass(mContext, TipsListActivity.class);
						startActivity(intent);
					}
					break;
				}
			}
		}
	};
	
	
	/**
	 * A null bean does nothing; type "app" sends the whole bean as what 0, any other type sends
	 * only its value string as what 4.
	 */
	private void DoOnClick(HomeBannerbean	bean) 
	{
		if (bean != null) 
		{
			if (bean.getType().equals("app")) 
			{
				Message msg1=new Message();
				msg1.what=0;
				msg1.obj=bean;
				mHandler.sendMessage(msg1);
			} else
			{
				String value=bean.getValue();
				Message msg4=new Message();
				msg4.what=4;
				msg4.obj=value;
				mHandler.sendMessage(msg4);
			}
		}
	}
	
	
	/**
	 * The ucid saved in shared preferences is posted to "home2/"; the reply is handled by
	 * HomeMessagecallback.
	 */
	private void DoAddHomeMessage()
	{
		String mucid = SharedServiceUtil.getInstance(mContext).getVaues("ucid", null);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ucid", mucid);
		HttpPost mPost = new HttpPost();
		mPost.setContext(mContext);
		mPost.postConn("home2/", map, null, HomeMessagecallback, true);
	}
	
	
	/**
	 * Acts only on code 100; other codes, a null result, a post error or an empty reply are
	 * ignored. A reply without "code" or "respond" throws, and the catch below prints it.
	 */
	HttpPost.DataCallback<String> HomeMessagecallback = new HttpPost.DataCallback<String>() 
	{
		@Override
		public void processData(String result, HashMap<String, String> exParamMap)
		{
			if (result != null)
			{
				LogUtils.e("HomeMessage",result);
				try {
					JSONObject dataJson = new JSONObject(result);
					int code=dataJson.getInt("code");
					JSONObject	respond = dataJson.getJSONObject("respond");
					switch (code)
					{
						case 100:
						{
							// News are filled before banners, and both before the message step,
							// which runs only after a successful load.
							DoAddHotSpot(respond.toString());
							DoAddBanner(respond.toString());
							// G.FirstLogin equal to 1 skips the message request entirely.
							if(G.FirstLogin==1)
							{
								ClickFilter.onstartActivity(mContext);
							}else
							{
								DoGetMessageInfo();
							}
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {}
		@Override
		public void postErro(HashMap<String, String> exParamMap) {
		}
	};
	
	private void DoAddHotSpot(String news_list)
	{
		// Reset first, so a missing "news_list" or a parse failure leaves an empty list in the
		// adapter rather than the old rows.
		lListSpot=new ArrayList<HomeNewsBean>();
		JSONArray	jsonArray;
		try
		{
			jsonArray = new JSONObject(news_list).optJSONArray("news_list");
			Gson	gson=new Gson();
			if(jsonArray!=null)
			{
				lListSpot= gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<HomeNewsBean>>(){}.getType());
			}
		} catch (JsonSyntaxException | JSONException e) 
		{
			e.printStackTrace();
		}
		HotSpotAdapter	lAdapter=new HotSpotAdapter(mContext, lListSpot);
		mLVMessage.setAdapter(lAdapter);
		// The height must be recomputed after every new adapter, since it is derived from the
		// current rows.
		setListViewHeightBasedOnChildren(mLVMessage);
	}
	
	private void DoAddBanner(String banner_list)
	{
		JSONArray	jsonArray;
		try {
			jsonArray = new JSONObject(banner_list).optJSONArray("banner_list");
			Gson	gson=new Gson();
			if(jsonArray!=null)
			{
				// If "banner_list" is missing, the previous banner list stays, so earlier banners
				// remain clickable.
				mListBannerBean= gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<HomeBannerbean>>(){}.getType());
			}
		} catch (JsonSyntaxException | JSONException e) {
			e.printStackTrace();
		}
		// Holds at most four urls; with 3 banners, banners[3] stays null.
		String[] banners=new String[4];
		// Banners past the fourth are ignored for display but stay in mListBannerBean.
		for (int i = 0; i < mListBannerBean.size() && i < banners.length; i++) {
			String imageurl=mListBannerBean.get(i).getCoversrc();
			banners[i]=imageurl;
			ImageDownloader imgdown=ImageDownloader.getInstance(mContext);
			final 	int finalI=i;
			Bitmap bitmap=imgdown.downloadImageFile(imageurl, new ImageDownloader.onImgeFileLoadListener() {
				@Override
				public void onimgFileloader(Bitmap bitmap, String backimgurl) 
				{
					switch (finalI) {
					case 0:
						mIVBanner1.setImageBitmap(bitmap);
						break;
					case 1:
						mIVAction.setImageBitmap(bitmap);
						break;
					case 2:
						mIVProd.setImageBitmap(bitmap);
						break;
					case 3:
						mIVother.setImageBitmap(bitmap);
						break;
					}
				}
			});	
			if(bitmap!=null)
			{
				switch(i)
				{
				case 0:
					mIVBanner1.setImageBitmap(bitmap);
					break;
				case 1:
					mIVAction.setImageBitmap(bitmap);
					break;
				case 2:
					mIVProd.setImageBitmap(bitmap);
					break;
				case 3:
					mIVother.setImageBitmap(bitmap);
					break;
				}
			}
		}
		// cache the banner urls for the next start
		SharedServiceUtil.getInstance(mContext).setValuse(8, banners);
	}
	
	// sets the list height so that all rows are shown
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		// A list without an adapter keeps its current height.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
		return;
		}
		int totalHeight = 0;
		// Each row is built fresh with no recycled view and measured on its own; an empty adapter
		// gives height 0.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++){
		View listItem = listAdapter.getView(i, null, listView);
		// A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural height.
		listItem.measure(0, 0);
		totalHeight +=listItem.getMeasuredHeight();
		} 
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider per gap between rows: 3 rows of 100 px with a 2 px divider give 300 + 2
		// * 2 = 304.
		params.height = totalHeight
		+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * POSTs to the "msg_login/" path under the base url string resource, with the uid from
	 * getParams as a form field. A reply with code 100 and status 1 raises both a notification and
	 * a dialog; errors are dropped by the empty error listener.
	 */
	private void DoGetMessageInfo()
	{
		String s=getString(R.string.url);
		String url =s+"msg_login/"+"?token="+"YOUR_API_TOKEN"+"&format=json";
		StringRequest request = new StringRequest(Request.Method.POST,url,
		new Response.Listener<String>() {
			@Override
			public void onResponse(String result) 
			{
				if(!U.isempty(result))
				{
					LogUtils.e("messagelist", result);
					JSONObject JsonData;
					try {
						JsonData = new JSONObject(result);
						int code = JsonData.getInt("code");
						switch (code) {
							case 100:
							{
								// All eight msg_info keys must be present, unused ones included,
								// because getInt, getString and getLong throw on a missing key and
								// the whole message is then dropped.
								JSONObject respond  = JsonData.getJSONObject("respond");
								JSONObject msg_info	=respond.getJSONObject("msg_info");
								@SuppressWarnings("unused")
								int id=msg_info.getInt("id");
								String title=msg_info.getString("title");
								String	content=msg_info.getString("content");
								@SuppressWarnings("unused")
								String url=msg_info.getString("url");
								long pubdate=msg_info.getLong("pubdate");
								int status=msg_info.getInt("status");
								@SuppressWarnings("unused")
								String map=msg_info.getString("map");
								int msg_id=msg_info.getInt("msg_id");
								
								final	MyMessageBean	bean=new MyMessageBean(content, msg_id, pubdate, status, title);
								
								mBuilder=new NotificationCompat.Builder(mContext);
								mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
								// Only status 1 is shown; any other status leaves no trace.
								if(status==1)
								{
									mBuilder.setAutoCancel(true)
									.setContentTitle(title)
								    .setContentText(content)
								    .setTicker(title)
								    .setWhen(System.currentTimeMillis())
								    .setPriority(Notification.PRIORITY_DEFAULT)
								    .setOngoing(false)
								    .setDefaults(Notification.DEFAULT_VIBRATE)
								    .setSmallIcon(R.drawable.app_logo);
									Intent resultIntent = new Intent(mContext, MyMessageActivity.class);
									Bundle bundle=new Bundle();
									bundle.putSerializable("msginfo", bean);
									resultIntent.putExtras(bundle);
									// SINGLE_TOP reuses MyMessageActivity when it is already on
									// top instead of stacking a second copy.
									resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									// Request code 0 with FLAG_UPDATE_CURRENT means a later
									// message overwrites the extras of the same pending intent.
									PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
									mBuilder.setContentIntent(pendingIntent);
								    // Posted before the dialog appears, so the message stays
								    // reachable from the notification if the dialog is dismissed.
								    mNotificationManager.notify(notifyId, mBuilder.build());
								
									MyMessageDiaLog.Builder builder3=new MyMessageDiaLog.Builder(mContext);
									builder3.setTitle(title);
									builder3.setMessage(content);
									builder3.setPositiveButton("马上查看", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) 
										{
											// Opens the same message as the notification would,
											// then cancels that notification so it is not opened a
											// second time.
											Intent resultIntent = new Intent(mContext, MyMessageActivity.class);
											Bundle bundle=new Bundle();
											bundle.putSerializable("msginfo", bean);
											resultIntent.putExtras(bundle);
											startActivity(resultIntent);
											mNotificationManager.cancel(notifyId);
											dialog.dismiss();
										}
									});
									builder3.setNegativeButton("稍后再看", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) 
										{
											dialog.dismiss();
										}
									});
									builder3.create().show();
								}
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						}
					}
				}
			},
			new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) 
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				 // Read when Volley builds the request body, not when the request object is
				 // created.
				 String uid = SharedServiceUtil.getInstance(mContext).getVaues("uid", null);
					Map<String,String> map=new HashMap<String, String>();
					map.put("uid", uid);
					return map;		
				}
				};
		// Volley delivers onResponse on the main thread, which is why the callback can build the
		// notification and dialog directly.
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}
}
