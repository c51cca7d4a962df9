/*
 * Decodes URL-safe Base64 text into a UTF-8 string and turns any failure into an empty result.
 */
package com.vallaria.support.utils;

import java.nio.charset.Charset;

/**
 * Decodes base64url text, such as a JWT's payload.
 */
public class Base64UrlUtil {

    /**
     * The UTF-8 text of the decoded bytes, or "" on null or bad input.
     */
    public static String decode(String data) {
        if (data == null) {
            return "";
        }
        try {
            // URL_SAFE makes '-' and '_' decode in place of '+' and '/'; a decoding error goes to
            // the catch block.
            byte[] bytes = android.util.Base64.decode(data,
                    android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
            return new String(bytes, Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
