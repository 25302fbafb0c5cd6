package com.sydato.android.model;

import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * The guide a screen is about, carried as the int extra "guideId".
 */
public class GuideParams {

    private static final String GUIDE_ID = "guideId";

    private final int guideId;

    public GuideParams(Bundle extras) {
        this(extras.getInt(GUIDE_ID, 0));
    }

    public GuideParams(int guideId) {
        this.guideId = guideId;
    }

    public int getGuideId() {
        return guideId;
    }

    /**
     * The downloaded guide, or null when there is no guide id or no such guide.
     */
    public Guide getGuide() {
        return guideId > 0 ? GuideSet.get().getDownloadedWithId(guideId) : null;
    }

    public void setAsExtras(Intent intent) {
        intent.putExtra(GUIDE_ID, guideId);
    }
}
