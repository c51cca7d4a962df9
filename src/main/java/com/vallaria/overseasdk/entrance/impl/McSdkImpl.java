/*
 * Implements the SDK's public calls by tying together a payment object loaded by reflection,
 * optional third-party login helpers, backend request controllers and the static listeners in
 * ListenerContainer. init checks storage permission first. mcInit then runs either at once or
 * later from onRequestPermissionsResult, and it sets the payment instance, the pay type and the
 * login helpers that login, logout, pay and onActivityResult rely on. Login, pay and the user
 * center post their work to the main looper and report results only through the static listeners,
 * so each setter must be called before the matching action. Language choice is shared through the
 * static flag sLanguageSet and through HttpUtil.lang.
 */
package com.vallaria.overseasdk.entrance.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.vallaria.overseasdk.common.network.CommonRequestController;
import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.entrance.bean.PayParam;
import com.vallaria.overseasdk.login.bean.Account;
import com.vallaria.overseasdk.login.network.LoginRequestController;
import com.vallaria.overseasdk.pay.ui.PayActivity;
import com.vallaria.overseasdk.platform.facebook.FacebookFactory;
import com.vallaria.overseasdk.platform.facebook.User;
import com.vallaria.overseasdk.platform.google.GoogleLogin;
import com.vallaria.overseasdk.platform.naver.NaverLogin;
import com.vallaria.overseasdk.statistics.McEventTracking;
import com.vallaria.overseasdk.usercenter.bean.UserInfo;
import com.vallaria.overseasdk.usercenter.network.UserRequestController;
import com.vallaria.overseasdk.usercenter.ui.activity.UserCenterActivity;
import com.vallaria.overseasdk.utils.SpUtil;
import com.vallaria.support.bean.LoginResult;
import com.vallaria.support.bean.OrderResult;
import com.vallaria.support.commoninterface.IPayment;
import com.vallaria.support.exception.CrashHandler;
import com.vallaria.support.listener.ListenerContainer;
import com.vallaria.support.listener.OnInitListener;
import com.vallaria.support.listener.OnLoginListener;
import com.vallaria.support.listener.OnLogoutListener;
import com.vallaria.support.listener.OnPayListenter;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.network.PayRequestController;
import com.vallaria.support.utils.AutoUtils;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.PermissionUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.ToastUtils;
import com.vallaria.support.utils.http.HttpUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/**
 * McSdk.getInstance() lazily creates one instance of this class, so all instance fields below
 * belong to that single object.
 */
public class McSdkImpl extends McSdk {

    /**
     * 存储权限申请
     */
    private static final int STORAGE_REQUEST_CODE = 99999;
    /**
     * 支付实例
     */
    private IPayment payInstance;

    /**
     * Google 登录
     */
    private GoogleLogin mGoogleLogin;
    /**
     * Set only in mcInit when a facebook_app_id string resource or metadata value is non-empty;
     * otherwise it stays null, and login type 3 then only logs, without calling the login
     * listener.
     */
    private FacebookFactory mFacebookLogin;
    /**
     * Set in mcInit only when naver_clientId is configured; while it is null, login type 5 returns
     * silently and logout skips it.
     */
    private NaverLogin mNaverLogin;

    /**
     * 支付类型  支付类名包含"one"时为6，否则为10
     */
    private static int sPayType;
    /**
     * 是否设置了语言
     */
    private static boolean sLanguageSet;

    /**
     * Needs only the Application, not an Activity. It sets up AutoUtils with the fixed figures
     * 1280, 720 and 2.0F, then event tracking and the crash handler.
     */
    @Override
    public void initApplication(Application application) {
        AutoUtils.init(application, 1280, 720, 2.0F);
        McEventTracking.getInstance().init(application);
        CrashHandler.getInstance().init();
    }

    @Override
    public void init(final Activity activity) {
        Log.i("yoyo", "初始化");
        // getDefaultLanguage also writes HttpUtil.lang when no language has been set yet, so this
        // log line has that side effect.
        Log.i("yoyo", "系统语言：" + McSdk.getInstance().getDefaultLanguage());
        // Without write-storage permission, setup waits for the host to forward
        // onRequestPermissionsResult with STORAGE_REQUEST_CODE; with permission, mcInit runs right
        // away.
        if (!PermissionUtil.hasSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Log.i("yoyo", "申请存储权限");
            PermissionUtil.requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE", STORAGE_REQUEST_CODE);
        } else {
            mcInit(activity);
        }
    }

