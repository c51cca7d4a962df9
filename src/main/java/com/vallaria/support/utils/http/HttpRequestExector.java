/*
 * Builds and starts HTTP requests on one thread pool that every instance shares. A caller picks a
 * constructor for the URL, an optional map or JSON body and optional headers. The caller may chain
 * setRequestMethod and showLoading, then calls execute. execute copies these settings into a new
 * HttpRequestAsyncTask, which makes the network call and notifies the listener. The context is
 * held weakly here, so if it is collected before execute, the task receives null and shows no
 * dialog.
 */
package com.vallaria.support.utils.http;

import android.content.Context;

import com.vallaria.support.listener.HttpRequestListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 说明：
 * 1.执行远程网络请求
 * 2.可设置参数：showLoading 设置是否显示等待圈，默认显示；
 * requestMethod 请求方法（POST、GET、PUT）
 */

public class HttpRequestExector {
    public static final String REQUEST_PUT = "PUT";
    public static final String REQUEST_POST = "POST";
    public static final String REQUEST_GET = "GET";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * On an 8-core device CORE_POOL_SIZE is max(2, min(7, 4)) = 4 and MAXIMUM_POOL_SIZE is 17. On
     * one core they are 2 and 3.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Threads above the core size that stay idle this long are ended.
     */
    private static final int KEEP_ALIVE_SECONDS = 30;
    /**
     * Defaults to showing the loading dialog, which appears only when the context is an Activity.
     */
    private boolean mLoading = true;
    private String mRequestUrl;
    private String mJsonParam;
    private HttpRequestListener mRequestListener;
    private Map<String, Object> mParamMap;
    private Map<String, String> mHeaderDatas;
    private WeakReference<Context> mContext;
    /**
     * Stays null unless setRequestMethod is called, and a null method makes the task send POST.
     */
    private String mRequestMethod;
    /**
     * The queue of 128 of the one pool below. A ThreadPoolExecutor adds threads beyond the core
     * size only when the queue is full. Once both are full, the default policy rejects new tasks
     * with an exception.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);
    /**
     * Numbers threads from 1 upward across all instances, giving names such as
     * "HttpRequestAsyncTask #1".
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "HttpRequestAsyncTask #" + mCount.getAndIncrement());
        }
    };
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * No body is set here, so execute passes a null JSON string. Unless another method is chosen,
     * the request becomes a POST with no body and a JSON Content-Type.
     */
    public HttpRequestExector(Context context, String requestUrl, HttpRequestListener requestListener) {
        this.mContext = new WeakReference<Context>(context);
        this.mRequestUrl = requestUrl;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context context, String requestUrl, String jsonParam,
                              HttpRequestListener requestListener) {
        this.mContext = new WeakReference<Context>(context);
        this.mRequestUrl = requestUrl;
        this.mJsonParam = jsonParam;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context context, String requestUrl, String jsonParam, Map<String, String> headerDatas,
                              HttpRequestListener requestListener) {
        this.mContext = new WeakReference<Context>(context);
        this.mHeaderDatas = headerDatas;
        this.mRequestUrl = requestUrl;
        this.mJsonParam = jsonParam;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context context, String requestUrl, Map<String, Object> paramMap,
                              HttpRequestListener requestListener) {
        this.mContext = new WeakReference<Context>(context);
        this.mRequestUrl = requestUrl;
        this.mParamMap = paramMap;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context context, String requestUrl, Map<String, Object> paramMap,
                              Map<String, String> headerDatas, HttpRequestListener requestListener) {
        this.mContext = new WeakReference<Context>(context);
        this.mRequestUrl = requestUrl;
        this.mHeaderDatas = headerDatas;
        this.mParamMap = paramMap;
        this.mRequestListener = requestListener;
    }

    /**
     * Each call builds a new task for the shared pool, so calling this twice sends two requests.
     * A non-null map takes precedence over the JSON string.
     */
    public void execute() {
        HttpRequestAsyncTask httpRequestAsyncTask = null;
        if (mParamMap != null) {
            httpRequestAsyncTask = new HttpRequestAsyncTask(mContext.get(), mRequestUrl, mParamMap,
                    mHeaderDatas, mRequestListener);
        } else {
            httpRequestAsyncTask = new HttpRequestAsyncTask(mContext.get(), mRequestUrl, mJsonParam,
                    mHeaderDatas, mRequestListener);
        }
        httpRequestAsyncTask.setShowLoading(mLoading);
        // AsyncTask requires this call on the main thread. The method travels as the task's only
        // argument.
        httpRequestAsyncTask.executeOnExecutor(sExecutor, mRequestMethod);
    }

    /**
     * The task compares this ignoring case. Values other than GET and PUT, including null, send
     * POST.
     */
    public HttpRequestExector setRequestMethod(final String requestMethod) {
        this.mRequestMethod = requestMethod;
        return this;
    }

    /**
     * Must be set before execute, because the flag is copied into the task when execute runs.
     */
    public HttpRequestExector showLoading(final boolean loading) {
        this.mLoading = loading;
        return this;
    }

}
