package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.LocaleUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's profile: a header with the user's name and avatar under a transparent toolbar, and
 * the messages and connections pages in tabs.
 */
public class UserProfileContainerView extends LinearLayout {

    private Toolbar toolbar;
    private ImageView avatarView;
    private TextView nameView;
    private ViewPager viewPager;
    private ProfilePageAdapter pageAdapter;

    public UserProfileContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageAdapter = new ProfilePageAdapter(getContext());
        viewPager.setAdapter(pageAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_group);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Plain register: the sticky event is never removed, so registerSticky would replay a
        // stale change on every attach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ConnectionChangedEvent event) {
        pageAdapter.refreshConnections();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * A null user leaves the header as it is.
     */
    public void setUser(CurrentUser user) {
        if (user != null) {
            nameView.setText(LocaleUtil.getName(user.getFirstName(), user.getLastName()));
            AccountUtil.setAvatar(getContext(), avatarView, user.getAvatarUrl(), user.getFirstName());
        }
    }

    public void setPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * Empty, never null, before the connections page exists.
     */
    public List<ConnectionUser> getAllConnections() {
        List<ConnectionUser> connections = pageAdapter.getAllConnections();
        return connections != null ? connections : new ArrayList<ConnectionUser>();
    }
}
