// Stand-in for the UPAds rewarded video's event listener.
package com.up.ads.wrapper.video;

public interface UPRewardVideoAdListener {
    void onVideoAdDisplayed();

    void onVideoAdClosed();

    void onVideoAdClicked();

    void onVideoAdReward();

    void onVideoAdDontReward(String error);
}
