/*
 * WebView that enables JavaScript in init, which both constructors call. When loading is enabled,
 * a WebViewClient shows a new loading dialog at each page start and dismisses it when the page
 * finishes; it also passes each navigation URL to the ResultResolve without blocking it. A
 * WebChromeClient posts each page title.
 */
package com.vallaria.support.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallaria.support.bean.TitleEvent;
import com.vallaria.support.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * WebView with JavaScript on. Every navigation the page starts is handed to the ResultResolve and
 * still loads here; each page title is posted on EventBus as a TitleEvent.
 */
public class BaseWebView extends WebView {

    private boolean mShowLoading;
    private ResultResolve mResultResolve;
    private LoadingDialog mLoadingDialog;

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // An earlier dialog is dismissed before a new one replaces it, so a redirect that
                // starts a second page before the first finishes leaves only one dialog open.
                if (mShowLoading) {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mLoadingDialog = new LoadingDialog.Builder(getContext()).create();
                    mLoadingDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs even when mShowLoading is false, so turning loading off during a load still
                // clears a dialog that is already showing.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mResultResolve != null) {
                    mResultResolve.handle(url);
                }
                // Returning false lets the WebView load the URL itself, so the resolver only
                // observes navigations and cannot cancel them.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload forwards the request's URL to the string version, so
                // both paths share one handler.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Posted to the default EventBus, so every TitleEvent subscriber receives it,
                // including subscribers that belong to other web views.
                EventBus.getDefault().post(new TitleEvent(title));
            }
        });
    }

    /**
     * Whether a loading dialog shows while a page loads.
     */
    public void setShowLoading(boolean showLoading) {
        mShowLoading = showLoading;
    }

    public void setResultResolve(ResultResolve resultResolve) {
        mResultResolve = resultResolve;
    }

    /**
     * Receives the URL of each navigation the page starts.
     */
    public interface ResultResolve {
        void handle(String url);
    }
}
