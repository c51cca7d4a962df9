/*
 * Forwards analytics calls to one of two optional statistics SDKs found on the classpath at
 * runtime. Each method asks Util.analysisSdkExists first and uses class b when it passes. Only
 * otherwise does it ask Util.analysisCoreSdkExists and use com.up.ads.tool.a.a, and when neither
 * is present the call does nothing. The getters wrap the call in try and fall back to an empty
 * string, while the event and setter methods let exceptions reach the caller. init sets up
 * whichever backend is present, and the shared sChannelInited flag lets it take effect once.
 */
package com.up.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.up.ads.tool.a.b;

import java.util.List;
import java.util.Map;

/**
 * <b>类说明：</b>统计接口
 */
public class UpAnalysis {
	
	/**
	 * Becomes true only after init has passed non-empty productId and channelTag to a backend; a
	 * call with an empty id leaves it false, so a later init can still succeed.
	 */
	private static boolean sChannelInited = false;
	
	/**
	 * 计数事件，如button的点击事件的计数
	 * @param eventId 事件代码
	 */
	
	public static void count(Context context, String eventId) { 
		// There is no try block here, unlike the getters, so anything the backend throws reaches
		// the caller; the same holds for every log overload and setCustomerId.
		if (Util.analysisSdkExists()) {
			b.c(eventId);
		} else if (Util.analysisCoreSdkExists()){
			com.up.ads.tool.a.a.b(eventId);
		}
	}
	
	
	/**
	 * 禁止统计SDK获取隐私信息
	*/
	public static void disableAccessPrivacyInformation() {
		try {
			if (Util.analysisSdkExists()) {
				b.a();
			} else if (Util.analysisCoreSdkExists()){
				com.up.ads.tool.a.a.a();
			} 
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
	
   /**
	* 设置是否开启debug模式
	* @param isDebugEnabled 是否开启调试模式
    */
	public static void enableDebugMode(boolean isDebugEnabled) {
    	// Passing false only logs a message and makes no backend call, so a debug mode enabled
    	// earlier is not turned off here.
    	if(isDebugEnabled){
    		com.up.ads.tool.b.g("聚合广告统计包，开启debug模式！！！");
    		try {
    			if (Util.analysisSdkExists()) {
	    			b.a(true);
	    		} else if (Util.analysisCoreSdkExists()){
	    			com.up.ads.tool.a.a.a(true);
	    		} 
    		} catch (Throwable e) {
				e.printStackTrace();
			}
    	} else {
    		com.up.ads.tool.b.g("聚合广告统计包，不开启debug模式！！！");
    	}
	} 
	
	/**
	 * 获取AId，由统计SDK提供，获取失败时返回空字符串
	 * @param context
	 * @return
	 */
	public static String getAId(Context context) {
		String value = "";
		try {
			if (Util.analysisSdkExists()) {
				value = b.c(context);
			} else if (Util.analysisCoreSdkExists()){
				value = com.up.ads.tool.a.a.b(context);
			} 
			// A null from the backend becomes an empty string, so callers never get null from this
			// method.
			if(value == null) {
    			value = "";
    		}
		}catch(Throwable e) {
			Log.i(com.up.ads.tool.b.a, "Analysis getAId exception:" + e);
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 获取用户自定义id
	 * @return 返回字符串
	 */
    public static String getCustomerId() {
    	String value = "";
		try {
			if (Util.analysisSdkExists()) {
				value = b.b();
			} else if (Util.analysisCoreSdkExists()){
				value = com.up.ads.tool.a.a.d();
			}
			if(value == null) {
				value = "";
    		} 
		}catch(Throwable e) {
			Log.i(com.up.ads.tool.b.a, "Analysis getCustomerId exception:" + e);
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 获取DId，获取失败时返回空字符串
	 * @param context
	 * @return
	 */
	public static String getDId(Context context) {
    	String value = "";
		try {
			if (Util.analysisSdkExists()) {
				value = b.d(context);
			} else  if (Util.analysisCoreSdkExists()){
				value = com.up.ads.tool.a.a.c(context);
			}
			if(value == null) {
        		value = "";
        	}
		}catch(Throwable e) {
			Log.i(com.up.ads.tool.b.a, "Analysis getDId exception:" + e);
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	* 
	*<b>说明：</b>获取openId
	*@param context
	*@return 返回字符串
	 */
	public static String getOpenId(Context context) {
	    	// Unlike getAId, no null check follows, so a null returned by the backend is passed
	    	// back as is; with no backend or on a throw the result is an empty string.
	    	String value = "";
			try {
				if (Util.analysisSdkExists()) {
					value = b.a(context);
				} else if (Util.analysisCoreSdkExists()){
					value = com.up.ads.tool.a.a.a(context);
				}
			}catch(Throwable e) {
				Log.i(com.up.ads.tool.b.a, "Analysis getOpenId exception:" + e);
				e.printStackTrace();
			}
			return value;
	}
	
	/**
	 * 获取项目ID
	 * @param context
	 * @return
	 */
    public static String getProductId(Context context){
		// Returns straight from the backend call, so its result is not checked for null; the empty
		// string comes back only when neither backend exists or the call throws.
		try {
			if (Util.analysisSdkExists()) {
				return b.b(context);
			} else if (Util.analysisCoreSdkExists()){
				return com.up.ads.tool.a.a.c();
			} 
		}catch(Throwable e){
		}
		return "";
	}
	
	/**
	 * 获取用户id
	 * @return
	 */
	public static String getUserId(){
    	String value = "";
		try {
			if (Util.analysisSdkExists()) {
				// This branch returns the backend value directly, while the core branch goes
				// through value; any throw is swallowed and yields the empty string.
				return b.c();
			} else if (Util.analysisCoreSdkExists()){
				value = com.up.ads.tool.a.a.b();
			}
		}catch(Throwable e) {
		}
		return value;
	}
	
	/**
	 * 获取用户id，与getUserId()相同
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context){
    	return getUserId();
	}

	public static void init(Context context, String productId, String channelTag) {
		// The application context is passed on, so no short-lived component context is handed to
		// either backend.
		Context ctx = context.getApplicationContext();
		Log.i(com.up.ads.tool.b.a, "productId:" + productId);
		Log.i(com.up.ads.tool.b.a, "channelId:" + channelTag);
		if (Util.analysisSdkExists()) {// 是否已经单独接入了统计SDK，如果已经接入就不使用内部统计
			Log.i(com.up.ads.tool.b.a, "已经单独接入了统计SDK, 不使用内部统计");
			if(!sChannelInited && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(channelTag)) {
				b.a(ctx, productId, channelTag);
				sChannelInited = true;
				Log.i(com.up.ads.tool.b.a, "outer sdk inited:" + sChannelInited);
			}
			// Returns early, so the closing log line runs only when the core branch was taken.
			return;
		} else {
			Log.i(com.up.ads.tool.b.a, "没有单独接入统计SDK，使用内部统计");
			if(!sChannelInited && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(channelTag)) {
				// The core backend also receives Constant.UUID as a fourth argument, which the
				// outer backend call does not get.
				com.up.ads.tool.a.a.a(ctx, productId,channelTag, Constant.UUID);
				sChannelInited = true;
			}
		}
		Log.i(com.up.ads.tool.b.a, "finish to init analysis SDK：" + sChannelInited);
	}
	
	/**
	 * 记录事件，无参数<br/>
	 * 记录某个事件的发生，只是记录次数，无其它信息
	 * @param eventId 事件代码
	 */
	public static void log(Context context, String eventId) {
		if (Util.analysisSdkExists()) {
			b.b(eventId);
		} else  if (Util.analysisCoreSdkExists()){
			com.up.ads.tool.a.a.a(eventId);
		}
	}

	/**
	 * 记录事件，有参数<br/> 记录某个事件的发生，输入值其它信息
	 * @param eventId 事件代码
	 * @param label 事件标签
	 */
	public static void log(Context context, String eventId, String label) {
		if (Util.analysisSdkExists()) {
			b.a(eventId, label);
		} else if (Util.analysisCoreSdkExists()){
			com.up.ads.tool.a.a.a(eventId, label);
		}
	}
	
	/**
	 * 记录事件，有Map列表类型参数，用于从多个维度区分数据
	 * @param eventId 事件代码
	 */
	public static void log(Context context, String eventId, List<Map<String, String>> evMap) {
		
		if (Util.analysisSdkExists()) {
			b.a(eventId, evMap);
		} else if (Util.analysisCoreSdkExists()){
			com.up.ads.tool.a.a.a(eventId, evMap);
		}
	}
	
	/**
	 * 记录事件，有参数<br/> 记录某个事件的发生，输入值其它信息
	 * @param context
	 * @param eventId
	 * @param m
	 */
	public static void log(Context context, String eventId, Map<String, String> m) {
		if (Util.analysisSdkExists()) {
			b.a(eventId, m);
		} else  if (Util.analysisCoreSdkExists()){
			com.up.ads.tool.a.a.a(eventId, m);
		}
	}
	
	/**
	 * 设置用户自定义id
	 * @param customerId 用户自定义id
	 */
	public static void setCustomerId(String customerId) {
		if (Util.analysisSdkExists()) {
			b.a(customerId);
		} else if (Util.analysisCoreSdkExists()){
			com.up.ads.tool.a.a.c(customerId);
		}
	}
}
