/*
 * Drives binding of a wired camera found on the LAN. It shows the uuid, IP, gateway and port from
 * the "device" extra. The connect button either adds the device straight to the local
 * DeviceManager (local accounts) or starts the binder manager's LAN work under a 60-tick
 * countdown. bindListener stops the binder and the timer, then posts codes to uiHandler; code 1010
 * reaches handleDeviceFound, which picks the rename dialog and the next screen from device
 * features. After a rename or a skip, cloud accounts fetch the camera version through
 * CameraVersionListener and its task classes, which end in setEncryption or finishOrNavigate. The
 * flags connecting, paused and bindFinished, plus retryCount and cameraDevice, are shared across
 * these callbacks.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.device.DeviceController;
import app.device.DeviceManager;
import app.device.MonitorRegistry;
import handler.WeakHandler;
import app.locale.CloudConfig;
import app.locale.CloudConfigManager;
import helpers.IpUtil;
import app.task.FetchTask;
import timer.CountdownTimer;
import util.ActivityUtils;
import util.StringUtils;
import util.ToastUtil;
import navigation.ActivityNavigator;

import java.util.Locale;

public class AddDeviceByWiredConnectActivity extends BaseActivity{

	private ImageButton backButton;

	/**
	 * Registered in initViews and unregistered by the back-confirm button, by onBackRequested when
	 * not connecting, and in onDestroy.
	 */
	private WifiStateBroadcastReciever wifiStateReceiver;
	private TextView macTextView;
	private TextView ipTextView;
	private TextView gatewayTextView;
	private TextView portTextView;
	private Button connectButton;
	private PwRoundProgressBar progressBar;
	private PwInfoDialog wifiChangedDialog;
	private PwInfoDialog tryOtherWayDialog;
	private PwInfoDialog backConfirmDialog;


	private ClickHandler clickListener;
	private DeviceController devMonitor;
	/**
	 * deviceUuid, deviceIp, deviceGateway and devicePort are copied from the "device" extra, or
	 * set to "unknow"/0 when the extra is absent; deviceUuid and deviceIp are what beginLanWork
	 * receives.
	 */
	private String deviceUuid;
	private String deviceIp;
	private String deviceGateway;
	private int devicePort;
	private Context context = this;
	private TimeoutTimer timer;
	/**
	 * Retry ceiling read by CameraVersionListener.onErr, which retries while retryCount <=
	 * maxRetryCount; with retryCount starting at 0 that allows four retries (at counts 0, 1, 2 and
	 * 3) before ConnectFailedTask runs.
	 */
	int maxRetryCount = 3;
	private int connectAttemptLimit = 3;
	private RenameDialog renameDialog;
	/**
	 * Set by the first successful bind; later success callbacks skip the stop-and-notify steps,
	 * and addErr ignores every error once it is true.
	 */
	boolean bindFinished = false;
	/**
	 * Registered on the binder manager in onCreate; every teardown path sets the listener to null
	 * before calling exitAllWork.
	 */
	OnXmBindListener bindListener = new OnXmBindListener() {
		@Override
		public void addedSuccess(XmDevice device) {
			// This manager may be null here. The cache reset and the delayed cloud update below
			// are both skipped in that case.
			final IXmInfoManager infoManager =  xmSystem.xmGetInfoManager(device.getmCameraId());
			if(infoManager != null)
				infoManager.xmResetCacheStates();
			syncTimezone(device);//设置时区
			// Base-station devices skip the cloud info update that other devices get 2000 ms after
			// binding.
			if(!device.isBaseStationDevice()){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						//添加成功之后，更新云端信息
						if (infoManager != null)
							infoManager.updateCloudInfoBackGround(device);
					}
				}, 2000);
			}

			// When the device has the brightness feature, its LED brightness is set to 0 percent.
			if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, device.getmCameraId())) {
				setLedBrightness(device.getmCameraId(), 0);
			}
			// The steps above, and this assignment, run on every success callback; only the steps
			// below are guarded by bindFinished.
			cameraDevice = device;
			// 配对成功
			if (bindFinished) {
				return;
			}
			bindFinished = true;
			// 停止传输

			connecting = false;
			if (binderManager != null) {
				binderManager.setOnBindListener(null);
				binderManager.exitAllWork();
			}
			timer.stop();

			// Result codes used in this class: 101 after success or when moving to another add
			// method, 102 after a bind error, 103 after the Wi-Fi-changed dialog.
			setResult(101);
			uiHandler.sendEmptyMessage(1010);
		}

		@Override
		public void onDevConnectMgrErr(String s) {

		}

		@Override
		public void addedByOther(String uuid, String pid) {

		}

		@Override
		public void addedBySelf(String uuid, String pid) {

		}

		@Override
		public void addErr(final String uuid, XmErrInfo errInfo) {
			long errId = errInfo.errCode;
			// Error 424 and any error after success return early without stopping the binder or
			// the timer.
			if (bindFinished || errInfo.errCode == 424)
				return;

			// 停止传输
			connecting = false;
			if (binderManager != null) {
				binderManager.setOnBindListener(null);
				binderManager.exitAllWork();
			}
			timer.stop();

			setResult(102);
			// Code 15000 and code 100008 post 1012, code 100007 posts 1013, code 500010 starts the
			// login check for this uuid, and any other code posts 1011; all three message codes
			// show the same try-other-way dialog.
			if (errInfo.errCode == 15000) {
				uiHandler.sendEmptyMessage(1012);
			} else if (errInfo.errCode == 100007) {
				uiHandler.sendEmptyMessage(1013);
			} else if (errInfo.errCode == 100008) {
				uiHandler.sendEmptyMessage(1012);
			}
			else if(errInfo.errCode == 500010)
			{
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						requestDeviceLogin(uuid);
					}
				});
			}
			else {
				uiHandler.sendEmptyMessage(1011);
			}
		}
	};
	XmDevice cameraDevice;
	/**
	 * CloudConfig for the user's login country, which falls back to "CN"; requestDeviceLogin asks
	 * it whether to redirect.
	 */
	private CloudConfig loginManager;
	/**
	 * Read from the "mRequestData" extra; a deviceType of 5 makes the try-other-way dialog return
	 * to the QR scanning screen.
	 */
	RequestBindBase bindRequest;

	/**
	 * Waits 3000 ms for lens-rotate cameras without blocking the calling thread, then opens the
	 * union screen and finishes.
	 */
	private void goToUnionActivity() {
				long last = System.currentTimeMillis();
				long delay = 0;
				// Needs a non-null cameraDevice; every caller reaches this method only after
				// binding or after handleDeviceFound has checked the device.
				if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraDevice.getmCameraId())) {
					delay = 3000;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {


				closeLoading();
				long now = System.currentTimeMillis();
				Intent intent = new Intent(AddDeviceByWiredConnectActivity.this, GotoUnionActivity.class);

				intent.putExtra("isFromAddFinish", true);//用来标示为刚刚添加成功之后进来设置界面的
				intent.putExtra("device_camera_id", cameraDevice.getmCameraId());
				startActivity(intent);
				finish();
				applyEnterTransition();
					}
				}, delay);
	}

	/**
	 * Local accounts go straight to the final navigation. Cloud accounts first fetch the camera
	 * version, which can then set encryption before navigating.
	 */
	private void proceedByAccountType(boolean isGoToUnion, boolean isJustBindBase4Power) {
		boolean isLocalAcc = xmSystem.xmGetCurAccount().isLocal();
		if (isLocalAcc)
			finishOrNavigate(isGoToUnion, isJustBindBase4Power);
		else
			fetchCameraVersion(isGoToUnion, isJustBindBase4Power);
	}

	/**
	 * Ends the flow in one of three ways: the union screen, the bind-base success dialog, or a
	 * plain finish. The two non-union paths close the loading view here, while goToUnionActivity
	 * closes it after its delay.
	 */
	final void finishOrNavigate(boolean isGoToUnion, boolean isJustBindBase4Power) {
		if(isGoToUnion) {
			goToUnionActivity();
		}else{
			if (isJustBindBase4Power) {
				closeLoading();
				showBindBaseSuccess();
			} else {
				closeLoading();
				finish();
				applyEnterTransition();
			}
		}
	}

	private void initViews(){
		TextView viewTitle = (TextView)findViewById(R.id.tv_bar_title);
		viewTitle.setText(R.string.search_device_in_lan);

		clickListener = new ClickHandler();

		// Assumes the launching intent carries extras.
		Bundle bundle = getIntent().getExtras();
		macTextView = (TextView)findViewById(R.id.tv_mac);
		ipTextView = (TextView)findViewById(R.id.tv_ip);
		gatewayTextView = (TextView)findViewById(R.id.tv_gateway);
		portTextView = (TextView)findViewById(R.id.tv_port);

		cameraDevice = (XmDevice) bundle.getSerializable("device");

		if(cameraDevice != null){
			deviceUuid = cameraDevice.getmUuid();
			deviceIp = cameraDevice.getmIpcIp();
			deviceGateway = cameraDevice.getmIpcGateWay();
			devicePort = cameraDevice.getmIpcTcpPort();
		}else{
			deviceUuid = "unknow";
			deviceIp = "unknow";
			deviceGateway = "unknow";
			devicePort = 0;
		}

		macTextView.setText(deviceUuid);
		ipTextView.setText(deviceIp);
		gatewayTextView.setText(deviceGateway);
		portTextView.setText(devicePort+"");

		connectButton = (Button)findViewById(R.id.btn_connect);
		connectButton.setOnClickListener(clickListener);

		backButton = (ImageButton)findViewById(R.id.btn_bar_back);
		backButton.setOnClickListener(clickListener);

		timer = new TimeoutTimer();
		progressBar = (PwRoundProgressBar)findViewById(R.id.round_bar_connect);
		// The bar starts full at 60 and is drawn in reverse; each TimeoutTimer tick sets it to 60
		// minus the ticks counted so far, for example 45 after 15 ticks.
		progressBar.setMax(60);
		progressBar.setProgress(60);
		progressBar.setReverse(true);

		wifiStateReceiver = new WifiStateBroadcastReciever(this);
		wifiStateReceiver.setCallback(new WifiStateListener());
		wifiStateReceiver.register();

		wifiChangedDialog = new PwInfoDialog(this);
		wifiChangedDialog.setCancelable(false);
		wifiChangedDialog.hideCancelButton();
		wifiChangedDialog.setMessage(R.string.add_device_wifi_changed);
		// The confirm button reports 103 and leaves; the dialog has no cancel button and cannot be
		// dismissed by cancelling.
		wifiChangedDialog.setPositiveButton(null, new DialogConfirmListener() {
			@Override
			public void onConfirm() {
				setResult(103);
				finish();
				applyEnterTransition();
			}
		});

		tryOtherWayDialog = new PwInfoDialog(this);
		tryOtherWayDialog.setCancelable(false);
		tryOtherWayDialog.hideCancelButton();
		tryOtherWayDialog.setMessage(R.string.add_fail_try_to_other_way);
		tryOtherWayDialog.setPositiveButton(null, new DialogConfirmListener() {
			@Override
			public void onConfirm() {
				// Scanner-based requests (deviceType 5) return to the existing
				// ScanningQRCodeActivity2. Any other request opens the choose-way screen with a
				// fresh request marked as having failed with "Aw", then reports 101 and finishes
				// at once.
				if(bindRequest.deviceType ==5){
					AppContextHolder.getInstance().returnToActivity(ScanningQRCodeActivity2.class);
				}else {
					RequestBindBase bindRequest = new RequestBindBase(0);
					bindRequest.setFailedWayAtLast("Aw");
					ActivityNavigator.launchChooseWay(activityInstance, bindRequest, new ActivityResultListener() {
						@Override
						public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
							if(resultCode==1){
								//从选择添加方式 返回  则关闭本界面

								finish();
							}
						}
					});
					setResult(101);
					finish();
					applyEnterTransition();
				}
			}
		});

		backConfirmDialog=new PwInfoDialog(this);
		backConfirmDialog.setCancelable(false);
		backConfirmDialog.setMessage(R.string.add_device_config_back);
		backConfirmDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {

			@Override
			public void onConfirm() {
				// Confirming the back prompt tears down the same state as a non-connecting back
				// press, then closes the dialog and leaves.
				connecting = false;
				timer.stop();
				wifiStateReceiver.unregister();
				if (binderManager != null) {
					binderManager.setOnBindListener(null);
					binderManager.exitAllWork();
				}
				backConfirmDialog.dismiss();
				finish();
				applyEnterTransition();
			}
		});
		backConfirmDialog.setCancelButton(R.string.cancel, new DialogCancelListener() {

			@Override
			public void onCancel() {
				// Cancelling undoes what onBackRequested did before showing this dialog: it clears
				// paused so ticks count again, and it resumes the binder.
				paused = false;
				binderManager.continueWork();
				backConfirmDialog.dismiss();
			}
		});


	}

	/**
	 * The uuid is also passed to LoginResultCallback as the manufacturer text that later fills the
	 * error dialog.
	 */
	private void requestDeviceLogin(String uuid) {
		showLoading();
		if (loginManager == null) return;
		loginManager.checkJump(uuid, new LoginResultCallback(this, uuid));
	}

	/**
	 * For local accounts, the device is renamed only when devMonitor is a DeviceManager, and the
	 * flow skips the version fetch and ignores isJustBindBase4Power. For cloud accounts, the name
	 * is sent to the device, and both success and failure continue to fetchCameraVersion; the
	 * failure toast shows only when dispatchEvent does not handle the error.
	 */
	private void renameDeviceAndProceed(final boolean isGoToUnion, final boolean isJustBindBase4Power) {
		if (xmSystem.xmGetCurAccount().isLocal()) {
			if (devMonitor instanceof DeviceManager) {
				((DeviceManager) devMonitor).renameDevice(cameraDevice.getmCameraId(), renameDialog.getInputName());
				if(isGoToUnion)
					goToUnionActivity();
				else {
					finish();
					applyEnterTransition();
				}
			}
		}
		else {
			showLoading();
			xmSystem.xmGetInfoManager(cameraDevice.getmCameraId()).xmModifyDeviceName(renameDialog.getInputName(), new OnXmSimpleListener() {
						@Override
						public void onSuc() {
							closeLoading();
							fetchCameraVersion(isGoToUnion, isJustBindBase4Power);
						}

						@Override
						public void onErr(XmErrInfo errInfo) {
							closeLoading();
							if (!dispatchEvent(errInfo.errId, errInfo.errCode)) {
								ToastUtil.show(getContext(), R.string.rename_dev_fail);
							}
							fetchCameraVersion(isGoToUnion, isJustBindBase4Power);
						}
					}
			);
		}
	}

	/**
	 * Converts the app-side percentage to the device scale and sends it with mode 100 as the first
	 * of six values; the outcome of the call is ignored.
	 */
	private void setLedBrightness(int dev_id, int brightPercent) {
		int brightIpc = XmLedBright.tranBrightnessApp2Ipc(brightPercent);
		XmLedBright ledBright = new XmLedBright();
		ledBright.setMode(100);
		ledBright.setValue(brightIpc);
		ledBright.setValues(new int[]{
				brightIpc,0,0,0,0,0
		});

		xmSystem.xmGetInfoManager(dev_id).xmSetLmParam(ledBright, new OnXmSimpleListener() {
			@Override
			public void onSuc() {
			}

			@Override
			public void onErr(XmErrInfo errInfo) {

			}
		});
	}

	/**
	 * Sends encryption level 1 and type 0 with empty strings. Success and failure both continue to
	 * finishOrNavigate, so a failed encryption call never stops navigation.
	 */
	final void setEncryption(final boolean isGoToUnion, int cameraId, final boolean isJustBindBase4Power) {
		XmEncryption xm = new XmEncryption();
		xm.setLevel(1);
		xm.setType(0);
		xmSystem.xmGetInfoManager(cameraId).xmSetEncryptionInfo(xm, "", "", new OnXmSimpleListener() {
			@Override
			public void onSuc() {
				long now = System.currentTimeMillis();
				finishOrNavigate(isGoToUnion, isJustBindBase4Power);
			}

			@Override
			public void onErr(XmErrInfo errInfo) {
				long now = System.currentTimeMillis();
				finishOrNavigate(isGoToUnion, isJustBindBase4Power);
			}
		});
	}

	/**
	 * Runs on a FetchTask worker and waits 4000 ms before setting the device time zone. The zone
	 * index comes from TimezoneUtils matched against XmTimezone.TimeZoneArrays. Any exception,
	 * including interruption of the sleep, is printed and dropped.
	 */
	private void syncTimezone(final XmDevice device) {
		FetchTask.submit(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(4000);
					int zoneType = TimezoneUtils.getZoneIndex(XmTimezone.TimeZoneArrays);
					XmTimezone xmTimezone = new XmTimezone();
					xmTimezone.setZoneType(zoneType);
					xmSystem.xmGetInfoManager(device.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
						@Override
						public void onSuc() {

						}

						@Override
						public void onErr(XmErrInfo xmErrInfo) {

						}
					}, xmTimezone);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	@SuppressLint("StringFormatInvalid")
	final void showManufacturerError(boolean isUrlOkey, final String okCallbackUrl, String manufacturer) {
		PwInfoDialog dialog = new PwInfoDialog(this);
		dialog.setCancelable(false);
		String res = getString(R.string.add_device_err_manufacturer);
		dialog.setMessageText(String.format(Locale.getDefault(), res, manufacturer));

		if (isUrlOkey) {
			dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
				@Override
				public void onConfirm() {

					if (!openUriInBrowser(okCallbackUrl))
						exitActivity();
				}
			});
			dialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
				@Override
				public void onCancel() {
					exitActivity();
				}
			});
		} else {
			dialog.hideCancelButton();
			dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
				@Override
				public void onConfirm() {
					exitActivity();
				}
			});
		}

		dialog.show();
	}

	/**
	 * devId is 0 when no device is known. Cancelling, or confirming an empty name, skips renaming
	 * and goes to proceedByAccountType.
	 */
	private void showRenameDialog(final boolean isGoToUnion, final boolean isJustBindBase4Power) {
		long last = System.currentTimeMillis();
		// 显示命名对话框
		int devId = 0;
		if (cameraDevice != null)
			devId = cameraDevice.getmCameraId();
		renameDialog = new RenameDialog(this, "", devId);
		renameDialog.setListeners(
				new DialogCancelListener() {
					@Override
					public void onCancel() {
						proceedByAccountType(isGoToUnion, isJustBindBase4Power);
					}
				},
				new DialogConfirmListener() {
					@Override
					public void onConfirm() {
						if(!StringUtils.isNotEmpty(renameDialog.getInputName()))
							proceedByAccountType(isGoToUnion, isJustBindBase4Power);
						else
							renameDeviceAndProceed(isGoToUnion,isJustBindBase4Power);
					}
				}
		);
		renameDialog.show();
	}

	/**
	 * For local accounts, the device is added directly and success is posted without a timer or
	 * binder work; nothing happens unless the registered monitor is a DeviceManager and
	 * cameraDevice is set.
	 */
	private void startLanConnect() {
		if (xmSystem.xmGetCurAccount().isLocal()) {
			// 本地账号直接通知返回主界面
			DeviceController obj = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
			if (obj instanceof DeviceManager) {
				if (cameraDevice != null) {
					((DeviceManager)obj).addDevice(cameraDevice);
					setResult(101);
					uiHandler.sendEmptyMessage(1010);
				}
			}
		}
		else {
			connectButton.setEnabled(false);
			connectButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);

			// The character at index 8 of the device parameter string chooses the 4G path when it
			// is 'K', 'L', 'M' or 'N'; the string must have at least nine characters.
			char ch8 = cameraDevice.getmDevPara().charAt(8);

			boolean use4G = (ch8 == 'K' || ch8 == 'L' || ch8 == 'M' || ch8 == 'N');

			// Stays 0 when the device is not on 4G or when the SDK has no 4G manager IP; otherwise
			// it holds the dotted IP converted to an int.
			int netmgr_ip = 0;
			if (use4G) {
				String netmgr = SdkRegistry.getInstance().get4GMgrIp();
				if (!StringUtils.isEmpty(netmgr))
					netmgr_ip = IpUtil.ipToInt(netmgr);
			}

			// The countdown starts before the LAN work, so connecting is already true if the back
			// key is pressed immediately.
			startConnectTimer();
			binderManager.beginLanWork(context, deviceUuid, deviceIp, use4G, netmgr_ip);
		}
	}

	/**
	 * Restarts the schedule with stop then start; elapsedSeconds is set to 0 only when
	 * TimeoutTimer is constructed in initViews, not on each restart.
	 */
	private void startConnectTimer(){
		connecting = true;
		timer.stop();
		timer.start(1000, true);
	}

	private void exitActivity() {
		applyExitTransition();
		finish();
	}

	/**
	 * While connecting, the binder is paused and the tick count is frozen until the dialog's
	 * choice. Otherwise everything is torn down and the screen finishes.
	 */
	private void onBackRequested() {
		if(connecting){
			 paused = true;
			 if(binderManager != null)
				 binderManager.pauseWork();
			backConfirmDialog.show();
		}else {
			timer.stop();
			wifiStateReceiver.unregister();
			if (binderManager != null) {
				binderManager.setOnBindListener(null);
				binderManager.exitAllWork();
			}
			finish();
			applyEnterTransition();
		}
	}

	/**
	 * Devices of type 2 that have 360-union but not zoom go to the union screen, and those with
	 * owner type 3 first get a LAN manager connection. If that connection fails, the flow skips
	 * the rename and goes straight to the union screen. All other devices get the rename dialog,
	 * with isJustBindBase4Power true for base stations.
	 */
	private void handleDeviceFound() {
		Gson gson = new Gson();
		String json = gson.toJson(cameraDevice);
		if (cameraDevice != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (cameraDevice.getmDevType() == 2
							&& !xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, cameraDevice.getmCameraId())
							&& xmSystem.xmCheckFeature(XmFeatureAction.Feature_360union, cameraDevice.getmCameraId())) {
						if (cameraDevice.getmOwnerType() == 3) {
							XmMgrBaseConnect info = new XmMgrBaseConnect(2, cameraDevice.getmIpcIp(), cameraDevice.getmIpcTcpPort(), cameraDevice.getmCameraId());
							showLoading();
							xmSystem.xmSetLanMgrConnect(info, new OnXmSimpleListener() {
								@Override
								public void onSuc() {
									closeLoading();
									handler.post(new Runnable() {
										@Override
										public void run() {
											showRenameDialog(true, false);
										}
									});
								}

								@Override
								public void onErr(XmErrInfo errInfo) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											goToUnionActivity();
										}
									});
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showRenameDialog(true, false);
								}
							});
						}
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!cameraDevice.isBaseStationDevice())
									showRenameDialog(false, false);
								else
									showRenameDialog(false, true);

							}
						});
					}
				}
			});
		}
	}

	private void onConnectSuccess() {
		handleDeviceFound();
	}

	/**
	 * paused is set by onStop and by the back prompt, and cleared by onRestart and by the prompt's
	 * cancel; ticks that arrive while it is true are not counted.
	 */
	boolean paused = false;
	int elapsedSeconds = 0;
	/**
	 * connecting is true from startConnectTimer until success, error, timeout, Wi-Fi loss or
	 * teardown; onBackRequested checks it to decide between prompting and leaving.
	 */
	boolean connecting = false;
	/**
	 * Messages handled: 1001 progress update, 1002 connect button reset, 1010 success, 1011–1013
	 * failure dialog, 1003 Wi-Fi lost.
	 */
	Handler uiHandler = new UiHandler(this);

	private class TimeoutTimer extends CountdownTimer {

		public TimeoutTimer() {
			super(true, "WiredConnectSetTimer");
			elapsedSeconds = 0;
		}

		@Override
		public void onTick() {
			if(!paused){
				elapsedSeconds++;
				Message msg = uiHandler.obtainMessage();
				msg.what = 1001;
				msg.arg1 = 60 - elapsedSeconds;
				uiHandler.sendMessage(msg);

				// Paused ticks are not counted, so the 60-tick limit measures active time only;
				// for example, 20 paused ticks stretch the wait to 80 ticks. On reaching the
				// limit, the timeout shows the same dialog as code 1012.
				if(elapsedSeconds >= 60){
					connecting = false;
					if (binderManager != null) {
						binderManager.setOnBindListener(null);
						binderManager.exitAllWork();
					}
					timer.stop();
					uiHandler.sendEmptyMessage(1012);
				}
			}
		}
	}

	/**
	 * Extends WeakHandler, which passes the activity into handleMessage on each message.
	 */
	private static class UiHandler extends WeakHandler<AddDeviceByWiredConnectActivity> {
		public UiHandler(AddDeviceByWiredConnectActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(AddDeviceByWiredConnectActivity activity, Message msg) {
			switch(msg.what){
				case 1001:
					activity.progressBar.setProgress(msg.arg1);
					break;
				case 1002:
					activity.connectButton.setEnabled(true);
					activity.connectButton.setText(activity.getContext().getString(R.string.add_device_in_lan_connect));
					activity.connectButton.setVisibility(View.VISIBLE);
					activity.progressBar.setVisibility(View.INVISIBLE);
					break;
				case 1010:
					activity.onConnectSuccess();
					break;
				case 1011:
					activity.tryOtherWayDialog.setMessage(R.string.add_fail_try_to_other_way);
					activity.tryOtherWayDialog.show();
					break;
				case 1012:
					activity.tryOtherWayDialog.setMessage(R.string.add_fail_try_to_other_way);
					activity.tryOtherWayDialog.show();
					break;
				case 1013:
					activity.tryOtherWayDialog.setMessage(R.string.add_fail_try_to_other_way);
					activity.tryOtherWayDialog.show();
					break;
				// Losing Wi-Fi pauses the binder rather than exiting it, and stops the countdown
				// before showing the dialog.
				case 1003:
					activity.binderManager.pauseWork();
					activity.connecting = false;
					activity.timer.stop();
					activity.wifiChangedDialog.show();
					break;
			}
		}
	}
	int retryCount;

	/**
	 * A missing device is treated like a back press. Otherwise the loading view is shown and the
	 * result goes to CameraVersionListener with the same two navigation flags.
	 */
	final void fetchCameraVersion(final boolean isGoToUnion, final boolean isJustBindBase4Power) {



		if(cameraDevice==null)
		{
			onBackPressed();
			return;
		}
		//获取一下版本信息
		showLoading();
		IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraDevice.getmCameraId());
		if(infoManager!=null){
			infoManager.xmGetCameraVersion(new CameraVersionListener(this, isGoToUnion,isJustBindBase4Power ));
		}
	}





	/**
	 * Both callbacks post 1003 when the reported connection is false, and skip posting while the
	 * Wi-Fi dialog is already visible.
	 */
	private class WifiStateListener implements WifiStateBroadcastReciever.WifiStateCallback{
		@Override
		public void onWifiStateChanged(boolean wifiConnected) {
			if(!wifiConnected){
				if(!wifiChangedDialog.isShowing()){
					Message msg = uiHandler.obtainMessage();
					msg.what = 1003;
					uiHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onWifiConnectionChanged(boolean mobileConnected) {
			if(!mobileConnected){
				if(!wifiChangedDialog.isShowing()){
					Message msg = uiHandler.obtainMessage();
					msg.what = 1003;
					uiHandler.sendMessage(msg);
				}
			}
		}
	}


	/**
	 * Confirm opens the manual bind screen with a RequestBindBase built from 4, 5 and this camera
	 * id, then finishes; cancel only finishes.
	 */
	private void showBindBaseSuccess() {
		final PwInfoDialog dialog = new PwInfoDialog(activityInstance);
		dialog.setMessage(R.string.bind_base_success);
		dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
			@Override
			public void onConfirm() {
				RequestBindBase req = new RequestBindBase(4, 5, cameraDevice.getmCameraId());

				ActivityNavigator.launchManualBind(activityInstance, req, new ActivityResultListener() {
					@Override
					public void onActivityResultReceived(int reqCode, int resCode, Intent data) {

					}
				});
				finish();
				applyEnterTransition();
			}
		});
		dialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
			@Override
			public void onCancel() {
				finish();
				applyEnterTransition();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	class ClickHandler implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btn_connect){
				startLanConnect();
			}else if(id == R.id.btn_bar_back){
				onBackRequested();
			}
		}
	}

	/**
	 * Starts the view intent only when some app can handle it; returning false lets the caller
	 * exit on its own.
	 */
	private boolean openUriInBrowser(String callbackUrl) {
		Uri uri = Uri.parse(callbackUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		if(ActivityUtils.canHandleIntent(getContext(),it)) {
			startActivity(it);
			applyExitTransition();
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_by_wired_connect);
		bindRequest = getIntent().getExtras().getParcelable("mRequestData");
		int requestType = bindRequest.deviceType;
		// Without a current account, the activity finishes before any binder, receiver or view
		// setup, so onDestroy finds timer and binderManager still null.
		if (xmSystem.xmGetCurAccount() == null) {
			finish();
			return;
		}
		String country = xmSystem.xmGetUserLoginCountry();
		if(TextUtils.isEmpty(country)) country = "CN";
		loginManager = CloudConfigManager.getInstance(this, country);
		devMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
		binderManager = xmSystem.xmGetBinderManager();
		// The listener is attached before initViews; LAN work itself starts only when the connect
		// button is pressed.
		binderManager.setOnBindListener(bindListener);
		initViews();
	}

	IXmBinderManager binderManager;

	@Override
	protected void onDestroy(){
		super.onDestroy();
		connecting = false;
		if (timer != null)
			timer.stop();
		// Guarded because the receiver may already have been unregistered by a back path; a throw
		// here must not skip the binder teardown below.
		try {
			wifiStateReceiver.unregister();
		}catch (Exception ignore){}
		if (binderManager != null) {
			binderManager.setOnBindListener(null);
			binderManager.exitAllWork();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up and consumed, so it always goes through the same
		// prompt-or-leave logic as the toolbar back button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onBackRequested();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart resumes the binder and the tick count after onStop paused them.
		paused = false;
		if(binderManager != null)
			binderManager.continueWork();
	}

	@Override
	protected void onStop() {
		super.onStop();
		paused = true;
		if(binderManager != null)
			binderManager.pauseWork();
	}
}
