package com.sydato.android.controller.abtesting;

public interface ABTestCallback {
    void onComplete(ABVariation abVariation);

    void onError();
}
