package com.sydato.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An AppCompat activity that hands its results and lifecycle calls to the delegates registered on
 * activityObservable (views and helpers living in it).
 */
public class ObservableActivity extends AppCompatActivity {

    public final Delegates activityObservable = new Delegates();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!activityObservable.dispatchActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityObservable.dispatchResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        activityObservable.dispatchSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        activityObservable.dispatchDestroy();
        super.onDestroy();
    }

    /**
     * The registered delegates. Views register while iterating is possible (e.g. on resume), so
     * the list is copy-on-write.
     */
    public static class Delegates {

        private final List<ActivityDelegate> delegates = new CopyOnWriteArrayList<>();

        public void register(ActivityDelegate delegate) {
            if (!delegates.contains(delegate)) {
                delegates.add(delegate);
            }
        }

        public void unregister(ActivityDelegate delegate) {
            delegates.remove(delegate);
        }

        /**
         * Every delegate sees the result; true when at least one consumed it.
         */
        private boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
            boolean consumed = false;
            for (ActivityDelegate delegate : delegates) {
                consumed |= delegate.onActivityResult(requestCode, resultCode, data);
            }
            return consumed;
        }

        private void dispatchResume() {
            for (ActivityDelegate delegate : delegates) {
                delegate.onResume();
            }
        }

        private void dispatchSaveInstanceState(Bundle outState) {
            for (ActivityDelegate delegate : delegates) {
                delegate.onSaveInstanceState(outState);
            }
        }

        private void dispatchDestroy() {
            for (ActivityDelegate delegate : delegates) {
                delegate.onDestroy();
            }
        }
    }
}
