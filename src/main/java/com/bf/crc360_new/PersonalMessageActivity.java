/*
 * Shows and edits the signed-in user's profile: it loads the profile from the server, fills the
 * screen, and lets the user change name, sex, signature and avatar through other activities
 * started for a result. The uid comes from SharedServiceUtil, and a cached avatar stored under
 * that uid is shown before the server reply arrives. Avatar changes go from a gallery pick or
 * camera shot, through the system crop screen, to a local save, a multipart upload whose reply
 * reaches myHandler, and finally a profile update. The fields mThumb, mIntSex and mSignature are
 * shared by these steps and handed back to the caller when the screen is left.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.utils.ImageUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.utils.UploadImageUtil;
import com.bf.crc360_new.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with AppManager in onCreate, and closed through it from both the title back icon and
 * the hardware back key.
 */
public class PersonalMessageActivity extends Activity {

	private RoundImageView mRoundHead;
	private RelativeLayout mRLTHead, mRLTName, mRLTSex, mRLTSign,mRLTPV;
	private TextView mTVTitle, mTVname, mTVSign, mTVSex, mTVPhone, mTVArea,
			mTVAddress,mTVPV;
	private ImageView mTVBack;
	/**
	 * Camera output file name, set when the camera is launched and read again in onActivityResult
	 * to find the shot; it is empty until the camera is first chosen.
	 */
	private String mPhontoName;
	/**
	 * Crop output target set in startPhotoZoom; it is read only when the crop result carries no
	 * "data" bitmap.
	 */
	private Uri Imaguri;
	private String mSignature = null;
	/**
	 * Sex code from the server or the sex editor: 0, 1 and 2 each pick a label, and 1 and 2 also
	 * add an icon.
	 */
	private int mIntSex = 0;
	/**
	 * mThumb is the avatar URL from the profile or from the upload reply; mUid is the stored uid,
	 * null when none is saved.
	 */
	private String mThumb = null, mUid;
	/**
	 * Request codes 1 to 6 are all distinct, so onActivityResult can tell each returning screen
	 * apart by requestCode alone.
	 */
	private final static int CHOOSE_SMALL_PICTURE = 2;
	private final static int CAMERA_REQUEST_CODE = 1;
	private final static String IMAGE_UNSPECIFIED = "image/*";
	private Context mContext;
	private final static int UPDATE_SIGN = 6;
	private final static int UPDATE_NAME = 4;
	private final static int UPDATE_SEX = 5;
	private final static int PHOTO_RESOULT = 3;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal);
		initView();
	}

	private void initView() {
		// Order matters: views must be bound before processLogic writes to them, and processLogic
		// sets mContext, which the listeners use.
		findView();
		processLogic();
		setListener();
	}

	private void findView() {

		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("个人中心");
		mTVAddress = (TextView) findViewById(R.id.tv_personal_address);
		mTVArea = (TextView) findViewById(R.id.tv_personal_area);
		mTVname = (TextView) findViewById(R.id.tv_personal_name);
		mTVPhone = (TextView) findViewById(R.id.tv_personal_phone);
		mTVSex = (TextView) findViewById(R.id.tv_personal_sex);
		mTVSign = (TextView) findViewById(R.id.tv_personal_sign);
		mRoundHead = (RoundImageView) findViewById(R.id.roundiv_personal_head);
		mRLTHead = (RelativeLayout) findViewById(R.id.rlt_personal_head);
		mRLTName = (RelativeLayout) findViewById(R.id.rlt_personal_name);
		mRLTSign = (RelativeLayout) findViewById(R.id.rlt_personal_sign);
		mRLTSex = (RelativeLayout) findViewById(R.id.rlt_personal_sex);
		mTVPV = (TextView) findViewById(R.id.tv_personal_pv);
		mRLTPV = (RelativeLayout) findViewById(R.id.rlt_personal_pv);
		// The signature row is hidden, so its click listener set later cannot be reached from the
		// layout.
		mRLTSign.setVisibility(View.GONE);
	}

	private void processLogic() {
		mContext = this;
		// Reading the uid first lets the cached avatar, saved under the uid as its name, be shown
		// at once.
		mUid = SharedServiceUtil.getInstance(mContext).getVaues("uid", null);
		if (mUid != null) {
			Bitmap bitmap = ImageUtils.getSaveImage("" + mUid);
			if (bitmap != null) {
				mRoundHead.setImageBitmap(bitmap);
			}
		}
		// Sent even when mUid is null, so the request then carries a null uid.
		DoGetPersonalMessage();
	}

	private void setListener() {
		mTVBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving returns the latest nick, avatar URL, sex and signature with result code
				// 0, so the caller can refresh without a new request.
				String nick = mTVname.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("nick", nick);
				intent.putExtra("thumb", mThumb);
				intent.putExtra("sex", mIntSex);
				intent.putExtra("signature", mSignature);
				PersonalMessageActivity.this.setResult(0, intent);
				AppManager.getInstance().finishActivity(
						PersonalMessageActivity.this);
			}
		});
		mRLTHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDiaLog();
			}
		});
		mRLTName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mTVname.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("username", name);
				intent.setClass(mContext, UpdatemyNameActivity.class);
				// The editor's reply comes back in onActivityResult under UPDATE_NAME, where a
				// non-empty "nick" replaces the shown name.
				startActivityForResult(intent, UPDATE_NAME);
			}
		});

		mRLTSign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String signature = " ";
				if (mTVSign.getText().toString() != null) {
					signature = mTVSign.getText().toString();
				}
				Intent intent = new Intent();
				intent.putExtra("signature", signature);
				intent.setClass(mContext, UpdatemySignActivity.class);
				startActivityForResult(intent, UPDATE_SIGN);
			}
		});
		mRLTSex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sent under the key "gener"; the reply is read back under "genre" in
				// onActivityResult.
				intent.putExtra("gener", mIntSex);
				intent.setClass(mContext, UpdatemySexActivity.class);
				startActivityForResult(intent, UPDATE_SEX);
			}
		});
	}

	// 获取个人信息
	private void DoGetPersonalMessage() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", mUid);
		HttpPost mPost = new HttpPost();
		mPost.setContext(mContext);
		// The server reply is parsed by MyMessagecallback, which fills every profile view.
		mPost.postConn("my/", map, map, MyMessagecallback, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Performs the same result handoff as the title back icon, then still passes the key on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String nick = mTVname.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("nick", nick);
			intent.putExtra("thumb", mThumb);
			intent.putExtra("sex", mIntSex);
			intent.putExtra("signature", mSignature);
			PersonalMessageActivity.this.setResult(0, intent);
			AppManager.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void ShowDiaLog() {
		new AlertDialog.Builder(this)
				.setTitle("修改头像")
				.setItems(
						new String[] { "相册", "相机" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the tapped item index: 0 opens the gallery picker, 1
								// the camera.
								switch (which) {
								case 0:
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT,
											null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
									startActivityForResult(
											intent,
											CHOOSE_SMALL_PICTURE);

									break;
								case 1:
									Intent intent2 = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes into a folder under external storage named
									// by AppManager.path, created here when absent.
									String cathepath = AppManager.path.trim();
									File file = new File(
											Environment
													.getExternalStorageDirectory(),
											cathepath);
									if (!file.exists()) {
										file.mkdirs();
									}
									// A time-stamped name, such as 1700000000000.jpg, keeps each
									// shot in its own file.
									mPhontoName = System.currentTimeMillis()
											+ ".jpg";
									File imagefile = new File(file,
											mPhontoName.trim());
									Uri uri = Uri.fromFile(imagefile);
									// 这样的话，需要通过onActivityResult
									// 进行相应的回调。注意CAMERA_REQUEST_CODE是相应的标志。
									intent2.putExtra(MediaStore.EXTRA_OUTPUT,
											uri);
									// With EXTRA_OUTPUT set, the full-size photo goes into the
									// file instead of a small thumbnail in the result intent.
									startActivityForResult(intent2,
											CAMERA_REQUEST_CODE);
									break;
								default:
									break;
								}
							}
						})
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

	}

	// 对Activity返回的值进行处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; a cancelled screen is caught only by the null and existence
		// checks in each case.
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			// 注意：如果从这个地方直接返回data值，可能只会返回50*50的小图。
			if (U.isempty(mPhontoName)) {
				Toast.makeText(mContext, "获取图片失败，请再试一次", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			String catchpath = AppManager.path;
			File imagefile = new File(
					new StringBuilder()
							.append(Environment
									.getExternalStorageDirectory())
							.append(catchpath).toString(),
					mPhontoName);
			// 如果上面路径中的图片存在：
			if (imagefile.exists()) {
				Uri fileUri = Uri.fromFile(imagefile);
				// A URI returned by the camera wins over the file path built here; the file path
				// is the fallback.
				if (data != null) {
					Uri pickedUri = data.getData();
					if (pickedUri != null) {
						startPhotoZoom(pickedUri);
					} else {
						startPhotoZoom(fileUri);
					}
				} else {
					if (fileUri != null) {
						startPhotoZoom(fileUri);
					}
				}
			} else {
				Toast.makeText(mContext, "获取图片失败，请再试一次", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case CHOOSE_SMALL_PICTURE:
			if (data != null) {
				Uri imageuri = data.getData();
				if (imageuri != null) {
					startPhotoZoom(imageuri);
				}
			}
			break;
		case PHOTO_RESOULT:
			// The crop was asked for return-data, so the bitmap is looked for first in the "data"
			// extra and the file at Imaguri is read only when there are no extras at all.
			if (requestCode == PHOTO_RESOULT && data != null) {
				data.getExtras();
				if (data.getExtras() != null) {
					Bundle lbundle = data.getExtras();
					Bitmap photo = lbundle.getParcelable("data");
					if (photo != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
						String lname = "" + mUid;
						// The crop is saved locally under the uid, which also replaces the cached
						// avatar used by processLogic, and that file is then uploaded.
						File file = ImageUtils.saveImage(photo, lname);
						DoPostImage(file);
					} else {
						Toast.makeText(mContext, "修改头像失败", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					if (Imaguri != null) {
						Bitmap bitmap = null;
						try {
							// Any failure to read Imaguri is logged and leaves bitmap null, which
							// leads to the failure toast below.
							bitmap = MediaStore.Images.Media.getBitmap(
									this.getContentResolver(), Imaguri);
						} catch (Exception e) {
							Log.e("[android]", e.toString());
							Log.e("[Android]", "目录为：" + Imaguri);
							e.printStackTrace();
						}
						if (bitmap != null) {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 75,
									stream);
							String lname = "" + mUid;
							File file = ImageUtils.saveImage(bitmap, lname);
							DoPostImage(file);
						} else {
							Toast.makeText(mContext, "修改头像失败",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, "修改头像失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			break;
		case UPDATE_NAME:
			if (data != null) {
				// The name is only replaced when the editor returns a non-empty nick, so an empty
				// reply keeps the current text.
				String nick = data.getExtras().getString("nick");
				if (!U.isempty(nick)) {
					mTVname.setText(nick);
				}
			}
			break;
		case UPDATE_SEX:
			if (data != null) {
				// The sex view is updated with the same mapping used when the profile loads;
				// values other than 0, 1 and 2 leave it unchanged.
				mIntSex = data.getExtras().getInt("genre");
				switch (mIntSex) {
				case 0:
					mTVSex.setText("保密");
					mTVSex.setCompoundDrawables(null, null, null, null);
					break;
				case 1:
					mTVSex.setText("男");
					Drawable drawman = getResources().getDrawable(
							R.drawable.sex_man);
					// setCompoundDrawables draws nothing without bounds, so each icon is given a
					// 40 by 40 box.
					drawman.setBounds(0, 0, 40, 40);
					mTVSex.setCompoundDrawables(null, null, drawman, null);
					break;
				case 2:
					mTVSex.setText("女");
					Drawable drawwoman = getResources().getDrawable(
							R.drawable.sex_woman);
					drawwoman.setBounds(0, 0, 40, 40);
					mTVSex.setCompoundDrawables(null, null, drawwoman, null);
					break;
				default:
					break;
				}
			}
			break;
		case UPDATE_SIGN:
			if (data != null) {
				mSignature = data.getExtras().getString("signature");
				// mSignature is stored even when empty, so an empty reply clears what the caller
				// receives although the shown text stays.
				if (!U.isempty(mSignature)) {
					mTVSign.setText(mSignature);
				}
			}
			break;
		default:
			if (data != null) {
				LogUtils.e("MypersonalMessageActivity", "Cancle update Photo.");
			}
			break;
		}
		// The superclass call comes after every case, so no case returns early.
		super.onActivityResult(requestCode, resultCode, data);

	}

	// 处理图片上传结果
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null) {
					try {
						String result = bundle.getString("result");
						// The reply's "result" string must be JSON with a string "code"; a JSON
						// error is only printed and sends no follow-up message.
						JSONObject datajson = new JSONObject(result);
						int code = Integer.parseInt(datajson.getString("code"));
						switch (code) {
						case 100:
							JSONArray array = datajson.getJSONArray("respond");
							// When "respond" holds several entries, each overwrites mThumb, so the
							// last entry's picture_coversrc is kept.
							for (int i = 0; i < array.length(); i++) {
								JSONObject temp = array.getJSONObject(i);
								mThumb = temp.getString("picture_coversrc");
							}
							Message msg1 = new Message();
							msg1.what = 1;
							myHandler.sendMessage(msg1);
							break;
						default:
							Message msg2 = new Message();
							msg2.what = 2;
							myHandler.sendMessage(msg2);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Message msg2 = new Message();
					msg2.what = 2;
					myHandler.sendMessage(msg2);
				}
				break;
			case 1:
				// Runs only after a code 100 reply, so mThumb holds the newly uploaded image's
				// URL.
				DoUpdatUserInfo(mThumb);
				break;
			case 2:
				Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void DoPostImage(File file) {
		// The upload goes ahead only if ImageUtils.saveImage produced a file on disk; otherwise a
		// toast is shown.
		if (file.exists()) {
			// The server base comes from the url string resource, with the token from G and JSON
			// output requested in the query.
			String requsturl = mContext.getResources().getString(R.string.url) + "imgupload/?token="+G.gudiToke+"&fomat=json";
			UploadImageUtil upload = new UploadImageUtil();
			upload.uploadFile(file, requsturl, myHandler, mContext);
		} else {
			Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// From KitKat on, the picked URI is turned into a file path by ImageUtils.getUriToPath and
		// passed to the crop screen as a file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String url = ImageUtils.getUriToPath(mContext, uri);
			intent.setDataAndType(Uri.fromFile(new File(url)), IMAGE_UNSPECIFIED);
		} else {
			intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		}
		intent.putExtra("crop", "true");
		// Equal aspect values make the crop square, and outputX and outputY below size it at 200
		// by 200 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		long time = System.currentTimeMillis();
		String cathepath = AppManager.path;
		// A fresh time-stamped file is set as the crop output so the result can be read from disk
		// when no bitmap comes back in the extras.
		Imaguri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + cathepath + "/",
				time + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Imaguri);
		intent.putExtra("outputX", 200); // 输出图片大小
		intent.putExtra("outputY", 200);
		// return-data asks for the cropped bitmap in the "data" extra, which onActivityResult
		// checks first.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	HttpPost.DataCallback<String> MyMessagecallback = new HttpPost.DataCallback<String>() {
		@Override
		public void processData(String result, HashMap<String, String> exParamMap) {
			// A null result does nothing; postResultNull and postErro are empty, so a failed
			// request leaves the screen as it was.
			if (result != null) {
				LogUtils.e("personal", result);
				try {
					JSONObject JSONData = new JSONObject(result);
					// 100 means success and 201 an unknown user; other codes are ignored.
					int code = JSONData.getInt("code");
					switch (code) {
					case 100:
						JSONObject respond = JSONData.getJSONObject("respond");
						JSONObject userinfo = respond
								.getJSONObject("userinfo");
						JSONObject ytd_info = respond.getJSONObject("ytd_info");
						String nick = userinfo.getString("nick");
						// These reads discard their values, but JSONObject.getString still throws
						// when a key is missing, which ends the whole update in the catch below.
						userinfo.getString("c_coin");
						userinfo.getString("credit");
						userinfo.getString("exp");
						mThumb = userinfo.getString("thumb");
						mSignature = userinfo.getString("signature");
						userinfo.getString("level");
						String area = userinfo.getString("area");
						String address = userinfo.getString("address");
						String telephone = userinfo.getString("telephone");
						String genre = userinfo.getString("genre");
						// genre must be a numeric string; parseInt throws on anything else, and
						// the catch then skips every view update after it.
						mIntSex = Integer.parseInt(genre);
						String pv = ytd_info.getString("pv");
						if (!U.isempty(nick)) {
							mTVname.setText(nick);
						}
						switch (mIntSex) {
						case 0:
							mTVSex.setText("保密");
							mTVSex.setCompoundDrawables(null, null, null, null);
							break;
						case 1:
							mTVSex.setText("男");
							Drawable drawman = getResources().getDrawable(
									R.drawable.sex_man);
							drawman.setBounds(0, 0, 40, 40);
							mTVSex.setCompoundDrawables(null, null, drawman,
									null);
							break;
						case 2:
							mTVSex.setText("女");
							Drawable drawwoman = getResources().getDrawable(
									R.drawable.sex_woman);
							drawwoman.setBounds(0, 0, 40, 40);
							mTVSex.setCompoundDrawables(null, null, drawwoman,
									null);
							break;
						}
						if (!U.isempty(area)) {
							mTVArea.setText(area);
						}
						if (!U.isempty(address)) {
							mTVAddress.setText(address);
						}
						if (!U.isempty(telephone)) {
							// The middle four digits are masked: 13812345678 becomes 138****5678;
							// the value needs at least seven characters.
							telephone = telephone.substring(0, 3) + "****"
									+ telephone.substring(7, telephone.length());
							mTVPhone.setText(telephone);
						}
						if (!U.isempty(mSignature)) {
							mTVSign.setText(mSignature);
						}
						if (!U.isempty(pv)) {
							mTVPV.setText(pv);
						}
						// The avatar is loaded only when the profile has a thumb URL; otherwise
						// the cached image from processLogic stays.
						if (!U.isempty(mThumb)) {
							ImageDownloader download = ImageDownloader
									.getInstance(mContext);
							Bitmap lbitmap = download.downloadImageFile(
									mThumb,
									new ImageDownloader.onImgeFileLoadListener() {

										@Override
										public void onimgFileloader(
												Bitmap bitmap, String url) {
											// On a successful load the image is shown and saved
											// under the uid, refreshing the cache used at the next
											// start.
											if (bitmap != null) {
												mRoundHead.setImageBitmap(bitmap);
												ImageUtils
														.saveImage(
																bitmap,
																""
																		+ mUid);
											} else {
												mRoundHead
														.setImageDrawable(getResources()
																.getDrawable(
																		com.bf.crc360_new.R.drawable.image_show_null));
											}
										}
									});
							// The returned bitmap is handled like the listener's: shown and cached
							// when present, and the placeholder image shown when null.
							if (lbitmap != null) {
								ImageUtils.saveImage(lbitmap, "" + mUid);
								mRoundHead.setImageBitmap(lbitmap);
							} else {
								mRoundHead
										.setImageDrawable(getResources()
												.getDrawable(
														com.bf.crc360_new.R.drawable.image_show_null));
							}
						}
						break;
					case 201:
						Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT)
								.show();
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

	private void DoUpdatUserInfo(String thumb) {
		// The uid is read again from SharedServiceUtil here rather than taken from mUid.
		String uid = SharedServiceUtil.getInstance(mContext).getVaues("uid",
				null);
		HashMap<String, String> map = new HashMap<String, String>();
		// Prefixing with an empty string turns a null thumb into the text "null" instead of a null
		// map value.
		map.put("thumb", "" + thumb);
		map.put("uid", uid);
		HttpPost mpost = new HttpPost();
		mpost.setContext(mContext);
		// The reply is handled by Updatecallback.
		mpost.postConn("userupdate/", map, map, Updatecallback, false);
	}

	HttpPost.DataCallback<String> Updatecallback = new HttpPost.DataCallback<String>() {

		@Override
		public void processData(String result,
				HashMap<String, String> exParamMap) {
			if (result != null) {
				try {
					JSONObject datajson = new JSONObject(result);
					LogUtils.e("updatesignature", result);
					// 100 means the avatar URL was saved; 200 and any other code show the same
					// retry toast.
					int code = datajson.getInt("code");
					switch (code) {
					case 100:
						JSONObject request = datajson
								.getJSONObject("request");
						// The echoed thumb is read only as a check; a missing "request" or "thumb"
						// throws and skips the image reload.
						request.getString("thumb");
						ImageDownloader download = ImageDownloader
								.getInstance(mContext);
						// The avatar is reloaded from mThumb, the URL the upload returned, and
						// shown; unlike the profile load, this path does not save it to the cache.
						Bitmap lbitmap = download.downloadImageFile(mThumb,
								new ImageDownloader.onImgeFileLoadListener() {

									@Override
									public void onimgFileloader(Bitmap bitmap,
											String url) {
										if (bitmap != null) {
											mRoundHead.setImageBitmap(bitmap);
										} else {
											mRoundHead
													.setImageDrawable(getResources()
															.getDrawable(
																	com.bf.crc360_new.R.drawable.image_show_null));
										}
									}
								});
						if (lbitmap != null) {
							mRoundHead.setImageBitmap(lbitmap);
						} else {
							mRoundHead
									.setImageDrawable(getResources()
											.getDrawable(
													com.bf.crc360_new.R.drawable.image_show_null));
						}
						break;
					case 200:
						Toast.makeText(mContext, "修改失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(mContext, "修改失败，请重试",
								Toast.LENGTH_SHORT).show();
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

}
