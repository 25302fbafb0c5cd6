package com.sydato.android.persistence;

import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SectionResult;
import com.sydato.android.network.Task;

/**
 * A search for users run off the main thread; the listener gets the result (maybe null) on the
 * main thread.
 */
public abstract class SearchAttendeesTypeAsync<T extends PublicUser> extends Task<SectionResult<T>> {

    private Listener<T> listener;

    public interface Listener<T extends PublicUser> {
        void onFinished(SectionResult<T> result, SearchAttendeesTypeAsync<T> task);
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute() {
        if (listener != null) {
            listener.onFinished(getResult(), this);
        }
    }
}
