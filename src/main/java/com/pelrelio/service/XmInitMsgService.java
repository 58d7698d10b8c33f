/*
 * Starts SDK initialization once per service instance, and only in the main process. The work
 * begins only when the SDK reports that it is not yet initialized. startInit reads the region's
 * country code, asks the SDK to map it to a server code cached in preferences, and schedules an
 * InitTimer after 100ms. The timer calls the SDK init with itself as the callback. It retries once
 * after an error, and on success it finishes the Init module and stops the service.
 */
package com.pelrelio.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelrelio.base.BaseService;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;

import util.ActivityUtils;
import util.RegionResolver;

import handler.WeakHandler;

import logging.Logger;

import timer.CountdownTimer;

public class XmInitMsgService extends BaseService {

	private final String tag = "PwLog";
	private IXmSystem xmSystem;
	private Handler handler;
	private InitTimer initTimer;
	private SharedPreferences preferences;
	/**
	 * Later start commands to the same instance cannot launch a second initialization.
	 */
	private boolean initStarted = false;

	private void startInit() {
		String country = RegionResolver.getCountryCode();
		Logger.debug("beginXmSysInit", "countrypolitial:" + country);
		// An empty country code skips both the server-code lookup and the timer, so initialization
		// does not start.
		if (!TextUtils.isEmpty(country)) {
			xmSystem.xmParseCountryCodeToServerCode(this, new OnXmListener<String>() {
				@Override
				public void onErr(XmErrInfo info) {
				}

				@Override
				public void onSuc(String servercode) {
					// The cache key is "keycountry2servecode" followed by the country code, so
					// each country keeps its own server code.
					preferences.edit().putString("keycountry2servecode" + country, servercode).commit();
				}
			});
		}

		if (!TextUtils.isEmpty(country)) {
			ModuleManager.runAction(ModuleType.Init, new StringPair("lastlocation", country));
			initTimer = new InitTimer(country, "");
			initTimer.scheduleStart();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		xmSystem = SdkRegistry.getInstance();
		handler = new WeakHandler<>(this);
		preferences = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is stopped so it cannot fire after the service is gone.
		if(initTimer!=null){
			initTimer.stop();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("AAAAAAAAAA", "===XmInitMsgService===1");
		ActivityUtils.isMainProcess(this, getPackageName());
		getPackageName();
		if (ActivityUtils.isMainProcess(this, getPackageName())) {
			Logger.debug("AAAAAAAAAA", "===XmInitMsgService===2");
			if (!initStarted && !xmSystem.isInited()) {
				Logger.debug("AAAAAAAAAA", "===XmInitMsgService===3");
				// Any other Init run is stopped before this one begins.
				ModuleManager.stopModule(ModuleType.Init);// 同时运行初始化中，停止另外初始化
				startInit();
				initStarted = true;
			}
		}
		Logger.debug("AAAAAAAAAA", "===XmInitMsgService===4");
		return super.onStartCommand(intent, flags, startId);
	}

	private class InitTimer extends CountdownTimer implements OnXmSimpleListener {

		private String countryCode;
		/**
		 * Limits retries to exactly one: a second error is reported but not rescheduled.
		 */
		private boolean retried = false;

		InitTimer(String countryCode, String dis) {
			super(false,"InitMsgServiceInitTimer");
			this.countryCode = countryCode;
		}

		void scheduleStart() {
			startDelayed(100);
		}

		@Override
		public void onErr(XmErrInfo info) {
			ModuleManager.runAction(ModuleType.Init, new StringPair("errcode", info.errCode + ""));

			if (!retried) {
				retried = true;
				startDelayed(500);
			}
		}

		@Override
		public void onSuc() {
			ModuleManager.finishOutOfTime(ModuleType.Init, true, new StringPair("initend", ""));
			// stopSelf here refers to the outer service, so success ends the whole service.
			stopSelf();
		}

		@Override
		public void onTick() {
			Logger.debug("AAAAAAAAAA", "=====InitTimer=====" + "  doInTask1");
			if (TextUtils.isEmpty(countryCode)) {
				return;
			}
			// 初始化sdk
			xmSystem.xmInitWithCountryCode(getApplicationContext(), this);
		}

	}

}
