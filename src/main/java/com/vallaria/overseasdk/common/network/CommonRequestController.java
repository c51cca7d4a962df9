/*
 * Obtains a token for the SDK and keeps it current, storing it through SpUtil. initInstall reads
 * the stored token. When there is none, it sends app, channel and device details to the install
 * endpoint and saves the returned token. When there is one, it reads the expiry from the token
 * payload and, only once that time has passed, calls updateToken, which sends the old token by
 * PUT. Both paths report through the OnRequestListener: onSuccess(null) once a usable token is
 * stored or still valid, and onFail with the server message or null otherwise. The class is a
 * lazily created singleton with no other state.
 */
package com.vallaria.overseasdk.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.overseasdk.common.constants.SDKVersion;
import com.vallaria.overseasdk.utils.SpUtil;
import com.vallaria.support.constants.BaseConstant;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.Base64UrlUtil;
import com.vallaria.support.utils.JsonUtil;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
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

public class CommonRequestController {
    private static CommonRequestController instance;

    private CommonRequestController() {
    }

    /**
     * Creates the instance on the first call; the lock is taken only while instance is still null,
     * and the second check stops two threads that both saw null from creating two objects.
     */
    public static CommonRequestController getInstance() {
        if (instance == null) {
            synchronized (CommonRequestController.class) {
                if (instance == null)
                    instance = new CommonRequestController();
            }
        }
        return instance;
    }

