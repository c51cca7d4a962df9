/*
 * Groups the fixed strings and numbers the SDK shares: the shared-preferences file name and keys,
 * the integer status codes a server response carries in its statusCode field, and the endpoint
 * URLs. The nested classes hold only static final fields and are read directly.
 * PayRequestController, for example, reads the stored app token through BaseSp and compares
 * response codes with StatusCode.SUCCESS.
 */
package com.vallaria.support.constants;

public class BaseConstant {

    public static class BaseSp{

        /**
         * Every key below is stored in the preferences file with this name, and readers such as
         * PayRequestController pass it together with a key. Renaming it leaves values saved under
         * the old name unreachable.
         */
        public static final String SP_FILE_NAME = "mc.db";
        public static final String KEY_AREA_CODE = "area_code";       //区号
        public static final String KEY_APP_TOKEN = "app_token";       //请求拦截器token
        public static final String KEY_MC_USER_ID = "mc_user_id";     //用户id
        public static final String KEY_USER_INFO = "user_info";       //用户信息
        public static final String KEY_GAME_SETTING = "game_setting"; //游戏设置
    }

    /**
     * 状态码
     */
    public static class StatusCode{
        /**
         * SUCCESS is the only success value. The response handlers treat every other statusCode as
         * failure, including a missing one, which is read as 0.
         */
        public static final int SUCCESS = 1;




        /**
         * Error codes are negative and run from -1 to -13, with -99 kept apart for a general
         * server error. Any new code must stay distinct from SUCCESS.
         */
        public static final int DUPLICATE_ERROR = -1;     //重复
        public static final int MISSING_PARAM_ERROR = -2; //缺少参数
        public static final int BAD_PARAM_ERROR = -3;     //参数不合法
        public static final int DB_OPT_ERROR = -4;        //数据库操作异常
        public static final int NOT_FOUND_ERROR = -5;     //数据不存在
        public static final int NOT_IMPLEMENT_ERROR = -6; //未实现接口
        public static final int NOT_EXCEPTED_ERROR = -7;  //其他异常
        public static final int SEND_SMS_ERROR = -8;      //发送验证码发生错误
        public static final int PAY_ERROR = -9;           //支付相关的异常
        public static final int NETWORK_ERROR = -10;      //网络异常
        public static final int SIGN_ERROR = -11;         //验签发生异常
        public static final int AUTH_ERROR = -12;         //授权错误
        public static final int AUTH_EXPIRE_ERROR = -13;  //授权过期

        public static final int BASE_ERROR = -99;         //服务器异常
    }


    public static class RequestUrl{
        /**
         * Each URL below is this base joined with a path when the class loads, so changing it
         * moves all endpoints together. The base ends with a slash, so the appended paths start
         * without one.
         */
        public static final String BASE_URL = "https://api.paysdk.example/";

        public static final String REQUEST_VERCODE_URL = BASE_URL + "sms";                      //发送验证码
        public static final String REGISTER_URL = BASE_URL + "account/reg";                     //注册
        public static final String LOGIN_URL = BASE_URL + "account/login";                      //登录
        public static final String UPDATE_TOKEN_URL = BASE_URL + "account/token";               //更新APP TOKEN
        public static final String INIT_INSTALL_URL = BASE_URL + "account/init-install";        //启动APP初始化
        public static final String REQUEST_USERINFO_URL = BASE_URL + "account/info";            //请求用户信息
        public static final String RESET_PWD_URL = BASE_URL + "account/reset-pwd";              //重置密码
        public static final String REQUEST_ORDERS_URL = BASE_URL + "account/recharges";         //获取充值订单
        /**
         * Trailing slash because the pay type is appended, e.g. 10 gives
         * ".../account/recharge/verify-res/10".
         */
        public static final String NOTIFY_PAY_RESULT_URL = BASE_URL + "account/recharge/verify-res/"; //通知平台支付结果
        public static final String CREATE_ORDER_URL = BASE_URL + "account/recharge";            //支付
        public static final String BIND_PHONE_URL = BASE_URL + "account/bind-phone";            //绑定手机号码
        public static final String BIND_SOCIAL_ACCOUNT_URL = BASE_URL + "account/bind-tp";      //绑定社交账号

        public static final String PHONE_REGION_URL = BASE_URL + "static/info/region/";           //国家区号列表
        public static final String CUSTOMER_SERVICE_URL = BASE_URL + "static/info/customer-service.json"; //客服联系方式
        public static final String AGREEMENT_URL = BASE_URL + "static/html/agreement.html";               //用户协议
    }
}
