// Stand-in for a Google Play purchase: its sku, payload, original JSON and signature.
package com.vallaria.overseasdk.platform.googlepay.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String sku, String developerPayload, String originalJson, String signature) {
        // Play's Purchase parses sku and payload from the JSON; here they come separately and are
        // never checked against it.
        mSku = sku;
        mDeveloperPayload = developerPayload;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase(sku=" + mSku + ", payload=" + mDeveloperPayload + ")";
    }
}
