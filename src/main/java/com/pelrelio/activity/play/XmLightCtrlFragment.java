/*
 * Shows and sets one camera channel's LED brightness through a SeekBar. onViewCreated binds the
 * bar, gets the channel's info manager and reads the brightness, then asks for the camera version.
 * When the version arrives, or fails, the brightness is read again. The version picks the SDK
 * calls: if Version_PTZGuardAndAp is valid for it, the LmParam calls with a six-value array are
 * used; otherwise the plain brightness calls are. Releasing the bar converts its progress to a
 * device value and sends it. Results reach the UI through a handler that drops work once the
 * fragment is gone.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.lang.ref.WeakReference;

public class XmLightCtrlFragment extends BaseFragment {

    private SeekBar brightnessBar;
    /**
     * setChannel must be called before onViewCreated, because the info manager is fetched for this
     * value there.
     */
    private int channel;
    /**
     * This holds the last value from onProgressChanged; it is sent only when the touch ends.
     */
    private int progress;
    private IXmInfoManager infoManager;
    SharedPreferences preferences;
    /**
     * An empty string means no version is known yet, either at start or after a failed lookup.
     */
    private String cameraVersion = "";

    private Handler handler22 = new WeakHandler(this);

    /**
     * Posted Runnables also pass through dispatchMessage, so the check there drops UI updates once
     * the fragment has been collected.
     */
    private static class WeakHandler extends Handler{
        WeakReference<XmLightCtrlFragment> activityRef;
        WeakHandler(XmLightCtrlFragment activity) {
            activityRef = new WeakReference<XmLightCtrlFragment>(activity);
        }
        @Override
        public void dispatchMessage(Message msg) {
            if(activityRef.get() == null) return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            if(activityRef.get() == null) return;
            super.handleMessage(msg);
        }
    }

    private void loadCameraVersion() {
        // Both outcomes call refreshBrightness so the bar is read again under the right feature
        // path; on error the version is reset to empty.
        xmSystem.xmGetInfoManager(channel).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                cameraVersion = "";
                refreshBrightness();
            }

            @Override
            public void onSuc(String s) {
                cameraVersion = s;
                refreshBrightness();
            }
        });
    }

    private void bindViews(View root) {
        brightnessBar = (SeekBar) root.findViewById(R.id.ctrl_light_seekBar);
    }
    private void applyBrightness(final int value) {
        // On the feature path, the brightness is sent both as the single value and as the first of
        // six values, with the rest zero.
        if(infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp,cameraVersion)){
            XmLedBright ledBright = new XmLedBright();
            ledBright.setMode(100);
            ledBright.setValue(value);
            ledBright.setValues(new int[]{value,0,0,0,0,0});
            infoManager.xmSetLmParam(ledBright, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    // Only a successful set stores the value under ManualModeBrightness.
                    activity.putIntPref("ManualModeBrightness",value);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    // After a failed set, the device's real brightness is read back so the bar
                    // does not show a value that was never applied.
                    refreshBrightness();
                }
            });
        }
        else{
            infoManager.xmSetBrightness(value, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    activity.putIntPref("ManualModeBrightness",value);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    refreshBrightness();
                }
            });
        }
    }

    public void refreshBrightness() {
        infoManager.xmResetCacheState(XmInfoCacheState.LedBright);
        // With an empty version this check decides the path before loadCameraVersion has answered;
        // the later refresh then reads again with the real version.
        if(xmSystem.xmGetInfoManager(channel).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp,cameraVersion)) {
            xmSystem.xmGetInfoManager(channel).xmGetLmParam(new OnXmListener<XmLedBright>() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    handler22.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed read disables the bar, so the user cannot send a value on
                            // top of an unknown state.
                            brightnessBar.setEnabled(false);
                        }
                    });
                }

                @Override
                public void onSuc(final XmLedBright ledBright) {
                    handler22.post(new Runnable() {
                        @Override
                        public void run() {
                            int value = ledBright.getValues()[0];
                            brightnessBar.setEnabled(true);

                            // On the feature path, the first of the returned values is converted
                            // to the app scale for the bar.
                            brightnessBar.setProgress(XmLedBright.tranBrightnessIpc2App(ledBright.getValues()[0]));
                        }
                    });
                }
            });
        }else{
            infoManager.xmGetBrightness(new OnXmListener<XmLedBright>() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    handler22.post(new Runnable() {
                        @Override
                        public void run() {
                            brightnessBar.setEnabled(false);
                        }
                    });
                }

                @Override
                public void onSuc(final XmLedBright ledBright) {
                    handler22.post(new Runnable() {
                        @Override
                        public void run() {
                            int value = ledBright.getValue();
                            brightnessBar.setEnabled(true);
                            // On the plain path, the single value is converted to the app scale.
                            brightnessBar.setProgress(XmLedBright.tranBrightnessIpc2App(ledBright.getValue()));
                            }
                    });
                }
            });
        }
    }



    public void setChannel(int chanel) {
        this.channel = chanel;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lightctrl, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        brightnessBar.setOnSeekBarChangeListener(new BrightnessSeekListener());
        infoManager = SdkRegistry.getInstance().xmGetInfoManager(channel);
        preferences = getActivity().getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        // The refresh runs before the version request, so the first read uses the empty version
        // and a second one follows from loadCameraVersion.
        refreshBrightness();
        loadCameraVersion();
    }

    private class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int k, boolean b) {
            progress = k;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // With a known version the value is converted to the device scale and sent at once.
            // Otherwise the version is fetched first, and if that fetch fails the release is
            // dropped.
            if(!cameraVersion.equals("")){
                applyBrightness(XmLedBright.tranBrightnessApp2Ipc(progress));
            }
            else {
                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String version) {
                        cameraVersion = version;
                        applyBrightness(XmLedBright.tranBrightnessApp2Ipc(progress));
                    }

                    @Override
                    public void onErr(XmErrInfo err) {

                    }
                });
            }
        }

    }


}
