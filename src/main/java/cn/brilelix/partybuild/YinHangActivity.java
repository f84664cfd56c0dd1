/*
 * Loads one fixed gateway URL into an X5 web view and tracks loading with a number progress bar.
 * Once the views are bound, setWebView installs the two client callbacks before loadUrl issues the
 * request, so link routing and progress updates apply from the first page. The lifecycle overrides
 * forward pause and resume to the web view and destroy it on exit. refreshWebView runs a page
 * script function with data passed in.
 */
package cn.brilelix.partybuild;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.libs.tbswebview.X5WebView;
import cn.brilelix.partybuild.util.Loger;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.InvocationTargetException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fragment_webview)
public class YinHangActivity extends BaseActivity {

    /**
     * X5WebView
     */
    @ViewById
    X5WebView mWebView;

    /**
     * WebSettings
     */
    private WebSettings webSetting;
    /**
     * NumberProgressBar
     */
    @ViewById
    NumberProgressBar progressbar;
    private MyWebViewClient mMyWebViewClient;
    private MyWebChromeClient mMyWebChromeClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Hardware acceleration is requested only on API 11 and above. Build.VERSION.SDK is
            // the release level as a string, so a non-numeric value would throw
            // NumberFormatException; the catch logs it instead of failing creation.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            Loger.e("数据获取出现异常-->>" + e.getMessage());
        }
    }

    @AfterViews
    void setViews() {
        // The clients must be attached before loadUrl, or the first page's progress and link
        // clicks would bypass the handlers.
        setWebView();
        loadUrl();
    }

    /**
     * 加载Url
     */
    private void loadUrl() {
        // The whole query string is fixed in code, so each load sends identical parameters; empty
        // ones such as REMARK1= are still sent, with no value.
        String _url = "https://ibsbjstar.ccb.com.cn/CCBIS/ccbMain?MERCHANTID=" +
                "MERCHANT_ID_PLACEHOLDER&POSID=" +
                "POS_ID_PLACEHOLDER&BRANCHID=" +
                "340000000&ORDERID=" +
                "otsrt34756&PAYMENT=" +
                "0.10&CURCODE=" +
                "01&TXCODE=" +
                "520100&REMARK1=" +
                "&REMARK2=" +
                "&TYPE=" +
                "1&GATEWAY=" +
                "&CLIENTIP=" +
                "&REGINFO=" +
                "&PROINFO=" +
                "&REFERER=" +
                "&MAC=MAC_PLACEHOLDER";
        mWebView.loadUrl(_url);
    }

    /**
     * 初始化WebView
     */
    private void setWebView() {
        webSetting = mWebView.getSettings();
        /**
         * WebViewClient
         */
        mMyWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(mMyWebViewClient);
        /**
         * WebChromeClient
         */
        mMyWebChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(mMyWebChromeClient);
    }

    //调用JS中的的方法 并将数据传递回js

    @UiThread
    void refreshWebView(final String servData) {
        // Although the method already runs on the UI thread, post defers the script call until the
        // web view's queue reaches it.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // servData goes into the script text verbatim, so it must already be a valid
                    // JavaScript expression, such as a quoted string or a JSON object; unquoted
                    // abc would be read as a variable name.
                    mWebView.loadUrl("javascript:androidDone(" + servData + ")");
                } catch (Exception e) {
                    Loger.e("JavaScriptObject", "调用失败");
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The web view's onPause is found by name and invoked by reflection; lookup or
            // invocation failures are only logged, and the activity lifecycle carries on.
            mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
        } catch (IllegalAccessException e) {
            Loger.e("webview Pause出现异常-->>" + e.getMessage());
        } catch (InvocationTargetException e) {
            Loger.e("webview Pause出现异常-->>" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Loger.e("webview Pause出现异常-->>" + e.getMessage());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Mirrors onPause: reflective call, and failures are only logged.
            mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
        } catch (IllegalAccessException e) {
            Loger.e("webview Resume-->>" + e.getMessage());
        } catch (InvocationTargetException e) {
            Loger.e("webview Resume-->>" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Loger.e("webview Resume-->>" + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // The null check guards the case where the view was never bound. destroy runs before
        // super.onDestroy.
        if (mWebView != null) {
            mWebView.destroy();
        }
        // The inner client classes hold the activity as their outer instance; these references are
        // dropped here.
        mMyWebViewClient = null;
        mMyWebChromeClient = null;
        super.onDestroy();
    }

    /**
     * WebViewClient继承类
     */
    class MyWebViewClient extends WebViewClient {
        /**
         * 重写这个方法将网页内的所有链接的点击动作全部由自己控制，不再由系统调配。
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the web view the app handled the URL, and every branch returns
            // true except a failed document open. For example, tel:123 opens a dialer intent and
            // returns true; x.pdf with no viewer throws, so the method returns false and the web
            // view loads it itself.
            boolean result = true;
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Only ActivityNotFoundException is caught here, while the document branch
                    // catches any Exception.
                    showToastInUI("没有可以打开此链接的应用");
                }
            } else if (url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".pdf") || url.endsWith(".xls") || url.endsWith(".xlsx") || url.endsWith(".ppt") || url.endsWith(".pptx") || url.endsWith(".rar") || url.endsWith(".zip")) {
                result = true;
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    result = false;
                }
            } else {
                // Other URLs are loaded into the same view by hand. The method still returns true,
                // so the web view does not load them a second time.
                view.loadUrl(url);
            }
            return result;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * WebChromeClient
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // progressbar is an injected view, so it is checked before use.
            if (progressbar != null) {
                progressbar.setProgress(newProgress);
                // At 100 the bar hides. Any lower value, such as 40 on a later navigation, shows
                // it again.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    }

}
