/*
 * Shows a cloud-storage guide as a DialogFragment that loads a local image file and offers close
 * and check actions. Showing happens in two stages. First, showDelayed waits on the main looper,
 * binds to an activity and posts a value to showSignal, which is observed with that activity as
 * lifecycle owner. Second, showObserver performs the fragment transaction, but only if the request
 * is still pending. A destroy of that activity or a dismissGuide call before that point cancels
 * the pending show. setImagePath2 must be called before the view is created, because onCreateView
 * reads imagePath.
 */
package com.pelrelio.widget.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelrelio.R;
import com.pelrelio.model.CloudGuideLocalDataBean;
import com.un.utilax.livedata.LiveDataSetDirect;
import com.nordaren.core.sys.SdkRegistry;

import java.io.File;

/**
 * Cloud-storage guide popup. The state moves IDLE -> PENDING (scheduled, waiting for the observer)
 * -> SHOWN -> back to IDLE on dismissGuide. Close clicks, check clicks, image failures and popups
 * are counted per user in appdata.CloudGuideStore.
 */
public class DialogCloud extends DialogFragment {
    private String imagePath;
    private final int STATE_IDLE = 0;
    private final int STATE_PENDING = 1;
    private final int STATE_SHOWN = 2;

    /**
     * Read and written only inside synchronized (lock) blocks.
     */
    private int state = STATE_IDLE;

    /**
     * Carries the show request. showObserver ignores null, so showDelayed sets null before
     * observing, and the observer sees no request until the later postValue.
     */
    private LiveDataSetDirect<Object> showSignal = new LiveDataSetDirect<>();

    /**
     * The activity that the pending or shown guide is bound to; it is cleared by dismissGuide, and
     * also when that activity is destroyed while the request is still pending.
     */
    private FragmentActivity activity;

    public DialogCloud() {
    }

    public static DialogCloud newInstance2() {
        // Callers configure the instance through the chaining setters setImagePath2 and
        // setCheckListener before calling showDelayed.
        logging.Logger.info("[showGuideDialog]DialogCloud newInstance()");
        return new DialogCloud();
    }

