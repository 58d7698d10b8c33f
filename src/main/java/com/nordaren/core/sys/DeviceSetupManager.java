package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import app.config.DevParaParser;
import util.DeviceHelper;
import trace.TraceLog;
import logging.Logger;
import app.puwell.util.log.LogUtil;
import app.puwell.voice.StringEncoder;
import app.puwell.voice.encoder.DataEncoder;
import app.puwell.voice.encoder.VoicePlayer;
import app.puwell.voice.encoder.VoicePlayerListener;
import config.AppConfig;
import app.task.FetchTask;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

public class DeviceSetupManager extends SysBase implements SearchController {

    private Context context;

    boolean active = false;

    private DeviceHelper sysInfo;

    private FetchTask.ChainedFuture bindDeviceTask = null;
    private FetchTask.ChainedFuture bindStateTask = null;
    private FetchTask.ChainedFuture ssidTask = null;
    private FetchTask.ChainedFuture lanBindTask = null;
    private FetchTask.ChainedFuture broadcastTask = null;
    private boolean broadcastStopped = false;

    private UuidSearchTask uuidSearchTask = new UuidSearchTask();
    private VoiceConfigTask voiceConfigTask = new VoiceConfigTask();
    private FetchTask.ChainedFuture lanKeyTask = null;
    private FetchTask.ChainedFuture keyTask = null;

    DeviceSetupManager(Context context) {
        this.context = context;
        this.sysInfo = new DeviceHelper(context);
    }

    private byte[] buildKeyWithCode(int code, String key, String psw) {
        byte[] keyStrBytes = key.getBytes();
        byte[] pswStrBytes = psw.getBytes();
        byte[] codeBytes = ("" + code).getBytes();

        byte[] keyBytesTotal = new byte[keyStrBytes.length + pswStrBytes.length + codeBytes.length + 1];
        keyBytesTotal[keyStrBytes.length + pswStrBytes.length + codeBytes.length] = (byte) '\u0000';
        System.arraycopy(keyStrBytes, 0, keyBytesTotal, 0, keyStrBytes.length);
        System.arraycopy(pswStrBytes, 0, keyBytesTotal, keyStrBytes.length, pswStrBytes.length);
        System.arraycopy(codeBytes, 0, keyBytesTotal, keyStrBytes.length + pswStrBytes.length, codeBytes.length);

        return keyBytesTotal;
    }

    private byte[] buildBroadcastKey(XmSysDataDef.XmBroadcastInfo info) {
        byte[] keyStrBytes = info.ssidBytes;
        byte[] pswStrBytes = this.sysInfo.getLocalIp().getBytes();
        byte[] userIdBytes = ("" + info.userid).getBytes();

        byte[] keyBytesTotal = new byte[keyStrBytes.length + pswStrBytes.length + userIdBytes.length + 1];
        keyBytesTotal[keyStrBytes.length + pswStrBytes.length + userIdBytes.length] = (byte) '\u0000';
        System.arraycopy(keyStrBytes, 0, keyBytesTotal, 0, keyStrBytes.length);
        System.arraycopy(pswStrBytes, 0, keyBytesTotal, keyStrBytes.length, pswStrBytes.length);
        System.arraycopy(userIdBytes, 0, keyBytesTotal, keyStrBytes.length + pswStrBytes.length, userIdBytes.length);

        return keyBytesTotal;
    }

    private byte[] buildNullTerminatedKey(String value) {
        byte[] strBytes = value.getBytes();
        byte[] keyByteTotal = new byte[strBytes.length + 1];
        keyByteTotal[strBytes.length] = (byte) '\u0000';
        System.arraycopy(strBytes, 0, keyByteTotal, 0, strBytes.length);

        return keyByteTotal;
    }

    private byte[] buildKeyByKeys(String key1, String key2) {
        String searchKey = "boyun" + key1 + key2;
        mLogger.log("@buildSearchKeyByKeys :" + searchKey);

        return searchKey.getBytes();
    }

    private byte[] buildKeyByLanKey(String lanKey, XmSysDataDef.XmBroadcastInfo info) {
        String searchKey = lanKey + info.userid;
        mLogger.log("@buildSearchKeyByLanKey :" + searchKey);
        return searchKey.getBytes();
    }

    private byte[] buildKeyByStringInt(String value, int number) {
        byte[] strBytes = value.getBytes();
        byte[] valBytes = ("" + number).getBytes();
        byte[] keyBytesTotal = new byte[strBytes.length + valBytes.length + 1];

        keyBytesTotal[strBytes.length + valBytes.length] = (byte) '\u0000';
        System.arraycopy(strBytes, 0, keyBytesTotal, 0, strBytes.length);
        System.arraycopy(valBytes, 0, keyBytesTotal, strBytes.length, valBytes.length);

        return keyBytesTotal;
    }

