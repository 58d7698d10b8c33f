/*
 * Shows a radial colour picker plus saturation and brightness sliders for one HSV colour. It sends
 * that colour to the host activity after each finished drag, or when the fragment is shown again.
 * ControlConfig brings the starting colour in the arguments. Once the message queue is idle,
 * ControlPanel binds the views, starts from a default colour and then takes the config colour. All
 * three controls edit one shared float array. sendColors passes that array to the host's
 * onColorChanged on a background thread; on success it redraws the array and reports it through
 * onValueUpdated. initPending makes the first refresh after an initial creation skip the send.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

import java.io.Serializable;

import util.ToastUtil;

public class IotLampColorControlFragment extends BaseFragment {

    //-------数据从外界来--------

    ControlConfig config;

    /**
     * Serializable so it can travel in the argument Bundle; color is {hue, saturation, value},
     * with hue in degrees and the other two in 0..1.
     */
    public static class ControlConfig implements Serializable {
        public float[] color;//[h,s,v]

        public ControlConfig(float[] color) {
            this.color = color;
        }

    }

    public static IotLampColorControlFragment newInstance(ControlConfig config, boolean isInit) {
        IotLampColorControlFragment fragment = new IotLampColorControlFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_data", config);
        args.putBoolean("arg_is_init", isInit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set from arg_is_init and cleared by the first refresh, so the first display after an initial
     * creation sends nothing.
     */
    boolean initPending = false;

    /**
     * Example: with initPending true, the call from onMessageQueueIdle only clears the flag; each
     * later showing through onHiddenChanged sends panel.getColors(). Nothing happens while config
     * is null.
     */
    public void refresh() {
        if (config != null) {
            if (initPending) {
                initPending = false;
            } else {
                sendColors(panel.getColors());
            }
        }
    }

    //-------回传给外界--------
    ColorPickCallback host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is swallowed, leaving host null when the activity does not implement
            // ColorPickCallback.
            host = (ColorPickCallback) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            config = (ControlConfig) args.getSerializable("arg_data");
            initPending = args.getBoolean("arg_is_init", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_color_control, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //被选中啦
            refresh();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The panel is created here, so setupPanel, setColors and refresh must follow in this order.
     * setup(null, ...) installs the default colour, which setColors then replaces when
     * config.color has at least three entries.
     */
    @Override
    protected void onMessageQueueIdle() {
        View root = getView();
        panel = new ControlPanel();
        panel.bindViews(root);
        setupPanel();
        panel.setColors(config.color);
        refresh();
    }

    ControlPanel panel;

    /**
     * Every control calls onCommit only for a final position, so each finished drag sends one
     * update.
     */
    public void setupPanel() {
        panel.setup(null, new BrightnessCommitListener() {
            @Override
            public void onCommit() {
                applyPanelColors();
            }
        });
    }

    public void applyPanelColors() {
        sendColors(panel.getColors());
    }

    /**
     * hsv is the panel's live array; on success setColors gets that same array and redraws all
     * controls. The loading indicator opens before the host call and closes in finally after it.
     */
    public void sendColors(float[] hsv) {
        new AsyncTask<Void, Void, Void>() {
            boolean success = false;

            protected void onPreExecute() {
                activity.showLoading();
            }

            // Runs off the UI thread; only the boolean result is passed on to onPostExecute.
            protected Void doInBackground(Void[] params) {
                success = host.onColorChanged(hsv);
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                try {
                    if (success) {
                        panel.setColors(hsv);
                        host.onValueUpdated(hsv);
                        ToastUtil.show(activity, R.string.iot_set_success);
                    } else {
                        ToastUtil.show(activity, R.string.set_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    activity.closeLoading();
                }
            }

        }.execute();
    }

    /**
     * Holds the views and sliders for one colour. hsv is the single state all controls share. The
     * palette writes hue and saturation, the saturation bar writes index 1 and the brightness bar
     * writes index 2. refreshColors redraws all three controls from hsv.
     */
    private static class ControlPanel {

        private FrameLayout paletteContainer;
        private ImageView paletteImage;
        private ImageView pickerImage;
        private LinearLayout saturationContainer;
        private ImageView saturationImage;
        private ImageView saturationPicker;
        private LinearLayout brightnessContainer;
        private ImageView brightnessImage;
        private ImageView brightnessPicker;

        RadialSlider palettePicker;
        GradientSlider saturationBar;
        GradientSlider brightnessBar;
        float[] hsv;
        BrightnessCommitListener listener;

        /**
         * Returns early until hsv has three entries. Each bar stores the inverse of its component:
         * saturation 0.25 gives fraction 0.75, and value 0.9 gives 0.1. Each gradient starts at
         * the pure colour for the current hue (saturation and value 1) and runs to white for
         * saturation or to black for brightness.
         */
        private void refreshColors() {
            // 同时渲染调色盘/饱和度/亮度
            if (hsv == null || hsv.length < 3) return;
            palettePicker.setColorValues(hsv);
            // 饱和度GradientSlider用另一个颜色的HSV值
            float h = hsv[0];
            float[] satHSV = new float[] { h, 1f, 1f };
            saturationBar.setGradientColors(new int[] { Color.HSVToColor(satHSV), Color.WHITE });
            saturationBar.setFraction(1f - hsv[1]);
            // 亮度GradientSlider用另一个颜色的HSV值
            float[] brightHSV = new float[] { hsv[0], 1f, 1f };
            brightnessBar.setGradientColors(new int[] { Color.HSVToColor(brightHSV), Color.BLACK });
            brightnessBar.setFraction(1f - hsv[2]);
        }

        /**
         * Returns the live array, not a copy.
         */
        public float[] getColors() {
            return hsv;
        }

        public void bindViews(View root) {

            paletteContainer = root.findViewById(R.id.vPaletteContainer);
            paletteImage = root.findViewById(R.id.ivPalette);
            pickerImage = root.findViewById(R.id.ivPicker);
            saturationContainer = root.findViewById(R.id.vSaturationContainer);
            saturationImage = root.findViewById(R.id.ivSaturationImage);
            saturationPicker = root.findViewById(R.id.ivSaturationPicker);
            brightnessContainer = root.findViewById(R.id.vBrightnessContainer);
            brightnessImage = root.findViewById(R.id.ivBrightnessImage);
            brightnessPicker = root.findViewById(R.id.ivBrightnessPicker);
        }

        /**
         * A null or short initHSV falls back to {288, 1, 1}, so after setup hsv has three entries.
         */
        public void setup(float[] initHSV, BrightnessCommitListener listener) {
            this.hsv = initHSV;
            this.listener = listener;
            if (this.hsv == null || this.hsv.length < 3) {
                this.hsv = new float[] { 288f, 1f, 1f };
            }

            palettePicker = new RadialSlider();
            saturationBar = new GradientSlider();
            brightnessBar = new GradientSlider();

            // 调色盘
            palettePicker.bind(paletteContainer, paletteImage, pickerImage, new RadialSlider.PositionListener() {
                public void onPositionChanged(float[] hsvNew, boolean isFinal) {
                    // Only hue and saturation come from the palette; brightness is left unchanged.
                    if (hsvNew != null && hsvNew.length >= 3) {
                        hsv[0] = hsvNew[0];
                        hsv[1] = hsvNew[1];
                        refreshColors();
                        // 提交到设备
                        if (isFinal) {
                            ControlPanel.this.listener.onCommit();
                        }
                    }
                }
            });
            // 饱和度
            saturationBar.bind(saturationContainer, saturationImage, saturationPicker, new GradientSlider.ProgressListener() {
                public void onProgressChanged(float progress, boolean isFinal) {
                    // Inverse of the mapping in refreshColors: progress 0.75 gives saturation
                    // 0.25, so setting the bar and reading it back agree.
                    hsv[1] = 1f - progress;
                    refreshColors();
                    // 提交到设备
                    if (isFinal) {
                        ControlPanel.this.listener.onCommit();
                    }
                }
            });
            // 亮度
            brightnessBar.bind(brightnessContainer, brightnessImage, brightnessPicker, new GradientSlider.ProgressListener() {
                public void onProgressChanged(float progress, boolean isFinal) {
                    // Progress 0.1 gives value 0.9, matching refreshColors, which sets the
                    // fraction to 1 - hsv[2].
                    hsv[2] = 1f - progress;
                    refreshColors();
                    // 提交到设备
                    if (isFinal) {
                        ControlPanel.this.listener.onCommit();
                    }
                }
            });


            // Redraws once more shortly after setup, on a later message of the view's queue.
            paletteContainer.postDelayed(new Runnable() {
                public void run() {
                    refreshColors();//数据初始化后显示
                }
            }, 10L);
        }

        /**
         * Arrays shorter than three are ignored. The array is kept by reference, so later control
         * moves write into the caller's array.
         */
        public void setColors(float[] hsv) {
            // use outside
            if (hsv != null && hsv.length >= 3) {
                this.hsv = hsv;
                refreshColors();
            }
        }

    }
}
