package com.sydato.android.controller.abtesting;

/**
 * An A/B testing service.
 */
public interface ABTester {
    /**
     * Answers once through the callback, on any thread.
     */
    void getVariation(String testName, ABTestCallback callback);

    void saveVariation(ABVariation variation);
}
