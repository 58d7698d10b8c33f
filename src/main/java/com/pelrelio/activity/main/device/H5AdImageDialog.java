/*
 * Shows a dismissible image ad built from an H5 ad configuration. newInstance stores the
 * configuration in the arguments bundle, and onReadArguments reads it back and resolves the ad
 * info. onViewReady caches the image and close views, and onBindView loads the image and wires
 * both clicks. Arguments must therefore be read and views cached before binding. Closing reports a
 * pw_ad_close event; tapping the image reports pw_ad_click and opens the redirect URL in
 * WebViewActivity. Both paths then dismiss the dialog.
 */
package com.pelrelio.activity.main.device;

import eventlog.EventEntityBuilder;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.puwell.util.log.LogUtil;

import image.ImageLoader;

import com.pelrelio.R;
import com.pelrelio.activity.web.WebViewActivity;
import com.pelrelio.biz.stastistic.PwEventStatistic;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.H5AdInfo;
import com.pelrelio.entity.web.LogEventEntity;
import com.un.componentax.dialog.CustomDialogFragment;

import java.util.Objects;

import click.ClickListener;

public class H5AdImageDialog extends CustomDialogFragment {

    /**
     * Set in onViewReady; onBindView dereferences it, so views must be cached before binding.
     */
    private DialogViews views;
    private H5AdConfig config;
    /**
     * Null when the arguments are missing or no ad entry is found. The image is then left empty,
     * and clicks only log or dismiss.
     */
    private H5AdInfo adInfo;

    public H5AdImageDialog() {
        super(R.layout.dialog_h5_ad_image);
    }

    /**
     * 创建实例。
     *
     * @param config 对话框配置。
     * @return H5广告图片对话框实例。
     */
    public static H5AdImageDialog newInstance(@NonNull H5AdConfig config) {
        Objects.requireNonNull(config);
        LogUtil.i("[H5AdImageDialog]newInstance called, config=[" + config + "].");
        Bundle args = new Bundle();
        // This key must match the one read back in onReadArguments.
        args.putParcelable("h5_ad_config", config);
        H5AdImageDialog fragment = new H5AdImageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onReadArguments(@Nullable Bundle args, @Nullable Bundle restoreState) {
        super.onReadArguments(args, restoreState);
        if (args == null) {
            LogUtil.e("[H5AdImageDialog]initData args is null.");
            return;
        }
        // Android 13 added the typed getParcelable overload; older releases use the untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            config = args.getParcelable("h5_ad_config", H5AdConfig.class);
        } else {
            config = args.getParcelable("h5_ad_config");
        }
        // findH5AdInfo picks the entry whose image, id and redirect the handlers below use.
        adInfo = H5AdConfig.findH5AdInfo(config);
        LogUtil.i("[H5AdImageDialog]initData: config=[" + config + "].");
    }

    @Override
    protected void onViewReady(@NonNull View rootView, @Nullable Bundle restoreState) {
        super.onViewReady(rootView, restoreState);
        views = new DialogViews(rootView);
    }

    @Override
    protected void onBindView(View rootView) {
        super.onBindView(rootView);
        // Without ad info, no image request is made.
        if (adInfo != null) {
            String imageUrl = adInfo.getImage();
            ImageLoader.with(getContext())
                    .load(imageUrl)
                    .into(views.imageView);
        }

        // Reports pw_ad_close with the ad id when adInfo is present, then dismisses.
        views.closeView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(@Nullable View v) {
                LogUtil.i("[H5AdImageDialog]onThrottleClick() vClose.");
                // 控件关闭日志
                if (adInfo != null) {
                    Context context = requireContext();
                    LogEventEntity eventEntity = new EventEntityBuilder(context)
                            .put("pw_ad_type", "\u56fe\u7247\u5f39\u7a97\u5e7f\u544a")
                            .put("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875")
                            .put("pw_ad_id", adInfo.getCid())
                            .build("pw_ad_close", System.currentTimeMillis());
                    PwEventStatistic.getInstance().reportEvent2(eventEntity.getEventType(), eventEntity);
                }

                // Dismissal that tolerates state loss, so a click after the host has saved its
                // state does not throw.
                dismissAllowingStateLoss();
            }
        });

        views.imageView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(@Nullable View v) {
                // A null adInfo and a missing redirect are handled the same way: log a warning and
                // keep the dialog open.
                String redirectUrl = adInfo == null ? null : adInfo.getRedirect();
                if (redirectUrl == null) {
                    LogUtil.w("[H5AdImageDialog]onThrottleClick vImage, redirectUrl is null. " +
                            "info=[" + adInfo + "].");
                    return;
                }
                LogUtil.i("[H5AdImageDialog]onThrottleClick() to WebViewActivity," +
                        " url=[" + redirectUrl + "].");
                // 控件点击日志
                Context context = requireContext();
                LogEventEntity eventEntity = new EventEntityBuilder(context)
                        .put("pw_ad_type", "\u56fe\u7247\u5f39\u7a97\u5e7f\u544a")
                        .put("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875")
                        .put("pw_ad_id", adInfo.getCid())
                        .build("pw_ad_click", System.currentTimeMillis());
                PwEventStatistic.getInstance().reportEvent2(eventEntity.getEventType(), eventEntity);
                // 执行跳转。
                WebViewActivity.startLoadUrl(getActivity(), redirectUrl);

                dismissAllowingStateLoss();
            }
        });

    }

    /**
     * Holds the root and the two image views, looked up once from the dialog layout.
     */
    private static class DialogViews {

        public final View root;
        public AppCompatImageView imageView;
        public AppCompatImageView closeView;

        public DialogViews(@NonNull View rootView) {
            super();
            this.root = rootView;
            this.imageView = rootView.findViewById(R.id.vImage);
            this.closeView = rootView.findViewById(R.id.vClose);
        }
    }
}
