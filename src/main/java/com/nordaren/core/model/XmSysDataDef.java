package com.nordaren.core.model;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * Records and callbacks exchanged with the native SDK. Native code reads and fills the public
 * fields by name.
 */
public class XmSysDataDef {

    /**
     * What the native SDK is started with.
     */
    public static class XmInitInfo {
        public String[] DevModels;
        public String MgrIp;
        public Context mAppContext;
        public int ppi;
        public boolean isPieces;
        public boolean useIpv6;
    }

    /**
     * A login request; token and thirdType are set for sign-in through another service.
     */
    public static class XmLoginInfo {
        public String username;
        public String psw;
        public String localeLang;
        public int platformType;
        public int usertype;
        public int mTokenType;
        public String token;
        public int thirdType;
    }

    /**
     * What a bind broadcast sends to cameras looking for a network.
     */
    public static class XmBroadcastInfo {
        /** Bytes of the key the broadcast is built with. */
        public byte[] ssidBytes;
        public String ssid;
        public String password;
        public String data;
        public String keytype;
        public String psw;
        public long mgrIp;
        public String serverAddr;
        public String language;
        public long userid;
        public byte[] macAddr;
        public String phoneIp;
        /** Length offset of the ssid package; above 0 for the longer package form. */
        public int lengthOffset;

        public XmBroadcastInfo(String key, String ssid, String password, String data, String keytype,
                               String psw, long mgrIp, String serverAddr, String language, long userid,
                               String macAddr) {
            this.ssidBytes = key == null ? new byte[0] : key.getBytes();
            this.ssid = ssid;
            this.password = password;
            this.data = data;
            this.keytype = keytype;
            this.psw = psw;
            this.mgrIp = mgrIp;
            this.serverAddr = serverAddr;
            this.language = language;
            this.userid = userid;
            this.macAddr = macAddr == null ? new byte[0] : macAddr.getBytes();
        }
    }

    /**
     * Progress of a camera joining the network: its status and its mac (uuid).
     */
    public static class XmIPCStatus {
        public int status;
        public String mac;
    }

    /**
     * Record of the native self test.
     */
    public static class XmTestInfo {
    }

    /**
     * One frame of a live or recorded stream. streamType: 0 main video, 1 sub video, 2 G711
     * audio, 3 PCM audio, 8 picture. buff holds buffersize bytes unless byteBuffer carries the
     * data.
     */
    public static class XmPlayStreamInfo {
        public int streamType;
        public int streamCategory;
        public byte[] buff;
        public int buffersize;
        public ByteBuffer byteBuffer;
        public int encryptType;
        public int useRtsp;
        public int width;
        public int height;
        public int fps;
        public byte[] sps;
        public byte[] pps;
        public int mCenterX;
        public int mCenterY;
        public int mRadius;
        public int mTilt;
        public String jpgFilename;
    }

    public interface XmIPCStatusCallback {
        void onGetIPCStatus(XmIPCStatus status);
    }

    public interface XmPlaybackPosCallback {
        void onPlaybackPos(int pos);
    }

    public interface XmPlayStreamCallback {
        boolean onPlayStreamCallback(XmPlayStreamInfo info);

        boolean isNeedStreamCallback(XmPlayStreamInfo info);

        boolean isVedioNeedSoftDecoder(XmPlayStreamInfo info);

        boolean isReadyToCallback(int streamType);
    }
}
