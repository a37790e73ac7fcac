/*
 * Shows a contract page in a WebView and routes the user onward when they leave it. onCreate runs
 * findView, processlogic and setlistener in that order. processlogic builds the page address from
 * the R.string.url resource and the stored "terminal_code", and may replace it with a web link
 * passed in the "has_crc" extra. Leaving by the back key or the back image first restores the
 * shared G login fields from stored values if G.BLLogin is false. It then either opens
 * MainActivity or just closes, depending on the "bl_activity" extra. Page file pickers are bridged
 * to a system chooser through a pending callback that onActivityResult completes.
 */
package com.bf.crc360_new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;

@SuppressLint("JavascriptInterface")
public class CRCProtocolActivtity extends Activity{
    private WebView mWebProtocol;
    private ImageView mTVBack;
    private TextView mTVTitle;
    private Context mContext;
    /**
     * Taken from the "bl_activity" extra and false when that extra is absent; when true, leaving
     * only closes this screen instead of opening MainActivity first.
     */
    private boolean mBLStart=false;
    ProgressDialog progressBar;//进度条控件
    private ProgressBar mProgressBar;
    /**
     * Pending callback from the older openFileChooser overloads; it is set before the chooser
     * starts and cleared once a result is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser, which takes an array of Uris; it is handled
     * separately from mUploadMessage because it is completed with a different type.
     */
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * Request codes let onActivityResult tell which pending callback a chooser result belongs to:
     * 1 for mUploadMessage and 2 for mUploadMessages.
     */
    private static final int FILECHOOSER_RESULTCODE=1;
    private static final int FILECHOOSER_RESULTCODE2=2;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; the screen is left only when there is no earlier
        // page.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mWebProtocol.canGoBack()){
                mWebProtocol.goBack();
                return true;
            } else {
                // Restores the G fields once, from stored values, and sets G.BLLogin so later
                // exits skip this step.
                if (!G.BLLogin) {
                    G.BLLogin=true;
                    SharedServiceUtil ssutils = new SharedServiceUtil(mContext);
                    String has_crc = ssutils.getVaues("has_crc", "0");
                    String strMaster = ssutils.getVaues("is_master", "0");
                    // Any stored value other than "0" sets BL_IS_master, so "1" and "2" both give
                    // true.
                    if (strMaster.equals("0")) {
                        G.BL_IS_master = false;
                    } else {
                        G.BL_IS_master = true;
                    }
                    // The stored default "0" gives 0; a stored value that is not a plain integer
                    // makes parseInt throw NumberFormatException.
                    G.Has_CRC =Integer.parseInt(has_crc);
                }
                // With mBLStart false, MainActivity is started before the finishActivity(mContext)
                // call below closes this screen.
                if (!mBLStart) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MainActivity.class);
                    startActivity(intent);
                }else {
                    AppManager.getInstance().finishActivity(this);
                }
                AppManager.getInstance().finishActivity(mContext);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    //在当前WebView中打开链接
    public class myWebClient extends WebViewClient
    {
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }
        /**
         * Every link is loaded in this same WebView and consumed by returning true, so no external
         * browser is opened.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);

            return true ;

        }
        public void onPageFinished(WebView view, String url)
        {
            // The page's own title replaces the header text when U.isempty rejects it, so it
            // overrides the "消息" or contract title set in processlogic.
            String title = view.getTitle();
            if (!U.isempty(title)) {
                mTVTitle.setText(title);
            }
            super.onPageFinished(view, url);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch hands the chooser result to the matching pending callback and then clears
        // that field.
        if(requestCode==FILECHOOSER_RESULTCODE)
        {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or missing intent delivers null, so the page is still told the pick
            // ended.
            Uri result = intent == null || resultCode != RESULT_OK ?
                    null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        else if(requestCode==FILECHOOSER_RESULTCODE2)
        {
            if (null==mUploadMessages)
                return;
            Uri result =
                    intent == null || resultCode != RESULT_OK ? null: intent.getData();
            // A single picked Uri is wrapped in a one-element array; no pick is reported as null.
            if (result != null) {
                mUploadMessages.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessages.onReceiveValue(null);
            }
            mUploadMessages = null;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_protocol);
        initView();
    }

    private void initView()
    {
        // findView must run first because processlogic and setlistener use the views it looks up.
        findView();
        processlogic();
        setlistener();
    }
    private void findView()
    {
        mTVBack = (ImageView) findViewById(R.id.tv_protocol_back);
        mWebProtocol = (WebView) findViewById(R.id.webview_protocol_agreement);
        mTVTitle = (TextView) findViewById(R.id.tv_protocol_title);
        mProgressBar = (ProgressBar)findViewById(R.id.pb_protocol_percent);
        mProgressBar.setVisibility(View.GONE);
    }
    private void processlogic()
    {
        // mContext is set here, so the listeners added later in setlistener can use it.
        mContext =this;
        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        WebSettings webSettings = mWebProtocol.getSettings();
        // 允许加载本地网页.
        webSettings.setAllowFileAccess(true);
        // 设置可以访问网页的存储文件.
        webSettings.setDatabaseEnabled(true);
        // 开启Javascript支持.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 开启定位.
        webSettings.setGeolocationEnabled(true);
        /**
         * 在Kitkat上不阻止网络图片的加载。
         */
        if (Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT) {
            webSettings.setBlockNetworkImage(false);
        }
        // Without extras, the contract page loads only if a terminal_code is stored; otherwise the
        // WebView stays blank.
        if (getIntent().getExtras()==null) {
            String terminal_code = SharedServiceUtil.getInstance(this).getVaues("terminal_code", null);
            if (terminal_code != null) {
                mTVTitle.setText(getResources().getString(R.string.crc_protocol));
                mWebProtocol.loadUrl(getString(R.string.url) + "mobile_contract/jump.aspx?sum_buss_code=" + terminal_code);//加载需要显示的网页
            }
        }else {
            //加载网址
            mBLStart=getIntent().getExtras().getBoolean("bl_activity");
            String terminal_code = SharedServiceUtil.getInstance(this).getVaues("terminal_code", null);
            if (terminal_code != null) {
                mTVTitle.setText(getResources().getString(R.string.crc_protocol));
                mWebProtocol.loadUrl(getString(R.string.url) + "mobile_contract/jump.aspx?sum_buss_code="+terminal_code);//加载需要显示的网页
                // The contract URL is loaded first, and a valid "has_crc" link then replaces it.
                // The title becomes "消息" whenever the extra is present, even if the link is
                // rejected.
                if (getIntent().getExtras().getString("has_crc") != null) {
                    String url =getIntent().getExtras().getString("has_crc");
                    // Only http or https links are loaded; isWebUrl refuses other schemes such as
                    // "file" or "javascript".
                    if (!U.isempty(url) && isWebUrl(url)) {
                        mWebProtocol.loadUrl(url);
                    }
                    mTVTitle.setText("消息");
                }
            }
        }

    }
    private static boolean isWebUrl(String url)
    {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
    private void setlistener()
    {
        mTVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same restore of G fields as in onKeyDown, done once per G.BLLogin value.
                if (!G.BLLogin) {
                    G.BLLogin=true;
                    SharedServiceUtil ssutils = new SharedServiceUtil(mContext);
                    String has_crc = ssutils.getVaues("has_crc", "0");
                    String strMaster = ssutils.getVaues("is_master", "0");
                    if (strMaster.equals("0")) {
                        G.BL_IS_master = false;
                    } else {
                        G.BL_IS_master = true;
                    }
                    G.Has_CRC =Integer.parseInt(has_crc);
                }
                // Both branches finish this screen; only the non-mBLStart branch opens
                // MainActivity first.
                if (!mBLStart) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MainActivity.class);
                    startActivity(intent);
                    AppManager.getInstance().finishActivity(CRCProtocolActivtity.this);
                }else {
                    AppManager.getInstance().finishActivity(CRCProtocolActivtity.this);
                }
            }
        });
        mWebProtocol.setWebViewClient(new myWebClient());

        mWebProtocol.setWebChromeClient(new WebChromeClient() { //监听加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the progress bar is hidden and the dialog is dismissed. Lower values make
                // the bar visible and show the percentage, e.g. 40 shows 40.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                    CRCProtocolActivtity.this.progressBar.dismiss();
                } else {
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    }
                    //底部进度条动态加载
                    mProgressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }

/**
 * 以下三个方法为更换图片调用的方法
 * */
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                // Stores the callback before starting the chooser; onActivityResult completes it
                // under request code 1. This overload limits the picker to images.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType)
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);

            }

            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Returning true below tells the WebView this callback will be answered;
                // onActivityResult answers it under request code 2.
                mUploadMessages = filePathCallback;
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

                CRCProtocolActivtity.this.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE2);
                return true;
            }
        });
        // Consumes a back key-down while the WebView has history. Otherwise it returns false so
        // the key reaches the activity's onKeyDown.
        mWebProtocol.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mWebProtocol.canGoBack())
                    {
                        mWebProtocol.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
