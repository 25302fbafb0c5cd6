// Stand-in for Amazon Insights A/B testing: no project is set up here, so every variation lookup
// answers onError at once.
package com.amazon.insights;

import android.content.Context;

public class AmazonInsights {
    public interface VariationCallback {
        void onComplete(String projectName, String variationName);

        void onError(String message);
    }

    public static AmazonInsights newInstance(Context context) {
        return new AmazonInsights();
    }

    public void getVariation(String projectName, VariationCallback callback) {
        callback.onError("No variation for " + projectName);
    }
}
