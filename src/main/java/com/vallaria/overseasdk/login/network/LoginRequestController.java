/*
 * Sends the three account logins (guest, third-party and automatic) to the same login endpoint and
 * turns each reply into an Account or a failure message for the caller's OnRequestListener. Every
 * method first reads the app token stored through SpUtil and stops with an init-failure toast if
 * it is empty. Otherwise it sends that token in the "td" header with a JSON body built from
 * loginType, loginMethod and the phone IP. On a success status, the reply's token, account id and
 * a logged-in flag are written back through SpUtil, so the next call sends the new token and
 * autoLogin is allowed to proceed.
 */
package com.vallaria.overseasdk.login.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallaria.overseasdk.login.bean.Account;
import com.vallaria.overseasdk.utils.SpUtil;
import com.vallaria.support.constants.BaseConstant;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.SystemUtils;
import com.vallaria.support.utils.ToastUtils;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields besides its own instance, so calls share only what SpUtil has stored.
 */
public class LoginRequestController {
    private static LoginRequestController instance = null;

    private LoginRequestController() {
    }

    /**
     * Checks instance twice, the second time while holding the class lock, so two first callers
     * that both saw null don't each build one.
     */
    public static LoginRequestController getInstance() {
        if (instance == null) {
            synchronized (LoginRequestController.class) {
                if (instance == null) {
                    instance = new LoginRequestController();
                }
            }
        }

        return instance;
    }


