package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.model.GuideParams;
import com.sydato.android.util.Guide;

/**
 * A guide module shown on the guide screen. Its guide comes from the GuideParams arguments, so it
 * is known before the view exists. Modules add their own items to the options menu.
 */
public class ModuleFragment extends Fragment {

    private Guide guide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public Guide getGuide() {
        if (guide == null && getArguments() != null) {
            guide = new GuideParams(getArguments()).getGuide();
        }
        return guide;
    }
}
