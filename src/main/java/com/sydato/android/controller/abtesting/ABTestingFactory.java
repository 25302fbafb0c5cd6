package com.sydato.android.controller.abtesting;

/**
 * Holds the A/B tester installed at app start.
 */
public class ABTestingFactory {
    private static final ABTestingFactory INSTANCE = new ABTestingFactory();

    private volatile ABTester tester;

    public static ABTestingFactory getInstance() {
        return INSTANCE;
    }

    public void setTester(ABTester tester) {
        this.tester = tester;
    }

    /**
     * Null until setTester.
     */
    public ABTester getTester() {
        return tester;
    }
}