    /**
     * Guest login that needs only the stored app token. On success the listener gets an Account
     * made from the reply's accountId and token plus the server msg. When context is null or the
     * token is empty, it returns without any callback to the listener.
     */
    public void visitorLogin(final Context context, final OnRequestListener requestListener) {

        if (context != null) {

            // If no token has been saved yet, the request is never sent and the listener is not
            // told; only a toast is shown.
            String token = SpUtil.getToken(context);
            if (TextUtils.isEmpty(token)) {
                ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
                return;
            }

            String ip = SystemUtils.getPhoneIp(context);


            Map<String, Object> paramsMap = new HashMap<>();
            // loginMethod is the only body field that differs between the guest (5), third-party
            // (4) and auto (3) requests; loginType is 1 in all three.
            paramsMap.put("loginType", 1);
            paramsMap.put("loginMethod", 5);
            paramsMap.put("ip", ip);


            String param = ParamBuildUtil.buildJsonParam(context, paramsMap);


            Map<String, String> headers = new HashMap<>();
            // The stored app token travels as the "td" header, not in the JSON body.
            headers.put("td", token);


            // Each branch of this callback ends in one listener call: onSuccess with an Account,
            // onFail with the server msg, or onFail(null) for an empty body, a parse error or a
            // null response.
            HttpRequestExector exector = new HttpRequestExector(context, "https://login-api.example/account/login", param, headers, new HttpRequestListener() {


                @Override
                public void onResponse(HttpResponse response) {

                    if (response != null) {
                        String result = response.getResult();

                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);

                                // optInt and optString return 0 and an empty string for missing
                                // keys instead of throwing, so only a body that isn't a JSON
                                // object reaches the catch.
                                int statusCode = jsonObject.optInt("statusCode");
                                String msg = jsonObject.optString("msg");

                                if (statusCode == BaseConstant.StatusCode.SUCCESS) {
                                    JSONObject data = (JSONObject) jsonObject.opt("data");

                                    String token = data.optString("token");
                                    String accountId = data.optString("accountId");

                                    // Overwrites the token that was just sent in the header, so
                                    // the next request from any of these methods uses the server's
                                    // fresh token; saveLogin(true) is what autoLogin checks later.
                                    SpUtil.saveToken(context, token);
                                    SpUtil.saveLogin(context, true);
                                    SpUtil.saveMcUserId(context, accountId);

                                    if (requestListener != null) {
                                        // The two-argument constructor is used because guest
                                        // replies are not read for a tpName.
                                        Account account = new Account(accountId, token);
                                        account.setMsg(msg);
                                        requestListener.onSuccess(account);
                                    }


                                } else {
                                    // A non-success status passes the server's msg to onFail; a
                                    // missing msg arrives as an empty string, not null.
                                    if (requestListener != null)
                                        requestListener.onFail(msg);
                                }
                            } else if (requestListener != null) {
                                // An empty body and a JSON parse error both give onFail(null), the
                                // same as a null response, so the caller can't tell these cases
                                // apart.
                                requestListener.onFail(null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (requestListener != null)
                                requestListener.onFail(null);
                        }

                    } else {
                        requestListener.onFail(null);
                    }

                }
            });

            // Nothing is sent until execute runs; results come back only through the callback
            // above.
            exector.execute();

        } else {
            Log.e("yoyo", "visitorLogin -->context is null");
        }
    }

    /**
     * Third-party login. It forwards the platform's openid, token and extra, plus thirdType as
     * tpType. On success it builds the Account with the reply's tpName as the user name. The token
     * parameter is the platform's token, while the header carries the stored app token.
     */
    public void oauthLogin(final Context context, String openid, String token, String extra, int thirdType, final OnRequestListener requestListener) {
        if (context != null) {

            // Named appToken because the token parameter already holds the third-party token.
            String appToken = SpUtil.getToken(context);
            if (TextUtils.isEmpty(appToken)) {
                ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
                return;
            }

            String ip = SystemUtils.getPhoneIp(context);


            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("loginType", 1);
            paramsMap.put("loginMethod", 4);
            paramsMap.put("ip", ip);
            paramsMap.put("openid", openid);
            paramsMap.put("token", token);
            paramsMap.put("extra", extra);
            paramsMap.put("tpType", thirdType);


            String param = ParamBuildUtil.buildJsonParam(context, paramsMap);


            Map<String, String> headers = new HashMap<>();
            headers.put("td", appToken);


            HttpRequestExector exector = new HttpRequestExector(context, "https://login-api.example/account/login", param, headers, new HttpRequestListener() {
                @Override
                public void onResponse(HttpResponse response) {

                    if (response != null) {
                        String result = response.getResult();

                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);

                                int statusCode = jsonObject.optInt("statusCode");
                                String msg = jsonObject.optString("msg");

                                if (statusCode == BaseConstant.StatusCode.SUCCESS) {
                                    JSONObject data = (JSONObject) jsonObject.opt("data");

                                    // This local token shadows the method parameter; it is the
                                    // account token from the reply, and it is what gets saved.
                                    String token = data.optString("token");
                                    String accountId = data.optString("accountId");
                                    // A missing tpName key yields an empty user name rather than
                                    // null.
                                    String userName = data.optString("tpName");

                                    SpUtil.saveToken(context, token);
                                    SpUtil.saveLogin(context, true);
                                    SpUtil.saveMcUserId(context, accountId);

                                    if (requestListener != null) {
                                        Account account = new Account(accountId, token, userName);
                                        account.setMsg(msg);
                                        requestListener.onSuccess(account);
                                    }

                                } else {
                                    if (requestListener != null)
                                        requestListener.onFail(msg);
                                }
                            } else if (requestListener != null) {
                                requestListener.onFail(null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (requestListener != null)
                                requestListener.onFail(null);
                        }

                    } else {
                        requestListener.onFail(null);
                    }

                }
            });

            exector.execute();

        } else {
            Log.e("yoyo", "oauthLogin -->context is null");
        }
    }


    /**
     * Re-login with the stored session. It fails at once with "already logout." when the saved
     * logged-in flag is false; otherwise it sends the stored token with loginMethod 3. Unlike the
     * other logins, it toasts any non-empty server msg and does not copy msg into the Account.
     */
    public void autoLogin(final Context context, final OnRequestListener requestListener) {
        if (context != null) {

            // Successful logins in this class set the flag to true; while it is false, no request
            // is sent.
            boolean isLogin = SpUtil.getLogin(context);
            if (!isLogin){
                requestListener.onFail("already logout.");
                return;
            }

            final String appToken = SpUtil.getToken(context);
            if (TextUtils.isEmpty(appToken)) {
                ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
                return;
            }

            String ip = SystemUtils.getPhoneIp(context);

            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("loginType", 1);
            paramsMap.put("loginMethod", 3);
            paramsMap.put("ip", ip);


            String param = ParamBuildUtil.buildJsonParam(context, paramsMap);


            Map<String, String> headers = new HashMap<>();
            headers.put("td", appToken);


            HttpRequestExector exector = new HttpRequestExector(context, "https://login-api.example/account/login", param, headers, new HttpRequestListener() {
                @Override
                public void onResponse(HttpResponse response) {

                    if (response != null) {
                        String result = response.getResult();

                        try {
                            if (!TextUtils.isEmpty(result)) {

                                LogUtil.i("autoLogin-->response received");
                                JSONObject jsonObject = new JSONObject(result);

                                int statusCode = jsonObject.optInt("statusCode");
                                String msg = jsonObject.optString("msg");
                                // Shown before the status check, so the user sees the server's
                                // message on both success and failure.
                                if (!TextUtils.isEmpty(msg))
                                    ToastUtils.show(context, msg);

                                if (statusCode == BaseConstant.StatusCode.SUCCESS) {
                                    JSONObject data = (JSONObject) jsonObject.opt("data");

                                    String token = data.optString("token");
                                    String accountId = data.optString("accountId");
                                    String userName = data.optString("tpName");


                                    // Saves the same three values as the other logins in a
                                    // different order; nothing reads them in between, so the order
                                    // has no effect.
                                    SpUtil.saveMcUserId(context, accountId);
                                    SpUtil.saveToken(context, token);

                                    SpUtil.saveLogin(context, true);


                                    if (requestListener != null) {
                                        Account account = new Account(accountId, token, userName);
                                        requestListener.onSuccess(account);
                                    }

                                } else {
                                    if (requestListener != null)
                                        requestListener.onFail(msg);
                                }
                            } else if (requestListener != null) {
                                requestListener.onFail(null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (requestListener != null)
                                requestListener.onFail(null);
                        }

                    } else {
                        requestListener.onFail(null);
                    }

                }
            });

            exector.execute();

        } else {
            Log.e("yoyo", "autoLogin -->context is null");
        }
    }
}
