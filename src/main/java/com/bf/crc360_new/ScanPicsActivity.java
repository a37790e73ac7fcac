/*
 * Shows an album's pictures in a swipeable pager and lets the user save the current picture to
 * external storage or share it to QQ, Qzone or WeChat. onCreate calls initView, initData and
 * initListner in that order, so views exist before the adapter, share SDK objects and handler are
 * set up, and listeners are attached last. The current pager index drives the other features: the
 * title counter, the share link's pic_id, the thumbnail and the download URL are all read from
 * list at mViewPager.getCurrentItem(). Downloads run on a worker thread and report back through
 * mHandler with LOAD_SUCCESS or LOAD_ERROR, which become toasts. When G.Term_code equals "0", the
 * download and share buttons call ClickFilter.onstartActivity instead.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bf.crc360_new.adapter.ScanPicsPagerAdapter;
import com.bf.crc360_new.bean.AlbumDetailBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.ImageUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.StringUtils;
import com.bf.crc360_new.view.ViewPagerFixed;
import com.bf.crc360_new.wxapi.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片
 */
public class ScanPicsActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = ScanPicsActivity.class.getSimpleName();
    private ImageView mBack;
    private TextView mTitle;
    private ViewPagerFixed mViewPager;
    private ImageView mIvDownload;
    private Handler mHandler;
    /**
     * Message codes that getPicture sends to mHandler; handleMessage turns each into a toast and
     * ignores any other value.
     */
    private final static int LOAD_SUCCESS = 1;
    private final static int LOAD_ERROR = -1;
    private ImageView mTvShare;
    /**
     * Pictures passed in through the intent. If the "list" extra is absent this stays null, the
     * pager gets no adapter, and the QQ share methods and onPageSelected do nothing.
     */
    private List<AlbumDetailBean.InfoBean> list;
    private String album_name;
    private String album_id;
    /**
     * Set to null by the dismiss listener, so each share tap normally builds a new popup around
     * freshly inflated views.
     */
    private PopupWindow mPopupWindow;
    private LinearLayout mLinShareToQQ;
    private LinearLayout mLinShareToWx;
    private LinearLayout mLinShareToQzone;
    private LinearLayout mLinShareToWXChat;
    private AlbumDetailBean mAlbumDetailBean;
    /**
     * Starting page index from the intent, defaulting to 0. It is only used for the first title
     * and setCurrentItem; after that the pager's current item is used.
     */
    private int position;
    private RequestQueue mRequestQueue;
    /**
     * 各个分享平台的ID
     */
    private String mTencentAPI = AppManager.QQAPI;
    private final String wxAPP_ID = AppManager.wxAPP_ID;

    /**
     * QQ结果监听
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            CommonUtils.showToast(ScanPicsActivity.this,"分享取消");
            // shareType is never reassigned in this class, so it stays 1 and this extra toast is
            // always shown on cancel.
            if (shareType != 5) {
                Util.toastMessage(ScanPicsActivity.this, "onCancel: ");
            }
        }

        @Override
        public void onComplete(Object response) {
            CommonUtils.showToast(ScanPicsActivity.this,"分享成功");
            Util.toastMessage(ScanPicsActivity.this, "onComplete: " + response.toString());

        }

        @Override
        public void onError(UiError e) {
            CommonUtils.showToast(ScanPicsActivity.this,"分享错误");
            Util.toastMessage(ScanPicsActivity.this, "onError: " + e.errorMessage, "e");

        }
    };
    /**
     * QQ相关对象
     */
    private Tencent mTencent;
    /**
     * Sent as "req_type" in the QQ and Qzone bundles. A value of 6 would leave out targetUrl.
     */
    private int shareType = 1;

    /**
     * 微信相关对象
     */
    private IWXAPI wxApi;
    /**
     * Side length in pixels of the square WeChat thumbnail; the fetched bitmap is scaled to
     * 100×100 regardless of its aspect ratio.
     */
    private static final int THUMB_SIZE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_pics);
        // Registers with AppManager so the back button and back key can close the screen through
        // AppManager.finishActivity(this).
        AppManager.getInstance().addActivity(this);
        initView();
        initData();
        initListner();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
        mTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);

        mViewPager = (ViewPagerFixed) findViewById(R.id.scan_pics_viewPager);

        mIvDownload = (ImageView) findViewById(R.id.iv_scan_pics_download);

        mTvShare = (ImageView) findViewById(R.id.iv_scan_pics_share);
    }

    private void initData() {
        mRequestQueue = Volley.newRequestQueue(this);
        //初始化分享对象
        retToTencent();
        regToWx();

        // Created here on the main thread, so handleMessage runs on the main thread even though
        // getPicture sends its messages from a background thread.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case LOAD_SUCCESS:
                            // The toast shows AppManager.Imagepath, the directory relative to
                            // external storage root, not the full file path.
                            String imagepath = AppManager.Imagepath;
                            CommonUtils.showToast(ScanPicsActivity.this, "下载成功!" + "图片路径为" + imagepath);
                            break;
                        case LOAD_ERROR:
                            CommonUtils.showToast(ScanPicsActivity.this, "下载失败");
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        if (getIntent() != null) {
            album_id = getIntent().getStringExtra("album_id");
            position = getIntent().getIntExtra("position", 0);
            album_name = getIntent().getStringExtra("album_name");
            // The serializable extra is cast without a check; the caller must put a List of
            // AlbumDetailBean.InfoBean under "list".
            list = (List<AlbumDetailBean.InfoBean>) getIntent().getSerializableExtra("list");

        }
        if (list != null) {
            mViewPager.setAdapter(new ScanPicsPagerAdapter(this, list, album_id));
            mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mViewPager.setFadingEdgeLength(0);
            // The counter is 1-based. For example, position 2 in a list of 5 gives "3/5".
            // onPageSelected keeps it current after swipes.
            mTitle.setText((position + 1) + "/" + list.size());
            mViewPager.setCurrentItem(position);
        }


    }

    private void regToWx() {
        // Registers the app id with WeChat before any request is made, so later sendReq calls in
        // wechat use a registered API object.
        wxApi = WXAPIFactory.createWXAPI(this, wxAPP_ID, false);
        wxApi.registerApp(wxAPP_ID);

    }

    private void retToTencent() {
        // Uses the application context so the Tencent instance does not hold on to this Activity.
        mTencent = Tencent.createInstance(mTencentAPI, this.getApplicationContext());

    }

    private void initListner() {
        mBack.setOnClickListener(this);
        mIvDownload.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
        // Lets onPageSelected keep the "n/total" title in step with swipes.
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_item_activity_title_view_left:
                // Acts only when ClickFilter.filter(500) returns false. The same check guards the
                // download and share buttons.
                if (!ClickFilter.filter(500)) {
                    AppManager.getInstance().finishActivity(this);
                }

                break;
            case R.id.iv_scan_pics_download:
                // With Term_code "0" the download is not started, and ClickFilter.onstartActivity
                // is called instead.
                if (G.Term_code.equals("0")) {
                    ClickFilter.onstartActivity(this);
                } else {
                    if (!ClickFilter.filter(500)) {
                        doDownload();
                    }
                }

                break;
            case R.id.iv_scan_pics_share:
                if (G.Term_code.equals("0")) {
                    ClickFilter.onstartActivity(this);
                } else {
                    if (!ClickFilter.filter(500)) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        // A fresh share layout is inflated on every tap, and the four share rows
                        // are looked up in it.
                        View view = inflater.inflate(R.layout.item_scan_pics, null);
                        mLinShareToQQ = (LinearLayout) view.findViewById(R.id.lin_item_album_shareqq);
                        mLinShareToWx = (LinearLayout) view.findViewById(R.id.lin_item_album_sharewx);
                        mLinShareToQzone = (LinearLayout) view.findViewById(R.id.lin_item_album_share_qqzone);
                        mLinShareToWXChat = (LinearLayout) view.findViewById(R.id.lin_item_album_share_wechat);
                        // mPopupWindow is null at first and after each dismissal, so a new
                        // PopupWindow normally wraps the view just inflated. setUpListener then
                        // wires the rows of that view.
                        if (mPopupWindow == null) {

                            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        if (mPopupWindow != null) {
                            setUpListener();
                        }

                        // Focus, outside touches and the touch interceptor let a tap outside the
                        // popup dismiss it. The dismiss listener then undoes the window dimming.
                        mPopupWindow.setFocusable(true);
                        mPopupWindow.setTouchable(true);
                        mPopupWindow.setOutsideTouchable(true);

                        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Clearing the field makes the next share tap create a new popup
                                // instead of reusing this one.
                                mPopupWindow = null;
                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                params.alpha = 1.0f;
                                getWindow().setAttributes(params);
                            }
                        });
                        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                    mPopupWindow.dismiss();
                                    return true;
                                }
                                return false;
                            }
                        });
                        // Semi-transparent black background for the popup content.
                        ColorDrawable dw = new ColorDrawable(0xb0000000);
                        mPopupWindow.setBackgroundDrawable(dw);

                        // If the decor view is taller than the display's reported height, the
                        // difference is treated as a navigation bar. The popup is then raised by
                        // the navigation bar height so it is not hidden behind it. For example,
                        // decor 1920 against display 1800 takes the first branch.
                        int parentHeight = getWindow().getDecorView().getHeight();
                        int wmHeight = getWindowManager().getDefaultDisplay().getHeight();

                        if (parentHeight > wmHeight) {
                            mPopupWindow.showAtLocation((View) findViewById(R.id.scan_pics_viewPager),
                                    Gravity.BOTTOM, 0, getNavigationBarHeight());
                        } else {
                            mPopupWindow.showAtLocation((View) findViewById(R.id.scan_pics_viewPager),
                                    Gravity.BOTTOM, 0, 0);
                        }

                        // Dims the activity window to 40% while the popup is showing; onDismiss
                        // sets alpha back to 1.0.
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 0.4f;
                        getWindow().setAttributes(params);
                    }
                }

                break;
        }
    }
    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        // Reads the system's "navigation_bar_height" dimension by name. This relies on the
        // platform defining that resource, because getDimensionPixelSize throws for id 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Navi height:" + height);
        return height;
    }
    /**
     * Each row dismisses the popup first, which restores window alpha and clears mPopupWindow, and
     * then starts its share. WeChat flag 0 goes to a chat and 1 goes to the timeline.
     */
    private void setUpListener() {
        mLinShareToQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                doShareToQQ();
            }
        });
        mLinShareToWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                doShareToWechat(0);
            }
        });
        mLinShareToQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                doShareToQQZone();
            }
        });
        mLinShareToWXChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                doShareToWechat(1);
            }
        });
    }

    private void doShareToQQ() {
        if (list != null) {
            String title = album_name;
            // The share link is the R.string.url base plus the current picture's id; pic_id 42
            // gives base + "albumcenter/?a=share&pic_id=42".
            String targetUrl = getString(R.string.url) + "albumcenter/?a=share&pic_id=" + list.get(mViewPager.getCurrentItem()).pic_id;
            String summary = "相册分享，留住精彩时刻！";
            final Bundle params = new Bundle();
            params.putInt("req_type", shareType);
            params.putString("title", title);
            params.putString("summary", summary);
            if (shareType != 6) {
                params.putString("targetUrl", targetUrl);
            }

            // The loop runs once, so the bundle carries a single image: the current picture's
            // coversrc_mid URL.
            ArrayList<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < 1; i++) {
                imageUrls.add(list.get(mViewPager.getCurrentItem()).coversrc_mid);
            }
            params.putStringArrayList("imageUrl", imageUrls);

            // The share call is posted to the SDK's main-thread handler. Its result arrives at
            // qqShareListener as complete, cancel or error toasts.
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mTencent != null) {
                        mTencent.shareToQQ(ScanPicsActivity.this, params, qqShareListener);
                    }
                }
            });
        }
    }

    private void doShareToQQZone() {
        if (list != null) {
            String title = album_name;
            // Builds the same link, summary and single mid-size image as doShareToQQ, but the
            // bundle is passed to shareToQzone.
            String targetUrl = getString(R.string.url) + "albumcenter/?a=share&pic_id=" + list.get(mViewPager.getCurrentItem()).pic_id;
            String summary = "相册分享，留住精彩时刻！";
            final Bundle params = new Bundle();
            params.putInt("req_type", shareType);
            params.putString("title", title);
            params.putString("summary", summary);
            if (shareType != 6) {
                params.putString("targetUrl", targetUrl);
            }

            ArrayList<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < 1; i++) {
                imageUrls.add(list.get(mViewPager.getCurrentItem()).coversrc_mid);
            }
            params.putStringArrayList("imageUrl", imageUrls);

            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mTencent != null) {
                        mTencent.shareToQzone(ScanPicsActivity.this, params, qqShareListener);
                    }
                }
            });
        }
    }

    private void doShareToWechat(int flag) {


        // Checks that WeChat is installed before anything is fetched; otherwise only a toast is
        // shown.
        if (!wxApi.isWXAppInstalled()) {
            CommonUtils.showToast(ScanPicsActivity.this, "您没有安装微信");
        } else {
            String url = getString(R.string.url) + "albumcenter/?a=share&pic_id=" + list.get(mViewPager.getCurrentItem()).pic_id;
            // The small cover is fetched as the source for the message thumbnail.
            String smallUrl = list.get(mViewPager.getCurrentItem()).coversrc_small;
            wechat(flag,smallUrl,url);

        }
    }

    /**
     * Builds a webpage message for the share link, then fetches the thumbnail with Volley. The
     * request is sent to WeChat only inside the success callback, so a failed image fetch means
     * nothing is shared.
     */
    private void wechat(final int flag, final String smallUrl, final String url) {
        /**
         * 用网络通过异步线程获取图片
         */

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = album_name;
        msg.description = "相册分享，留住精彩时刻！";

        String fileName = smallUrl.substring(smallUrl.lastIndexOf("/") + 1);

        // Volley decodes the image to at most 300×200 in ARGB_8888 before onResponse scales it
        // down to the thumbnail size.
        ImageRequest imgRequest = new ImageRequest(smallUrl, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                if (o == null) {
                    CommonUtils.showToast(ScanPicsActivity.this,"图片不存在，分享失败");
                } else {
                    // The 100×100 copy is turned into bytes for thumbData and then recycled. The
                    // original bitmap from Volley is left alone.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(
                            (Bitmap) o, THUMB_SIZE, THUMB_SIZE, true);
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                    thumbBmp.recycle();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // Flag 0 selects a chat session; any other value selects the timeline.
                    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    // sendReq returning false is reported as a failed share. A true result only
                    // means the request was handed to WeChat.
                    boolean resp = wxApi.sendReq(req);
                    if (! resp ) {
                        CommonUtils.showToast(ScanPicsActivity.this,"图片分享失败");
                    }
                }
            }
        }, 300, 200, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                CommonUtils.showToast(ScanPicsActivity.this,"图片分享失败");
            }
        });



        // Queued on the request queue created in initData; onDestroy stops that queue.
        mRequestQueue.add(imgRequest);
    }


    private String buildTransaction(final String type) {
        // Makes a transaction id from the type followed by the current time in milliseconds, for
        // example "webpage" + millis. A null type gives just the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }


    /**
     * 下载图片
     */
    private void doDownload() {


        // Reads the coversrc_res URL of the page currently showing.
        final String url = list.get(mViewPager.getCurrentItem()).coversrc_res;
        LogUtils.e("download_url","url=="+url);

        // An empty or null URL ends here with a toast, and no thread is started.
        if (StringUtils.isEmptyOrNull(url)) {
            CommonUtils.showToast(this, "服务器图片链接错误");
        } else {

            // The file name is the last path segment; ".../photos/b.jpg" gives "b.jpg".
            final String photoName = url.substring(url.lastIndexOf("/") + 1);
            final String filepath = AppManager.Imagepath.trim();
            /**
             * sd卡存储
             */
            String state = Environment.getExternalStorageState();
            // Saving only goes ahead when external storage reports MEDIA_MOUNTED.
            if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                CommonUtils.showToast(ScanPicsActivity.this, "SD卡未挂载,请检查SD卡状态");
            } else {
                // Imagepath is appended directly to the storage root path, so it is expected to
                // begin with a path separator.
                File file = new File(Environment.getExternalStorageDirectory().getPath() + filepath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // If the file already exists, the download is skipped and reported as finished.
                boolean is_exist = ImageUtils.isFileExists(photoName, filepath);
                if (is_exist) {
                    CommonUtils.showToast(ScanPicsActivity.this, "下载完成");
                } else {
                    CommonUtils.showToast(ScanPicsActivity.this, "正在下载,请稍后...");
                    // The network fetch runs on a plain thread because Android does not allow
                    // network I/O on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getPicture(url, filepath, photoName);
                        }
                    }).start();
                }

            }

        }
    }

    /**
     * name is the directory relative to external storage and fileName is the target file. The
     * result is reported only through mHandler messages.
     */
    private void getPicture(String url, String name, String fileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL myurl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) myurl.openConnection();
            // Waits up to 5 seconds for the connection. Any status other than 200 is reported as
            // LOAD_ERROR.
            con.setConnectTimeout(5 * 1000);
            con.setRequestMethod("GET");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();//获取输入流
                File file1 = new File(Environment.getExternalStorageDirectory() + name, fileName);//创建文件
                // Bytes are written to a ".part" file and renamed only when complete. The final
                // name therefore never holds a half-written picture, which doDownload's existence
                // check would otherwise count as done.
                File part = new File(file1.getPath() + ".part");
                if (!part.exists()) {//判断文件是否存在
                    part.createNewFile();//若不存在，则创建
                }
                fos = new FileOutputStream(part);//创建输出流

                // Copies the stream in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];//创建缓存
                int len = 0;
                while ((len = is.read(buffer)) != -1) {//循环写入
                    fos.write(buffer, 0, len);
                }
                fos.flush();//刷新缓存
                // Success is reported only if the rename to the final name succeeds.
                if (part.renameTo(file1)) {
                    mHandler.sendEmptyMessage(LOAD_SUCCESS);//发送消息
                } else {
                    mHandler.sendEmptyMessage(LOAD_ERROR);//发送消息
                }
            } else {
                mHandler.sendEmptyMessage(LOAD_ERROR);//发送消息
            }
        } catch (Exception e) {
            mHandler.sendEmptyMessage(LOAD_ERROR);//发送消息
            e.printStackTrace();
        } finally {
            // Both streams are closed whether the copy succeeded or not.
            try {
                if (is != null) {
                    is.close();//关闭输入流
                }
                if (fos != null) {
                    fos.close();//关闭输出流
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(LOAD_ERROR);//发送消息
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (list != null) {
            // Same 1-based counter as initData, recomputed for each newly selected page.
            mTitle.setText((position + 1) + "/" + list.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley dispatchers created in initData when the Activity is destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key closes the screen through AppManager, the same way as the title's back
            // button, and returns true to consume the event.
            AppManager.getInstance().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
