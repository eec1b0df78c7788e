package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

/**
 * Shows the page at the URL extra. The object the page calls is an instance of the class named
 * by JS_METHOD_CLASS_PATH, built with this activity as its only constructor argument, and the
 * page sees it under the name INJECT_OBJECT_NAME.
 */
public class WebViewActivity extends Activity {

    public static final String TAG = "WebViewActivity";

    public static final String URL = "URL";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    /** Optional Serializable PurchaseInfo, bought when the page starts a purchase without its own. */
    public static final String PURCHASE_INFO = "purchase_info";

    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links the page follows stay in this WebView.
        mWebView.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        String classPath = intent.getStringExtra(JS_METHOD_CLASS_PATH);
        try {
            Object jsObject = Class.forName(classPath).getConstructor(Activity.class).newInstance(this);
            mWebView.addJavascriptInterface(jsObject, intent.getStringExtra(INJECT_OBJECT_NAME));
        } catch (ReflectiveOperationException e) {
            LogHelper.e(TAG, "no JS object " + classPath + ": " + e);
        }
        mWebView.loadUrl(intent.getStringExtra(URL));
    }

    /**
     * Runs the page's function method with data (JSON) as its argument, on the main thread. An
     * empty method, or a page already closed, gets nothing.
     */
    public void callbackToPage(String method, String data) {
        if (StringVerifyUtil.isEmpty(method)) {
            return;
        }
        final String script = method + "(" + data + ")";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    mWebView.evaluateJavascript(script, null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
