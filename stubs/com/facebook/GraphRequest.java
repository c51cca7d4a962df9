// Stand-in for a Facebook graph request: answers "/me" with the token's id and a made-up name.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String TAG = "GraphRequest";

    private final AccessToken mToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mMethod;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        mToken = token;
        mGraphPath = graphPath;
        mParameters = parameters;
        mMethod = method;
        mCallback = callback;
    }

    /** The answer arrives on the main looper. */
    public void executeAsync() {
        String fields = mParameters == null ? null : mParameters.getString("fields");
        Log.i(TAG, "executeAsync " + mMethod + " " + mGraphPath + " fields=" + fields
                + " user=" + (mToken == null ? "null" : mToken.getUserId()));
        // Built locally with no network call; the real request queries the Graph API.
        final GraphResponse response = answer(fields);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onCompleted " + response);
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer(String fields) {
        if (mToken == null) {
            return new GraphResponse(null, "no access token");
        }
        if (!"/me".equals(mGraphPath)) {
            return new GraphResponse(null, "unsupported graph path " + mGraphPath);
        }
        String wanted = "," + (fields == null ? "id,name" : fields.replace(" ", "")) + ",";
        JSONObject json = new JSONObject();
        try {
            if (wanted.contains(",id,")) {
                json.put("id", mToken.getUserId());
            }
            if (wanted.contains(",name,")) {
                // The name is made from the id; the real Graph API returns the profile name.
                json.put("name", "fb-" + mToken.getUserId());
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.toString());
        }
        return new GraphResponse(json, null);
    }
}
