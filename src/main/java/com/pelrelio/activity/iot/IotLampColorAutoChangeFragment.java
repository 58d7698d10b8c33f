/*
 * Shows four colour swatches and a radial colour picker, and sends the four HSV colours to the
 * host activity when a drag ends or when the fragment is shown again. The colours arrive in the
 * AutoChangeConfig argument. Once the message queue is idle, PalettePanel binds the views, the
 * picker is wired to applyPaletteColors, and the config colours are displayed. sendColors passes
 * the panel's live colour array to the host's onGridChanged on a background thread. Back on the UI
 * thread it redraws that array and reports it through onMatrixUpdated. The initPending flag makes
 * the first refresh after an initial creation skip the send.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

import java.io.Serializable;

import util.ToastUtil;

public class IotLampColorAutoChangeFragment extends BaseFragment {

    //-------数据从外界来--------

    AutoChangeConfig config;

    /**
     * Serializable so it can travel in the fragment's argument Bundle; colors holds rows of {hue,
     * saturation, value}, with hue in degrees and the other two in 0..1, as Color.HSVToColor reads
     * them.
     */
    public static class AutoChangeConfig implements Serializable {
        public float[][] colors;//[4][h,s,v]

        public AutoChangeConfig(float[][] colors) {
            this.colors = colors;
        }

    }

    /**
     * Arguments are stored under arg_data and arg_is_init and read back in onCreate, so the two
     * sets of keys must stay in step.
     */
    public static IotLampColorAutoChangeFragment newInstance(AutoChangeConfig config, boolean isInit) {
        IotLampColorAutoChangeFragment fragment = new IotLampColorAutoChangeFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_data", config);
        args.putBoolean("arg_is_init", isInit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set from arg_is_init in onCreate and cleared by the first refresh, so the first display
     * after an initial creation sends nothing.
     */
    boolean initPending = false;

    /**
     * Example: when the fragment is built with isInit true, the call from onMessageQueueIdle only
     * clears initPending; the next time onHiddenChanged reports it shown, the current palette
     * colours are sent. Nothing happens while config is null.
     */
    public void refresh() {
        if (config != null) {
            if (initPending) {
                initPending = false;
            } else {
                sendColors(palette.getColors());
            }
        }
    }

    //-------回传给外界--------
    ColorPickCallback host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails when the activity does not implement ColorPickCallback; the exception is
        // swallowed and host stays null.
        try {
            host = (ColorPickCallback) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            config = (AutoChangeConfig) args.getSerializable("arg_data");
            initPending = args.getBoolean("arg_is_init", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_color_auto_change, container, false);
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
     * The panel is created here, so setupPalette, setColors and refresh must run after it in this
     * order; config must already have been read in onCreate.
     */
    @Override
    protected void onMessageQueueIdle() {
        View root = getView();
        palette = new PalettePanel();
        palette.bindViews(root);
        setupPalette();
        palette.setColors(config.colors);
        refresh();
    }

    PalettePanel palette;

    /**
     * PalettePanel calls this listener only for a final picker position, so the device gets one
     * update per finished drag, not one per move.
     */
    public void setupPalette() {
        palette.setup(null, new RadialSlider.PositionListener() {
            @Override
            public void onPositionChanged(float[] hsv, boolean isFinal) {
                applyPaletteColors();
            }
        });
    }

    public void applyPaletteColors() {
        sendColors(palette.getColors());
    }

    /**
     * The array handed in is the panel's own swatchColors, so later drags change the same object.
     * A null array or one with fewer than four rows leaves success false, which shows the failure
     * toast without calling the host.
     */
    public void sendColors(float[][] colors) {
        new AsyncTask<Void, Void, Void>() {
            boolean success = false;

            protected void onPreExecute() {
                activity.showLoading();
            }

            protected Void doInBackground(Void[] params) {
                if (colors != null && colors.length >= 4) {
                    // Runs off the UI thread; the boolean only decides which branch onPostExecute
                    // takes.
                    success = host.onGridChanged(colors);
                }
                return null;
            }

            protected void onPostExecute(Void voids) {
                // Any exception in the success path is printed, and finally closes the loading
                // indicator that onPreExecute opened, whichever branch ran.
                try {
                    if (success) {
                        palette.setColors(colors);
                        host.onMatrixUpdated(colors);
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

    private static class PalettePanel {
        private FrameLayout paletteContainer;
        private ImageView paletteImage;
        private ImageView pickerImage;
        private ImageView swatch0;
        private ImageView swatch1;
        private ImageView swatch2;
        private ImageView swatch3;
        /**
         * Indexed by swatch position; bindViews fills it, and refreshSwatches and setup expect all
         * four slots to be set.
         */
        private ImageView[] swatchViews = new ImageView[4];

        RadialSlider picker;
        /**
         * Index of the swatch the picker edits; clicking a swatch changes it.
         */
        int selectedIndex = 0;
        /**
         * Default colours, used until setColors replaces the array; each row is {hue, saturation,
         * value}.
         */
        float[][] swatchColors = {
                { 288f, 1f, 1f },
                { 180f, 1f, 1f },
                { 90f, 1f, 1f },
                { 10f, 1f, 1f }
        };

        /**
         * Redraws in two passes. The first puts the selection drawable on the chosen swatch and
         * clears it from the others. The second tints each swatch's background with its colour.
         * PorterDuff SRC makes the filter colour replace the background's pixels, so {90, 1, 1}
         * paints the whole background in the fully saturated colour at hue 90.
         */
        private void refreshSwatches() {
            int i = 0;
            while (i < swatchViews.length) {
                ImageView btn = swatchViews[i];
                if (i == selectedIndex) {
                    btn.setImageResource(R.drawable.iot_color_auto_change_selector);
                } else {
                    btn.setImageDrawable(null);
                }
                i++;
            }
            i = 0;
            while (i < swatchColors.length) {
                // 4根光柱颜色显示，HSV直接转就是
                int c = Color.HSVToColor(swatchColors[i]);
                Drawable d = swatchViews[i].getBackground();
                d.setColorFilter(c, PorterDuff.Mode.SRC);
                swatchViews[i].setBackground(d);
                i++;
            }
        }

        /**
         * Returns the live array, not a copy, so callers see later picker edits.
         */
        public float[][] getColors() {
            return swatchColors;
        }

        public void bindViews(View root) {
            paletteContainer = root.findViewById(R.id.vPaletteContainer);
            paletteImage = root.findViewById(R.id.ivPalette);
            pickerImage = root.findViewById(R.id.ivPicker);
            swatch0 = root.findViewById(R.id.ivColor0);
            swatch1 = root.findViewById(R.id.ivColor1);
            swatch2 = root.findViewById(R.id.ivColor2);
            swatch3 = root.findViewById(R.id.ivColor3);
            swatchViews[0] = swatch0;
            swatchViews[1] = swatch1;
            swatchViews[2] = swatch2;
            swatchViews[3] = swatch3;
        }

        /**
         * Resets the selection to the first swatch, then wires the picker and the four swatch
         * clicks.
         */
        public void setup(float[] initSwatchHSVs, final RadialSlider.PositionListener listener) {
            selectedIndex = 0;

            // 拖动监听
            picker = new RadialSlider();
            picker.bind(paletteContainer, paletteImage, pickerImage, new RadialSlider.PositionListener() {
                public void onPositionChanged(float[] hsv, boolean isFinal) {
                    // Only hue and saturation are copied into the selected swatch; its value
                    // component is kept.
                    if (hsv != null && hsv.length >= 3) {
                        // 更新数据
                        float[] target = swatchColors[selectedIndex];
                        target[0] = hsv[0];
                        target[1] = hsv[1];
                        refreshSwatches();//显示
                        // 提交到设备
                        if (isFinal) {
                            // Intermediate drag positions only redraw; the outer listener hears
                            // only the final one.
                            listener.onPositionChanged(hsv, isFinal);
                        }
                    }
                }
            });

            // 顶部光柱按钮
            int i = 0;
            while (i < swatchViews.length) {
                // A per-iteration copy of i that the click listener captures, so each swatch
                // selects its own index.
                int iTemp = i;
                swatchViews[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        selectedIndex = iTemp;
                        refreshSwatches();
                    }
                });
                i++;
            }

            // The short delay moves the first redraw to a later message on the view's queue, after
            // setup has returned.
            paletteContainer.postDelayed(new Runnable() {
                public void run() {
                    refreshSwatches();//数据初始化后显示
                }
            }, 10L);
        }

        /**
         * Arrays with fewer than four rows are ignored. The array is kept by reference, so the
         * caller's array becomes the one the picker edits.
         */
        public void setColors(float[][] colors) {
            // use outside
            if (colors != null && colors.length >= 4) {
                swatchColors = colors;
                refreshSwatches();
            }
        }

    }
}
