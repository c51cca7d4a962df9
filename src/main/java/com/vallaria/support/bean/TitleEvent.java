/*
 * Single-string EventBus event that carries a page title fixed at construction.
 */
package com.vallaria.support.bean;

/**
 * Posted on EventBus by BaseWebView when a page's title arrives.
 */
public class TitleEvent {
    private String mTitle;

    public TitleEvent(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
