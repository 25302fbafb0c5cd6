package com.sydato.android.controller.abtesting;

/**
 * The variation of one A/B test that this device was assigned.
 */
public class ABVariation {
    private final String testName;
    private final String variationName;

    public ABVariation(String testName, String variationName) {
        this.testName = testName;
        this.variationName = variationName;
    }

    public String getTestName() {
        return testName;
    }

    public String getVariationName() {
        return variationName;
    }
}
