package com.pelrelio.widget.tabfragment;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

/**
 * The main window's tab host: a FragmentTabHost that also hands out a tab's fragment by its tag.
 */
public class PwFragmentTabHost extends FragmentTabHost {

    private FragmentManager fragmentManager;

    public PwFragmentTabHost(Context context) {
        super(context);
    }

    public PwFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        fragmentManager = manager;
    }

    /**
     * Runs the tab switch for the current tab again, so its fragment is attached and the tab
     * listener hears about it, e.g. after the window comes back to the front.
     */
    public void resumeCurrentTab() {
        String tag = getCurrentTabTag();
        if (tag != null) {
            onTabChanged(tag);
        }
    }

    /** The fragment of the tab with this tag, or null while that tab has not been shown. */
    public Fragment getFragment(String tag) {
        return fragmentManager == null ? null : fragmentManager.findFragmentByTag(tag);
    }
}