    private View.OnClickListener checkListener;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_page_dialog_cloud, container, false);
        if (getDialog() != null) {
            // No title bar, so the inflated layout fills the dialog window.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (getContext() != null) {
            // Passes 16 dp converted to pixels for the current display density.
            background.ViewBackgroundUtil.setBackgroundColor(view, com.pelrelio.myutil.DensityUtil.dp2px(getContext(), 16));
        }
        // Captured once and reused by all three handlers below, so each count goes to the account
        // that was current when the view was created.
        int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        //UI
        ImageView guideImageView = view.findViewById(R.id.ivCloudGuide);
        ImageView closeView = view.findViewById(R.id.ivClose);
        TextView checkView = view.findViewById(R.id.tvCheck);
        //Listener
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //------------------------------开始记录点击关闭按钮的行为------------------------------
                CloudGuideLocalDataBean localDataBean = appdata.CloudGuideStore.get(userId);
                if (localDataBean == null) {
                    localDataBean = new CloudGuideLocalDataBean();
                }
                int clickCloseDialogBtnCount = localDataBean.getClickCloseDialogBtnCount();
                localDataBean.setClickCloseDialogBtnCount(clickCloseDialogBtnCount + 1);
                logging.Logger.info("[showGuideDialog]DialogCloud: save localDataBean to sp:" + localDataBean.toString() + ". userId = " + userId);
                appdata.CloudGuideStore.save(userId, localDataBean);
                //------------------------------结束记录点击关闭按钮的行为------------------------------
                dismissGuide();
            }
        });
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before the click is counted and the guide is
                // dismissed.
                if (checkListener != null) {
                    checkListener.onClick(v);
                }
                //------------------------------开始记录点击查看按钮的行为------------------------------
                CloudGuideLocalDataBean localDataBean = appdata.CloudGuideStore.get(userId);
                if (localDataBean == null) {
                    localDataBean = new CloudGuideLocalDataBean();
                }
                int clickCheckCloudBtnCount = localDataBean.getClickCheckCloudBtnCount();
                localDataBean.setClickCheckCloudBtnCount(clickCheckCloudBtnCount + 1);
                logging.Logger.info("[showGuideDialog]DialogCloud:save localDataBean to sp:" + localDataBean.toString() + ". userId = " + userId);
                appdata.CloudGuideStore.save(userId, localDataBean);
                //------------------------------结束记录点击查看按钮的行为------------------------------
                dismissGuide();
            }
        });
        //Obtain Image file
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            logging.Logger.error("[showGuideDialog]DialogCloud image file not exists");
            // A missing file dismisses the guide and returns the view unfilled; unlike a Glide
            // load failure, it updates no counter.
            dismissGuide();
            return view;
        }
        //Load Image
        if (getContext() != null) {
            Glide.with(getContext())
                    .load(imageFile).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (e != null) {
                        logging.Logger.error("[showGuideDialog]DialogCloud onLoadFailed() e = " + e.getMessage());
                    }else {
                        logging.Logger.error("[showGuideDialog]DialogCloud onLoadFailed()");
                    }
                    //------------------------------开始记录加载图片出错的行为------------------------------
                    CloudGuideLocalDataBean localDataBean = appdata.CloudGuideStore.get(userId);
                    if (localDataBean == null) {
                        localDataBean = new CloudGuideLocalDataBean();
                    }
                    int loadImageFailedCount = localDataBean.getLoadImageFailedCount();
                    localDataBean.setLoadImageFailedCount(loadImageFailedCount + 1);
                    logging.Logger.info("[showGuideDialog]DialogCloud save localDataBean to sp:" + localDataBean.toString() + ". userId = " + userId);
                    appdata.CloudGuideStore.save(userId, localDataBean);
                    //------------------------------结束记录加载图片出错的行为------------------------------
                    dismissGuide();
                    // Returning false lets Glide go on with its normal failure handling on the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide set the drawable on guideImageView as usual.
                    return false;
                }
            })
                    .into(guideImageView);
        } else {
            logging.Logger.error("[showGuideDialog]DialogCloud getContext() == null");
            dismissGuide();
            return view;
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // Neither outside touches nor the back key close the guide, so it ends through its
            // buttons or dismissGuide.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            // A transparent window background lets the layout's own background define the visible
            // edges.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            if (getActivity() != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // 80% of the screen width, e.g. 1080 px gives 864 px; the height wraps the
                // content.
                layoutParams.width = (int) (screen.ScreenUtil.getDisplayMetrics(getActivity().getWindowManager()).widthPixels * 0.8);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
            }
        }
    }

    Observer<Object> showObserver = new Observer<Object>() {
        @Override
        public void onChanged(Object o) {
            // Null is the reset value that showDelayed sets before observing, not a show request.
            if (o == null) {
                return;
            }
            synchronized (lock) {
                // Only a still-pending request shows the dialog. A request cancelled by
                // dismissGuide or by activity destruction, or a repeated signal after showing,
                // does nothing.
                if (state == STATE_PENDING) {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.translate_enter_from_left, R.anim.translate_exit_to_left);
                    // Shows under an empty tag using the prepared transaction, so the custom enter
                    // and exit animations apply.
                    show(ft, "");
                    state = STATE_SHOWN;
                    logging.Logger.info("[showGuideDialog]DialogCloud show()");
                    // The show is counted right after the transaction, not when the image finishes
                    // loading.
                    saveGuideRecord();
                }
            }
        }
    };

    /**
     * Marks the last popup as successful, stamps it with the current time in whole seconds since
     * the epoch, and increments popupCount for the account current at call time.
     */
    private void saveGuideRecord() {
        //------------------------------开始记录显示云存储引导弹窗的行为------------------------------
        int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        CloudGuideLocalDataBean localDataBean = appdata.CloudGuideStore.get(userId);
        if (localDataBean == null) {
            localDataBean = new CloudGuideLocalDataBean();
        }
        localDataBean.setIsLastPopupSuccess("true");
        localDataBean.setLastPopupTime(System.currentTimeMillis() / 1000);
        int popupCount = localDataBean.getPopupCount();
        localDataBean.setPopupCount(popupCount + 1);
        logging.Logger.info("[showGuideDialog] save localDataBean to sp:" + localDataBean.toString() + ". userId = " + userId);
        appdata.CloudGuideStore.save(userId, localDataBean);
        //------------------------------结束记录显示云存储引导弹窗的行为------------------------------
    }

    /**
     * Guards state and activity, which are touched from posted Runnables, from showObserver and
     * from the lifecycle callback.
     */
    private final Object lock = new Object();

    /**
     * Does nothing unless the state is idle when the delay ends, so a second call while a guide is
     * pending or shown is dropped. The Runnable holds the activity reference for the whole delay.
     */
    public void showDelayed(FragmentActivity activity, long delayMills) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (state == STATE_IDLE) {
                        showSignal.setValue(null);
                        DialogCloud.this.activity = activity;
                        showSignal.observe(activity, showObserver);
                        // Cancels a still-pending request if this same activity is destroyed
                        // first. The identity check stops the destruction of an older activity
                        // from clearing a newer binding. The lifecycle observer removes itself on
                        // destroy in every case.
                        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
                            @Override
                            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                                if (event == Lifecycle.Event.ON_DESTROY) {
                                    synchronized (lock) {
                                        if (state == STATE_PENDING && DialogCloud.this.activity == activity) {
                                            DialogCloud.this.activity = null;
                                            state = STATE_IDLE;
                                        }
                                    }
                                    source.getLifecycle().removeObserver(this);
                                }
                            }
                        });
                        // The value is posted, not set, so delivery comes after this Runnable
                        // returns, by which time the state below is already STATE_PENDING.
                        showSignal.postValue(new Object());
                        state = STATE_PENDING;
                    }
                }
            }
        }, delayMills);
    }

    public void dismissGuide() {
        // Posted to the main looper, so it can be called from any thread, including Glide
        // callbacks and onCreateView, and it runs after work already queued. In the idle state it
        // does nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (state == STATE_SHOWN) {
                        // Stops observing the bound activity and drops the reference before the
                        // fragment is dismissed.
                        showSignal.removeObservers(activity);
                        activity = null;
                        try {
                            // Dismisses even if the activity has already saved its state. Any
                            // exception is printed, and the state still returns to idle.
                            dismissAllowingStateLoss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        state = STATE_IDLE;
                    } else if (state == STATE_PENDING) {
                        // A pending request is cancelled without any fragment transaction, because
                        // nothing has been shown yet.
                        showSignal.removeObservers(activity);
                        activity = null;
                        state = STATE_IDLE;
                    }

                }
            }
        });
    }

    /**
     * Must be called before the fragment's view is created; a path that names no existing file
     * makes the guide dismiss itself.
     */
    public DialogCloud setImagePath2(String imagePath) {
        this.imagePath = imagePath;
        logging.Logger.info("[showGuideDialog]DialogCloud setImagePath() imagePath = " + imagePath);
        return this;
    }

    /**
     * The listener runs before the check click is counted and the guide is dismissed.
     */
    public DialogCloud setCheckListener(View.OnClickListener listener) {
        checkListener = listener;
        return this;
    }

}
