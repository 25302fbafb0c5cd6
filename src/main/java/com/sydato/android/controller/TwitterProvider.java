package com.sydato.android.controller;

public class TwitterProvider extends WebViewBasedProvider {
    public TwitterProvider(ActivityWrapper wrapper) {
        super(wrapper, "twitter", "Twitter", 0xFF1DA1F2);
    }
}
