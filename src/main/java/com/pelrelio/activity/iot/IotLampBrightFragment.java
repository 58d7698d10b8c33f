/*
 * Shows the white light page: a brightness seek bar and a color temperature slider that tint a
 * lamp image and size its halo. Each committed pair is sent to the hosting activity through
 * ColorPickCallback. The arguments carry the starting temperature and brightness plus an init
 * flag. When the flag is set, the first apply only clears it, so a page built from stored config
 * does not resend its values, while later showings do. Setup waits for the base fragment's idle
 * hook; device calls run in an AsyncTask, and only values the device accepts are written back to
 * the views and passed on for saving.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;

import java.io.Serializable;

import drawable.HaloDrawableFactory;
import android.animation.ArgbEvaluator;
import util.ToastUtil;

public class IotLampBrightFragment extends BaseFragment {

    /**
     * The host activity, cast in onAttach; a failed cast is swallowed and leaves this null.
     */
    ColorPickCallback callback;
    BrightnessControl brightnessControl;
    ColorTempArgs args;
    /**
     * True when the page was built from stored config; the first applyInitialBrightness consumes
     * it.
     */
    boolean initPending = false;

    /**
     * Stores args as a Serializable under arg_data and the flag under arg_is_init; onCreate reads
     * both back.
     */
    public static IotLampBrightFragment newInstance(ColorTempArgs args, boolean initPending) {
        final IotLampBrightFragment fragment = new IotLampBrightFragment();
        final Bundle newArgs = new Bundle();

        newArgs.putSerializable("arg_data", args);
        newArgs.putBoolean("arg_is_init", initPending);
        fragment.setArguments(newArgs);
        return fragment;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (ColorPickCallback) activity;
        } catch (Exception e) {

        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            final Bundle extraData = getArguments();
            args = (ColorTempArgs) extraData.getSerializable("arg_data");
            initPending = extraData.getBoolean("arg_is_init", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_bright_control, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Each reshow of this page resends the current values, unless the pending init flag is
        // still set.
        if (!hidden) {
            applyInitialBrightness();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the controls once the queue is idle, so brightnessControl is null before this. The
     * brightness of 50 given to setup is replaced at once by the values in args. Every commit from
     * either control sends the current pair through refreshBrightness.
     */
    @Override
    protected void onMessageQueueIdle() {
        final View v = getView();
        brightnessControl = new BrightnessControl();
        brightnessControl.bindViews(v);

        brightnessControl.setup(50, new BrightnessCommitListener() {
            @Override
            public void onCommit() {
                refreshBrightness();
            }
        });
        brightnessControl.setValues(args.colorTemp, args.brightness);
        applyInitialBrightness();
    }

    public void refreshBrightness() {
        sendBrightness(brightnessControl.getColorTemp(), brightnessControl.getBrightness());
    }

    /**
     * The device call runs on the worker thread. Only if it succeeds are the values applied to the
     * controls and reported through onCoordinateChanged, which saves them in the activity. A
     * failure only shows a toast and leaves the controls where the user dragged them. The loading
     * view closes in finally even if the update throws.
     */
    public void sendBrightness(final int colorTemp, final int brightness) {
        new AsyncTask<Void, Void, Void>() {

            boolean success = false;

            @Override
            protected void onPreExecute() {
                activity.showLoading();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                success = callback.onGridTouched(colorTemp, brightness);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                try {
                    if (success) {
                        brightnessControl.setValues(colorTemp, brightness);
                        callback.onCoordinateChanged(colorTemp, brightness);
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
     * With args null nothing happens. Otherwise the current pair is sent unless initPending is
     * set, in which case the flag is cleared and nothing is sent. E.g. when loadConfigAsync opens
     * the page with loadStored true, the idle setup sends nothing, and the next reshow through
     * onHiddenChanged sends.
     */
    public void applyInitialBrightness() {
        if (args == null) {
            return;
        }
        if (!initPending) {
            sendBrightness(brightnessControl.getColorTemp(), brightnessControl.getBrightness());
        } else {
            initPending = false;
        }
    }

    public static class ColorTempArgs implements Serializable {
        public int colorTemp;
        public int brightness;

        public ColorTempArgs(int colorTemp, int brightness) {
            this.colorTemp = colorTemp;
            this.brightness = brightness;
        }
    }

    /**
     * Keeps the brightness (seek bar 0 to 80) and color temperature (2000 K to 8000 K) state, and
     * redraws the lamp tint, halo and slider position from brightProgress and colorTempKelvin.
     */
    private static class BrightnessControl {
        private ImageView lampView;
        private ImageView haloView;
        private LinearLayout tempContainer;
        private ImageView tempImage;
        private ImageView tempPicker;
        private SeekBar seekBar;
        GradientSlider colorPicker;
        BrightnessCommitListener commitListener;

        final float maxProgress = 80f;
        int brightProgress = 0;
        int colorTempKelvin = 6500;
        float minKelvin = 2000f;
        float maxKelvin = 8000f;
        int warmColor = 0;
        int coolColor = 0;
        /**
         * Halo radius in dp, turned into pixels once in bindViews.
         */
        float haloRadius = 150f;

        // blends warm -> white -> cool across the kelvin range
        private int colorForKelvin(int kelvin) {
            // The midpoint is 5000 K and each half spans 3000 K. E.g. 3500 K gives ratio 0.5,
            // halfway from warm to white, and 6500 K gives 0.5, halfway from white to cool.
            // warmColor and coolColor are set only in setup, so calls before setup blend with 0.
            final float median = (minKelvin + maxKelvin) / 2f;
            final float unitRange = (maxKelvin - minKelvin) / 2f;
            final ArgbEvaluator evaluator = new ArgbEvaluator();
            if (kelvin < minKelvin) {
                return warmColor;
            } else if (kelvin < median) {
                final float ratio = (kelvin - minKelvin) / unitRange;
                return (Integer) evaluator.evaluate(ratio, warmColor, Color.WHITE);
            } else if (kelvin < maxKelvin) {
                final float ratio = (kelvin - median) / unitRange;
                return (Integer) evaluator.evaluate(ratio, Color.WHITE, coolColor);
            } else {
                return coolColor;
            }
        }

        /**
         * Linear position on the slider, clamped to 0..1; e.g. 6500 K gives 4500/6000 = 0.75.
         */
        private float ratioForKelvin(int kelvin) {
            if (kelvin < minKelvin) {
                return 0f;
            } else if (kelvin < maxKelvin) {
                return (kelvin - minKelvin) / (maxKelvin - minKelvin);
            } else {
                return 1f;
            }
        }

        public int getBrightness() {
            return brightProgress;
        }

        public int getColorTemp() {
            return colorTempKelvin;
        }

        public void bindViews(View view) {
            lampView = (ImageView) view.findViewById(R.id.vLamp);
            haloView = (ImageView) view.findViewById(R.id.vHalo);
            tempContainer = (LinearLayout) view.findViewById(R.id.vTempContainer);
            tempImage = (ImageView) view.findViewById(R.id.ivTempImage);
            tempPicker = (ImageView) view.findViewById(R.id.ivTempPicker);
            seekBar = (SeekBar) view.findViewById(R.id.vSeekBright);

            final AppContextHolder inst = AppContextHolder.getInstance();
            // Converts dp to pixels in place, so each instance must call bindViews only once or
            // the radius is scaled again.
            haloRadius *= inst.getContext().getResources().getDisplayMetrics().density;
        }

        /**
         * The slider commits on every user move, while the seek bar commits only when a touch
         * ends.
         */
        public void setup(int brightnessProgress, final BrightnessCommitListener listener) {
            this.brightProgress = brightnessProgress;
            this.commitListener = listener;
            seekBar.setMax((int) maxProgress);
            warmColor = Color.parseColor("#ffc987");
            coolColor = Color.parseColor("#cfdaff");
            colorPicker = new GradientSlider();
            colorPicker.bind(tempContainer, tempImage, tempPicker, new GradientSlider.ProgressListener() {
                @Override
                public void onProgressChanged(float progress, boolean fromUser) {
                    // Inverse of ratioForKelvin, truncated to int: progress 0.75 gives 6000 * 0.75
                    // + 2000 = 6500 K.
                    colorTempKelvin = (int) ((maxKelvin - minKelvin) * progress + minKelvin);
                    refreshViews();
                    if (fromUser) {
                        commitListener.onCommit();
                    }
                }
            });
            int[] colors = {warmColor, Color.WHITE, coolColor};
            colorPicker.setGradientColors(colors);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user moves update brightProgress, so setProgress in refreshViews does
                    // not feed back into the stored value.
                    if (fromUser) {
                        brightProgress = progress;
                        refreshViews();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commitListener.onCommit();
                }
            });

            // Redraws once more 50 ms later, posted through the lamp view.
            lampView.postDelayed(new Runnable() {
                public void run() {
                    refreshViews();
                }
            }, 50);
        }

        public void setValues(int kelvin, int progress) {
            this.colorTempKelvin = kelvin;
            this.brightProgress = progress;
            refreshViews();
        }

        public void refreshViews() {
            // Halo alpha scales brightness to 0..255 over maxProgress and truncates: progress 40
            // gives 127, and progress 80 gives 255.
            final Drawable haloDrawable = HaloDrawableFactory.create(haloRadius, (int) (255f * brightProgress / maxProgress));
            haloView.setImageDrawable(haloDrawable);

            final int backColor = colorForKelvin(colorTempKelvin);
            Drawable lampBack = lampView.getBackground();
            // SRC mode replaces the background's pixels with the temperature color.
            lampBack.setColorFilter(backColor, PorterDuff.Mode.SRC);
            lampView.setBackground(lampBack);

            float fraction = ratioForKelvin(colorTempKelvin);
            colorPicker.setFraction(fraction);

            seekBar.setProgress(brightProgress);
        }
    }
}
