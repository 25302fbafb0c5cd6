package com.sydato.android.app.activity.attendees;

import java.util.List;

/**
 * Told when a list finished loading, with the items it now shows.
 */
public interface LoadingFinishedListener<T> {
    void onFinished(List<T> items);
}
