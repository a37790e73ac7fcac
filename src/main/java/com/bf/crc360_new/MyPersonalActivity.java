/*
 * Shows the signed-in user's personal page and opens other screens from it. onCreate builds the
 * views, reads the stored uid and ucid, shows a cached head image and routes every click through
 * one listener that switches on the view id. Each onResume posts the uid to "my/", and
 * MyMessagecallback parses the JSON reply to fill the name, peas, credit, level label and icon and
 * unread hints, and to push labels as tags. onActivityResult updates the name, head image or
 * message icon when PersonalMessageActivity (request 0) or MessageListActivity (NEW_MESSAGE)
 * returns. mUid keys both the profile request and the cached head image file, while mUcid is what
 * other screens and the meeting URL receive as "uid".
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.utils.ImageUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPersonalActivity extends Activity {
	/**
	 * Set in ProcessLog, not in findView; the click listener and the network callback both read
	 * it, so it stays null until ProcessLog has run.
	 */
	private Context mContext;

	private RelativeLayout mRLTMyAction; // 我的活动,acticvity
	private TextView mTVName;// 姓名
	private TextView mTVPeas;// 豆豆
	private TextView mTVIntegral;// 积分
	private RelativeLayout mRLTMyCollection;// 我的收藏，collection
	private RelativeLayout mRLTSystemSetting;// 系统设置, system
	private RelativeLayout mRltMyOrder;// 我的订单,order
	private RoundImageView mRoudIVHeadimg; // 头像
	private RelativeLayout mRLTMyAddress; // 收货地址管理address
	private LinearLayout mLinIntegral;// 积分
	private LinearLayout mLinPeas;// 豆豆

	private ImageView mIVActionHint;
	private ImageView mIVOrderHint;
	private RelativeLayout mRltHealth;// 健康档案
	private RelativeLayout mRLTSign;// 会议签到
	private RelativeLayout mRLTCompleteMsg;// 完善资料
	private RelativeLayout mRLTSold;// 销售提醒
	private ImageView mIVYTD;// 2015YTD等级
	private TextView mTVYTD;// 2015YTD等级
	private ImageView mTVBack; // 返回
	private ImageView mIVMessage; // 消息
	/**
	 * Read from stored "uid"; sent in the profile request and used, via "" + mUid, as the file
	 * name under which the head image is saved and loaded.
	 */
	private String mUid;
	/**
	 * Read from stored "ucid"; passed under the extra key "uid" to the order, address and message
	 * screens and as the uid query value of the meeting URL.
	 */
	private String mUcid;

	/**
	 * Request code for MessageListActivity; onActivityResult matches it to redraw the message
	 * icon. PersonalMessageActivity uses the literal request code 0 instead.
	 */
	private final int NEW_MESSAGE = 5; // 消息列表的请求码
	private final int HAS_ACTION = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with AppManager, whose finishActivity closes it when the back icon
		// is tapped.
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.fragment_personal);
		InitView();

	}

	/**
	 * 初始化方法
	 */
	private void InitView() {
		// findView must come first: ProcessLog writes to mRoudIVHeadimg and setListener attaches
		// to every looked-up view, so either would dereference null views otherwise.
		findView();
		ProcessLog();
		setListener();
	}

	protected void findView() {
		mRLTMyAction = (RelativeLayout) findViewById(R.id.rlt_fragment_personal_myaction);
		mTVName = (TextView) findViewById(R.id.tv_fragment_personal_myname);
		mTVPeas = (TextView) findViewById(R.id.tv_fragment_personal_peas);
		mTVIntegral = (TextView) findViewById(R.id.tv_fragment_personal_integral);
		mRLTMyCollection = (RelativeLayout) findViewById(R.id.rlt_fragment_personal_mycollection);
		mRLTSystemSetting = (RelativeLayout) findViewById(R.id.rlt_fragment_personal_systemsetting);
		mRltMyOrder = (RelativeLayout) findViewById(R.id.rlt_fragment_personal_myorder);
		mRoudIVHeadimg = (RoundImageView) findViewById(R.id.roudiv_fragment_personal_headimg);
		mRLTMyAddress = (RelativeLayout) findViewById(R.id.rlt_fragment_personal_address);
		mLinIntegral = (LinearLayout) findViewById(R.id.lin_fragment_personal_integral);
		mLinPeas = (LinearLayout) findViewById(R.id.lin_fragment_personal_peas);
		mIVActionHint = (ImageView) findViewById(R.id.iv_fragment_personal_action_hint);
		// Both hint icons start GONE; once a profile reply arrives the callback switches them
		// between VISIBLE and INVISIBLE, so afterwards a hidden hint still keeps its space.
		mIVActionHint.setVisibility(View.GONE);
		mIVOrderHint = (ImageView) findViewById(R.id.iv_fragment_personal_order_hint);
		mIVOrderHint.setVisibility(View.GONE);

		mRltHealth = (RelativeLayout) findViewById(R.id.rlt_fragment_personal_health);
		mRLTSign = (RelativeLayout) findViewById(R.id.rlt_fragment_personal_sign);
		mRLTCompleteMsg = (RelativeLayout) findViewById(R.id.rlt_fragment_personal_complete_msg);
		// The complete-info row is shown only when G.Term_code equals "0"; the same test makes
		// four rows in onClick divert to ClickFilter instead of opening their screen.
		if (!G.Term_code.equals("0")) {
			mRLTCompleteMsg.setVisibility(View.GONE);
		}
		mRLTSold = (RelativeLayout) findViewById(R.id.rlt_fragment_personal_sold);
		mIVYTD = (ImageView) findViewById(R.id.iv_fragment_personal_2015ytd);
		mTVYTD = (TextView) findViewById(R.id.tv_fragment_personal_ytd);

		mTVBack = (ImageView) findViewById(R.id.tv_fragment_personal_back);
		mIVMessage = (ImageView) findViewById(R.id.iv_fragment_personal_msg);
	}

	protected void ProcessLog() {
		mContext = this;
		mUid = SharedServiceUtil.getInstance(mContext).getVaues("uid", null);
		mUcid = SharedServiceUtil.getInstance(mContext).getVaues("ucid", null);
		// mUid may be null here, in which case no cached head image is looked up and the layout's
		// own image stays.
		if (mUid != null) {
			// "" + mUid gives the same file name that both download listeners pass to
			// ImageUtils.saveImage, so a saved head image is shown at once on the next launch.
			Bitmap bitmap = ImageUtils.getSaveImage("" + mUid);
			if (bitmap != null) {
				mRoudIVHeadimg.setImageBitmap(bitmap);
			}
		}
	}

	protected void setListener() {
		// Every clickable view gets the same listener; onClick tells them apart by view id, so a
		// new row needs both a line here and a case there.
		mTVBack.setOnClickListener(listener);
		mIVMessage.setOnClickListener(listener);
		mRLTMyAction.setOnClickListener(listener);
		mRLTMyCollection.setOnClickListener(listener);
		mRLTSystemSetting.setOnClickListener(listener);
		mRltMyOrder.setOnClickListener(listener);
		mLinIntegral.setOnClickListener(listener);
		mLinPeas.setOnClickListener(listener);
		mRLTMyAddress.setOnClickListener(listener);
		mRltHealth.setOnClickListener(listener);
		mRLTSold.setOnClickListener(listener);
		mRoudIVHeadimg.setOnClickListener(listener);

		mRltHealth.setOnClickListener(listener);
		mRLTCompleteMsg.setOnClickListener(listener);
		mRLTSign.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// For the action, order, health and sold rows, when G.Term_code equals "0" the case
			// calls ClickFilter.onstartActivity and breaks before building its Intent, so the
			// target screen is not opened.
			switch (v.getId()) {
			case R.id.rlt_fragment_personal_myaction:
				if (G.Term_code.equals("0")) {
					ClickFilter.onstartActivity(mContext);
					break;
				}
				Intent action = new Intent();
				action.setClass(mContext, MyActionActivity.class);
				startActivity(action);
				break;
			case R.id.rlt_fragment_personal_mycollection:
				Intent collection = new Intent();
				collection.setClass(mContext, MyCollecionActivity.class);
				startActivity(collection);
				break;
			case R.id.rlt_fragment_personal_systemsetting:
				Intent intent = new Intent();
				intent.setClass(mContext, MySystemSettingActivity.class);
				startActivity(intent);

				break;
			case R.id.rlt_fragment_personal_myorder:
				if (G.Term_code.equals("0")) {
					ClickFilter.onstartActivity(mContext);
					break;
				}
				Intent order = new Intent();
				order.setClass(mContext, MyorderListActivity.class);
				// The order screen receives mUcid, not mUid, under the key "uid".
				order.putExtra("uid", mUcid);
				startActivity(order);
				break;
			case R.id.roudiv_fragment_personal_headimg:
				Intent personal = new Intent();
				personal.setClass(mContext, PersonalMessageActivity.class);
				// Request code 0 matches the first case in onActivityResult, which reads "nick"
				// and "thumb" back from the result.
				startActivityForResult(personal, 0);
				break;
			case R.id.rlt_fragment_personal_address:
				Intent address = new Intent();
				address.setClass(mContext, AddressManagerActivity.class);
				address.putExtra("uid", mUcid);
				address.putExtra("main", "0");
				startActivity(address);
				break;
			case R.id.lin_fragment_personal_integral:
				// 积分
				Intent integral = new Intent();
				integral.setClass(mContext, MyIntegralActivity.class);
				startActivity(integral);
				break;
			case R.id.lin_fragment_personal_peas:
				// 豆豆
				Intent peas = new Intent();
				peas.setClass(mContext, MyPeasActivity.class);
				startActivity(peas);
				break;
			case R.id.rlt_fragment_personal_health:
				// 健康档案
				if (G.Term_code.equals("0")) {
					ClickFilter.onstartActivity(mContext);
					break;
				}
				Intent health = new Intent();
				health.setClass(mContext, HealthActivity.class);
				startActivity(health);
				break;
			case R.id.rlt_fragment_personal_sign:
				// 会议签到
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Hardware code for the meeting URL: the telephony device id, or the Wi-Fi MAC
				// address when that id is empty and a WifiManager is available.
				String imei = tm.getDeviceId();
				String phonename = android.os.Build.MODEL;
				String os_phone = android.os.Build.VERSION.RELEASE;
				if (U.isempty(imei)) {
					WifiManager mgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					if (mgr != null)
						imei = mgr.getConnectionInfo().getMacAddress();
				}

				try {
					mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Builds the meeting list address from the url_store resource with every "api/"
				// removed, so a base ending in "x/api/" becomes "x/" before
				// "Conference/MeetingList?..." is appended.
				String meetingUrl = mContext.getResources().getString(
						R.string.url_store);
				meetingUrl = meetingUrl.replace("api/", "");
				// Each query value goes through Uri.encode, so spaces or symbols in the device
				// model or OS release are percent-encoded instead of breaking the query string.
				meetingUrl += "Conference/MeetingList?uid=" + Uri.encode(mUcid)
						+ "&os=android_" + Uri.encode(os_phone) + "&hardwareCode=" + Uri.encode(imei)
						+ "&hardwareName=" + Uri.encode(phonename);
				Intent signtent = new Intent();
				signtent.setClass(MyPersonalActivity.this,
						DoSignInActivity.class);
				// DoSignInActivity receives the finished address in the "url" extra.
				signtent.putExtra("url", meetingUrl);
				startActivity(signtent);
				break;
			case R.id.rlt_fragment_personal_complete_msg:
				// 完善信息
				Intent commsg = new Intent();
				commsg.setClass(MyPersonalActivity.this,
						ImproveInfoActivity.class);
				startActivity(commsg);
				break;
			case R.id.rlt_fragment_personal_sold:
				// 销售提醒
				if (G.Term_code.equals("0")) {
					ClickFilter.onstartActivity(mContext);
					break;
				}
				Intent saleRemind = new Intent();
				saleRemind.setClass(MyPersonalActivity.this,
						SaleRemindActivity.class);
				startActivity(saleRemind);
				// The toast is shown right after the sale remind screen is started, so it appears
				// as that screen opens.
				Toast.makeText(MyPersonalActivity.this, "销售提醒", Toast.LENGTH_SHORT)
						.show();

				break;
			case R.id.tv_fragment_personal_back:
				// 返回键
				AppManager.getInstance().finishActivity(mContext);
				break;
			case R.id.iv_fragment_personal_msg: // 消息图标
				Intent message = new Intent();
				message.setClass(mContext, MessageListActivity.class);
				message.putExtra("uid", mUcid);
				// Uses NEW_MESSAGE so the message list can hand back a "has_message" flag that
				// redraws the icon.
				startActivityForResult(message, NEW_MESSAGE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the request code only; each case acts whenever data is non-null, whatever
		// resultCode was returned.
		switch (requestCode) {
		case 0:
			if (data != null) {
				if (data.getExtras().getString("nick") != null) {
					String nick = data.getExtras().getString("nick");
					mTVName.setText(nick);
					// Persists the new nick through the same setValuse(1, ...) call the profile
					// callback makes after a non-empty nick.
					SharedServiceUtil.getInstance(mContext).setValuse(1, new String[] { nick });
				}
				if (data.getExtras().getString("thumb") != null) {
					String thumb = data.getExtras().getString("thumb");
					ImageDownloader downloader = ImageDownloader
							.getInstance(mContext);
					// Two paths can set the head image: the bitmap returned here when non-null,
					// and the listener, which shows and saves a loaded bitmap under mUid or falls
					// back to the touxiang drawable when given null.
					Bitmap lbitamp = downloader.downloadImageFile(thumb,
							new ImageDownloader.onImgeFileLoadListener() {
								@Override
								public void onimgFileloader(Bitmap bitmap,
										String url) {
									if (bitmap != null) {
										mRoudIVHeadimg.setImageBitmap(bitmap);
										ImageUtils.saveImage(bitmap, ""
												+ mUid);
									} else {
										mRoudIVHeadimg.setImageDrawable(
												getResources().getDrawable(
														R.drawable.touxiang));
									}
								}
							});
					if (lbitamp != null)
						mRoudIVHeadimg.setImageBitmap(lbitamp);
				}

			}
			break;

		case NEW_MESSAGE:
			if (data != null) {
				// A missing "has_message" extra reads as false, so the icon returns to the plain
				// personal_message drawable.
				boolean has_message = data
						.getBooleanExtra("has_message", false);
				if (has_message) {
					mIVMessage.setImageResource(R.drawable.personal_message_hint);
				} else {
					mIVMessage.setImageResource(R.drawable.personal_message);
				}

			}

			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		// Runs on every resume, including the first one after onCreate, so the profile is fetched
		// again whenever the user comes back from another screen.
		DoGetPersonalMessage();
		super.onResume();
	}

	/**
	 * Receives the "my/" reply; only processData does anything, so a null result or a post error
	 * leaves the page as it was.
	 */
	private HttpPost.DataCallback<String> MyMessagecallback = new HttpPost.DataCallback<String>() {

		@Override
		public void processData(String result, HashMap<String, String> exParamMap) {

			if (result != null) {

				LogUtils.e("personal", result);

				JSONObject JSONData;
				try {
					JSONData = new JSONObject(result);
					// Code 100 fills the page, 201 shows a "user does not exist" toast, and any
					// other code is ignored. On 100, each get call throws if its key is missing,
					// so, for example, a reply without "ytd_info" skips every update after that
					// lookup.
					switch (JSONData.getInt("code")) {
					case 100:
						JSONObject respond = JSONData.getJSONObject("respond");
						JSONObject userinfo = respond
								.getJSONObject("userinfo");
						JSONObject ytd_info = respond.getJSONObject("ytd_info");
						JSONObject unread_info = respond
								.getJSONObject("unread_info");

						int unread_msg_num = unread_info
								.getInt("unread_msg_num");
						int unread_activity_num = unread_info
								.getInt("unread_activity_num");
						int unread_order_num = unread_info
								.getInt("unread_order_num");
						unread_info.getInt("unread_total");

						JSONArray lable = respond.getJSONArray("label");// 标签

						String nick = userinfo.getString("nick");// 姓名
						String c_coin = userinfo.getString("c_coin");// 豆豆
						String credit = userinfo.getString("credit");// 积分
						userinfo.getString("exp");// 经验

						String thumb = userinfo.getString("thumb");

						userinfo.getString("signature");
						userinfo.getString("level");

						int is_master = userinfo.getInt("is_master");

						// Any non-zero is_master gives true: 1 gives true, 0 gives false.
						G.BL_IS_master = is_master != 0; // 是否成为大V 0
																			// 不是大V
																			// 1是大V

						// 把各种未读的消息表现出来

						if (unread_msg_num > 0) {
							mIVMessage
									.setImageResource(R.drawable.personal_message_hint);
						} else {
							mIVMessage
									.setImageResource(R.drawable.personal_message);
						}

						if (unread_activity_num > 0) {
							mIVActionHint.setVisibility(View.VISIBLE);
						} else {
							mIVActionHint.setVisibility(View.INVISIBLE);
						}

						// 订单提醒
						if (unread_order_num > 0) {
							mIVOrderHint.setVisibility(View.VISIBLE);
						} else {
							mIVOrderHint.setVisibility(View.INVISIBLE);
						}

						String ytd_level_last = ytd_info
								.getString("2014_ytd_level");// 2014年会员等级

						String ytd_level_normal = ytd_info
								.getString("2015_ytd_level");// 2015会员YTD

						ytd_info.getString("pv");

						// A genre that is not an integer string throws NumberFormatException here,
						// and the catch then skips has_crc and every UI update below.
						Integer.parseInt(userinfo.getString("genre"));
						// 立即获取has_crc,并存入全局变量
						int has_crc = userinfo.getInt("has_crc");
						// Stored before the label and UI steps, so G.Has_CRC is already updated
						// even if a later step throws.
						G.Has_CRC = has_crc;

						List<String> tags = new ArrayList<String>();
						for (int i = 0; i < lable.length(); i++) {
							// Each label entry is cast to String; a non-string entry throws
							// ClassCastException, which the outer catch handles and the remaining
							// updates are skipped.
							String lable1 = (String) lable.get(i);
							tags.add(lable1);
						}

						// An empty label array leaves the push tags as they were instead of
						// sending an empty list.
						if (tags.size() > 0) {
							// 修改标签
							PushManager.setTags(mContext,
									tags);
						}

						// The text label and its color come from 2015_ytd_level; the four listed
						// names get their own color, and an empty or unmatched value falls back to
						// the default label with ytd_level_normal.
						if (U.isempty(ytd_level_normal)) {
							mTVYTD.setText("普通用户");
							mTVYTD.setTextColor(getResources().getColor(
									R.color.ytd_level_normal));
						} else if (ytd_level_normal.equals("蓝紫荆")) {
							mTVYTD.setText("蓝紫荆");
							mTVYTD.setTextColor(getResources().getColor(
									R.color.ytd_level_blue));
						} else if (ytd_level_normal.equals("银紫荆")) {
							mTVYTD.setText("银紫荆");
							mTVYTD.setTextColor(getResources().getColor(
									R.color.ytd_level_silver));
						} else if (ytd_level_normal.equals("金紫荆")) {
							mTVYTD.setText("金紫荆");
							mTVYTD.setTextColor(getResources().getColor(
									R.color.ytd_level_gold));
						} else if (ytd_level_normal.equals("铂紫荆")) {
							mTVYTD.setText("铂紫荆");
							mTVYTD.setTextColor(getResources().getColor(
									R.color.levle_platinum));
						} else {
							mTVYTD.setText("普通用户");
							mTVYTD.setTextColor(getResources().getColor(
									R.color.ytd_level_normal));
						}

						// The level icon comes from 2014_ytd_level, using the same four names,
						// with hy_v_ordinary for an empty or unmatched value.
						if (U.isempty(ytd_level_last)) {

							mIVYTD.setImageResource(R.drawable.hy_v_ordinary);
						} else if (ytd_level_last.equals("蓝紫荆")) {
							mIVYTD.setImageResource(R.drawable.hy_v_blue);
						} else if (ytd_level_last.equals("银紫荆")) {
							mIVYTD.setImageResource(R.drawable.hy_v_silvery);
						} else if (ytd_level_last.equals("金紫荆")) {
							mIVYTD.setImageResource(R.drawable.hy_v_golden);
						} else if (ytd_level_last.equals("铂紫荆")) {
							mIVYTD.setImageResource(R.drawable.hy_v_platinum);
						} else {
							mIVYTD.setImageResource(R.drawable.hy_v_ordinary);
						}

						// An empty nick keeps the name already shown; a non-empty one is shown and
						// persisted like the one from PersonalMessageActivity.
						if (!U.isempty(nick)) {
							mTVName.setText(nick);
							SharedServiceUtil.getInstance(mContext).setValuse(1,
									new String[] { nick });
						}

						if (!U.isempty(c_coin)) {
							mTVPeas.setText(c_coin);
						}
						if (!U.isempty(credit)) {
							mTVIntegral.setText(credit);
						}
						// Same two-path loading as in onActivityResult, except that a bitmap
						// returned directly here is also saved under mUid for the next launch.
						if (!U.isempty(thumb)) {
							ImageDownloader downloader = ImageDownloader
									.getInstance(mContext);
							Bitmap lbitamp = downloader.downloadImageFile(thumb,
									new ImageDownloader.onImgeFileLoadListener() {

										@Override
										public void onimgFileloader(
												Bitmap bitmap, String url) {

											if (bitmap != null) {
												mRoudIVHeadimg
														.setImageBitmap(bitmap);
												ImageUtils.saveImage(bitmap, ""
														+ mUid);
											} else {
												mRoudIVHeadimg
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.touxiang));
											}
										}
									});
							if (lbitamp != null) {
								ImageUtils.saveImage(lbitamp, "" + mUid);
								mRoudIVHeadimg.setImageBitmap(lbitamp);
							}

						}

						break;

					case 201:
						// The toast uses the AppManager instance as its Context.
						Toast.makeText(AppManager.getInstance(), "用户不存在",
								Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}

				} catch (Exception e) {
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
	 * 请求个人信息
	 */
	private void DoGetPersonalMessage() {

		// The request body carries only the uid, which is null when none was stored.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", mUid);
		HttpPost mPost = new HttpPost();
		mPost.setContext(mContext);
		mPost.postConn("my/", map, map, MyMessagecallback, false);

	}
}
