/*
 * Shows the prompt used when no online base station exists: an underlined add link. A click on it
 * is passed to the hosting activity's onAddBaseStation. The activity is captured as the listener
 * on attach, and the click is wired in onViewCreated once the layout is inflated.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

import click.ClickListener;

public class FragmentBaseStationEmpty extends BaseFragment {


    private static class EmptyViews {

        public static final int layoutResId = R.layout.layout_page_select_base_station_empty;

        private TextView addButton;

        public EmptyViews(View root) {
            addButton = (TextView) root.findViewById(R.id.vAdd);
            addButton.getPaint().setAntiAlias(true);
            // OR-ing with the current flags adds underlining while keeping the anti-alias flag set
            // on the previous line.
            addButton.getPaint().setFlags(addButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    //view
    EmptyViews views;
    //data
    BaseStationListener listener;

    private void bindClicks(){
        views.addButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                listener.onAddBaseStation();
            }
        });
    }


    public static FragmentBaseStationEmpty newInstance() {
        FragmentBaseStationEmpty fragment = new FragmentBaseStationEmpty();
        return fragment;
    }

    public FragmentBaseStationEmpty() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host activity does not implement BaseStationListener, the cast fails, the
        // exception is swallowed and listener stays null.
        try {
            listener = (BaseStationListener) activity;
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(EmptyViews.layoutResId, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        views = new EmptyViews(view);
        bindClicks();
    }
}
