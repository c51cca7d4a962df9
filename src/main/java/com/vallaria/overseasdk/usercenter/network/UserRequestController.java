/*
 * Wraps the account-center HTTP calls: user info, region codes, SMS codes, phone binding,
 * third-party account binding and recharge history, all reached through one shared instance. Each
 * method first reads the token with SpUtil.getToken; if it is empty, the method only shows the
 * toast_init_fail string, sends nothing and never calls the listener. Otherwise the token goes in
 * a "td" header and HttpRequestExector sends the request with an explicit GET or PUT. Each handler
 * parses statusCode and msg, compares statusCode with BaseConstant.StatusCode.SUCCESS and reports
 * through OnRequestListener. A null response, empty body or JSON error ends in onFail(null) when a
 * listener is present.
 */
package com.vallaria.overseasdk.usercenter.network;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.overseasdk.usercenter.bean.AreaCode;
import com.vallaria.overseasdk.usercenter.bean.Order;
import com.vallaria.overseasdk.usercenter.bean.OrderManager;
import com.vallaria.overseasdk.usercenter.bean.UserInfo;
import com.vallaria.overseasdk.usercenter.utils.JsonObjectToUserInfoUtil;
import com.vallaria.overseasdk.utils.SpUtil;
import com.vallaria.support.constants.BaseConstant;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.SystemUtils;
import com.vallaria.support.utils.ToastUtils;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRequestController {

    /**
     * Lazily built singleton with no other fields, so calls share no state through it.
     */
    private static UserRequestController instance;

    private UserRequestController() {

    }

    /**
     * The outer null test avoids locking after the first call, and the inner test inside the lock
     * keeps two racing threads from each creating an instance.
     */
    public static UserRequestController getInstance() {
        if (null == instance) {
            synchronized (UserRequestController.class) {
                if (null == instance) {
                    instance = new UserRequestController();
                }
            }
        }
        return instance;
    }

    /**
     * 请求用户信息
     */
    public void requestUserInfo(final Context context, final OnRequestListener requestListener) {
        // An empty or missing token stops the call here, before any request is built.
        String token = SpUtil.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            Map<String, Object> param = new HashMap<>();
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("td", token);
            // A GET with an empty parameter map, so the token header is the only input.
            new HttpRequestExector(context, "https://api.gameservice.example/account/info", param, headerMap, new HttpRequestListener() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    if (httpResponse != null) {
                        String result = httpResponse.getResult();
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int statusCode = jsonObject.optInt("statusCode");
                                String msg = jsonObject.optString("msg");
                                JSONObject data;
                                if (BaseConstant.StatusCode.SUCCESS == statusCode) {
                                    // opt returns null when data is absent, which skips every
                                    // callback: a success reply without data reaches neither
                                    // onSuccess nor onFail.
                                    data = (JSONObject) jsonObject.opt("data");
                                    if (data != null) {
                                        // JsonObjectToUserInfoUtil turns the data object into the
                                        // UserInfo handed to onSuccess.
                                        UserInfo userInfo = JsonObjectToUserInfoUtil.buildUserInfoBean(data);
                                        if (requestListener != null) {
                                            requestListener.onSuccess(userInfo);
                                        }
                                    }
                                }else {
                                    if (requestListener != null) {
                                        requestListener.onFail(msg);
                                    }
                                }
                            } else if (requestListener != null) {
                                // For an empty body onFail gets null rather than a message, so
                                // callers must handle a null reason.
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
            })
                    .setRequestMethod("GET")
                    .execute();

        } else {
            // With no token only a toast is shown, and the listener is not called, so a caller
            // waiting on it gets no callback.
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
        }

    }

    public void requestAreaCode(final Context context, final OnRequestListener requestListener) {
        String token = SpUtil.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            Map<String, Object> param = new HashMap<>();
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("td", token);

            // The app id comes from the string resource mcAppId first. Only when that is empty
            // does it fall back to the MetadataUtil value of the same name. The id becomes the
            // last path segment, so appId "1001" ends the URL in /region/1001.
            String appId = ResourceUtil.findStringByName(context, "mcAppId");
            if (TextUtils.isEmpty(appId)) {
                appId = MetadataUtil.getStringMeta(context, "mcAppId");
            }
            String url = "https://api.gameservice.example/static/info/region/" + appId;
            new HttpRequestExector(context, url, param, headerMap, new HttpRequestListener() {
                @Override
                public void onResponse(HttpResponse httpResponse) {

                    if (httpResponse != null) {
                        String result = httpResponse.getResult();
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int statusCode = jsonObject.optInt("statusCode");
                                // With no listener the parsed reply is thrown away, and that
                                // includes the caching step below.
                                if (null != requestListener) {
                                    JSONArray dataArray;
                                    List<AreaCode> areaCodes = new ArrayList<>();
                                    if (BaseConstant.StatusCode.SUCCESS == statusCode) {
                                        dataArray = jsonObject.optJSONArray("data");
                                        if (null != dataArray && dataArray.length() > 0) {
                                            // The raw array is stored as JSON text in mc.db under
                                            // area_code only when it has at least one entry, so an
                                            // empty reply leaves any earlier cache in place.
                                            SharedPreferencesUtil.saveSimpleInfo(context, "mc.db", "area_code", dataArray.toString());
                                        }
                                        // The null test sits in the loop condition, so a missing
                                        // data array gives an empty list, and onSuccess is still
                                        // called with it.
                                        for (int i = 0; null != dataArray && i < dataArray.length(); i++) {
                                            AreaCode areaCode;
                                            JSONObject data = dataArray.optJSONObject(i);
                                            // optString turns a missing field into an empty
                                            // string, so an entry without num still yields an
                                            // AreaCode.
                                            String code = data.optString("code");
                                            String num = data.optString("num");
                                            String name = data.optString("name");
                                            areaCode = new AreaCode(code, num, name);
                                            areaCodes.add(areaCode);
                                        }
                                        requestListener.onSuccess(areaCodes);
                                    } else {
                                        // A non-success status passes an empty string, unlike the
                                        // null passed for empty bodies and parse failures.
                                        requestListener.onFail("");
                                    }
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
            })
                    .setRequestMethod("GET")
                    .execute();
        } else {
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
        }

    }

    /**
     * 请求验证码
     * @param phoneNum 手机号码
     */
    public void requestVercode(final Context context, String phoneNum, int type, String region, final OnRequestListener requestListener) {
        String token = SpUtil.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            // The device IP from SystemUtils is sent with the phone number, the type value and the
            // region.
            String phoneIp = SystemUtils.getPhoneIp(context);
            Map<String, Object> param = new HashMap<>();
            param.put("type", type);
            param.put("phone", phoneNum);
            param.put("region", region);
            param.put("ip", phoneIp);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("td", token);

            // Unlike the PUT calls, the map itself is handed over rather than a JSON string built
            // by ParamBuildUtil.
            new HttpRequestExector(context, "https://api.gameservice.example/sms", param, headerMap, new HttpRequestListener() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    if (httpResponse != null) {
                        String result = httpResponse.getResult();
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int statusCode = jsonObject.optInt("statusCode");
                                String msg = jsonObject.optString("msg");
                                // A non-empty server message is toasted before the listener runs,
                                // on success and on failure alike.
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.show(context, msg);
                                }
                                if (requestListener != null) {
                                    if (BaseConstant.StatusCode.SUCCESS == statusCode) {
                                        // onSuccess receives the msg string, not a data object.
                                        requestListener.onSuccess(msg);
                                    } else {
                                        requestListener.onFail(msg);
                                    }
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
            })
                    .setRequestMethod("GET")
                    .execute();
        } else {
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
        }

    }

    /**
     * 绑定手机
     * @param phone 手机
     * @param vcode 验证码
     * @param region 区号
     */
    public void bindPhone(Context context, String phone, String vcode, String region, final OnRequestListener requestListener) {
        String token = SpUtil.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            String phoneIp = SystemUtils.getPhoneIp(context);
            Map<String, Object> param = new HashMap<>();
            param.put("phone", phone);
            param.put("vcode", vcode);
            param.put("region", region);
            param.put("ip", phoneIp);
            // The map is turned into a JSON string body here, and that string, not the map, is
            // sent with the PUT.
            final String requestBodyParam = ParamBuildUtil.buildJsonParam(context, param);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("td", token);

            new HttpRequestExector(context, "https://api.gameservice.example/account/bind-phone", requestBodyParam, headerMap, new HttpRequestListener() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    if (httpResponse != null) {
                        String result = httpResponse.getResult();
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int statusCode = jsonObject.optInt("statusCode");
                                String msg = jsonObject.optString("msg");
                                // The server message is toasted whenever it is non-empty, whatever
                                // the status.
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.show(context, msg);
                                }
                                if (BaseConstant.StatusCode.SUCCESS == statusCode) {
                                    // onSuccess and onFail both receive the server msg.
                                    requestListener.onSuccess(msg);
                                } else {
                                    requestListener.onFail(msg);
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
            })
                    .setRequestMethod("PUT")
                    .execute();
        } else {
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
        }

    }

    /**
     * 绑定社交账号
     * @param openId 开放平台用户唯一标识
     * @param accessToken 访问开放平台资源的token
     */
    public void bindSocialAccount(Context context, String openId, String accessToken, int tpType, final OnRequestListener requestListener) {
        String token = SpUtil.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            String phoneIp = SystemUtils.getPhoneIp(context);
            Map<String, Object> param = new HashMap<>();
            // The third-party id and access token go under the keys openid and token, and tpType
            // is passed as given.
            param.put("openid", openId);
            param.put("token", accessToken);
            param.put("tpType", tpType);
            param.put("ip", phoneIp);

            // As in bindPhone, the PUT body is a JSON string built from the map.
            final String requestBodyParam = ParamBuildUtil.buildJsonParam(context, param);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("td", token);
            new HttpRequestExector(context, "https://api.gameservice.example/account/bind-tp", requestBodyParam, headerMap, new HttpRequestListener() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    if (httpResponse != null) {
                        String result = httpResponse.getResult();
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int statusCode = jsonObject.optInt("statusCode");
                                String msg = jsonObject.optString("msg");
                                JSONObject data;
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.show(context, msg);
                                }
                                if (BaseConstant.StatusCode.SUCCESS == statusCode) {
                                    data = (JSONObject) jsonObject.opt("data");
                                    // On success the reply's data object supplies tpName, and that
                                    // value is what onSuccess receives.
                                    String tpName = data.optString("tpName");
                                    requestListener.onSuccess(tpName);
                                } else {
                                    requestListener.onFail(msg);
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
            })
                    .setRequestMethod("PUT")
                    .execute();
        } else {
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
        }

    }

    /**
     * 请求账单列表
     */
    public void requestOrderList(final Context context, int offset, int limit, final OnRequestListener requestListener) {
        String token = SpUtil.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            Map<String, Object> param = new HashMap<>();
            // offset and limit are sent as GET parameters and passed through unchanged.
            param.put("offset", offset);
            param.put("limit", limit);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("td", token);
            new HttpRequestExector(context, "https://api.gameservice.example/account/recharges", param, headerMap, new HttpRequestListener() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    if (httpResponse != null) {
                        String result = httpResponse.getResult();
                        try {
                            // manager stays null unless count is above 0, so a successful reply
                            // with count 0 or no data object calls onSuccess with null.
                            OrderManager manager = null;
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObj = new JSONObject(result);
                                int statusCode = jsonObj.optInt("statusCode");
                                String msg = jsonObj.optString("msg");

                                JSONObject dataObj = jsonObj.optJSONObject("data");
                                // count falls back to 0 when data is missing, and optInt also
                                // gives 0 when count itself is missing.
                                int count = dataObj != null ? dataObj.optInt("count") : 0;
                                Order order;
                                // count is the server's figure, not rows.length. For example,
                                // count 35 with 10 rows gives an OrderManager built from a 10-item
                                // list and 35.
                                if (count >0 ) {
                                    JSONArray rowsArray = dataObj.optJSONArray("rows");
                                    JSONObject orderObj;
                                    List<Order> orders = new ArrayList<>();
                                    for (int i= 0; i<rowsArray.length(); i++) {
                                        orderObj = rowsArray.optJSONObject(i);
                                        String orderNum = orderObj.optString("orderNum");
                                        String paymentMethod = orderObj.optString("paymentMethod");
                                        String paymentStatus = orderObj.optString("paymentStatus");
                                        String rechargeAmount = orderObj.optString("rechargeAmount");
                                        // The constructor takes number, status, method, amount,
                                        // which is not the order the fields are read in above.
                                        order = new Order(orderNum, paymentStatus, paymentMethod, rechargeAmount);
                                        orders.add(order);
                                    }
                                    manager = new OrderManager(orders, count);
                                }
                                if (requestListener != null) {
                                    // Rows are parsed before statusCode is checked. On failure
                                    // they are dropped, and msg is toasted and then passed to
                                    // onFail.
                                    if (BaseConstant.StatusCode.SUCCESS == statusCode) {
                                        requestListener.onSuccess(manager);
                                    } else {
                                        ToastUtils.show(context, msg);
                                        requestListener.onFail(msg);
                                    }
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
            })
                    .setRequestMethod("GET")
                    .execute();
        } else {
            // As in the other methods, a missing token only shows a toast and leaves the listener
            // uncalled.
            ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
        }

    }
}
