/*
 * Lets the user choose how a camera is mounted, shows the angle the device currently reports, and
 * writes the chosen angle back to the device. onCreate reads the camera id and param from the
 * intent, and initViews shows or hides the option rows by device type, firmware version and
 * feature flags. initViews then requests the install state, whose callback sends message 0 to
 * ViewHandler, which marks the row for that angle. Tapping a row in onClick shows that row's check
 * image and hides the other four, so the five check images are the selection state shared by the
 * handler, onClick and saveInstallAngle. saveInstallAngle turns the visible image back into an
 * angle and sends it to the device; on success message 1 returns the angle to the caller and
 * closes the screen.
 */
package com.pelrelio.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bus.EventBus;

import event.DeviceSettingChangedEvent;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.lang.ref.WeakReference;

import util.StringUtils;
import util.ToastUtil;

import logging.Logger;

import listener.ErrorCodeListener;

public class DeviceViewSettingActivity extends BaseActivity implements
		View.OnClickListener, ErrorCodeListener {
	private ImageView topImage;
	private ImageView wallImage;
	private ImageView bottomImage;
	private ImageView wallReverseImage;
	private ImageView wallStraightImage;
	private TextView topText;
	private TextView wallText;
	private TextView bottomText;
	private RelativeLayout topLayout;
	private RelativeLayout wallLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout cardStraightLayout;
	private RelativeLayout cardReverseLayout;
	/**
	 * Read from the "device_camera_id" extra, defaulting to 0, and used as the key for every
	 * xmSystem lookup in this screen.
	 */
	private int cameraId;// 摄像机设备id
	/**
	 * Only used for type 1 devices: if it contains "XD", the single-wall layout is used even when
	 * the firmware supports both cards.
	 */
	private String deviceParam;
	private Context context = this;
	private AutoFitTextView titleNext;

	/**
	 * Stays empty until xmGetCameraVersion succeeds, which is requested only for types 1 and 3;
	 * handler case 0 checks the version for type 3 only when this is non-empty, so an angle that
	 * arrives first is applied without the check.
	 */
	private String cameraVersion = "";
	/**
	 * 持有 Activity 弱引用的 handler
	 */
	private ViewHandler viewHandler;

	/**
	 * Messages and posted Runnables both pass through dispatchMessage, so once the activity is
	 * collected, queued work is dropped there instead of touching released views.
	 */
	private static class ViewHandler extends Handler {

		WeakReference<DeviceViewSettingActivity> activityRef;

		ViewHandler(DeviceViewSettingActivity activity) {
			activityRef = new WeakReference<DeviceViewSettingActivity>(activity);
		}

		@Override
		public void dispatchMessage(final Message msg) {
			if (activityRef.get() == null) {
				return;
			}
			super.dispatchMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() == null) {
				return;
			}
			// Looked up on every message, though only the type 3 branch of case 0 uses it.
			final IXmInfoManager infoManager = SdkRegistry.getInstance()
					.xmGetInfoManager(activityRef.get().cameraId);
			// Message 0 carries the angle reported by the device in initViews; message 1 carries
			// the angle that saveInstallAngle has just written.
			switch (msg.what) {
			// 0: 显示已保存的安装角度
			case 0:
				Logger.debug("DeviceViewSettingActivity", "HANDLER_SETIV angle:" + ((Integer) msg.obj).intValue());
				// The angle-to-row mapping depends on device type and mirrors saveInstallAngle;
				// for example angle 90 lights topImage for types 1, 0 and -1 but bottomImage for
				// type 2.
				if (activityRef
						.get()
						.xmSystem
						.xmFindDevice(activityRef.get().cameraId)
						.getmDevType() == 1) {
					// Type 1 has no fallback branch, so an angle other than 0, 90, 180 or 270
					// leaves nothing selected, and pressing Done then cancels instead of saving.
					if ((Integer) msg.obj == 0) {
						activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
					} else if ((Integer) msg.obj == 90) {
						activityRef.get().topImage.setVisibility(View.VISIBLE);
					} else if ((Integer) msg.obj == 180) {
						activityRef.get().wallReverseImage
						.setVisibility(View.VISIBLE);
					} else if ((Integer) msg.obj == 270) {
						activityRef.get().bottomImage.setVisibility(View.VISIBLE);
					}
				} else if(activityRef.get().xmSystem
						.xmFindDevice(activityRef.get().cameraId)
						.getmDevType() == 3) {
					// When the version is known and lacks Version_PTZGuardAndAp, only the straight
					// card exists, so it is selected whatever the angle; otherwise 180 selects
					// reverse and every other angle selects straight.
					if (StringUtils.isNotEmpty(activityRef.get().cameraVersion)&&!infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, activityRef.get().cameraVersion)) {
						activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
					}else{
						if ((Integer) msg.obj == 0) {
							activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
						} else if ((Integer) msg.obj == 180) {
							activityRef.get().wallReverseImage.setVisibility(View.VISIBLE);
						} else {
							activityRef.get().wallStraightImage.setVisibility(View.VISIBLE);
						}
					}
				} else if (activityRef
						.get()
						.xmSystem
						.xmFindDevice(activityRef.get().cameraId)
						.getmDevType() == 2) {
					// Type 2 stores top as 270 and bottom as 90, so 90 lights the bottom row; any
					// other angle, including 0, falls back to the top row, which initViews
					// relabels as straight wall for this type.
					if ((Integer) msg.obj == 90) {
						activityRef.get().bottomImage
								.setVisibility(View.VISIBLE);
					} else if ((Integer) msg.obj == 270) {
						activityRef.get().topImage.setVisibility(View.VISIBLE);
					} else {
						activityRef.get().topImage.setVisibility(View.VISIBLE);
					}
				} else if (activityRef
						.get()
						.xmSystem
						.xmFindDevice(activityRef.get().cameraId)
						.getmDevType() == 0) {
					// Type 0 maps 0 to wall, 90 to top and 270 to bottom; any other angle, such as
					// 180, falls back to wall.
					if ((Integer) msg.obj == 0) {
						activityRef.get().wallImage.setVisibility(View.VISIBLE);
					} else if ((Integer) msg.obj == 90) {
						activityRef.get().topImage.setVisibility(View.VISIBLE);
					} else if ((Integer) msg.obj == 270) {
						activityRef.get().bottomImage
								.setVisibility(View.VISIBLE);
					} else {
						activityRef.get().wallImage.setVisibility(View.VISIBLE);
					}
				} else if (activityRef
						.get()
						.xmSystem
						.xmFindDevice(activityRef.get().cameraId)
						.getmDevType() == -1) {
					// Type -1 offers all four orientations; an unlisted angle falls back to the
					// straight card.
					if ((Integer) msg.obj == 0) {
						activityRef.get().wallStraightImage
								.setVisibility(View.VISIBLE);
					} else if ((Integer) msg.obj == 90) {
						activityRef.get().topImage.setVisibility(View.VISIBLE);
					} else if ((Integer) msg.obj == 180) {
						activityRef.get().wallReverseImage
								.setVisibility(View.VISIBLE);
					} else if ((Integer) msg.obj == 270) {
						activityRef.get().bottomImage
								.setVisibility(View.VISIBLE);
					} else {
						activityRef.get().wallStraightImage
								.setVisibility(View.VISIBLE);
					}
				}else if (activityRef
						.get()
						.xmSystem
						.xmFindDevice(activityRef.get().cameraId)
						.getmDevType() == 11) {
					// Type 11 only shows the two cards, so 180 selects reverse and every other
					// angle selects straight.
					if ((Integer) msg.obj == 0) {
						activityRef.get().wallStraightImage
								.setVisibility(View.VISIBLE);
					} else if ((Integer) msg.obj == 180) {
						activityRef.get().wallReverseImage
								.setVisibility(View.VISIBLE);
					} else {
						activityRef.get().wallStraightImage
								.setVisibility(View.VISIBLE);
					}
				}
				break;
			// 1: 保存成功，返回结果
			case 1:
				// The caller reads the saved angle from the "DATA_RESULT_VIEW" extra, with
				// RESULT_FIRST_USER marking a successful save.
				Intent intent = new Intent(activityRef.get(),
						DeviceSettingActivity.class);
				intent.putExtra("DATA_RESULT_VIEW", ((Integer) msg.obj).intValue());
				activityRef.get().setResult(RESULT_FIRST_USER, intent);
				activityRef.get().finish();
				activityRef.get().applyEnterTransition();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_view_setting);
		// Without a current account the screen closes before the extras are read and before
		// viewHandler exists, so no callback below is ever registered.
		if (xmSystem.xmGetCurAccount() == null) {
			finish();
			return;
		}
		cameraId = getIntent().getIntExtra("device_camera_id", 0);
		deviceParam = getIntent().getStringExtra("device_param");
		Logger.debug("DeviceViewSettingActivity", "mDevPara:" + deviceParam);
		// Must exist before initViews, because the version and install-state callbacks post to it.
		viewHandler = new ViewHandler(this);
		initViews();
	}

	private void initViews() {
		setTitleResWithBack(R.string.perspective);
		titleNext = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
		titleNext.setText(R.string.done);
		titleNext.setVisibility(View.VISIBLE);
		titleNext.setOnClickListener(this);

		topImage = (ImageView) findViewById(R.id.iv_top);
		wallImage = (ImageView) findViewById(R.id.iv_wall);
		bottomImage = (ImageView) findViewById(R.id.iv_bottom);

		wallReverseImage = (ImageView) findViewById(R.id.iv_wall_reverse);
		wallStraightImage = (ImageView) findViewById(R.id.iv_wall_straight);

		wallLayout = (RelativeLayout) findViewById(R.id.lay_wall);
		topLayout = (RelativeLayout) findViewById(R.id.lay_top);
		bottomLayout = (RelativeLayout) findViewById(R.id.lay_bottom);

		cardStraightLayout = (RelativeLayout) findViewById(R.id.lay_card_straight);
		cardReverseLayout = (RelativeLayout) findViewById(R.id.lay_card_reverse);

		topText = (TextView) findViewById(R.id.tv_top);
		bottomText = (TextView) findViewById(R.id.tv_bottom);
		wallText = (TextView) findViewById(R.id.tv_wall);
		Logger.debug("DeviceViewSettingActivity",
				"pelrelioSystem.xmFindDevice(cameraid).getmDevType:"
						+ xmSystem.xmFindDevice(cameraId).getmDevType());
		// Type -1 configures its rows directly and skips the feature-flag checks in the else
		// branch; the wall row is replaced by the two cards.
		if (xmSystem.xmFindDevice(cameraId).getmDevType() == -1) {
			wallLayout.setVisibility(View.GONE);
			cardStraightLayout.setVisibility(View.VISIBLE);
			((FrameLayout) findViewById(R.id.seperate_card_straight))
					.setVisibility(View.VISIBLE);
			cardReverseLayout.setVisibility(View.VISIBLE);
			((FrameLayout) findViewById(R.id.seperate_card_reverse))
					.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			TextView card_straight_small_device = (TextView) findViewById(R.id.tv_card_straight);
			TextView tv_wall_reverse = (TextView) findViewById(R.id.tv_wall_reverse);
		} else {
			// Type 2 relabels the top and bottom rows as straight and reverse wall, and the
			// handler and saveInstallAngle invert their angles to match.
			if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2) {
				topText.setText(R.string.wall_straight);
				bottomText.setText(R.string.wall_reverse);
			}

			if (xmSystem.xmFindDevice(cameraId).getmDevType() == 1) {
				// The rows for type 1 depend on the firmware version, so a loading indicator stays
				// until it arrives; on error the user sees a timeout toast and the screen closes.
				showLoading();
				wallLayout.setVisibility(View.GONE);
				((FrameLayout) findViewById(R.id.seperate))
						.setVisibility(View.GONE);

				final IXmInfoManager infoManager = xmSystem
						.xmGetInfoManager(cameraId);
				infoManager.xmGetCameraVersion(new OnXmListener<String>() {

					@Override
					public void onErr(XmErrInfo errInfo) {
						closeLoading();
						ToastUtil.show(
								DeviceViewSettingActivity.this, R.string.connect_timeout);
						DeviceViewSettingActivity.this.finish();
						DeviceViewSettingActivity.this.applyEnterTransition();
					}

					@Override
					public void onSuc(String t) {
						cameraVersion = t;
						closeLoading();

						Logger.debug(
								"AAAAA",
								":"
										+ xmSystem.xmFindDevice(cameraId)
												.getmDevType() + "," + deviceParam+","+t);
						// Both cards are shown only when the firmware supports the feature and
						// deviceParam has no "XD"; otherwise just the straight card is shown,
						// relabeled as wall. The view changes are posted through viewHandler,
						// which onCreate created on the main thread.
						if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, t)&&deviceParam.indexOf("XD")==-1) {
							viewHandler.post(new Runnable() {

								@Override
								public void run() {
									cardReverseLayout
											.setVisibility(View.VISIBLE);
									((FrameLayout) findViewById(R.id.seperate_card_reverse))
											.setVisibility(View.VISIBLE);
									cardStraightLayout
											.setVisibility(View.VISIBLE);
									((FrameLayout) findViewById(R.id.seperate_card_straight))
											.setVisibility(View.VISIBLE);
								}
							});
						}else{
							viewHandler.post(new Runnable() {

								@Override
								public void run() {
									TextView card_straight_small_device = (TextView) findViewById(R.id.tv_card_straight);
									card_straight_small_device.setText(R.string.wall);
									cardStraightLayout
											.setVisibility(View.VISIBLE);
									((FrameLayout) findViewById(R.id.seperate_card_straight))
											.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				});
			}

			if (xmSystem.xmFindDevice(cameraId).getmDevType() == 3) {
				showLoading();
				final IXmInfoManager infoManager = xmSystem
						.xmGetInfoManager(cameraId);
				infoManager.xmGetCameraVersion(new OnXmListener<String>() {

					@Override
					public void onErr(XmErrInfo errInfo) {
						closeLoading();
						ToastUtil.show(
								DeviceViewSettingActivity.this, R.string.connect_timeout);
						DeviceViewSettingActivity.this.finish();
						DeviceViewSettingActivity.this.applyEnterTransition();
					}

					@Override
					public void onSuc(String t) {
						closeLoading();
						cameraVersion = t;
						// For type 3 the wall row is always hidden; supported firmware shows both
						// cards, and other firmware shows only the straight card, relabeled as
						// wall, with the reverse card hidden.
						if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, t)) {
							viewHandler.post(new Runnable() {

								@Override
								public void run() {
									wallLayout.setVisibility(View.GONE);
									((FrameLayout) findViewById(R.id.seperate))
											.setVisibility(View.GONE);
									cardStraightLayout
											.setVisibility(View.VISIBLE);
									((FrameLayout) findViewById(R.id.seperate_card_straight))
											.setVisibility(View.VISIBLE);
									cardReverseLayout
											.setVisibility(View.VISIBLE);
									((FrameLayout) findViewById(R.id.seperate_card_reverse))
											.setVisibility(View.VISIBLE);
								}
							});
						}else{
							viewHandler.post(new Runnable() {

								@Override
								public void run() {
									wallLayout.setVisibility(View.GONE);
									((FrameLayout) findViewById(R.id.seperate))
											.setVisibility(View.GONE);
									TextView card_straight_small_device = (TextView) findViewById(R.id.tv_card_straight);
									card_straight_small_device.setText(R.string.wall);
									cardStraightLayout
											.setVisibility(View.VISIBLE);
									((FrameLayout) findViewById(R.id.seperate_card_straight))
											.setVisibility(View.VISIBLE);
									cardReverseLayout
											.setVisibility(View.GONE);
									((FrameLayout) findViewById(R.id.seperate_card_reverse))
											.setVisibility(View.GONE);
								}
							});
						}
					}
				});

			}

			if (xmSystem.xmFindDevice(cameraId).getmDevType() == 11) {
				Logger.debug("DeviceViewSettingActivity", "XmDevice.BASE_STATION_LOW_POWER");
				// Because this runs after initViews returns, it hides the top, wall and bottom
				// rows regardless of the feature checks below.
				viewHandler.post(new Runnable() {

					@Override
					public void run() {
						topLayout.setVisibility(View.GONE);
						wallLayout.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
						cardReverseLayout.setVisibility(View.VISIBLE);
						((FrameLayout) findViewById(R.id.seperate_card_reverse))
								.setVisibility(View.GONE);
						cardStraightLayout.setVisibility(View.VISIBLE);
						((FrameLayout) findViewById(R.id.seperate_card_straight))
								.setVisibility(View.VISIBLE);
					}
				});

			}
			// A missing feature flag hides its row: lookup hides bottom, overlooking hides top,
			// sidelook hides wall.
			if (!xmSystem.xmCheckFeature(
					XmFeatureAction.Feature_perspectLookup, cameraId)) {
				Logger.info(
						"CheckFeatureSys",
						"perspectLookup:"
								+ XmFeatureAction.Feature_perspectLookup);
				bottomLayout.setVisibility(View.GONE);
				((FrameLayout) findViewById(R.id.seperate))
						.setVisibility(View.GONE);
			}
			if (!xmSystem.xmCheckFeature(
					XmFeatureAction.Feature_perspectOverlooking, cameraId)) {
				Logger.info("CheckFeatureSys",
						"perspectOverlooking:"
								+ XmFeatureAction.Feature_perspectOverlooking);

				topLayout.setVisibility(View.GONE);
			}
			if (!xmSystem.xmCheckFeature(
					XmFeatureAction.Feature_perspectSidelook, cameraId)) {
				Logger.info("CheckFeatureSys",
						"Sidelook:"
								+ XmFeatureAction.Feature_perspectSidelook);
				wallLayout.setVisibility(View.GONE);
			}
		}

		findViewByIdWithClick(R.id.lay_wall);
		findViewByIdWithClick(R.id.lay_top);
		findViewByIdWithClick(R.id.lay_bottom);
		findViewByIdWithClick(R.id.btn_bar_back);
		findViewByIdWithClick(R.id.lay_card_straight);
		findViewByIdWithClick(R.id.lay_card_reverse);

		// The reported angle is routed through message 0 so that row selection happens in the
		// handler; on error dispatchEvent handles the code and no row is selected.
		showLoading();
		xmSystem.xmGetInfoManager(cameraId).xmGetInstallState(
				new OnXmListener<XmInstallState>() {

					@Override
					public void onErr(XmErrInfo errInfo) {
						dispatchEvent(errInfo.errId, errInfo.errCode);
						closeLoading();
					}

					@Override
					public void onSuc(XmInstallState t) {
						closeLoading();
						Message message = viewHandler
								.obtainMessage(0);
						message.obj = t.getmAngle();
						viewHandler.sendMessage(message);
					}
				});
	}

	/**
	 * Checks the images in a fixed order (wall, top, bottom, straight, reverse), and the first
	 * visible one decides the angle; for example top gives 270 on type 2 and 90 otherwise. Both
	 * wall and straight map to 0. If nothing is selected, the screen closes with RESULT_CANCELED
	 * and nothing is written.
	 */
	private void saveInstallAngle() {

		int angle = 0;
		if (wallImage.getVisibility() == View.VISIBLE) {
			angle = 0;
		} else if (topImage.getVisibility() == View.VISIBLE) {

			if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2) {
				angle = 270;
			} else {
				angle = 90;
			}

		} else if (bottomImage.getVisibility() == View.VISIBLE) {
			if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2) {
				angle = 90;
			} else {
				angle = 270;
			}
		} else if (wallStraightImage.getVisibility() == View.VISIBLE) {
			angle = 0;
		} else if (wallReverseImage.getVisibility() == View.VISIBLE) {
			angle = 180;
		} else {
			setResult(RESULT_CANCELED);
			finish();
			applyEnterTransition();
			return;
		}
		final XmInstallState installState = new XmInstallState( angle);
		
		final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
		infoManager.xmSetInstallState(new OnXmSimpleListener() {
			
			@Override
			public void onSuc() {
				// The screen closes only on success, through message 1. On error it stays open so
				// the user can retry.
				// Posted only once the device has accepted the new state.
				DeviceSettingChangedEvent ev = new DeviceSettingChangedEvent();
				EventBus.getInstance().post(ev);
				Message msg = viewHandler.obtainMessage(1);
				msg.obj = installState.getmAngle();
				viewHandler.sendMessage(msg);
			}
			
			@Override
			public void onErr(XmErrInfo errInfo) {
				// A generic failure toast appears only when dispatchEvent returns false for the
				// error.
				if (!dispatchEvent(errInfo.errId, errInfo.errCode)) {
					ToastUtil.showMessage(DeviceViewSettingActivity.this, R.string.operate_err);
				}
			}
		}, installState);
		
	}

	@Override
	public boolean onErrorCode(int eventType, int errorCode) {
		return false;
	}

	/**
	 * Each row tap makes one image visible and the other four invisible, so saveInstallAngle
	 * always sees a single selection. Back closes without calling setResult.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_common_title_next) {
			saveInstallAngle();
		} else if (id == R.id.btn_bar_back) {
			finish();
			applyEnterTransition();
		} else if (id == R.id.lay_top) {
			topImage.setVisibility(View.VISIBLE);
			wallImage.setVisibility(View.INVISIBLE);
			bottomImage.setVisibility(View.INVISIBLE);
			wallStraightImage.setVisibility(View.INVISIBLE);
			wallReverseImage.setVisibility(View.INVISIBLE);
		} else if (id == R.id.lay_wall) {
			wallImage.setVisibility(View.VISIBLE);
			topImage.setVisibility(View.INVISIBLE);
			bottomImage.setVisibility(View.INVISIBLE);
			wallStraightImage.setVisibility(View.INVISIBLE);
			wallReverseImage.setVisibility(View.INVISIBLE);
		} else if (id == R.id.lay_bottom) {
			wallImage.setVisibility(View.INVISIBLE);
			topImage.setVisibility(View.INVISIBLE);
			bottomImage.setVisibility(View.VISIBLE);
			wallStraightImage.setVisibility(View.INVISIBLE);
			wallReverseImage.setVisibility(View.INVISIBLE);
		} else if (id == R.id.lay_card_straight) {
			wallImage.setVisibility(View.INVISIBLE);

			wallStraightImage.setVisibility(View.VISIBLE);
			wallReverseImage.setVisibility(View.INVISIBLE);

			topImage.setVisibility(View.INVISIBLE);
			bottomImage.setVisibility(View.INVISIBLE);
		} else if (id == R.id.lay_card_reverse) {
			wallImage.setVisibility(View.INVISIBLE);
			wallReverseImage.setVisibility(View.VISIBLE);
			wallStraightImage.setVisibility(View.INVISIBLE);

			topImage.setVisibility(View.INVISIBLE);
			bottomImage.setVisibility(View.INVISIBLE);
		}
	}
}
