/*
 * Builds the app's storage paths and creates each directory before returning it. `init` must run
 * first, because every lazy getter reads `appContext`. The base directory is chosen once and
 * cached in a static field: the external storage path when storage is mounted, otherwise the
 * internal files directory. Most paths sit under `<base>/_360eyesPro/<logged-in username>`.
 * Capture, Record and PTZ folders are keyed by device instead, and thumbnails and LAN devices
 * always sit under internal storage.
 */
package app.files;

import android.content.Context;
import android.os.Environment;

import com.pelrelio.myutil.CloudIndexUtil;
import com.pelrelio.myutil.TimezoneUtils;
import com.nordaren.core.sys.SdkRegistry;

import storage.StorageUtils;

import java.io.File;
import java.util.Calendar;

import common.CacheUtil;
import logging.Logger;

public class StoragePaths {
    /**
     * Set only by `init`; the getters dereference it, so calling any of them before `init` throws.
     */
    private static Context appContext;
    /**
     * Fixed on the first `getBaseDir` call and kept for the life of the process, even if storage
     * is later mounted or unmounted.
     */
    private static String baseDir;
    private static String thumbnailDir;
    private static String cacheDir;
    private static String externalCacheDir;
    private static String filesDir;
    /**
     * Creates the directory and any missing parents. A failed `mkdirs` is logged under the "io"
     * tag, and true is still returned.
     */
    public static boolean ensureDirExists(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Logger.error("io", "create file failured:" + dirPath);
            }
        }
        return true;
    }

    /**
     * For example, deviceId 7 and alarmId 3 give
     * `<base>/_360eyesPro/<username>/AlarmPic/.nomedia7/3`, where the username is the SDK's
     * logged-in user.
     */
    public static String getAlarmPicPath(int deviceId, int alarmId) {
        String alarmPicDir = getBaseDir() + File.separator
                + "_360eyesPro"
                + File.separator + SdkRegistry.getInstance().getLoginedUsername()
                + File.separator + "AlarmPic"
                + File.separator + ".nomedia" + deviceId + File.separator + alarmId;
        ensureDirExists(alarmPicDir);
        return alarmPicDir;
    }

    public static String getCacheDir() {
        if (cacheDir == null) {
            cacheDir = appContext.getCacheDir().getAbsolutePath();
        }
        return cacheDir;
    }
    /**
     * Sits directly under the base directory, outside the per-user subtree, e.g. device "cam1"
     * gives `<base>/cam1/Capture`.
     */
    public static String getCaptureDir(String deviceId) {
        String captureDir = getBaseDir() + File.separator + deviceId + File.separator + "Capture";
        ensureDirExists(captureDir);
        return captureDir;
    }
    /**
     * Places the name inside a per-device folder of the per-user Cloud directory, e.g. deviceId 5
     * and "a.mp4" give `<cloud>/5/a.mp4`.
     */
    public static String getCloudFilePath(String type, int deviceId, String fileName) {
        String cloudDir = getCloudDir();
        String file = cloudDir + File.separator + deviceId + File.separator+fileName;
        ensureDirExists(file);
        return file;
    }
    public static String getCloudOrderDir(int orderId) {
        String dir = getBaseDir() + File.separator
                + "_360eyesPro"
                + File.separator + SdkRegistry.getInstance().getLoginedUsername()
                + File.separator + "CloudOrder"
                + File.separator + orderId;
        ensureDirExists(dir);
        return dir;
    }

    /**
     * Also serves as the base directory when external storage is not mounted.
     */
    public static String getFilesDir() {
        if (filesDir == null) {
            filesDir = appContext.getFilesDir().getAbsolutePath();
        }
        return filesDir;
    }

    /**
     * Converts the instant to local time with `TimezoneUtils`, then formats it with
     * `CloudIndexUtil`; `getCloudTempFilePath` uses the result as a file name.
     */
    public static String formatTimeName(Calendar cal) {
        return CloudIndexUtil.toFileTimeString(TimezoneUtils.toLocalTime(cal.getTimeInMillis()));
    }

    /**
     * `Context.getExternalCacheDir` may return null when shared storage is unavailable. The
     * resulting exception is caught only when this runs from `init`.
     */
    public static String getExternalCacheDir() {
        if (externalCacheDir == null) {
            externalCacheDir = appContext.getExternalCacheDir().getAbsolutePath();
        }
        return externalCacheDir;
    }
    /**
     * Decides the base once: `StorageUtils`' path when the external storage state equals
     * `MEDIA_MOUNTED`, otherwise `getFilesDir`.
     */
    public static String getBaseDir() {
        if (baseDir == null) {
            boolean isSDCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (isSDCardAvailable) {
                baseDir = StorageUtils.getStoragePath(appContext);
            } else {
                baseDir = getFilesDir();
            }
        }
        return baseDir;
    }
    /**
     * Lives in the external cache directory, so it depends on that directory being available.
     */
    public static String getApkDownloadDir() {
        String dir = getExternalCacheDir() + File.separator + "appdownloadapk";
        ensureDirExists(dir);
        return dir;
    }
    public static String getRecordDir(String deviceId) {
        String recordDir = getBaseDir() + File.separator + deviceId + File.separator + "Record";
        ensureDirExists(recordDir);

        return recordDir;
    }
    /**
     * Only the parent CloudTemp folder is created; the file itself is not.
     */
    public static String getCloudTempFilePath(Calendar cal) {
        return getCloudTempDir() + File.separator + formatTimeName(cal);
    }
    public static String getCloudTempDir() {
        String dir = getBaseDir() + File.separator
                + "_360eyesPro"
                + File.separator + SdkRegistry.getInstance().getLoginedUsername()
                + File.separator + "CloudTemp";
        ensureDirExists(dir);
        return dir;
    }

    public static String getCloudDir() {
        String dir = getBaseDir() + File.separator
                + "_360eyesPro"
                + File.separator + SdkRegistry.getInstance().getLoginedUsername()
                + File.separator + "Cloud";
        ensureDirExists(dir);
        return dir;
    }

    /**
     * Sits under `_360eyesPro` but not under a username, e.g. device "cam1" channel 2 gives
     * `<base>/_360eyesPro/cam1/Capture/2`.
     */
    public static String getDeviceCaptureDir(String deviceId, int channelId){
        String capDir = getBaseDir() + File.separator + "_360eyesPro"
                + File.separator + deviceId
                + File.separator + "Capture"
                + File.separator + channelId;
        ensureDirExists(capDir);
        return capDir;
    }
    public static String getPtzDir(String deviceId) {
        String ptzDir = getBaseDir() + File.separator + "_360eyesPro"
                + File.separator + deviceId
                + File.separator + "PTZ";
        ensureDirExists(ptzDir);
        return ptzDir;
    }

    /**
     * Joins the three values with underscores, e.g. uuid 9, channel 1, createTime 1000 give
     * `<cloud>/TFIndex/9_1_1000.index`. Only the TFIndex folder is created.
     */
    public static String getTfIndexFilePath(int uuid, int channel, long createTime) {
        String fileName = uuid + "_" + channel + "_" + createTime + ".index";
        String tfDir = getCloudDir() + File.separator + "TFIndex";
        ensureDirExists(tfDir);
        return tfDir + File.separator + fileName;
    }
    /**
     * Sits directly in the Cloud folder with a literal "/", e.g. uuid 9 gives
     * `<cloud>/tfcard_9.index`. No directory is created here beyond Cloud.
     */
    public static String getTfcardIndexPath(int uuid) {
        return getCloudDir() + "/tfcard_" + uuid + ".index";
    }

    /**
     * Always under internal files storage, whatever base was chosen. Only the first call creates
     * the folder.
     */
    public static String getThumbnailDir() {
        if (thumbnailDir == null) {
            thumbnailDir = getFilesDir() + File.separator + "thumnail";
            ensureDirExists(thumbnailDir);
        }
        return thumbnailDir;
    }

    /**
     * Creates the per-uuid folder with a plain `mkdirs`, so a failure here is not logged.
     */
    public static String getThumbnailDirFor(int uuid) {
        String dir = getThumbnailDir() + File.separator + uuid;
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir;
    }
    /**
     * Takes the username as an argument rather than the SDK's logged-in user, and delegates
     * directory creation to `CacheUtil.ensureDir`.
     */
    public static String getLanDevicesDir(String username) {
        String dir = getFilesDir()
                + File.separator + "_360eyesPro"
                + File.separator + username
                + File.separator + "LanDevices";
        CacheUtil.ensureDir(dir);
        return dir;
    }
    /**
     * Keeps the application-level context and warms the three context-based caches. Any exception
     * is swallowed, leaving that field null so a later getter call tries again.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();

        try {
            getFilesDir();
            getCacheDir();
            getExternalCacheDir();
        } catch (Exception e) {

        }
    }
}
