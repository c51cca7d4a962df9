/*
 * Turns a parameter map into a JSON request body by passing it to JsonUtil.mapToJson.
 */
package com.vallaria.support.utils;

import android.content.Context;

import java.util.Map;

/**
 * Builds request bodies.
 */
public class ParamBuildUtil {

    /**
     * The JSON text of the params.
     */
    public static String buildJsonParam(Context context, Map<String, Object> params) {
        return JsonUtil.mapToJson(params);
    }
}
