package com.vallaria.overseasdk.entrance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.vallaria.overseasdk.entrance.bean.PayParam;
import com.vallaria.overseasdk.entrance.impl.McSdkImpl;
import com.vallaria.overseasdk.entrance.lifecycle.ILifeCircle;
import com.vallaria.support.listener.OnInitListener;
import com.vallaria.support.listener.OnLoginListener;
import com.vallaria.support.listener.OnLogoutListener;
import com.vallaria.support.listener.OnPayListenter;

/**
 * SDK 对外暴露的API，其他不要调用
 */
public abstract class McSdk implements ILifeCircle {

    /**
     * The single instance, created on the first getInstance call and kept for the life of the
     * process; nothing here resets it.
     */
    private static McSdk mcSdk;

    /**
     * Protected so that only subclasses can construct it; callers go through getInstance.
     */
    protected McSdk() {
    }

    /**
     * Always returns a McSdkImpl, and the same object on every later call. Login, pay and
     * lifecycle forwarding use state that init stored on that object, so every call must go
     * through it.
     */
    public static McSdk getInstance() {
        if (mcSdk == null) {
            mcSdk = new McSdkImpl();
        }
        return mcSdk;
    }

    /**
     * 初始化（第一步，必须）
     *
     * @param activity act
     */
    public abstract void init(Activity activity);

    /**
     * 登录（第二步，必须做完初始化之后再调用）
     *
     * @param activity  现在的act
     * @param loginType 登录类型 1:游客, 2:google, 3:facebook, 5:naver
     */
    public abstract void login(Activity activity, final int loginType);

    /**
     * 自动登录
     *
     * @param act 现在的Act
     */
    public abstract void autoLogin(Activity act);

    /**
     * 登出（第二步，必须做完初始化之后再调用）
     *
     * @param act
     */
    public abstract void logout(Activity act);

    /**
     * 支付
     *
     * @param act
     * @param payParam 支付参数
     */
    public abstract void pay(final Activity act, final PayParam payParam);

    /**
     * 显示用户中心界面
     *
     * @param act
     */
    public abstract void showUserCenter(final Activity act);

    /**
     * 设置初始化的监听
     *
     * @param sOnInitListener
     */
    public abstract void setInitListener(OnInitListener sOnInitListener);

    /**
     * 设置登录的监听
     *
     * @param sOnLoginListener
     */
    public abstract void setLoginListener(OnLoginListener sOnLoginListener);

    /**
     * 设置自动登陆的监听
     *
     * @param sOnAutoLoginListener
     */
    public abstract void setAutoLoginListener(OnLoginListener sOnAutoLoginListener);

    /**
     * 设置登出的监听
     *
     * @param sOnLogoutListener
     */
    public abstract void setLogoutListener(OnLogoutListener sOnLogoutListener);

    /**
     * 设置支付的监听
     *
     * @param sOnPayListenter
     */
    public abstract void setPayListner(OnPayListenter sOnPayListenter);

    /**
     * 关闭用户中心
     */
    protected abstract void closeUserCenter();

    /**
     * 初始化Application
     *
     * @param app
     */
    public abstract void initApplication(Application app);

    /**
     * 设置Sdk的语言
     *
     * @param context 上线文
     * @param lang 如："zh-CN"
     */
    public abstract void setLanguage(Context context, String lang);

    /**
     * 获取系统默认语言
     */
    public abstract String getDefaultLanguage();

}
