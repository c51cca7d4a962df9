/*
 * Single callback for one HTTP request; implementations must handle a null response.
 */
package com.vallaria.support.listener;

import com.vallaria.support.utils.http.HttpResponse;

/**
 * Receives the response on the main thread; it is null when no response arrived.
 */
public interface HttpRequestListener {
    void onResponse(HttpResponse response);
}
