package com.sydato.android.controller;

public class LinkedInProvider extends WebViewBasedProvider {
    public LinkedInProvider(ActivityWrapper wrapper) {
        super(wrapper, "linkedin", "LinkedIn", 0xFF0077B5);
    }
}