    private void mcInit(final Activity activity) {
        try {
            // The string resource is checked before the manifest metadata, so a resource value
            // wins when both are present.
            String payClassName = ResourceUtil.findStringByName(activity, "payClass");
            if (TextUtils.isEmpty(payClassName)) {
                payClassName = MetadataUtil.getStringMeta(activity, "payClass");
            }
            if (!TextUtils.isEmpty(payClassName)) {
                // The match is a case-sensitive substring test: "a.b.phonepay" gives 6,
                // "a.b.OnePay" gives 10, and a missing name also gives 10.
                if (payClassName.contains("one")) {
                    sPayType = 6;
                } else {
                    sPayType = 10;
                }
            } else {
                sPayType = 10;
            }

            // The named class must have a static, no-argument getInstance that returns an
            // IPayment, because invoke(null) passes no target object. The reflection errors caught
            // below are only logged and leave payInstance null, and setup still goes on to the
            // login helpers and the install request.
            payInstance = (IPayment) Class.forName(payClassName).getDeclaredMethod("getInstance").invoke(null);
            payInstance.init(activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("未找到支付class，请确认是否配置了<string name=\"payClass\">");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtil.e("未找到支付getInstance方法");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.e("支付getInstance非法访问异常");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtil.e("支付getInstance InvocationTargetException");
        }

        // Each login helper is created only when its key exists as a resource or metadata string.
        // A missing key leaves the field null, which login, logout and onActivityResult all check
        // for.
        if (!TextUtils.isEmpty(ResourceUtil.findStringByName(activity, "server_client_id"))
                || !TextUtils.isEmpty(MetadataUtil.getStringMeta(activity, "server_client_id"))) {
            mGoogleLogin = GoogleLogin.getInstance();
            mGoogleLogin.init(activity);
        }
        if (!TextUtils.isEmpty(ResourceUtil.findStringByName(activity, "facebook_app_id"))
                || !TextUtils.isEmpty(MetadataUtil.getStringMeta(activity, "facebook_app_id"))) {
            mFacebookLogin = FacebookFactory.getInstance();
            mFacebookLogin.init(activity);
        }
        if (!TextUtils.isEmpty(ResourceUtil.findStringByName(activity, "naver_clientId"))
                || !TextUtils.isEmpty(MetadataUtil.getStringMeta(activity, "naver_clientId"))) {
            /**
             * Naver SDK init
             */
            mNaverLogin = NaverLogin.getInstance();
            mNaverLogin.init(activity);
        }

        // The install request is the last step and the only one that calls the init listener, so
        // onSuccess or onFail depends on this request alone, whatever happened in the payment or
        // login setup above.
        CommonRequestController.getInstance().initInstall(activity, new OnRequestListener() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.i("mc初始化成功");
                if (null != ListenerContainer.sOnInitListener) {
                    ListenerContainer.sOnInitListener.onSuccess();
                }
            }

            @Override
            public void onFail(String error) {
                LogUtil.e("mc初始化失败");
                if (null != ListenerContainer.sOnInitListener) {
                    ListenerContainer.sOnInitListener.onFail();
                }
            }
        });
    }

    @Override
    public void login(final Activity act, final int loginType) {
        LogUtil.i("登录");
        // The switch runs later on the main thread, so login returns before any platform screen or
        // request starts.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (loginType) {
                    case 1://游客登录
                        // Visitor login goes straight to the backend. OnRequestListenerimpl turns
                        // the returned Account into a LoginResult for the login listener.
                        LoginRequestController.getInstance().visitorLogin(act, new OnRequestListenerimpl(act));
                        break;
                    case 3://facebook授权登录
                        // If mcInit did not create this helper, the call ends with a log line
                        // only, and the login listener is not told.
                        if (mFacebookLogin == null) {
                            LogUtil.e("facebook登录失败，mFacebookLogin == nul");
                            return;
                        }
                        mFacebookLogin.login(act, new FacebookFactory.OnFacebookLoginCompleteListener() {
                            @Override
                            public void onSuccess(User user) {
                                String oauthId = user.getId();
                                String token = user.getAccessToken();
                                // The user id and access token are sent to the backend with 1 as
                                // the fifth argument, even though this branch handles loginType 3.
                                LoginRequestController.getInstance().oauthLogin(act, oauthId, token, null, 1, new OnRequestListenerimpl(act));
                            }

                            @Override
                            public void onFail() {
                                LogUtil.e("FACEBOOK授权登录失败");
                                ToastUtils.show(act, ResourceUtil.findStringByName(act, "toast_fb_auth_fail"));
                                if (ListenerContainer.sOnLoginListener != null) {
                                    // Auth failure here gives the login listener a null message,
                                    // after a localized toast.
                                    ListenerContainer.sOnLoginListener.onFail(null);
                                }
                            }
                        });
                        break;
                    case 2://google授权登录
                        if (mGoogleLogin == null) {
                            LogUtil.e("google登录失败，mGoogleLogin == nul");
                            return;
                        }
                        mGoogleLogin.login(act, new GoogleLogin.OnGoogleLoginCompleteListener() {
                            @Override
                            public void onSuccess(GoogleSignInAccount account) {
                                String oauthId = account.getId();
                                String token = account.getIdToken();
                                // Sends the account id and its ID token, with 2 as the fifth
                                // argument for loginType 2.
                                LoginRequestController.getInstance().oauthLogin(act, oauthId, token, null, 2, new OnRequestListenerimpl(act));
                            }

                            @Override
                            public void onFail(String errMsg) {
                                LogUtil.e("google授权登录失败，error = " + errMsg);
                                ToastUtils.show(act, ResourceUtil.findStringByName(act, "toast_google_auth_fail"));
                                if (ListenerContainer.sOnLoginListener != null) {
                                    ListenerContainer.sOnLoginListener.onFail(errMsg);
                                }
                            }
                        });
                        break;
                    case 5://naver登录
                        // Unlike the other two helpers, a missing helper here returns without any
                        // log line or callback.
                        if (mNaverLogin == null) return;
                        mNaverLogin.login(act, new NaverLogin.OnNaverLoginListener() {
                            @Override
                            public void onSuccess(String token) {
                                // Only a token comes back here, so the id argument is null, and 4
                                // is passed for loginType 5.
                                LoginRequestController.getInstance().oauthLogin(act, null, token, null, 4, new OnRequestListenerimpl(act));
                            }

                            @Override
                            public void onFail(String errMsg) {
                                if (ListenerContainer.sOnLoginListener != null) {
                                    ListenerContainer.sOnLoginListener.onFail(errMsg);
                                }
                            }
                        });
                        break;
                    default:
                        // Unlisted types such as 4 are only logged; no listener is called.
                        LogUtil.i("McSdkImpl.Login--> 无法识别的logintype = " + loginType);
                        break;
                }
            }
        });
    }

    /**
     * 自动登录
     *
     * @param act 现在的Act
     */
    @Override
    public void autoLogin(final Activity act) {
        // Not posted to the main looper, unlike login. Results go to sOnAutoLoginListener, not
        // sOnLoginListener, with the same Account-to-LoginResult mapping.
        LoginRequestController.getInstance().autoLogin(act, new OnRequestListener() {
            @Override
            public void onSuccess(Object data) {
                // The success data must be an Account, or the cast throws.
                Account account = (Account) data;
                ToastUtils.show(act, account.getMsg());
                if (ListenerContainer.sOnAutoLoginListener != null) {
                    ListenerContainer.sOnAutoLoginListener.onSuccess(new LoginResult(
                            account.getName(),
                            account.getAccountId(),
                            account.getToken()
                    ));
                }
            }

            @Override
            public void onFail(String error) {
                if (ListenerContainer.sOnAutoLoginListener != null) {
                    ListenerContainer.sOnAutoLoginListener.onFail(error);
                }
            }
        });
    }

    @Override
    public void logout(final Activity act) {
        LogUtil.i("登出");
        // Runs on a new background thread, so the logout listener's onSuccess is called off the
        // main thread. Each helper that was created signs out, and then the saved login flag is
        // cleared. No failure callback exists here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != mGoogleLogin) {
                    mGoogleLogin.logout(act);
                }
                if (null != mFacebookLogin) {
                    mFacebookLogin.logout();
                }
                if (null != mNaverLogin) {
                    mNaverLogin.logout(act);
                }
                SpUtil.saveLogin(act, false);
                if (null != ListenerContainer.sOnLogoutListener) {
                    ListenerContainer.sOnLogoutListener.onSuccess();
                }
            }
        }).start();
    }

    @Override
    public void pay(final Activity act, final PayParam payParam) {
        LogUtil.i("支付：payParam = " + payParam);

        // Order creation starts from the main thread; the order request's own result callbacks
        // decide between native and web payment.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // sPayType holds the value mcInit last set; before mcInit runs it is the static
                // int default, 0.
                PayRequestController.getInstance().createOrder(act, payParam.getAmount(), payParam.getDescription(), payParam.getDetail(),
                        payParam.getServer(), payParam.getRoleId(), payParam.getProductId(), payParam.getExtend(), sPayType, new OnRequestListener() {
                            @Override
                            public void onSuccess(Object data) {
                                // A null order body ends the flow silently: neither the payment
                                // instance nor the pay listener is called.
                                if (data == null) {
                                    return;
                                }

                                OrderResult orderResult = (OrderResult) data;
                                String lk = orderResult.getLk();

                                // 没有支付链接时走支付实例，否则打开网页支付
                                if (TextUtils.isEmpty(lk)) {
                                    // init could not load the pay class: the payment fails
                                    if (payInstance == null) {
                                        // Uses the same path as a failed order request, so the pay
                                        // listener's onFail runs just as it does for a network
                                        // failure.
                                        onFail(null);
                                        return;
                                    }
                                    // Hands over the product id and the server's out-trade number.
                                    // This method reports nothing after this call; only onFail
                                    // below reaches the pay listener.
                                    payInstance.pay(act, payParam.getProductId(), orderResult.getOutTradeNo());
                                } else {
                                    Intent intent = new Intent(act, PayActivity.class);
                                    // The payment link is passed under the "url" extra key.
                                    intent.putExtra("url", lk);
                                    act.startActivity(intent);
                                }

                            }

                            @Override
                            public void onFail(String error) {
                                // The error text is dropped; the pay listener's onFail takes no
                                // argument.
                                if (ListenerContainer.sOnPayListenter != null) {
                                    ListenerContainer.sOnPayListenter.onFail();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void showUserCenter(final Activity act) {
        LogUtil.i("显示用户中心");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // User info is fetched first, and the center opens only on success. The UserInfo
                // goes into the intent as "user_info", so it must be Parcelable or Serializable
                // for putExtra to accept it.
                UserRequestController.getInstance().requestUserInfo(act, new OnRequestListener() {
                    @Override
                    public void onSuccess(Object data) {
                        Intent intent = new Intent(act, UserCenterActivity.class);
                        UserInfo userInfo = (UserInfo) data;
                        intent.putExtra("user_info", userInfo);
                        act.startActivity(intent);
                    }

                    @Override
                    public void onFail(String error) {
                        // The localized prefix is joined to the raw error text; a null error
                        // appends the text "null".
                        ToastUtils.show(act, ResourceUtil.findStringByName(act, "toast_open_user_center") + error);
                    }
                });
            }
        });
    }

    @Override
    protected void closeUserCenter() {

    }

    @Override
    public void setInitListener(OnInitListener sOnInitListener) {
        // Each setter overwrites one static slot in ListenerContainer, so only the latest listener
        // of each kind is kept, and passing null turns that kind of callback off.
        ListenerContainer.sOnInitListener = sOnInitListener;
    }

    @Override
    public void setLoginListener(OnLoginListener sOnLoginListener) {
        ListenerContainer.sOnLoginListener = sOnLoginListener;
    }

    @Override
    public void setAutoLoginListener(OnLoginListener sOnAutoLoginListener) {
        ListenerContainer.sOnAutoLoginListener = sOnAutoLoginListener;
    }

    @Override
    public void setLogoutListener(OnLogoutListener sOnLogoutListener) {
        ListenerContainer.sOnLogoutListener = sOnLogoutListener;
    }

    @Override
    public void setPayListner(OnPayListenter sOnPayListenter) {
        ListenerContainer.sOnPayListenter = sOnPayListenter;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    /**
     * The host must forward activity results here. Each created component gets the same
     * requestCode, resultCode and data: payInstance, mGoogleLogin and mFacebookLogin, in that
     * order.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (payInstance != null) {
            payInstance.onActivityResult(requestCode, resultCode, data);
        }
        if (mGoogleLogin != null) {
            mGoogleLogin.handleActivityResult(requestCode, resultCode, data);
        }
        if (mFacebookLogin != null) {
            mFacebookLogin.handleActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the payment instance is released here; the login helpers get no destroy call.
        if (payInstance != null) {
            payInstance.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(final Activity act, final int requestCode, final String[] permissions, final int[] grantResults) {
        // Other request codes are ignored; only STORAGE_REQUEST_CODE continues setup, and that
        // runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (requestCode == STORAGE_REQUEST_CODE) {
                    // The mc_permission_explain string is given to PermissionUtil alongside the
                    // result arrays.
                    PermissionUtil.onRequestPermissionsResult(act, requestCode, permissions, grantResults, ResourceUtil.findStringByName(act, "mc_permission_explain"), new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Log.i("yoyo", "授权成功");
                            // Permission granted: this runs the mcInit step that init put off.
                            mcInit(act);
                        }

                        @Override
                        public void onDeny() {
                            Log.i("yoyo", "授权失败");
                            // Denial ends the whole process with status 0, so the host app cannot
                            // run past this point without the permission.
                            System.exit(0);
                        }
                    });
                }
            }
        });

    }

    /**
     * 设置语言
     *
     * @param context 上线文
     * @param lang    如："zh-CN"
     */
    @Override
    public void setLanguage(Context context, String lang) {
        // A null or empty tag is ignored and leaves sLanguageSet unchanged, so HttpUtil.lang keeps
        // following the system language.
        if (TextUtils.isEmpty(lang)) {
            return;
        }
        Log.i("yoyo", "设置语言：" + lang);
        // Once set, getDefaultLanguage no longer overwrites HttpUtil.lang for the rest of the
        // process.
        sLanguageSet = true;
        String[] localInfo = lang.split("-");
        // "zh-CN" gives Locale("zh","CN") and "ko" gives Locale("ko"); in "en-US-x" the third part
        // is ignored.
        Locale locale = localInfo.length > 1 ? new Locale(localInfo[0], localInfo[1]) : new Locale(localInfo[0]);//自定义
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Configuration conf = context.getResources().getConfiguration();
        // setLocale needs API 17 (JELLY_BEAN_MR1); older versions assign the public locale field
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }
        // Only this context's resources are updated. HttpUtil.lang gets the tag as given, for
        // example "zh-CN", not the Locale's form.
        context.getResources().updateConfiguration(conf, dm);
        HttpUtil.lang = lang;
    }

    @Override
    public String getDefaultLanguage() {
        Locale systemLocale = Locale.getDefault();
        // A US English system gives "en-US"; a locale with no country gives "en-", with a trailing
        // dash.
        String lang = systemLocale.getLanguage() + "-" + systemLocale.getCountry();
        if (!sLanguageSet) {
            HttpUtil.lang = lang;
        }
        return lang;
    }

    /**
     * The shared completion handler for every backend login request made in login(). It keeps the
     * Activity for toasts and reports to sOnLoginListener.
     */
    public class OnRequestListenerimpl implements OnRequestListener {

        private Activity mActivity;

        public OnRequestListenerimpl(Activity act) {
            mActivity = act;
        }

        @Override
        public void onSuccess(Object data) {
            // The backend must deliver an Account on success, or the cast throws before any
            // callback.
            Account account = (Account) data;
            ToastUtils.show(mActivity, account.getMsg());
            if (ListenerContainer.sOnLoginListener != null) {
                ListenerContainer.sOnLoginListener.onSuccess(new LoginResult(
                        account.getName(),
                        account.getAccountId(),
                        account.getToken()
                ));
            }
        }

        @Override
        public void onFail(String error) {
            // The raw error text is shown as a toast and then passed unchanged to the login
            // listener.
            ToastUtils.show(mActivity, error);
            if (ListenerContainer.sOnLoginListener != null) {
                ListenerContainer.sOnLoginListener.onFail(error);
            }
        }
    }

}
