package com.pelrelio.activity.main;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run under Robolectric. Robolectric's default TabHost shadow
 * keeps the tabs in a list and puts their indicators on the TabHost instead of its TabWidget, so
 * the main window's tab bar (TabWidget children, their clicks) would not exist as on a phone.
 * Use with {@code @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The framework's TabSpec, for the same reason. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
