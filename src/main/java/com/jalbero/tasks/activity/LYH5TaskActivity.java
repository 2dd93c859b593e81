/*
 * Shows a web page in a WebView and lets page script call back into the app. The page URL comes
 * from the launching intent's "url" extra, gets user, app, device and channel query parameters
 * appended, and is then loaded. The back arrow, the hardware back key and the WebView's key
 * listener all step back through page history first and finish the activity only when there is
 * none. The close button is shown only while history exists, and H5WebViewClient refreshes it
 * after each page finish, load error or link. Script messages pass through JsBridge to
 * JSBridgeUtils on the UI thread, and downloads are handed to another app.
 */
package com.jalbero.tasks.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.utils.LYLog;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;
import com.jalbero.tasks.js.JSBridgeUtils;

import calmevex.withdraw.ErrorPageClickListener;
import calmevex.util.AppUtils;

public class LYH5TaskActivity extends LYBaseFragmentActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public ImageView backButton;
    public ImageView closeButton;
    public View errorPageLayout;

    @Override
    public void initViewAndEvent() {
        // A missing or empty title still sets the title bar, with an empty string, so it never
        // keeps a stale value.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            AppUtils.showTitle(activity, title);
        } else {
            AppUtils.showTitle(activity, "");
        }

        backButton = findViewById(R.id.iv_back);
        // Steps back one page while the WebView has history and finishes the activity only from
        // the first page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        closeButton = findViewById(R.id.iv_close);
        // Leaves the activity at once, whatever page history the WebView holds.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        errorPageLayout = findViewById(R.id.ll_error_page_layout);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.pb_progress);
        // WebChromeClient reports progress from 0 to 100, so the value can be passed straight to
        // the bar.
        progressBar.setMax(100);

        WebSettings websettings = webView.getSettings();
        //支持javascript
        websettings.setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //扩大比例的缩放
        websettings.setUseWideViewPort(true);
        //自适应屏幕
        websettings.setLoadWithOverviewMode(true);
        //自动保存密码
        websettings.setSavePassword(true);
        //自动保存表单
        websettings.setSaveFormData(true);
        websettings.setGeolocationEnabled(true);
        websettings.setDomStorageEnabled(true);
        websettings.setDefaultTextEncodingName("UTF-8");
        websettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        websettings.setAllowFileAccess(true);    // 是否可访问本地文件，默认值 true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 是否允许通过file url加载的Javascript读取本地文件，默认值 false
            websettings.setAllowFileAccessFromFileURLs(true);
            // 是否允许通过file url加载的Javascript可以访问其他的源，包括其他的文件和http，https等其他的源
            websettings.setAllowUniversalAccessFromFileURLs(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        websettings.setAppCacheEnabled(true);
        websettings.setDatabaseEnabled(true);
        websettings.setDomStorageEnabled(true);

        // Keeps link navigation inside this WebView and keeps the close button in step with page
        // history.
        webView.setWebViewClient(new H5WebViewClient());
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the down action is handled, so one press goes back one page instead of two;
                // returning false with no history lets the key reach onKeyDown, which finishes the
                // activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    //表示按返回键时的操作
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();   //后退
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LYLog.d(className, "onProgressChanged: " + newProgress);
                progressBar.setProgress(newProgress);
                // The bar hides at 100, and any later load reporting less than 100 shows it again.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // 设置下载监听器
        webView.setDownloadListener(new DownloadStarter());

        // Page script reaches callApp as ZZJSBridge.callApp(message), so this name must match what
        // the pages use.
        webView.addJavascriptInterface(new JsBridge(), "ZZJSBridge");

        String url = getIntent().getStringExtra("url");
        if (url.contains("?")) {
            url = url + "&user_id=" + LYTaskManager.instance.getUserInfo().user_id
                    + "&app_id=" + LYTaskManager.instance.getAppId()
                    + "&token=" + LYTaskManager.instance.getUserInfo().token
                    + "&client_type=1"
                    + "&v1_ver=100"
                    + "&imei=" + LYDeviceUtils.getImei(context)
                    + "&channel=" + LYTaskManager.instance.getChannel();
        } else {
            url = url + "?user_id=" + LYTaskManager.instance.getUserInfo().user_id
                    + "&app_id=" + LYTaskManager.instance.getAppId()
                    + "&token=" + LYTaskManager.instance.getUserInfo().token
                    + "&client_type=1"
                    + "&v1_ver=100"
                    + "&imei=" + LYDeviceUtils.getImei(context)
                    + "&channel=" + LYTaskManager.instance.getChannel();
        }

        webView.loadUrl(url);
    }

    public class JsBridge {

        @JavascriptInterface
        public void callApp(final String message) {
            LYLog.d(className, "postMessage: " + message);
            // Bridge calls arrive on a WebView thread, not the UI thread, and parseJson works with
            // the activity and the WebView, so the call is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSBridgeUtils.parseJson(activity, webView, message);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout whose view ids initViewAndEvent looks up.
        setContentView(R.layout.ly_activity_h5_task);
        setStatusBarColor(getResources().getColor(R.color.red));
        setNavBarColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is still null if the views were never looked up, so the check keeps destroy from
        // failing.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键监听
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps navigation inside the WebView, swaps in the error layout when a load fails, and
     * refreshes the close button after each of these events.
     */
    public class H5WebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LYLog.d(className, "onPageFinished: " + url);
            // Page history has grown by the time a page finishes, so the close button is
            // re-evaluated here.
            updateCloseButton(LYH5TaskActivity.this);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            updateCloseButton(LYH5TaskActivity.this);
            // Hides the WebView and shows the error layout in its place; tapping the layout goes
            // to an ErrorPageClickListener built from this activity.
            errorPageLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            errorPageLayout.setOnClickListener(new ErrorPageClickListener(LYH5TaskActivity.this));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LYLog.d(className, "shouldOverrideUrlLoading: " + url);
            // Only http and https URLs are loaded, in this same view. Returning true tells the
            // WebView the app handled the URL, so other schemes are neither loaded here nor passed
            // elsewhere.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
            }
            updateCloseButton(LYH5TaskActivity.this);
            return true;
        }
    }

    /**
     * The close button shows only when the WebView has a page to go back to, since at the first
     * page the back arrow already closes the activity.
     */
    public static void updateCloseButton(LYH5TaskActivity activity) {
        if (activity.webView.canGoBack()) {
            activity.closeButton.setVisibility(View.VISIBLE);
        } else {
            activity.closeButton.setVisibility(View.GONE);
        }
    }

    public class DownloadStarter implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Hands the download URL to whichever app handles ACTION_VIEW. A failure to start one,
            // such as no app matching, is caught and printed, so the page stays open.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
