/*
 * Shows a talk wave view that follows volume callbacks. onCreateView inflates the layout, and
 * onViewCreated binds the wave view and sets its color. onVolumeChange then passes each volume
 * level to the view.
 */
package com.pelrelio.activity.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;

import wave.TalkWaveView;

/**
 * Volume-wave fragment shown during talk.
 */
public class XmVolumDisplayFragment extends BaseFragment implements OnXmTalkVolumListener {

    private TalkWaveView talkView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_volumdisplay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTalkView(view);
        // The wave color is read through the application context held by AppContextHolder rather
        // than the fragment's own context.
        talkView.setWaveColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
    }

    private void bindTalkView(View view) {
        // The layout's play_talkview must be a TalkWaveView, or this cast throws
        // ClassCastException.
        this.talkView = (TalkWaveView) view.findViewById(R.id.play_talkview);
    }

    @Override
    public void onVolumeChange(int volumeLevel) {
        // Needs onViewCreated to have run first, because talkView is assigned only there.
        talkView.updateVolume(volumeLevel);
    }
}
