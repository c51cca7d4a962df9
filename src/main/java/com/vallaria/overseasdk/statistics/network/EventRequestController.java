/*
 * Sends three kinds of game reports (role creation, level-up and custom events), each through one
 * shared instance. Every method reads the stored app token from the "mc.db" preferences under
 * "app_token" and puts it in a "td" header. It turns its arguments into a JSON body with
 * ParamBuildUtil.buildJsonParam and hands body, headers and a listener to HttpRequestExector with
 * showLoading(false). The listener only logs: a reply whose statusCode equals
 * BaseConstant.StatusCode.SUCCESS goes to the info log, any other parsed reply to the error log,
 * and null or empty replies are ignored. Nothing is returned to the caller, so an outcome shows up
 * only in the log.
 */
package com.vallaria.overseasdk.statistics.network;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.support.constants.BaseConstant;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件请求controller
 */
public class EventRequestController {

    /** 上报角色url */
    public static final String CREATE_ROLE_URL = "https://api.gameservice.example/account/create-role";
    /** 角色升级url */
    public static final String LEVEL_UP_URL = "https://api.gameservice.example/account/level-up";
    /** 统计事件url */
    public static final String TRACK_EVENT_URL = "https://api.gameservice.example/account/event";

    /**
     * Lazily created singleton. getInstance sets it once, and nothing here clears it.
     */
    private static EventRequestController instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private EventRequestController() {

    }

    /**
     * The unsynchronized null test skips the lock once the instance exists. The second test inside
     * the lock stops two threads that both saw null from each building one.
     */
    public static EventRequestController getInstance() {
        if (instance == null) {
            synchronized (EventRequestController.class) {
                if (instance == null) {
                    instance = new EventRequestController();
                }
            }
        }
        return instance;
    }

    /**
     * 上报角色
     * @param svrId 服务器id
     * @param svrName 服务器名
     * @param roleId 角色id
     * @param roleName 角色名
     */
    public void createRole(Context context, String svrId, String svrName, String roleId, String roleName) {
        // The token is read on every call, so a token stored after startup is used by the next
        // report.
        String token = SharedPreferencesUtil.getSimpleString(context, "mc.db", "app_token");
        // These key names become the field names of the JSON body built below.
        Map<String, Object> param = new HashMap<>();
        param.put("svrId", svrId);
        param.put("svrName", svrName);
        param.put("roleId", roleId);
        param.put("roleName", roleName);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("td", token);

        // The body is built once from the map and the context, and the request receives the
        // finished string rather than the map.
        final String requestBodyParam = ParamBuildUtil.buildJsonParam(context, param);
        new HttpRequestExector(context, CREATE_ROLE_URL, requestBodyParam, headerMap, new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                // A null response is dropped with no retry and no callback.
                if (httpResponse != null) {
                    String result = httpResponse.getResult();
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt gives 0 when statusCode is missing or not numeric, so such a
                            // reply goes to the error log unless SUCCESS is 0.
                            int statusCode = jsonObject.optInt("statusCode");
                            String msg = jsonObject.optString("msg");
                            if (BaseConstant.StatusCode.SUCCESS == statusCode) {
                                LogUtil.i("----> createRole:result =" + msg);
                            } else {
                                LogUtil.e("----> createRole:result =" + msg);
                            }
                        }

                    }catch (JSONException e){
                        // Malformed JSON only prints a stack trace, and the caller is never told.
                        e.printStackTrace();
                    }

                }

            }
        }).showLoading(false).execute();
    }

    /**
     * 角色升级
     * @param svrId 服务器id
     * @param roleId 角色id
     * @param level 等级
     */
    public void roleLevelUp(Context context, String svrId, String roleId, int level) {
        // Follows the same token, header and body steps as createRole; only the URL and the fields
        // differ.
        String token = SharedPreferencesUtil.getSimpleString(context, "mc.db", "app_token");
        Map<String, Object> param = new HashMap<>();
        param.put("svrId", svrId);
        param.put("roleId", roleId);
        // level goes in as an int, while every other field here is a string.
        param.put("level", level);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("td", token);
        final String requestBodyParam = ParamBuildUtil.buildJsonParam(context, param);
        new HttpRequestExector(context, LEVEL_UP_URL, requestBodyParam, headerMap, new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                if (httpResponse != null) {
                    String result = httpResponse.getResult();
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            int statusCode = jsonObject.optInt("statusCode");
                            String msg = jsonObject.optString("msg");
                            if (BaseConstant.StatusCode.SUCCESS == statusCode) {
                                LogUtil.i("----> roleLevelUp:result =" + msg);
                            } else {
                                LogUtil.e("----> roleLevelUp:result =" + msg);
                            }
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }

            }
        }).showLoading(false).execute();
    }

    /**
     * 统计事件
     * @param serverId 服务器id
     * @param roleId 角色id
     * @param event 事件
     * @param value 事件值
     */
    public void trackEvent(Context context, String serverId, String roleId, String event, String value) {
        // Follows the same flow as createRole. event and value are passed through exactly as
        // given, with no check for null or empty values.
        String token = SharedPreferencesUtil.getSimpleString(context, "mc.db", "app_token");
        Map<String, Object> param = new HashMap<>();
        param.put("svrId", serverId);
        param.put("roleId", roleId);
        param.put("event", event);
        param.put("value", value);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("td", token);
        final String requestBodyParam = ParamBuildUtil.buildJsonParam(context, param);
        new HttpRequestExector(context, TRACK_EVENT_URL, requestBodyParam, headerMap, new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                if (httpResponse != null) {
                    String result = httpResponse.getResult();
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            int statusCode = jsonObject.optInt("statusCode");
                            String msg = jsonObject.optString("msg");
                            if (BaseConstant.StatusCode.SUCCESS == statusCode) {
                                LogUtil.i("----> roleLevelUp:result =" + msg);
                            } else {
                                LogUtil.e("----> roleLevelUp:result =" + msg);
                            }
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }

            }
        }).showLoading(false).execute();
    }


}
