// Stand-in for a Facebook graph response: a JSON object, or an error text.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJSONObject;
    private final String mError;

    GraphResponse(JSONObject jsonObject, String error) {
        mJSONObject = jsonObject;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    /** Null on success. */
    public String getError() {
        // The real getError returns a FacebookRequestError, not text.
        return mError;
    }

    @Override
    public String toString() {
        return "GraphResponse " + (mError != null ? "error=" + mError : mJSONObject);
    }
}
