package com.greedygame.android.ads_head.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.greedygame.android.ads_head.Java2JSAgent;
import com.greedygame.android.helper.Utilities;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class EngageWebView extends WebView {
    public enum STATE { NOT_STARTED, LOADING, LOADED };

    /**
     * 基于WebView的默认广告浮层的切换控制器
     */
    private static EngageWebView mInstance=null;

    private Java2JSAgent javaJsAgent;
    private GGWebClient gg_client = null;

    private STATE running_state = STATE.NOT_STARTED;

    public void  setState(STATE s) {
        running_state = s;
    }

    public static EngageWebView getInstanceWithContext(Context ctx)
    {
        if (mInstance == null)
            mInstance = new EngageWebView(ctx);
        return mInstance;
    }

    private EngageWebView(Context context) {
        super(context);

        running_state = STATE.NOT_STARTED;

        javaJsAgent = new Java2JSAgent(context);
        requestFocus(View.FOCUS_DOWN);

        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setAppCacheEnabled(true);
        setWebChromeClient(new VideoChromeClient()); // HTML5 Video support
        // The bridge is added only where pages reach nothing but its @JavascriptInterface methods,
        // and the remote ad page gets no access to the device's files.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            addJavascriptInterface(javaJsAgent, "AndroidFunction");

        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(false);
        getSettings().setPluginState(WebSettings.PluginState.ON);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            getSettings().setMediaPlaybackRequiresUserGesture(false);

        gg_client = new GGWebClient(getContext()){
            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view,url);
                if (url != null && url.contains("gg_init"))
                    Utilities.LogI("[4.8.1x] AdHead page load from javascript:gg_init()");
                else
                    Utilities.LogI("[4.8.1x] AdHead page load from "+url);

                if (running_state != STATE.LOADED) {
                    running_state = STATE.LOADED;

                    view.loadUrl("javascript:gg_init("+javaJsAgent.onInitData()+")");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,	String description, String failingUrl) {
                Utilities.LogE("[4.8.1x] error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        };
        setWebViewClient(gg_client);
    }

    public interface WebViewInterface
    {
        public void onPageLoad(WebView view, String url);
    }

    public void loadIfneeded(final String url)
    {
        if (running_state == STATE.LOADED) {
            running_state =  STATE.NOT_STARTED;
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(url);
                }
            });
        }
    }

    @Override
    public void loadUrl(String url)
    {
        if (url.contains("gg_init"))
            Utilities.LogI("[4.11] Loading URI "+"javascript:gg_init()");
        else
            Utilities.LogI("[4.11] Loading URI "+url);

        if (running_state == STATE.NOT_STARTED)
            running_state = STATE.LOADING;

        super.loadUrl(url);
    }

    public void setListner(final WebViewInterface weblistner) {

        if( weblistner==null ){
            setWebViewClient(gg_client);
        } else{
            setWebViewClient(new GGWebClient(getContext()){
                @Override
                public void onPageFinished(WebView view, String url){
                    super.onPageFinished(view, url);
                    if (url.contains("gg_init"))
                        Utilities.LogI("[4.8.1] AdHead page load from javascript:gg_init()");
                    else
                        Utilities.LogI("[4.8.1] AdHead page load from "+url);

                    if (running_state != STATE.LOADED)
                    {
                        running_state = STATE.LOADED;
                        view.loadUrl("javascript:gg_init("+javaJsAgent.onInitData()+")");
                    }
                    weblistner.onPageLoad(view,url);
                }
            });
        }
    }

    public STATE getState() {
        return running_state;
    }
}
