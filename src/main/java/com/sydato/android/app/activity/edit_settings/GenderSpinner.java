/*
 * Spinner for picking one of three gender values, female, male and not_specified, which it reads
 * and writes as that raw string. The inner adapter holds the values in fixed order and renders
 * their display text, using GENDER_OTHER for not_specified and AccountUtil for the others. The
 * adapter is created only in onFinishInflate, so the spinner must come from an inflated layout
 * before setGender or getGender is called.
 */
package com.sydato.android.app.activity.edit_settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class GenderSpinner extends Spinner {
    private Adapter adapter;

    public GenderSpinner(Context context) {
        super(context);
    }

    public GenderSpinner(Context context, int mode) {
        super(context, mode);
    }

    public GenderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        adapter = new Adapter();
        setAdapter(adapter);
    }

    public void setGender(String gender) {
        // An unknown or null value gives index -1, and the current selection is left as it is.
        int index = adapter.getGenderIndex(gender);
        if (index >= 0) {
            setSelection(index);
        }
    }

    public String getGender() {
        // Returns the raw value at the selected position, not its display text.
        return adapter.getItem(getSelectedItemPosition());
    }

    private class Adapter extends BaseAdapter {
        /**
         * This order is the position order shown and stored: female 0, male 1, not_specified 2.
         */
        private List<String> genderList = new ArrayList<String>();
        private LayoutInflater inflater;
        private int topBottomMargin;
        private int sidePadding;

        public Adapter() {
            genderList.add("female");
            genderList.add("male");
            genderList.add("not_specified");

            inflater = LayoutInflater.from(getContext());
            // Converted to pixels once here and reused for every dropdown row.
            topBottomMargin = DisplayUtil.dpToPx(getContext(), 8);
            sidePadding = DisplayUtil.dpToPx(getContext(), 16);
        }

        public int getGenderIndex(String gender) {
            return genderList.indexOf(gender);
        }

        @Override
        public int getCount() {
            // Fixed count that matches the three values added in the constructor.
            return 3;
        }

        @Override
        public String getItem(int position) {
            return genderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createView(parent);
            }

            // The item layout's root must be a TextView, since the recycled view is cast directly.
            TextView textView = (TextView) convertView;
            textView.setTextColor(getResources().getColor(R.color.edit_settings_text));
            textView.setText(getGenderString(getItem(position)));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createDropdownView(parent);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(getGenderString(getItem(position)));

            // The selected row gets a plain background colour, and the others get the list
            // selector.
            textView.setBackgroundResource(position == getSelectedItemPosition() ? R.color.menu_row_selected_bgd : R.drawable.list_selector_multiple);

            // The text view must sit in a FrameLayout for this cast. Only the first row gets the
            // top margin and only the last gets the bottom one: with three rows, position 0 gets
            // 8dp above, position 2 gets 8dp below, and position 1 gets none. Margins are set on
            // every call, so recycled rows lose stale ones.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
            int topMargin = position == 0 ? topBottomMargin : 0;
            layoutParams.setMargins(0, topMargin, 0, position == getCount() - 1 ? topBottomMargin : 0);

            textView.setPadding(sidePadding, 0, sidePadding, 0);

            return convertView;
        }

        private String getGenderString(String gender) {
            return "not_specified".equals(gender) ? getResources().getString(R.string.GENDER_OTHER) : AccountUtil.getGenderString(getContext(), gender);
        }

        public View createView(ViewGroup parent) {
            return inflater.inflate(R.layout.gender_spinner_item, parent, false);
        }

        public View createDropdownView(ViewGroup parent) {
            return inflater.inflate(R.layout.gender_spinner_dropdown_item, parent, false);
        }
    }
}
