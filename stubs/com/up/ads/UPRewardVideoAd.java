// Stand-in for the UPAds rewarded video: loads at once and plays a video that always rewards.
package com.up.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

public class UPRewardVideoAd {
    private static final String TAG = "UPRewardVideoAd";
    private static UPRewardVideoAd sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mReady;
    private UPRewardVideoAdListener mListener;

    private UPRewardVideoAd() {
    }

    public static synchronized UPRewardVideoAd getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new UPRewardVideoAd();
        }
        return sInstance;
    }

    public void load(final UPRewardVideoLoadCallback callback) {
        Log.i(TAG, "load");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                Log.i(TAG, "loaded");
                if (callback != null) {
                    callback.onLoadSuccessed();
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void setUpVideoAdListener(UPRewardVideoAdListener listener) {
        mListener = listener;
    }

    public void show(String placement) {
        Log.i(TAG, "show " + placement + " ready=" + mReady);
        if (!mReady) {
            return;
        }
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UPRewardVideoAdListener listener = mListener;
                if (listener != null) {
                    listener.onVideoAdDisplayed();
                    listener.onVideoAdReward();
                    listener.onVideoAdClosed();
                }
            }
        });
    }
}
