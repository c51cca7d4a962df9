/*
 * Runs one HTTP request off the main thread and reports its outcome back on the main thread. The
 * owner builds it with either a parameter map or a JSON string, plus optional headers, and starts
 * it with the request method as the single execute argument. onPreExecute may show a loading
 * dialog, and doInBackground picks the matching HttpUtil call. onPostExecute closes the dialog,
 * shows a toast for a missing or empty body, and hands the response to the listener. The dialog
 * field is written before the request and read after it, so it links the two main-thread
 * callbacks.
 */
package com.vallaria.support.utils.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.vallaria.support.dialog.LoadingDialog;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.utils.ToastUtils;

import java.util.Map;

class HttpRequestAsyncTask extends AsyncTask<String, Integer, HttpResponse> {
    /**
     * The method constants are compared ignoring case, so "get" selects GET as well.
     */
    protected static final String REQUEST_PUT = "PUT";
    protected static final String REQUEST_POST = "POST";
    protected static final String REQUEST_GET = "GET";

    private HttpRequestListener mRequestListener;
    private Map<String, Object> mParamMap;
    private String mRequestUrl;
    private String mJsonParam;
    private LoadingDialog mLoadingDialog;
    /**
     * Defaults to true. setShowLoading must be called before the task starts, because onPreExecute
     * reads this flag once.
     */
    private boolean mShowLoading = true;
    private Map<String, String> mHeaderDatas;
    /**
     * Held strongly for the task's lifetime, since it is both the dialog's owner and the toast
     * context.
     */
    private Context mContext;

    /**
     * The four constructors differ only in whether they set the map or the JSON body, and whether
     * they set headers. Fields left unset stay null, and doInBackground uses a non-null map in
     * preference to the JSON string.
     */
    protected HttpRequestAsyncTask(Context context, String requestUrl, String jsonParam,
                                   HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mJsonParam = jsonParam;
        this.mRequestListener = requestListener;
        this.mContext = context;
    }

    protected HttpRequestAsyncTask(Context context, String requestUrl, String jsonParam,
                                   Map<String, String> headerDatas, HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mJsonParam = jsonParam;
        this.mHeaderDatas = headerDatas;
        this.mRequestListener = requestListener;
        this.mContext = context;
    }

    protected HttpRequestAsyncTask(Context context, String requestUrl, Map<String, Object> paramMap,
                                   HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mParamMap = paramMap;
        this.mRequestListener = requestListener;
        this.mContext = context;
    }

    protected HttpRequestAsyncTask(Context context, String requestUrl, Map<String, Object> paramMap,
                                   Map<String, String> headerDatas, HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mParamMap = paramMap;
        this.mHeaderDatas = headerDatas;
        this.mRequestListener = requestListener;
        this.mContext = context;
    }

    protected boolean isShowLoading() {
        return mShowLoading;
    }

    protected void setShowLoading(boolean showLoading) {
        this.mShowLoading = showLoading;
    }

    @Override
    protected void onPreExecute() {
        // Only an Activity context gets a dialog. With an application context or null,
        // mLoadingDialog stays null and onPostExecute skips the dismiss.
        if (mShowLoading && mContext != null && (mContext instanceof Activity)) {
            mLoadingDialog = new LoadingDialog.Builder(mContext).create();
            mLoadingDialog.show();
        }
    }

    @Override
    protected HttpResponse doInBackground(String... param) {
        // param[0] is the method, and a null or empty method, or any method other than GET and
        // PUT, ends in POST. For example, executeOnExecutor(executor, (String) null) passes a
        // one-element array holding null, which falls through to the POST calls below.
        if (param != null) {
            String requestMethod = param[0];
            if (!TextUtils.isEmpty(requestMethod)) {
                // A non-null map wins even when a JSON string was also given.
                if (mParamMap != null) {
                    if (REQUEST_GET.equalsIgnoreCase(requestMethod)) {
                        return HttpUtil.doGet(mRequestUrl, mParamMap, mHeaderDatas);
                    }
                    if (REQUEST_PUT.equalsIgnoreCase(requestMethod)) {
                        return HttpUtil.doPut(mRequestUrl, mParamMap, mHeaderDatas);
                    }
                    return HttpUtil.doPost(mRequestUrl, mParamMap, mHeaderDatas);
                } else {
                    if (REQUEST_GET.equalsIgnoreCase(requestMethod)) {
                        return HttpUtil.doGet(mRequestUrl, mJsonParam, mHeaderDatas);
                    }
                    if (REQUEST_PUT.equalsIgnoreCase(requestMethod)) {
                        return HttpUtil.doPut(mRequestUrl, mJsonParam, mHeaderDatas);
                    }
                    return HttpUtil.doPost(mRequestUrl, mJsonParam, mHeaderDatas);
                }
            }
        }
        // Reached only when no method was given.
        if (mParamMap != null) {
            return HttpUtil.doPost(mRequestUrl, mParamMap, mHeaderDatas);
        }
        return HttpUtil.doPost(mRequestUrl, mJsonParam, mHeaderDatas);
    }

    /**
     * The cast to Activity runs only when a dialog exists, and onPreExecute creates one only for
     * an Activity context.
     */
    @Override
    protected void onPostExecute(HttpResponse result) {
        // A destroyed activity has taken the dialog's window with it, so there is nothing to dismiss.
        if (mLoadingDialog != null && !((Activity) mContext).isDestroyed()) {
            mLoadingDialog.dismiss();
        }

        // A null result means the URL was empty or no attempt in HttpUtil built a response. An
        // empty result covers non-200 replies, which HttpUtil returns without setting a result.
        if (result == null) {
            Log.e("yoyo", "response == null");
            ToastUtils.show(mContext, "Connection failed,please check your network settings");
        } else if (TextUtils.isEmpty(result.getResult())) {
            ToastUtils.show(mContext, "Connection failed,please check your network settings");
        }
        // The listener is called in every case, including with null, so it must check the response
        // itself.
        mRequestListener.onResponse(result);
    }

}
