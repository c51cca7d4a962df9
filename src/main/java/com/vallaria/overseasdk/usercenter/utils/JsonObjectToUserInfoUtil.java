/*
 * Builds a UserInfo by reflection, copying each declared String, int or boolean field from the
 * JSON value whose key matches the field's name.
 */
package com.vallaria.overseasdk.usercenter.utils;

import com.vallaria.overseasdk.usercenter.bean.UserInfo;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 将JSONObject 转成UserInfo
 */
public class JsonObjectToUserInfoUtil {

    /**
     * 按UserInfo的字段名解析 JsonObject
     * @param jsonObject
     * @return
     */
    public static UserInfo buildUserInfoBean(JSONObject jsonObject) {
        UserInfo userInfo = null;
        try {
            userInfo = UserInfo.class.newInstance();
            Field fields[] = UserInfo.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.getType() == String.class) {
                    String param = jsonObject.optString(field.getName());
                    // Missing keys give optString's empty string. A JSON null comes back from
                    // optString as the text "null", so that text in any case is also replaced with
                    // an empty string.
                    if (null != param && "null".equalsIgnoreCase(param))
                        param = "";
                    field.set(userInfo, param);
                } else if (field.getType() == int.class) {
                    // A missing or non-numeric key gives 0 here and false for booleans. Fields of
                    // any other type keep whatever UserInfo's no-arg constructor set.
                    field.set(userInfo, jsonObject.optInt(field.getName()));
                } else if (field.getType() == boolean.class) {
                    field.set(userInfo, jsonObject.optBoolean(field.getName()));
                }
            }
        } catch (InstantiationException e) {
            // After either reflection failure, the method returns null if instantiation failed, or
            // a partly filled UserInfo if setting a field failed.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return userInfo;
    }
}
