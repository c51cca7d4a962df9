/*
 * Converts a map to JSON object text with org.json's JSONObject, keeping the map's keys as given.
 */
package com.vallaria.support.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * JSON helpers.
 */
public class JsonUtil {

    /**
     * The map as JSON object text; a null value becomes JSON null.
     */
    public static String mapToJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