    @Override
    public void setBroadcastPaused(boolean val) {
        if (voiceConfigTask.running) {
            voiceConfigTask.setPaused(val);
        }
    }

    @Override
    public synchronized boolean startBroadcast(final XmSysDataDef.XmBroadcastInfo info) {
        if (!mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            return false;
        }

        if (broadcastTask == null || broadcastTask.isDone()) {
            broadcastStopped = false;
            System.currentTimeMillis();
            broadcastTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.threadStarted("xmStartCycleBroadcast thread");

                    while (true) {
                        if (mApi.native_xmStartCycleBroadcast(info)) {
                            break;
                        }

                        try {
                            Thread.sleep(100);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }

                        if (broadcastStopped) {
                            break;
                        }
                    }

                    broadcastTask = null;
                }
            });
            return true;
        }

        return false;
    }

    @Override
    public boolean setIpcStatusCallback(XmSysDataDef.XmIPCStatusCallback callback) {
        return this.mApi.native_xmRegisterIPCStatusCb(callback);
    }

    @Override
    public boolean startSearchWithCallback(final String key, final SearchController.StatusCallback callback) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            callback.onErr(new XmErrInfo(138L, 40002L, ""));
            return false;
        }

        if (this.bindStateTask == null || this.bindStateTask.isDone()) {
            this.bindStateTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.threadStarted("xmGetBindState thread");

                    Integer state = mApi.native_xmGetDevBindState(key);
                    mLogger.debug("@xmGetBindState\u3000native_xmGetDevBindStatestate\uff1a{}-----", state);

                    if (state == null) {
                        callback.onErr(mSys.xmGetErrInfo());
                    }
                    else if (state == 0) {
                        callback.onCancel();
                    }
                    else if (state == 1) {
                        callback.onSuccess();
                    }
                    else if (state == 2) {
                        callback.onProgress();
                    }

                    bindStateTask = null;
                }
            });

            return true;
        } else {
            callback.onErr(new XmErrInfo(138L, 500001L, "task already running!!"));
            return false;
        }
    }

    @Override
    public boolean startBroadcastForUuid(XmSysDataDef.XmBroadcastInfo broadcastInfo, OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        }

        mLogger.debug("@xmStartGetUuidBySsid mIsRunning:{}", this.uuidSearchTask.isRunning());
        if (this.uuidSearchTask.isRunning()) {
            return false;
        }

        this.uuidSearchTask.reset();
        byte[] searchKey = this.buildBroadcastKey(broadcastInfo);
        this.uuidSearchTask.setSearchKey(searchKey, listener);
        FetchTask.submit(this.uuidSearchTask);

        return true;
    }

    @Override
    public void setPaused(boolean val) {
        if (uuidSearchTask.isRunning()) {
            uuidSearchTask.setSearchPaused(val);
        }
    }

    @Override
    public synchronized boolean startTimedBroadcast(final XmSysDataDef.XmBroadcastInfo info) {
        if (!mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            return false;
        }

        if (voiceConfigTask.running) {
            return false;
        } else {
            voiceConfigTask.reset();
            voiceConfigTask.start(info);
            FetchTask.submit(voiceConfigTask);

            return true;
        }
    }

    @Override
    public boolean startUuidByGateway(int code, String key, String psw, OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        } else if (this.uuidSearchTask.isRunning()) {
            return false;
        } else {
            this.uuidSearchTask.reset();
            byte[] searchKey = this.buildKeyWithCode(code, key, psw);
            this.uuidSearchTask.setSearchKey(searchKey, listener);
            FetchTask.submit(this.uuidSearchTask);

            return true;
        }
    }

    @Override
    public void closeSearchSocket() {
        this.mApi.native_xmUnregisterIPCStatusCb();
    }

    @Override
    public boolean cancelBroadcast() {
        return this.mApi.native_xmStopBindLanIpc();
    }

    @Override
    public boolean startLanBind(final String uuid, final String ip, final String psw, final XmSysDataDef.XmBroadcastInfo info, final OnXmListener<XmLanBindInfo> listener) {
        if (this.lanBindTask == null || this.lanBindTask.isDone()) {
            this.lanBindTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.threadStarted("xmStartBindLanIpc thread");

                    XmLanBindInfo bindInfo = mApi.native_xmBindLanIpc(uuid, ip, psw, info);
                    if (bindInfo == null) {
                        listener.onErr(mSys.xmGetErrInfo());
                    } else {
                        listener.onSuc(bindInfo);
                    }
                }
            });

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean startLanUuidSearch(String value, XmSysDataDef.XmBroadcastInfo broadcastInfo, OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        } else {
            mLogger.debug("@xmStartGetUuidByLanKey mIsRunning:{}", this.uuidSearchTask.isRunning());
            if (this.uuidSearchTask.isRunning()) {
                return false;
            } else {
                this.uuidSearchTask.reset();
                byte[] searchKey = this.buildKeyByLanKey(value, broadcastInfo);
                this.uuidSearchTask.setSearchKey(searchKey, listener);
                FetchTask.submit(this.uuidSearchTask);

                return true;
            }
        }
    }

    @Override
    public boolean setLanPaused(boolean value) {
        return this.mApi.native_xmPauseCycleBroadcast(value);
    }

    @Override
    public boolean stopSending() {
        broadcastStopped = true;
        return this.mApi.native_xmStopCycleBroadcast();
    }

    @Override
    public void setStopCallback(SearchController.StopCallback callback) {
        if (voiceConfigTask.running) {
            voiceConfigTask.cancelPlayback(callback);
        }
    }

    @Override
    public void stopSearch() {
        //这个方法阻塞直到搜索任务已经彻底结束
        if (uuidSearchTask.isRunning()) {
            uuidSearchTask.waitForStop();
        }
    }

    @Override
    public boolean startUuidByKey(String key1, String key2, OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        } else {
            mLogger.debug("@xmStartGetUuidByKEY mIsRunning:{}", this.uuidSearchTask.isRunning());
            if (this.uuidSearchTask.isRunning()) {
                return false;
            } else {
                this.uuidSearchTask.reset();
                byte[] searchKey = this.buildKeyByKeys(key1, key2);
                this.uuidSearchTask.setSearchKey(searchKey, listener);
                FetchTask.submit(this.uuidSearchTask);

                return true;
            }
        }
    }

    @Override
    public boolean startUuidBySsid(String value, OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        } else if (this.uuidSearchTask.isRunning()) {
            return false;
        } else {
            this.uuidSearchTask.reset();
            byte[] searchKey = this.buildNullTerminatedKey(value);
            this.uuidSearchTask.setSearchKey(searchKey, listener);
            FetchTask.submit(this.uuidSearchTask);

            return true;
        }
    }

    @Override
    public boolean startUuidByBaseStation(String value, int number, OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        } else {
            mLogger.debug("@xmStartGetUuidByLanKey mIsRunning:{}", this.uuidSearchTask.isRunning());
            if (this.uuidSearchTask.isRunning()) {
                return false;
            } else {
                this.uuidSearchTask.reset();
                byte[] searchKey = this.buildKeyByStringInt(value, number);
                this.uuidSearchTask.setSearchKey(searchKey, listener);
                FetchTask.submit(this.uuidSearchTask);

                return true;
            }
        }
    }

    @Override
    public boolean startDeviceDetailSearch(final String uuid, final String key, final OnXmDetailListener<XmDevice, String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(uuid, new XmErrInfo(147L, 40002L, ""));
            return false;
        }

        if (this.bindDeviceTask == null || this.bindDeviceTask.isDone()) {
            this.bindDeviceTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.threadStarted("xmBindDevice thread");
                    Logger.debug("BindFunc", "===step1===");
                    Boolean result = DevParaParser.getInstance().checkUuidPrefix(uuid, AppConfig.appTypePrefix);
                    Logger.debug("BindFunc", "===step1.1=== " + result);

                    if (result != null && result == false) {
                        listener.onErr(uuid, new XmErrInfo(147L, 500010L, "Binding check error!!!"));
                        mLogger.error("Binding check error!!! uuid:{} prefix:{}", uuid, AppConfig.appTypePrefix);
                    } else {
                        Logger.debug("BindFunc", "===step2=== uuid:" + uuid);
                        XmDevice device = mApi.native_xmBindDevice(uuid, key);
                        Logger.debug("BindFunc", "===step3 === " + device);

                        if (device == null) {
                            mLogger.debug("native_xmBindDevice err errcode:{}", mSys.xmGetErrInfo().errCode);
                            listener.onErr(uuid, mSys.xmGetErrInfo());
                        }
                        else {
                            device.setmDevType(DevParaParser.parseDevType(DevParaParser.getInstance().getConfig(), device.getmDevPara()));
                            device.setmMgrIp(mSys.xmGetCurAccount().getmMgrIp());
                            mLogger.debug("native_xmBindDevice suc mac:{}", device.getmUuid());
                            listener.onSuc(device);
                        }
                    }

                    bindDeviceTask = null;
                }
            });

            return true;
        } else {
            return false;
        }
    }

    private class UuidSearchTask implements Runnable {
        private OnXmListener<String> searchListener;

        private boolean searchPaused = false;
        private volatile boolean stopRequested = false;
        private boolean searching = false;
        private byte[] searchKey;

        public final Object lock = new Object();

        public synchronized boolean isRunning() {
            return searching;
        }

        public synchronized void reset() {
            searchPaused = false;
            stopRequested = false;
            searching = true;
        }

        //这个方法阻塞直到  搜索任务真正结束
        public synchronized void waitForStop() {
            stopRequested = true;
            notifyAll();
            if(searching){
                try{
                    wait();
                }catch(Exception err){
                    err.printStackTrace();
                }
            }
        }


        public synchronized void setSearchKey(byte[] key, OnXmListener<String> listener) {
            this.searchKey = key;
            this.searchListener = listener;
        }

        public synchronized void setSearchPaused(boolean paused) {
            this.searchPaused = paused;
        }

        @Override
        public void run() {
            TraceLog.threadStarted("XmSearchFromUuidRunnable thread");

            try {
                LogUtil.i("XmSearchFromUuidRunnable sleep 15*1000");
                // Running (and stoppable) from the start, so a stop during the wait ends the task.
                synchronized (this) {
                    searching = true;
                    if (!stopRequested) wait(15 * 1000);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }

            mLogger.debug("@xmStartGetUuidBySsid run begin mKey:{}---", new String(searchKey));

            while (!stopRequested) {

                if (!searchPaused) {
                    searching = true;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String uuid1 = mApi.native_xmGetUuidBySsid(searchKey);

                    Logger.info("123456", "XmSearchFromUuidRunnable;key="+searchKey+";uuid="+uuid1);

                    LogUtil.i("native_xmGetUuidBySsid uuid: " + uuid1);

                    if (TextUtils.isEmpty(uuid1)) {
                        mLogger.debug("---{}---", "xmStartGetUuidBySsid run uuid onErr");
                        LogUtil.i("native_xmGetUuidBySsid mSys.xmGetErrInfo(): " + mSys.xmGetErrInfo());
                        searchListener.onErr(mSys.xmGetErrInfo());
                        continue;
                    }

                    mLogger.debug("---{}---", "xmStartGetUuidBySsid run uuid onSuccess " + uuid1);
                    LogUtil.i("native_xmGetUuidBySsid: onSuccess");
                    searchListener.onSuc(uuid1);
                    continue;
                }

                try {
                    Thread.sleep(100);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            mLogger.debug("---{}---", "xmStartGetUuidBySsid run exit ");
            synchronized (this) {
                searching = false;
                notifyAll();
            }
        }
    }

    class VoiceConfigTask implements Runnable {
        private XmSysDataDef.XmBroadcastInfo broadcastInfo;
        private Queue<String> packageQueue = new LinkedList<>();
        private VoicePlayer player;
        private PlayerListener playerListener;
        private boolean paused = false;
        private boolean stopRequested = false;
        private SearchController.StopCallback configCallback;
        private boolean replayPending = false;
        private boolean replayDelay = false;
        private boolean running = false;
        private boolean playing = false;

        private String toHex(byte[] bytes) {
            String hex = "";

            for (int index = 0; index < bytes.length; ++index) {
                String part = Integer.toHexString(bytes[index] & 255);
                if (part.length() == 1) {
                    part = '0' + part;
                }

                hex = hex + part;
            }

            return hex;
        }

        // Big-endian bytes of the low 32 bits
        private byte[] toBytes4(long value) {
            long byte3 = value & ~0xffffffL;
            long byte2 = value & 0xff0000L;
            long byte1 = value & 0xff00L;
            long byte0 = value & 0xffL;
            return new byte[]{(byte) ((int) (byte3 >> 24 & 255L)), (byte) ((int) (byte2 >> 16 & 255L)), (byte) ((int) (byte1 >> 8 & 255L)), (byte) ((int) (byte0 & 255L))};
        }

        private void buildPackages(XmSysDataDef.XmBroadcastInfo info) {
            String localIp = sysInfo.getLocalIp();
            long localIpValue = sysInfo.ipToLong(localIp);
            String ssidPkg = (info.lengthOffset > 0 ? Integer.toHexString(26) : Integer.toHexString(19)) + info.ssid;
            String dataPkg = Integer.toHexString(34) + this.toHex(this.toBytes4(localIpValue)) + this.toHex(this.toBytes4(info.mgrIp)) + info.serverAddr + info.language + this.toHex(this.toBytes4(info.userid)) + info.psw;
            String macPkg = Integer.toHexString(51);
            String mac = sysInfo.getMacAddress();
            macPkg = macPkg + (mac != null ? mac.replace(":", "") : "");
            DataEncoder.setStringEncoder(new VoiceConfigTask.ByteStringEncoder());
            ssidPkg = DataEncoder.encodeString(ssidPkg);
            dataPkg = DataEncoder.encodeString(dataPkg);
            macPkg = DataEncoder.encodeString(macPkg);
            this.packageQueue.offer(ssidPkg);
            this.packageQueue.offer(dataPkg);
            this.packageQueue.offer(macPkg);
        }

        private void setupPlayer() {
            this.player = new VoicePlayer();
            this.playerListener = new PlayerListener();
            this.player.setListener(this.playerListener);
            int[] freqs = new int[19];

            for (int index = 0; index < 19; ++index) {
                freqs[index] = 4000 + index * 150;
            }

            this.player.setFreqs(freqs);
        }

        public void cancelPlayback(SearchController.StopCallback callback) {
            this.configCallback = callback;
            this.stopRequested = true;
            this.player.stop();
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void reset() {
            paused = false;
            stopRequested = false;
            replayPending = false;
            replayDelay = false;
            running = true;
            playing = false;
        }

        public void start(XmSysDataDef.XmBroadcastInfo info) {
            broadcastInfo = info;
            packageQueue.clear();
            setupPlayer();
        }

        @Override
        public void run() {
            TraceLog.threadStarted("XmVoicePlayRunnable thread");
            this.running = true;
            long startTime = System.currentTimeMillis();

            if (this.packageQueue.isEmpty()) {
                this.buildPackages(this.broadcastInfo);
                Logger.debug("StrConf", "-------makeConfigStr----- " + this.broadcastInfo.ssid + " " + this.packageQueue.size() + ", mPkgQueue.peek:" + this.packageQueue.peek());
            }

            if (this.packageQueue.isEmpty()) {
                this.buildPackages(this.broadcastInfo);
                Logger.debug("StrConf", "-------makeConfigStr----- " + this.broadcastInfo.ssid + " " + this.packageQueue.size() + ", mPkgQueue.peek:");
            }

            this.player.play(this.packageQueue.peek());

            while (true) {
                while (true) {
                    while (true) {
                        if (this.stopRequested && !this.playing) {
                            this.running = false;
                            if (this.configCallback != null) {
                                this.configCallback.onStop();
                            }
                            return;
                        }

                        if (this.replayPending && !this.paused) {
                            this.replayPending = false;
                            this.player.play(this.packageQueue.peek());
                        }

                        if (this.replayDelay) {
                            try {
                                Thread.sleep(100L);
                            } catch (Exception err) {
                                err.printStackTrace();
                            }

                            this.player.play(this.packageQueue.peek());
                        }

                        try {
                            Thread.sleep(200L);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                }
            }
        }

        class PlayerListener implements VoicePlayerListener {
            @Override
            public void onPlayStart(VoicePlayer voicePlayer) {
                playing = true;
                replayDelay = false;
                String pkg = (String) packageQueue.poll();
                packageQueue.offer(pkg);
            }

            @Override
            public void onPlayEnd(VoicePlayer voicePlayer) {
                playing = false;
                if (stopRequested) {
                    return;
                }

                if (paused) {
                    replayPending = true;
                    return;
                }

                try {
                    Thread.sleep(2000L);
                } catch (Exception err) {
                    err.printStackTrace();
                }
                replayDelay = true;
            }
        }

        private class ByteStringEncoder implements StringEncoder {
            ByteStringEncoder() {
            }

            @Override
            public String bytes2String(byte[] bytes, int offset, int length) {
                String result = null;
                try {
                    result = new String(bytes, offset, length, "UTF-8");
                } catch (UnsupportedEncodingException err) {
                    ;
                }

                if(result == null) {
                    result = new String(bytes, offset, length);
                }
                return result;
            }

            @Override
            public byte[] string2Bytes(String value) {
                byte[] bytes = null;

                try {
                    bytes = value.getBytes("UTF-8");
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    ;
                }
                if(bytes == null) {
                    bytes = value.getBytes();
                }
                return bytes;
            }
        }
    }
}
