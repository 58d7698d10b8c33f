/*
 * Shows a two-tab pager: a cloud alarm page first and the local TF-card page second, labelled from
 * a titles list kept in the same order. onViewCreated binds the tab layout and pager and then
 * builds the pages, whose adapter runs on this fragment's child fragment manager. onAttach
 * requires the host context to implement OnFragmentInteractionListener and throws otherwise; the
 * reference is cleared in onDetach. When arguments are supplied, onCreate copies "param1" and
 * "param2" into fields.
 */
package com.pelrelio.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelrelio.R;
import com.pelrelio.activity.alarm.CloudAlarmFragment;
import com.pelrelio.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link V2AlarmFragment2.OnFragmentInteractionListener} interface.
 */
@Deprecated
public class V2AlarmFragment2 extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String mParam1;
    private String mParam2;
    private ViewPageAdapter pagerAdapter;
    /**
     * fragments and titles are read by the same position, so both must keep the same length and
     * order.
     */
    private List<Fragment> fragments;
    private List<String> titles;

    private OnFragmentInteractionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_v2_alarm_fragment2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // bindViews must run first, because setupTabs uses the tabLayout and viewPager it assigns.
        setupTabs();
    }

    /**
     * 设置Tab内容
     */
    private void setupTabs() {
        fragments = new ArrayList<>();
        fragments.add(new CloudAlarmFragment());
        fragments.add(new V2AlarmFragment());
        titles = new ArrayList<>();
        titles.add("云存储");
        titles.add("本地TF卡");
        // Fixed mode shows both tabs at once instead of in a scrolling strip.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Pages are managed by this fragment's child manager, not the host activity's fragment
        // manager.
        pagerAdapter = new ViewPageAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter, so each tab's text comes from
        // getPageTitle and therefore from titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 绑定视图
     */
    private void bindViews(View view) {
        tabLayout = view.findViewById(R.id.home_tab);
        viewPager = view.findViewById(R.id.home_viewpage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            // A host that does not implement the interface fails at attach time, with a message
            // naming the context.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments supplied, both param fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Keeps the lists it was given rather than copies, and serves pages and titles from them by
     * position.
     */
    private class ViewPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public ViewPageAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // The page count comes only from fragments, so every index up to that count must also
            // exist in titles.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