    /**
     * Sdk安装，获取token
     *
     * @param context
     * @param requestListener
     */
    public void initInstall(final Context context, final OnRequestListener requestListener) {
        String token = SpUtil.getToken(context);
        if (context != null) {
            if (TextUtils.isEmpty(token)) {
                // The app id is looked up as a string resource first and read from manifest
                // metadata only when the resource is empty; channelId below follows the same
                // order.
                String mcAppId = ResourceUtil.findStringByName(context, "mcAppId");
                if (TextUtils.isEmpty(mcAppId)) {
                    mcAppId = MetadataUtil.getStringMeta(context, "mcAppId");
                }
                // The device id comes from SystemUtils.getUUID and the IP from getPhoneIp; both
                // are sent as they are, with no check for empty values.
                String deviceId = SystemUtils.getUUID(context);
                String ip = SystemUtils.getPhoneIp(context);
                Map<String, Object> params = new HashMap<>();
                params.put("appId", mcAppId);
                params.put("sdkVersion", SDKVersion.VERSION);
                params.put("osType", 1);
                params.put("deviceId", deviceId);
                params.put("ip", ip);
                String channelId = ResourceUtil.findStringByName(context, "channelId");
                if (TextUtils.isEmpty(channelId)) {
                    channelId = MetadataUtil.getStringMeta(context, "channelId");
                }
                params.put("channelId", channelId);
                // Built with ParamBuildUtil and the context, whereas updateToken turns its map
                // into JSON with JsonUtil alone.
                String requestParams = ParamBuildUtil.buildJsonParam(context, params);
                HttpRequestExector exector = new HttpRequestExector(
                        context,
                        "https://api.example/account/init-install",
                        requestParams,
                        new HttpRequestListener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                // A null response, empty data, a non-success status and a
                                // JSONException each end in onFail.
                                if (response != null) {
                                    String data = response.getResult();
                                    try {
                                        if (!TextUtils.isEmpty(data)) {
                                            JSONObject result = new JSONObject(data);
                                            int statusCode = result.optInt("statusCode");
                                            String msg = result.optString("msg");
                                            LogUtil.i("initInstall-->" + statusCode + " " + msg);
                                            // 1 is the only success value. A missing statusCode
                                            // reads as 0 and counts as failure, as does empty
                                            // response data.
                                            if (statusCode == BaseConstant.StatusCode.SUCCESS) {
                                                JSONObject object = (JSONObject) result.opt("data");
                                                String token = object.optString("token");
                                                SpUtil.saveToken(context, token);
                                                if (requestListener != null) {
                                                    requestListener.onSuccess(null);
                                                }
                                            } else {
                                                if (requestListener != null) {
                                                    // onFail receives the server's msg here but null for
                                                    // the other failures, so a listener cannot rely on a
                                                    // non-null message.
                                                    requestListener.onFail(msg);
                                                }
                                                LogUtil.e("获取token失败：" + msg);
                                            }
                                        } else if (requestListener != null) {
                                            requestListener.onFail(null);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if (requestListener != null) {
                                            requestListener.onFail(null);
                                        }
                                    }
                                } else {
                                    if (requestListener != null) {
                                        requestListener.onFail(null);
                                    }
                                }
                            }
                        });
                // execute starts the request; its result reaches the listener only through
                // onResponse above.
                exector.execute();
            } else {
                // the token is a JWT; its payload carries the expiry time in seconds
                String[] param = token.split("\\.");
                // A token with fewer than two dot-separated parts has no payload to read; then
                // neither callback fires and no request is made.
                if (param.length >= 2) {
                    String tempToken = Base64UrlUtil.decode(param[1]);
                    try {
                        if (!TextUtils.isEmpty(tempToken)) {
                            JSONObject object = new JSONObject(tempToken);
                            long exp = object.optLong("exp");
                            // Milliseconds are divided by 1000 to match exp, which is in seconds.
                            // With exp 1000, a clock of 1000500 ms gives 1000, which is not below
                            // exp, so the token counts as valid; 1001000 ms gives 1001 and
                            // triggers updateToken. A payload without exp reads as 0 and so always
                            // counts as expired.
                            long currentTime = System.currentTimeMillis() / 1000;
                            if (exp < currentTime) {
                                // The listener is handed on, so updateToken reports the outcome
                                // instead of this method.
                                updateToken(context, token, requestListener);
                            } else {
                                if (requestListener != null) {
                                    // A token that has not yet expired is reused without any
                                    // request.
                                    requestListener.onSuccess(null);
                                }
                            }
                        } else {
                            // An empty decoded payload is treated as a failure rather than as an
                            // expired token.
                            if (requestListener != null) {
                                requestListener.onFail(null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (requestListener != null) {
                            requestListener.onFail(null);
                        }
                    }
                    // Runs after whichever callback fired above, including after a JSONException.
                    LogUtil.i("token = " + tempToken + "\n System.currentTimeMillis() =" + System.currentTimeMillis() / 1000);
                }
            }
        } else {
            // With a null context no request is made and the listener is not called.
            LogUtil.i("context == null");
        }
    }

    /**
     * 更新Token
     *
     * @param context
     * @param token
     * @param requestListener
     */
    private void updateToken(final Context context, String token, final OnRequestListener requestListener) {
        // A null context likewise does nothing and calls no listener method.
        if (context != null) {
            // From initInstall the token is never empty, since it is called only in the branch
            // where the stored token is non-empty; an empty token here shows the toast_init_fail
            // text and returns without a callback.
            if (TextUtils.isEmpty(token)) {
                ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
                return;
            }
            String ip = SystemUtils.getPhoneIp(context);
            Map<String, Object> params = new HashMap<>();
            // The expired token is sent with the device IP; a success response carries the
            // replacement under data.token.
            params.put("token", token);
            params.put("ip", ip);
            String requestParams = JsonUtil.mapToJson(params);
            HttpRequestExector exector = new HttpRequestExector(
                    context,
                    "https://api.example/account/token",
                    requestParams,
                    new HttpRequestListener() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            if (response != null) {
                                String data = response.getResult();
                                try {
                                    // Empty data, or a JSONException below, reports onFail(null),
                                    // as in initInstall.
                                    if (!TextUtils.isEmpty(data)) {
                                        JSONObject result = new JSONObject(data);
                                        int statusCode = result.optInt("statusCode");
                                        String msg = result.optString("msg");
                                        LogUtil.i("updateToken-->" + statusCode + " " + msg);
                                        if (statusCode == BaseConstant.StatusCode.SUCCESS) {
                                            // The new token is saved before onSuccess, as in
                                            // initInstall: the old one is no longer valid.
                                            JSONObject object = (JSONObject) result.opt("data");
                                            String token = object.optString("token");
                                            SpUtil.saveToken(context, token);
                                            if (requestListener != null) {
                                                requestListener.onSuccess(null);
                                            }
                                        } else {
                                            if (requestListener != null) {
                                                requestListener.onFail(msg);
                                            }
                                            LogUtil.e("更新token失败：" + msg);
                                        }
                                    } else if (requestListener != null) {
                                        requestListener.onFail(null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (requestListener != null) {
                                        requestListener.onFail(null);
                                    }
                                }
                            }else {
                                if (requestListener != null) {
                                    requestListener.onFail(null);
                                }
                            }
                        }
                    });
            // The method is set to PUT before execute; initInstall leaves the executor's default
            // method in place.
            exector.setRequestMethod("PUT").execute();
        }
    }
}
