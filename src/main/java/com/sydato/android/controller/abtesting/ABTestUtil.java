package com.sydato.android.controller.abtesting;

public class ABTestUtil {
    /**
     * Without an installed tester the request fails at once.
     */
    public static ABTestRequest getVariation(String testName) {
        ABTestRequest request = new ABTestRequest();
        ABTester tester = ABTestingFactory.getInstance().getTester();
        if (tester == null) {
            request.onError();
        } else {
            tester.getVariation(testName, request);
        }
        return request;
    }

    public static void saveVariation(ABVariation variation) {
        ABTester tester = ABTestingFactory.getInstance().getTester();
        if (tester != null) {
            tester.saveVariation(variation);
        }
    }
}
