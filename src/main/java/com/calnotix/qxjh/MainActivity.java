/*
 * Connects a Unity game to a login and payment SDK (McSdk) and a rewarded-video ad SDK (UPAdsSdk).
 * onCreate registers McSdk listeners for init, login, auto-login, logout and pay, then calls init,
 * whose success starts autoLogin; it also sets up and preloads the rewarded video. Public methods
 * take comma-separated strings, split them by position and forward the fields to the SDKs. Results
 * go back to the game's "QSdk" object through UnityPlayer.UnitySendMessage, and the uuid field
 * carries the last logged-in user id between callbacks. Lifecycle callbacks are forwarded to
 * McSdk, and pause and resume also go to UPAdsSdk.
 */
package com.calnotix.qxjh;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.up.ads.UPAdsSdk;
import com.up.ads.UPRewardVideoAd;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;
import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.entrance.bean.PayParam;
import com.vallaria.overseasdk.statistics.McEventTracking;
import com.vallaria.support.bean.LoginResult;
import com.vallaria.support.listener.OnInitListener;
import com.vallaria.support.listener.OnLoginListener;
import com.vallaria.support.listener.OnLogoutListener;
import com.vallaria.support.listener.OnPayListenter;
import com.vallaria.support.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {
    private UPRewardVideoAd mVideoAd;
    /**
     * Starts empty, so InitSdk and LoginCall send "" until a login or auto-login succeeds; logout
     * does not clear it.
     */
    private String uuid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.enableDebug(true);
        // McSdk setup runs before the ad setup, and both run once for each created activity.
        initSdk();
        initAdSdk();
    }
    private void initSdk(){

        McSdk.getInstance().setInitListener(new OnInitListener() {
            @Override
            public void onSuccess() {//sdk 初始化成功后自动登录
                McSdk.getInstance().autoLogin(MainActivity.this);
            }

            @Override
            public void onFail() {
                //init fail
            }
        });



        McSdk.getInstance().setLoginListener(new OnLoginListener() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                //唯一参数:userId 即uid
                Log.i("jianghu", "userId =" + loginResult.getUserId());
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent);
                // Stored before the message so that later InitSdk and LoginCall calls report this
                // id too.
                uuid = loginResult.getUserId();
                UnityPlayer.UnitySendMessage("QSdk", "LoginResult", uuid);
            }

            @Override
            public void onFail(String msg) {

                Log.i("jianghu","登录失败");
                // An empty id is the failure signal the game receives for a manual login.
                UnityPlayer.UnitySendMessage("QSdk", "LoginResult", "");

            }
        });

        McSdk.getInstance().setAutoLoginListener(new OnLoginListener() {


            @Override
            public void onSuccess(LoginResult loginResult) {
                //唯一参数:userId 即uid
                Log.i("jianghu", "userId =" + loginResult.getUserId());
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent);
                uuid = loginResult.getUserId();
                // Auto-login results use their own message name, so the game can tell them apart
                // from a manual login.
                UnityPlayer.UnitySendMessage("QSdk", "AutoLoginResult", uuid);
            }

            @Override
            public void onFail(String msg) {

                Log.i("jianghu","自动登录失败");
                UnityPlayer.UnitySendMessage("QSdk", "AutoLoginResult", "");

            }
        });

        McSdk.getInstance().setLogoutListener(new OnLogoutListener() {
            @Override
            public void onSuccess() {
                //recreate the activity on the logout call back.

                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task
                // instead of stacking another one on them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // uuid still holds the id of the user who just logged out here.
                Log.i("jianghu", "登出:" + uuid);

                UnityPlayer.UnitySendMessage("QSdk", "LogoutCall", "");

            }

            @Override
            public void onFail() {
            }
        });

        McSdk.getInstance().setPayListner(new OnPayListenter() {
            @Override
            public void onSuccess() {

                // This only logs; the game receives PayCallBack only when PaySus is called.
                Log.i("jianghu", "支付成功:回调给cp");

            }

            @Override
            public void onFail() {

                Log.i("jianghu","支付失败:回调给cp");

            }
        });


        //init sdk
        McSdk.getInstance().init(this);


    }

    private void initAdSdk(){

        UPAdsSdk.init(this,UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        // The device's ANDROID_ID is passed to the ad SDK as the customer id.
        String androidID = Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        UPAdsSdk.setCustomerId(androidID);
        UPAdsSdk.setDebuggable(true);
        mVideoAd = UPRewardVideoAd.getInstance(this);
        // StartShowAds checks isReady, which depends on this load having succeeded.
        mVideoAd.load(new UPRewardVideoLoadCallback() {
            @Override
            public void onLoadFailed() {
                // 这里提示视频加载失败，请等待加载成功，如果有提醒语句放这里
                Log.i("jianghu","激励视频加载失败，请等待加载成功");
            }

            @Override
            public void onLoadSuccessed() {
                // 这里提示视频加载完毕，可以展示，如果有提醒语句放这里
                Log.i("jianghu","激励视频加载成功，可以展示");
            }
        });

        mVideoAd.setUpVideoAdListener(new UPRewardVideoAdListener() {

            // 广告被展示
            @Override
            public void onVideoAdDisplayed() {
            }

            // 广告被关闭
            @Override
            public void onVideoAdClosed() {
            }

            // 广告被点击
            @Override
            public void onVideoAdClicked() {
            }

            // 广告播放完成，需要在此提供奖励
            @Override
            public void onVideoAdReward() {
                // "1" is the reward signal; ShowAdsSus sends the same message without any ad
                // playing.
                UnityPlayer.UnitySendMessage("QSdk", "LookAdsBack", "1");
            }

            // 广告跳过时，不奖励
            @Override
            public void onVideoAdDontReward(String error) {

            }
        });
    }
    /**
     * Resends the current uuid as an auto-login result, which is "" if no login has succeeded yet.
     */
    public void InitSdk(){
        Log.i("jianghu","InitSdk");
        UnityPlayer.UnitySendMessage("QSdk", "AutoLoginResult", uuid);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        McSdk.getInstance().onStart(MainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        McSdk.getInstance().onResume(MainActivity.this);
        UPAdsSdk.onApplicationResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        McSdk.getInstance().onStop(MainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        McSdk.getInstance().onPause(MainActivity.this);
        UPAdsSdk.onApplicationPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        McSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        McSdk.getInstance().onDestroy(MainActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        McSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    public void Login(int type){
        McSdk.getInstance().login(this,type);
    }
    public void TrackEvent(String msg){
        // event name followed by key,value pairs; a trailing empty value is kept
        String[] datas = msg.split(",", -1);
        String ename = datas[0];
        Map<String, Object> map = new HashMap<>();
        // Reads fields in pairs after the name, so an even number of fields must follow it; e.g.
        // "buy,item,sword,count,2" gives name "buy" and map {item=sword, count=2}, and "e,k,"
        // gives {k=""}.
        for(int i = 1;i < datas.length;i = i+2) {
            map.put(datas[i], datas[i + 1]);
        }
        McEventTracking.getInstance().trackEvent(MainActivity.this, ename,map);
    }
    public void TrackPurchase(String msg){
        // Needs at least seven fields; this default split drops trailing empty fields, so a
        // message ending in commas can come out shorter than seven.
        String[] datas = msg.split(",");
        String binyTypeID = datas[0];
        String goodsCount = datas[2];
        String payment = datas[4];
        String orderID = datas[5];
        String orderType =datas[6] ;
        // Field 4 is parsed as a float and reported in USD, e.g. "a,b,3,d,4.99,ord1,t" gives 4.99
        // for order "ord1"; the order id fills both id arguments.
        McEventTracking.getInstance().trackPurchase (MainActivity.this,orderID,orderID, Float.parseFloat(payment),"USD");
    }
    public void StartShowAds(final String msg){
        Log.i("jianghu","播放广告:"+msg);
        // If no ad is loaded and ready, nothing is shown and no message goes back to the game.
        if (mVideoAd!= null && mVideoAd.isReady()){
            mVideoAd.show(msg);
        }
    }
    public void ShowAdsSus(final String tag){
        UnityPlayer.UnitySendMessage("QSdk", "LookAdsBack", "1");

    }
    public void MaskHero(String msg){
        // Field 0 is not read; fields 1 to 4 are the server, role name, role level and role id.
        String[] datas = msg.split(",");
        Log.i("jianghu","maskhero: "+msg);
        String serverId = datas[1];
        String roleName = datas[2];
        String roleLevel = datas[3];
        String roleId = datas[4];
        McEventTracking.getInstance().createRoleEvent(MainActivity.this,serverId,roleName,roleLevel,roleId);
    }
    public void Pay(String msg){
        Log.i("jianghu",msg);
        // Expected layout: server, _, role, _, price, order, ext; e.g. "s1,x,r9,y,600,o42,e" pays
        // 600 for order "o42" with ext "e".
        String[] datas = msg.split(",");
        String serverId = datas[0];
        String roleId = datas[2];
        String price = datas[4];
        String orderId = datas[5];
        String ext = datas[6];
        // The price must be whole-number text; a value like "6.99" makes parseInt throw
        // NumberFormatException.
        int paypoint = Integer.parseInt(price);
        PayParam payParam = new PayParam(
                paypoint,
                orderId,
                orderId,
                "",
                ext,
                serverId,
                roleId
        );
        McSdk.getInstance().pay(MainActivity.this,payParam);
    }
    public void PaySus(String msg){
        Log.i("jianghu", "支付成功"+msg);
        // The message goes to the game unchanged.
        UnityPlayer.UnitySendMessage("QSdk", "PayCallBack", msg);
    }
    public void RebateCheck(String msg){
        Log.i("jianghu", "rebate: "+msg);
        String[] datas = msg.split(",");
    }
    public void RebateRes(String msg){
        Log.i("jianghu", "返利回调"+msg);
        // The message goes to the game unchanged as the rebate result.
        UnityPlayer.UnitySendMessage("QSdk", "RebateCheckBack", msg);
    }
    public void AccountManager(String msg){
        // The argument is ignored; ShowSdkMainUI opens the same user center.
        McSdk.getInstance().showUserCenter(MainActivity.this);
    }
    public void StartLogin(String msg){
        // McSdk login is not called here; the game only gets a LoginCall message with the current
        // uuid and "0".
        LoginCall("0");
    }
    public void ShowSdkMainUI(String msg){
        McSdk.getInstance().showUserCenter(MainActivity.this);
    }
    public void ShowFAQ(String msg){
        Log.i("jianghu", "ShowFAQ");
    }



    private final void LoginCall(String id){
        Log.i("jianghu", "开始登录:"+uuid+","+id);
        // The payload is "uuid,id", e.g. ",0" before any login has succeeded.
        UnityPlayer.UnitySendMessage("QSdk", "LoginCall", uuid+","+id);
    }


}
