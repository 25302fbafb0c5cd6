package com.sydato.android.controller.abtesting;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.insights.AmazonInsights;

/**
 * A/B tests through Amazon Insights; saved variations are kept in preferences by test name.
 */
public class AmazonABTester implements ABTester {
    private final AmazonInsights insights;
    private final SharedPreferences preferences;

    public AmazonABTester(Context context) {
        insights = AmazonInsights.newInstance(context);
        preferences = context.getSharedPreferences("ab_testing", Context.MODE_PRIVATE);
    }

    @Override
    public void getVariation(final String testName, final ABTestCallback callback) {
        insights.getVariation(testName, new AmazonInsights.VariationCallback() {
            @Override
            public void onComplete(String projectName, String variationName) {
                callback.onComplete(new ABVariation(projectName, variationName));
            }

            @Override
            public void onError(String message) {
                callback.onError();
            }
        });
    }

    @Override
    public void saveVariation(ABVariation variation) {
        preferences.edit().putString(variation.getTestName(), variation.getVariationName()).apply();
    }
}
