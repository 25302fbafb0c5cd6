package com.sydato.android.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the lifecycle calls and activity results of an ObservableActivity it is registered on.
 */
public interface ActivityDelegate {

    /**
     * Returns true when the delegate consumed the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    /**
     * Does nothing by default; subclasses override only what they need.
     */
    class Observer implements ActivityDelegate {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onDestroy() {
        }
    }
}
