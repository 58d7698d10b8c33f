/*
 * Runs a panoramic PTZ capture for one camera and shows its progress as a grid of cells. An intent
 * extra picks a small, mid or large mode. initViews fills a three-column grid with placeholder
 * cells, and startPtzPlay begins the run. PtzCallbackListener then updates the cells as positions
 * and sub-pictures arrive. currentIndex is the shared cursor into itemList: position updates mark
 * the cell at the cursor as loading, and each sub-picture replaces that cell and moves the cursor
 * and progress bar forward. When the union image is reported, it is copied to the capture folder
 * and announced on the event bus. It is then shown zoomable while the grid fades out, and the
 * screen hands off to ShowUnionPicActivity. Back, the bar buttons and the abandon buttons in the
 * dialogs stop a running session first and finish only after the stop succeeds.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import common.CacheUtil;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.img.AreaSetButton;
import com.pelrelio.widget.progressbar.PwLandProgressBar;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.OnPTZProcessListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.device.ObservableBase;
import app.device.LanDeviceMonitor;
import app.device.MonitorRegistry;
import app.device.XmDeviceMonitor;
import app.files.StoragePaths;

import bus.AppEventBus;

import event.CaptureEvent;

import media.MediaDeleter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.StringUtils;
import util.ToastUtil;

import logging.Logger;

import ptz.PhotoItem;

import zoom.ImageZoomHelper;

public class V2ShakeMashineActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Pixel width of one grid cell, computed once after layout as (grid width - 2 * spacing) / 3;
	 * for example, a 1080 px grid with 12 px spacing gives (1080 - 24) / 3 = 352.
	 */
	private int itemWidth = 0;
	// 组图文件保存路径
	private String filePath;
	// 设备CameraId
	private int cameraId;
	/**
	 * Index of the next cell to be filled. It is advanced only in onGetPTZSubPicture and read by
	 * the position and error callbacks; onGetPTZPos ignores updates once it reaches
	 * itemList.size().
	 */
	private int currentIndex = 0;
	// 拼图类型
	private int mShakeMashineType;
	private RelativeLayout mTitleLayout;
	// 自定义组图adapter
	private ShakePhotoAdapter mAdapter;
	// 宫格样式，小宫格大小21个，中宫格30个，大宫格45个
	private int mSmallImgCount = 21, mMidImgCount = 30, mLilmmgCount = 45;
	// 显示加载百分比调节控件
	private PwLandProgressBar mLocateBar;
	/**
	 * One PhotoItem per grid cell, sized by the mode; entries are replaced in place, and the
	 * adapter is refreshed with notifyDataSetChanged after each change.
	 */
	private List<PhotoItem> itemList;
	private String logTag = V2ShakeMashineActivity.class.getSimpleName();
	private ImageView play_mosaic_image;
	private GridView gridView;
	/**
	 * Obtained from xmSystem in onCreate; this activity's listener is registered on it there and
	 * removed in onDestroy.
	 */
	private IXmPTZPlayCtrl mPtzPlayController;
	private PtzCallbackListener mPTZListener = new PtzCallbackListener();
	private PwInfoDialog passwordDialog,retryErrorDialog;
	
	private ImageZoomHelper zoomhelper;
	private RelativeLayout picLayout;
	private AreaSetButton bt_goto_play;
	// 是否等待点击重试
	private boolean isOnErrorWaitting = false;
	/**
	 * Set by the first position or error callback, so that the loading dialog opened by
	 * startPtzPlay is closed exactly once.
	 */
	private boolean isPtzFinisth = false;
	//是否启用wdr
	private boolean isChooseWdrChannel=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			setContentView(R.layout.activity_v2_shake_mashine);
		   // Without a current account the screen closes before the controller is fetched, which
		   // is why onDestroy checks the controller for null.
		   if( xmSystem.xmGetCurAccount() == null){
			finish();
			return;
		}
		
		mPtzPlayController = xmSystem.xmGetPTZPlayController();
		// The listener is registered before startPtzPlay so that it is already in place when a run
		// begins.
		mPtzPlayController.registerOnPTZProcessListener(mPTZListener);
		// 获取上一个activity传过来的数据
		cameraId = getIntent().getIntExtra("device_camera_id", 0);
		// Types 101, 102 and 103 select the grid size and PTZ mode. Any other value leaves the
		// grid empty and startPTZSuc false, so startPtzPlay reports the error and finishes.
		mShakeMashineType = getIntent().getIntExtra("shakemashine_union_type", 0);
		isChooseWdrChannel = getIntent().getBooleanExtra("shakemashine_choose_wdr", false);
				
		// Must run before startPtzPlay, because the callbacks index into itemList and refresh
		// mAdapter.
		initViews();		
		// 展开组图				
		XmAccount account = xmSystem.xmGetCurAccount();
		if (null != account) {
			// The sub-picture save path is set before the run starts.
			mPtzPlayController.setPtzSubPicSavePath(StoragePaths.getPtzDir(account.getmUsername()));
			startPtzPlay();
			keepScreenOn();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A run still active at teardown is stopped, and loading is closed only on a successful
		// stop. The listener is unregistered right after stopPTZ is called, without waiting for
		// its result.
		if (mPtzPlayController != null) {
			if (mPtzPlayController.isPTZPlaying()) {
				showLoading();
				mPtzPlayController.stopPTZ(new OnXmSimpleListener() {
					@Override
					public void onErr(XmErrInfo err) {
						
					}
					@Override
					public void onSuc() {
						closeLoading();
					}});
				
			}
			if (mPTZListener != null) {
				mPtzPlayController.unregisterOnPTZProcessListener(mPTZListener);
			}
		}
	}

	

	// 开始全景图执行动画
	private void startExitAnimation() {
		// The dismiss animation is wrapped in a set with a decelerating interpolator. At its
		// start, the union image at filePath is decoded into play_mosaic_image with zoom up to 8x;
		// at its end, the union picture screen opens. filePath must already be set by onUnionOver.
		Animation dismissAnim = AnimationUtils.loadAnimation(V2ShakeMashineActivity.this, R.anim.anim_dismiss);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new DecelerateInterpolator(2.0f));
		animationSet.addAnimation(dismissAnim);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Bitmap bit = BitmapFactory.decodeFile(filePath);
				play_mosaic_image.setImageDrawable(new BitmapDrawable(getResources(), bit));
				zoomhelper = new ImageZoomHelper(play_mosaic_image);
				zoomhelper.setMaxScale(8);
				zoomhelper.start();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			    openUnionPicActivity();
			}
		});
		gridView.startAnimation(animationSet);
	}

	/**
	 * 跳到全景图展示界面
	 */
	private void openUnionPicActivity() {
		// Passes the camera id, this class name and the union path, and forwards isFromAddFinish
		// from this screen's own intent (default false). finish() follows startActivity so this
		// screen leaves the back stack.
		Intent intent = new Intent(V2ShakeMashineActivity.this, ShowUnionPicActivity.class);
		intent.putExtra("device_camera_id", cameraId);
		intent.putExtra("FromID", V2ShakeMashineActivity.class.getName());
		intent.putExtra("FromPath", filePath);
		intent.putExtra("isFromAddFinish", getIntent().getBooleanExtra("isFromAddFinish",false));
		startActivity(intent);
		finish();
		applyEnterTransition();
	}
	
	/**
	 * Opens live play for the same camera without stopping the PTZ run here; a still-running run
	 * is stopped by onDestroy when finish() tears this screen down.
	 */
	private void openPlayActivity(){
		Intent intent = new Intent(V2ShakeMashineActivity.this, V2DevicePlayActivity.class);
		intent.putExtra("device_camera_id", cameraId);
		intent.putExtra("FromID", V2ShakeMashineActivity.class.getName());
		intent.putExtra("FromPath", filePath);
		startActivity(intent);
		finish();
		applyEnterTransition();
	}


	/**
	 * 加载数据宫格
	 */
	private void initViews() {
		setTitleResWithBack(R.string.union_style_choolse);
		findViewByIdWithClick(R.id.btn_bar_back);
		findViewByIdWithClick(R.id.goto_play);
		findViewByIdWithClick(R.id.show_back_btn);
		mTitleLayout = (RelativeLayout) findViewById(R.id.maintitle);
		gridView = (GridView) findViewById(R.id.grid_img);
		mLocateBar = (PwLandProgressBar) findViewById(R.id.progress);
		bt_goto_play = (AreaSetButton) findViewById(R.id.goto_play);
		bt_goto_play.setText(getResources().getString(R.string.realTime));
		picLayout = (RelativeLayout) findViewById(R.id.show_pic_layout);
		itemList = new ArrayList<PhotoItem>();
		// 动态创建与拼图宫格数相等数量的Item
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.color.color_white);
		Drawable tempDraw = new BitmapDrawable(getResources(), bmp);
		// Each case builds its count of placeholders that are neither done nor selected, and sets
		// the progress bar maximum to the same count. The bar is therefore full when every cell
		// holds a sub-picture: 101 gives 21, 102 gives 30, 103 gives 45, all in 3 columns.
		switch (mShakeMashineType) {
		case 101:
			PhotoItem ptzitemUnSel = null;
			for(int i = 0;i< mSmallImgCount;i++){
				ptzitemUnSel  = new PhotoItem();
				ptzitemUnSel.setDrawable(tempDraw);
				ptzitemUnSel.setDone(false);
				ptzitemUnSel.setSelected(false);
				itemList.add(ptzitemUnSel);
			}
			mLocateBar.setMax(mSmallImgCount);
			gridView.setNumColumns(3);
			break;
		case 102:
			PhotoItem ptzitemUnSel2 = null;
			for(int i = 0;i< mMidImgCount;i++){
				ptzitemUnSel2 = new PhotoItem();
				ptzitemUnSel2.setDrawable(tempDraw);
				ptzitemUnSel2.setDone(false);
				ptzitemUnSel2.setSelected(false);
				itemList.add(ptzitemUnSel2);
			}
			
			mLocateBar.setMax(mMidImgCount);
			gridView.setNumColumns(3);
			break;
		case 103:
			PhotoItem ptzitemUnSel3 = null;
			for(int i = 0;i< mLilmmgCount;i++){
				ptzitemUnSel3 = new PhotoItem();
				ptzitemUnSel3.setDrawable(tempDraw);
				ptzitemUnSel3.setDone(false);
				ptzitemUnSel3.setSelected(false);
				itemList.add(ptzitemUnSel3);
			}
			
			mLocateBar.setMax(mLilmmgCount);
			gridView.setNumColumns(3);
			break;
		}
		play_mosaic_image = (ImageView) findViewById(R.id.play_mosaic_pic);
		
		mAdapter = new ShakePhotoAdapter(this,  (ArrayList<PhotoItem>)itemList);
		// Cells are drawn rotated when the camera reports either of the two feature flags.
		boolean rotate = xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
		if(rotate){
			rotate = xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
		}
		if(xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraId)){
			rotate = true;
		}
		mAdapter.setRotate(rotate);
		gridView.setAdapter(mAdapter);
		
		// The cell width needs the measured grid width, which exists only after layout. The
		// listener removes itself after its first pass, so spacing and width are applied once.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int spac = getResources().getDimensionPixelOffset(R.dimen.space_size);
				int width = gridView.getWidth();
				itemWidth = (width - spac * 2) / 3;
				gridView.setHorizontalSpacing(spac);
				gridView.setVerticalSpacing(spac);
				mAdapter.setItemWidth(itemWidth);
				gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientation is handled before the superclass call.
		onOrientationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 屏幕旋转打开全景图页面后关闭页面
	 */
	private void onOrientationChanged(Configuration newConfig) {
		// Turning to landscape leaves for the union picture screen whether or not the run has
		// finished, passing the current filePath, which is set only once onUnionOver has run.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			openUnionPicActivity();
			setFullScreen(false);
		}
	}

	/**
	 * 停止拼图，关闭Activity
	 */
	private void stopPtzAndExit() {
		// A running session is stopped with loading shown and the adapter in its loading state.
		// Finishing happens only after a successful stop; a failed stop just closes loading and
		// stays. With nothing running, finish is posted to handler directly.
		if (mPtzPlayController.isPTZPlaying()) {
			showLoading();
			mAdapter.startLoading();
			mPtzPlayController.stopPTZ(new OnXmSimpleListener() {
				@Override
				public void onErr(XmErrInfo err) {
					closeLoading();
				}

				@Override
				public void onSuc() {
					closeLoading();
					handler.post(new Runnable() {
						@Override
						public void run() {
							finish();
							applyEnterTransition();
						}
					});
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish();
					applyEnterTransition();
				}
			});
			
		}
	}

	/**
	 * 登陆密码验证
	 */
	private void showPasswordDialog(XmSecurityEvent xmSecurityEvent) {
		// The dialog is built once and reused, and its cancel button always abandons the run.
		if (passwordDialog == null) {
			passwordDialog = new PwInfoDialog(getContext());
			passwordDialog.setCancelable(false);
			passwordDialog.setTitleText(R.string.device_encryption_enter_psw);
			passwordDialog.setInputEnabled(true);
			passwordDialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
				@Override
				public void onCancel() {
					stopPtzAndExit();
				}
			});
		}
		// A dialog that is already open is left untouched, and type 0 events show nothing.
		if (passwordDialog.isShowing()|| xmSecurityEvent.getmEventType() == 0) {
			return;
		}
		passwordDialog.resetInput();
		// Types 1 and 2 send the entered password through setRealPlayOwnerAccount for this camera;
		// types 3 and 4 send it through setRealPlaySecurityPsw with different error text. Each
		// confirm handler first checks isValidPassword; invalid input shows a toast and keeps the
		// dialog open. The positive button is replaced on every call, so it matches the latest
		// event.
		switch (xmSecurityEvent.getmEventType()) {
		case 0:
			if (passwordDialog.isShowing()) {
				passwordDialog.dismiss();
			}
			break;
		case 1:
		case 2:
			passwordDialog.showError(true, R.string.play_file_default_psw_err);
			passwordDialog.setInputVisible(true);
			passwordDialog.setPositiveButton(R.string.confirm,
					new DialogConfirmListener() {
						@Override
						public void onConfirm() {
							String oldPwd = passwordDialog.getInputText();
							if (!StringUtils.isValidPassword(oldPwd)) {
								ToastUtil.show(V2ShakeMashineActivity.this,
										R.string.psw_format_error);
								return;
							}
							if (mPtzPlayController != null) {
								mPtzPlayController.setRealPlayOwnerAccount(cameraId,oldPwd);
							}
							passwordDialog.dismiss();
						}
					});
			break;
		case 3:
			Logger.d("AAAAACCCCC", "EventSecurityNeedCustomPsw");
			passwordDialog.showError(true, R.string.device_encryption_enter_psw);
			passwordDialog.setInputEnabled(true);
			passwordDialog.setInputVisible(true);
			passwordDialog.setPositiveButton(R.string.confirm,
					new DialogConfirmListener() {
						@Override
						public void onConfirm() {
							String newPwd = passwordDialog.getInputText();
							if (!StringUtils.isValidPassword(newPwd)) {
								ToastUtil.show(V2ShakeMashineActivity.this,
										R.string.psw_format_error);
								return;
							}
							if (mPtzPlayController != null) {
								mPtzPlayController.setRealPlaySecurityPsw(newPwd);
							}
							passwordDialog.dismiss();
						}
					});
			break;
		case 4:
			passwordDialog.showError(true, R.string.incorrect_password);
			passwordDialog.setInputEnabled(true);
			passwordDialog.setInputVisible(true);
			passwordDialog.setPositiveButton(R.string.confirm,
					new DialogConfirmListener() {
						@Override
						public void onConfirm() {
							String newPwd = passwordDialog.getInputText();
							if (!StringUtils.isValidPassword(newPwd)) {
								ToastUtil.show(V2ShakeMashineActivity.this,
										R.string.psw_format_error);
								return;
							}
							if (mPtzPlayController != null) {
								mPtzPlayController.setRealPlaySecurityPsw(newPwd);
							}
							passwordDialog.dismiss();
						}
					});
			break;
		default:
			break;
		}
		// Other event types still show the dialog, with its input reset.
		passwordDialog.show();
	}

	/**
	 * 展开全景图再次出错时的提示框
	 */
	private PwInfoDialog againErrorDialog;
	
	/**
	 * Shown for an error that arrives after the user chose to continue and before a new
	 * sub-picture; its only button abandons the run.
	 */
	private void showUnionErrorAgainDialog() {
		if (againErrorDialog == null) {
			againErrorDialog = new PwInfoDialog(this);
			againErrorDialog.setMessage(R.string.joint_pic_progress_err);
			againErrorDialog.setCancelable(false);
			againErrorDialog.hideNegativeButton();
			againErrorDialog.setPositiveButton(R.string.try_at_next_time, new DialogConfirmListener() {
				@Override
				public void onConfirm() {
					stopPtzAndExit();
				}
			});
		}
		againErrorDialog.show();
	}
	/**
	 * 展开全景图继续分割的监听
	 */
	private void showErrorContinueDialog() {
		// Shown for a first error. Continue sets isOnErrorWaitting, takes the adapter out of
		// loading and asks the controller to resume at the failed step. A repeated error before
		// the next sub-picture then goes to showUnionErrorAgainDialog.
		if (retryErrorDialog == null) {
			retryErrorDialog = new PwInfoDialog(this);
			retryErrorDialog.setMessage(R.string.joint_pic_progress_err);
			retryErrorDialog.setCancelable(false);
			retryErrorDialog.setPositiveButton(R.string.still_contine, new DialogConfirmListener() {
				@Override
				public void onConfirm() {
					if (mPtzPlayController == null) {
						return;
					}
					isOnErrorWaitting = true;
					mAdapter.stopLoading();
					mPtzPlayController.contineAtLastErrorStep();
				}
			});
			retryErrorDialog.setNegativeButton(R.string.try_at_next_time, new DialogCancelListener() {
				@Override
				public void onCancel() {
					stopPtzAndExit();
				}
			});
		}
		retryErrorDialog.show();
	}

	private void startPtzPlay() {
		if (mPtzPlayController == null) {
			return;
		}
		XmAccount account = xmSystem.xmGetCurAccount();
		if (account != null) {
			// Capture target is the camera's capture directory plus "<cameraId>.jpg"; for example,
			// camera 7 gives .../7.jpg.
			String dir = StoragePaths.getDeviceCaptureDir(account.getmUsername(), cameraId);
			dir += File.separator + cameraId + ".jpg";
			boolean startPTZSuc = false;
			// The mode follows the type, and the WDR choice is passed as the last argument.
			switch (mShakeMashineType) {
			case 101:
				if(isChooseWdrChannel){
					startPTZSuc = mPtzPlayController.startPTZ(cameraId, dir, XmPtzMode.SmallPtz, true);
				}else{
					startPTZSuc = mPtzPlayController.startPTZ(cameraId, dir, XmPtzMode.SmallPtz, false);
				}
				break;
			case 102:
				if(isChooseWdrChannel){
					startPTZSuc = mPtzPlayController.startPTZ(cameraId, dir, XmPtzMode.MidPtz, true);
				}else{
					startPTZSuc = mPtzPlayController.startPTZ(cameraId, dir, XmPtzMode.MidPtz, false);
				}
				break;
			case 103:
				if(isChooseWdrChannel){
					startPTZSuc = mPtzPlayController.startPTZ(cameraId, dir, XmPtzMode.LargePtz, true);
				}else{
					startPTZSuc = mPtzPlayController.startPTZ(cameraId, dir, XmPtzMode.LargePtz, false);
				}
				break;
			}
			// A failed start takes its error from xmSystem, dispatches it and closes the screen.
			if (!startPTZSuc) {
				XmErrInfo errInfo = xmSystem.xmGetErrInfo();
				dispatchEvent(errInfo.errId, errInfo.errCode);
				finish();
				return;
			}
			// The cancelable loading dialog stays open until the first position or error callback
			// closes it. Pressing back while running stops the run, and finish happens only on a
			// successful stop.
			showLoadingDialogWithCancel(new LoadingDialog.SingleShotKeyBackListener() {
				@Override
				public void runOnce(LoadingDialog dlg) {
					if (mPtzPlayController.isPTZPlaying()) {
						mPtzPlayController.stopPTZ(new OnXmSimpleListener() {
							@Override
							public void onErr(XmErrInfo err) {
								err.toString();
						closeLoading();
							}
							@Override
							public void onSuc() {
								
								closeLoading();
								handler.post(new Runnable() {
									@Override
									public void run() {
										finish();
										applyEnterTransition();
									}
								});
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * 拍照播放的callback事件响应
	 */
	private class PtzCallbackListener implements OnPTZProcessListener {

		@Override
		public void onGetPTZPos(int pos) {
			// The first position update closes the start-up loading dialog.
			if(!isPtzFinisth){
				isPtzFinisth = true;
				closeLoading();
			}
			// Once every cell is filled, further positions are ignored.
			if (currentIndex >= itemList.size()) {
				return;
			}
			PhotoItem mItem = itemList.get(currentIndex);
			// The cell at the cursor is marked loading with the reported position; only the
			// adapter refresh is posted through handler.
			mItem.setProgress(pos);
			mItem.setLoading(true);
			itemList.set(currentIndex, mItem);
			handler.post(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onUnionOver(final String unionPath) {
				Logger.d("AAAAA", "===onUnionOver===");
				// Loading is closed, then the runnable notifies the device monitor registered as
				// "TAG_DEV_MONITOR" in whichever form it has and stores unionPath.
				closeLoading();
				handler.post(new Runnable() {
				@Override
				public void run() {
					ObservableBase baseMonitor = (ObservableBase) MonitorRegistry.get("TAG_DEV_MONITOR");
					if (baseMonitor instanceof XmDeviceMonitor) {
						((XmDeviceMonitor) baseMonitor).notifyDevicesChanged();
					} else if (baseMonitor instanceof LanDeviceMonitor) {
						((LanDeviceMonitor) baseMonitor).notifyChanged();
					}
					filePath = unionPath;
					// Any failure in saveSnapshot is swallowed, and finally always starts the exit
					// animation, so a failed copy does not block showing the panorama.
					try {
                        saveSnapshot();
                    } catch (Exception ignored) {
                    } finally {
                        startExitAnimation();
                    }
				}
			});
		}

		// 复制全景图到抓拍目录并登记到系统相册
		private void saveSnapshot(){
		    // Copies to the capture directory as "<cameraId>ptz.jpg" (camera 7 gives 7ptz.jpg). An
		    // existing file is deleted first so the copy replaces it.
		    String userName = xmSystem.xmGetCurAccount().getmUsername();
            String res = StoragePaths.getCaptureDir(userName) + File.separator + cameraId + "ptz.jpg";
            File file = new File(res);
            if(file.exists()){
                file.delete();
            }
            CacheUtil.copyFile(filePath, res);
            // A per-user folder under the standard Pictures directory is passed with the copied
            // file to MediaDeleter.toContentUri. The resulting Uri is posted as a CaptureEvent.
            String dir = Environment.DIRECTORY_PICTURES + "/" + "_360eyesPro" + "/" + userName + "/";
            Uri cor = MediaDeleter.toContentUri(getContext(),res,dir);
            CaptureEvent captureEvent = new CaptureEvent(cor);
            AppEventBus.getInstance().post(captureEvent);

        }

		@Override
		public void onPictureFetchOver() {
			// Loading is shown while the union image is assembled; onUnionOver closes it.
			showLoading();
		}

		@Override
		public void onGetPTZSubPicture(final Bitmap bitmap, byte[] bts) {
			// Clearing the flag makes the next error count as a first error again.
			isOnErrorWaitting = false;
			handler.post(new Runnable() {
				public void run() {
					// Earlier cells are deselected so only the newest sub-picture is highlighted.
					for(int i=0;i<currentIndex;i++){
						PhotoItem itemTemp = itemList.get(i);
						itemTemp.setSelected(false);
					}
					Matrix matrix = new Matrix();
					// Scales to 100 px wide, keeping the aspect ratio; for example, a 1920x1080
					// picture gets zoom 100/1920 and becomes about 100x56.
					float targetW = 100; // 设置网格宽度
					float zoom = targetW / bitmap.getWidth();
					matrix.preScale(zoom, zoom);
					Bitmap resizeBitmap = null;
					resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);

					Drawable bds = new BitmapDrawable(getResources(), resizeBitmap);
					PhotoItem item = new PhotoItem();
					item.setDrawable(bds);
					item.setDone(true);
					item.setSelected(true);
					item.setLoading(false);
					// The new item replaces the placeholder, and the cursor moves forward. The
					// progress bar shows the count of filled cells, so after the third picture of
					// 21 it reads 3.
					itemList.set(currentIndex, item);
					currentIndex += 1;
					int temp = currentIndex;
					mAdapter.notifyDataSetChanged();
					mLocateBar.setProgress(temp);
				}
			});
		}

		@Override
		public void onPTZError(XmErrInfo errInfo) {
			// An error as the first callback also closes the start-up loading dialog.
			if(!isPtzFinisth){
				isPtzFinisth = true;
				closeLoading();
			}
			// Every error is dispatched, but only error code 500008 triggers the retry handling
			// below.
			dispatchEvent(errInfo.errId,errInfo.errCode);
			if(errInfo.errCode == 500008L){
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The current cell's progress is reset, and the adapter goes into loading.
						// isOnErrorWaitting then picks the resume dialog or the final dialog.
						mAdapter.startLoading();
						PhotoItem mItem = itemList.get(currentIndex);
						mItem.setProgress(0);
						itemList.set(currentIndex, mItem);
						// 展开全景图错误处理
						if (!isOnErrorWaitting) {
							showErrorContinueDialog();
						} else {
							showUnionErrorAgainDialog();
						}
					}
				});
			}
		}

		@Override
		public void onSecurityEventCb(final XmSecurityEvent xmSecurityEvent) {
			// The dialog is shown through handler rather than directly from the callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showPasswordDialog(xmSecurityEvent);
				}
			});
		}
		
		
	}

	@Override
	protected void onViewClicked(int id) {
		// Both back buttons stop the run and exit, while goto_play opens live play.
		if(id == R.id.btn_bar_back){
			stopPtzAndExit();
		}else if(id == R.id.show_back_btn){
			stopPtzAndExit();
		}else if(id == R.id.goto_play){
			openPlayActivity();
		}
	}

	@Override
	public void onBackPressed() {
		// Loading is shown first. A running session finishes only after a successful stop, and a
		// failed stop just closes loading. With nothing running, the screen finishes immediately
		// without posting.
		showLoading();
		if (mPtzPlayController.isPTZPlaying()) {
			mPtzPlayController.stopPTZ(new OnXmSimpleListener() {
				@Override
				public void onErr(XmErrInfo err) {
					closeLoading();
				}

				@Override
				public void onSuc() {
					
					closeLoading();
					handler.post(new Runnable() {
						@Override
						public void run() {
							finish();
							applyEnterTransition();
						}
					});
				}
			});
		} else {
			closeLoading();
			finish();
			applyEnterTransition();
		}
	}
}
