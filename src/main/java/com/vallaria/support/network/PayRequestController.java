/*
 * Sends two payment calls to the server: one creates a recharge order, the other reports a payment
 * result for verification. Both methods read the app token stored in shared preferences and send
 * it as the "td" header. Both add the device IP to the parameters and hand a JSON body built by
 * ParamBuildUtil to HttpRequestExector. Each response is handled the same way: a statusCode equal
 * to StatusCode.SUCCESS leads to onSuccess, any other code leads to a toast and onFail with the
 * server message, and a null or empty response leads to onFail(null).
 */
package com.vallaria.support.network;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.support.bean.OrderResult;
import com.vallaria.support.constants.BaseConstant;
import com.vallaria.support.constants.BaseConstant.BaseSp;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.SystemUtils;
import com.vallaria.support.utils.ToastUtils;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestController {

    private static PayRequestController instance;

    private PayRequestController(){

    }

    /**
     * The singleton is created lazily on the first call and holds no request state, so both
     * methods can be called on the shared instance.
     */
    public static PayRequestController getInstance(){
        if (instance == null){
            synchronized (PayRequestController.class){
                if (instance == null){
                    instance = new PayRequestController();
                }
            }
        }

        return instance;
    }

    /**
     * 创建充值订单
     * @param context
     * @param amount           金额
     * @param description      商品描述
     * @param detail           商品详情
     * @param server           区服id
     * @param roleId           角色id
     * @param productId        商品id
     * @param extend           透传字段
     * @param payType          支付方式
     * @param requestListener  请求结果回掉
     */
    public void createOrder(final Context context, int amount,
                            String description,
                            String detail,
                            String server,
                            String roleId, String productId, String extend,final int payType,
                            final OnRequestListener requestListener){
        // The token goes in the td header below, so the caller must have saved it under
        // KEY_APP_TOKEN before ordering.
        String token = SharedPreferencesUtil.getSimpleString(context, BaseSp.SP_FILE_NAME, BaseSp.KEY_APP_TOKEN);
        String ip = SystemUtils.getPhoneIp(context);
        Map<String, Object> params = new HashMap<>();
        // payType and amount go into the map as Integers and the other fields as Strings.
        // ParamBuildUtil then turns the map, together with the context, into the request body.
        params.put("payType", payType);
        params.put("amount", amount);
        params.put("description", description);
        params.put("detail", detail);
        params.put("server", server);
        params.put("roleId", roleId);
        params.put("productId", productId);
        params.put("extend", extend);
        params.put("ip", ip);
        Map<String, String> requestHeader = new HashMap<>();
        requestHeader.put("td", token);
        String jsonParam = ParamBuildUtil.buildJsonParam(context, params);

        new HttpRequestExector(context, BaseConstant.RequestUrl.CREATE_ORDER_URL, jsonParam, requestHeader, new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response != null){
                    String resData = response.getResult();
                    try {
                        if (!TextUtils.isEmpty(resData)) {
                            JSONObject jsonResData = new JSONObject(resData);
                            // optInt returns 0 when statusCode is missing or not a number, and 0
                            // never equals SUCCESS (1). Such a body therefore takes the failure
                            // branch and reports the server msg.
                            int status = jsonResData.optInt("statusCode");
                            String errMsg = jsonResData.optString("msg");
                            if (status == BaseConstant.StatusCode.SUCCESS){
                                JSONObject dataJson = jsonResData.optJSONObject("data");
                                // outTradeNo and lk are passed to the caller together in one
                                // OrderResult as the success payload.
                                String outTradeNo = dataJson.optString("outTradeNo");
                                String lk = dataJson.optString("lk");
                                if (requestListener != null) {
                                    requestListener.onSuccess(new OrderResult(outTradeNo, lk));
                                }
                            }else {
                                // The server message is shown to the user before the listener
                                // hears of the failure. notifyPayResult does these two steps in
                                // the opposite order.
                                ToastUtils.show(context, errMsg);
                                if (requestListener != null) {
                                    requestListener.onFail(errMsg);
                                }
                            }
                        } else if (requestListener != null) {
                            requestListener.onFail(null);
                        }
                    } catch (JSONException e) {
                        // A malformed body, like an empty one, gives onFail(null).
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
        }).execute();

    }


    /**
     * 通知服务器支付结果
     * @param context
     * @param resData
     * @param orderNum
     * @param payType
     * @param requestListener
     */
    public void notifyPayResult(final Context context,
                                String resData,
                                String orderNum,
                                int payType,
                                final OnRequestListener requestListener){

        String token = SharedPreferencesUtil.getSimpleString(context, BaseSp.SP_FILE_NAME, BaseSp.KEY_APP_TOKEN);
        String ip = SystemUtils.getPhoneIp(context);
        Map<String, Object> params = new HashMap<>();
        // resData is the raw payment result handed in by the caller, and orderNum identifies the
        // order. Unlike createOrder, this call puts payType in the URL path, not in the body.
        params.put("resData", resData);
        params.put("orderNum", orderNum);
        params.put("ip", ip);
        Map<String, String> requestHeader = new HashMap<>();
        requestHeader.put("td", token);
        String jsonParam = ParamBuildUtil.buildJsonParam(context, params);



        // payType becomes the last path segment of the verify URL, e.g. 10 gives
        // ".../verify-res/10".
        new HttpRequestExector(context, BaseConstant.RequestUrl.NOTIFY_PAY_RESULT_URL+payType, jsonParam, requestHeader, new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response != null){
                    // This local resData shadows the method parameter of the same name. From here
                    // on it means the server's response body.
                    String resData = response.getResult();
                    try {
                        if (!TextUtils.isEmpty(resData)) {
                            JSONObject jsonResData = new JSONObject(resData);
                            int status = jsonResData.optInt("statusCode");
                            String errMsg = jsonResData.optString("msg");
                            if (status == BaseConstant.StatusCode.SUCCESS){
                                JSONObject dataJson = jsonResData.optJSONObject("data");
                                // Success passes a String, the orderNum returned in data, not an
                                // OrderResult. A listener shared by both calls must therefore
                                // handle both payload types.
                                String orderNum = dataJson.optString("orderNum");
                                if (requestListener != null) {
                                    requestListener.onSuccess(orderNum);
                                }
                            }else {
                                if (requestListener != null) {
                                    requestListener.onFail(errMsg);
                                }
                                // The toast comes after onFail here, so the listener runs before
                                // the message is shown.
                                ToastUtils.show(context, errMsg);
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
        }).execute();
    }
}
