/*
 * Looks up one camera's alarm events for one calendar day and delivers them as XmIndexAlarmFile
 * entries to an AlarmResultListener. startGetAlarm reads the camera version, and startAlarmQuery
 * picks a source strategy. Each strategy chains asynchronous SDK calls: cloud order, credential,
 * index download and parse for cloud data; TF index search and parse for card data; or a database
 * query. queryCloudAndAlarms runs the cloud and TF chains one after the other, blocking on
 * semaphores, and then mergeIndexes or a build method turns the raw lists into index entries.
 * queryMode is written by the cloud chain and read later to report where data came from.
 */
package alarm;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.myutil.CloudAuthHelper;
import com.pelrelio.myutil.CloudIndexUtil;
import com.pelrelio.myutil.TimezoneUtils;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import dao.DeviceDaoProvider;
import feature.CloudFeatureUtils;
import app.puwell.util.log.LogUtil;
import app.files.StoragePaths;
import timeutil.CalendarHelper;
import timeutil.CloudTimeUtil;
import timeutil.TimeFormatUtil;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Alarm data orchestrator.
 * Given (calendar, userId, cameraId), chooses the data source strategy
 * based on device version and online state, then returns parsed alarm data.
 *
 * Source strategy:
 *   - cameraVersion == ""                     -> cloud + TF card if the camera has a cloud order, otherwise error
 *   - no alarm index support                  -> local database
 *   - otherwise                               -> TF card index, cloud index, or both, depending on version
 *
 */
public class AlarmIndexManager {
    Context context;
    MdXmDevice device;
    /**
     * Any instant within the day being queried. The searches derive that day's start and end from
     * it, while the cloud-order check compares the instant itself.
     */
    Calendar calendar;
    /**
     * Receives the final outcome of startGetAlarm (onSuc, onEmpty or onErr), plus the
     * store-location and cloud-support flags set along the way.
     */
    AlarmResultListener resultCallback;
    /**
     * Root directory under which cloud index files are kept per camera and folder, resolved
     * through StoragePaths.getCloudFilePath.
     */
    String storagePath;
    String tag = "BizAlarmManager";
    int cameraId;
    private int userId;
    IXmSystem system;
    IXmInfoManager infoManager;
    /**
     * Stays -1 until the cloud chain in queryCloudAndAlarms finishes. It is then 0 when no cloud
     * index was obtained and 1 when one was ready to parse; onCloudPlus reads it to choose store
     * location 2 or 1 on an empty result.
     */
    int queryMode = -1;

    /**
     * Captures the request and resolves the SDK singleton and this camera's info manager once, so
     * every later call reuses the same per-camera manager. device must carry device info, because
     * the camera id is read from it here.
     */
    public AlarmIndexManager(Context context,
                             int userId,
                             String storagePath,
                             MdXmDevice device,
                             Calendar calendar,
                             AlarmResultListener resultCallback) {
        this.context = context;
        this.userId = userId;
        this.storagePath = storagePath;
        this.device = device;
        this.calendar = calendar;
        this.cameraId = device.getDevInfo().getmCameraId();
        // The tag is rebuilt to include the camera id and the formatted queried instant, so log
        // lines from one request can be told apart.
        this.tag = "TAG_" + this.tag + ":cameraId=" + this.cameraId
                + ";calendar=" + TimeFormatUtil.format(this.calendar.getTimeInMillis());
        // All SDK calls in this class go through this shared system object or the info manager
        // obtained from it.
        this.system = SdkRegistry.getInstance();
        this.infoManager = this.system.xmGetInfoManager(this.cameraId);
        this.resultCallback = resultCallback;
    }

    /**
     * Decides whether the camera records to both TF card and cloud. A null location counts as
     * single storage. If the location query fails, the server's cloud order decides instead: a
     * nonzero provider with an end time still in the future gives single storage, anything else
     * gives an error.
     */
    final void checkRecordStorage(final CloudStrategyListener listener) {
        infoManager.xmGetRecordStorageLocation(new OnXmListener<XmRecordStorageLocation>() {
            @Override
            public void onSuc(XmRecordStorageLocation xmRecordStorageLocation) {
                if (xmRecordStorageLocation == null) {
                    listener.onSingleStorage();
                    return;
                }
                if (xmRecordStorageLocation.isTfCloudIndexBoth())
                    listener.onBothStorage();
                else
                    listener.onSingleStorage();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                infoManager.xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener<XmCloudeOrderInfo>() {
                    @Override
                    public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                        // The order end time is compared in epoch seconds, so millis are divided
                        // by 1000; for example 5,000,123 ms becomes 5,000 s.
                        int time = (int) (System.currentTimeMillis() / 1000);
                        if (xmCloudeOrderInfo.getCloud_provider_id() != 0
                                && xmCloudeOrderInfo.getOrder_end_time() > time) {
                            listener.onSingleStorage();

                        } else
                            listener.onError(-1L, "no cloud order or order is time out!");
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        listener.onError(xmErrInfo.errCode, xmErrInfo.discribe);
                    }
                });
            }
        });
    }

    /**
     * Entry into the cloud chain, which runs order, then credential, then index download, and ends
     * in exactly one TimeRangeListener call.
     */
    private void startCloudIndexQuery(final TimeRangeListener listener) {
        fetchCloudOrder(listener);
    }

    /**
     * Gets cloud credentials for the day in calendar, then downloads that day's index.
     * tempFilePath is where the index file is written, and cloudIndexFilePath is handed on as the
     * second path of onIndexReady; fetchCloudOrder passes the index file path and its directory in
     * these two slots.
     */
    final void getCloudCredential(final String folderId, final String tempFilePath,
                                  final String cloudIndexFilePath, final Time start,
                                  final Time end, final Time calendar, final TimeRangeListener listener) {
        OnXmListener<XmCloudCredentialInfo> onCloudCredentialInfoListener = new OnXmListener<XmCloudCredentialInfo>() {
            // self lets the retry task re-register this same listener object, so count and timer
            // carry across attempts.
            OnXmListener<XmCloudCredentialInfo> self = this;
            // count-- > 0 is true for 3, 2 and 1. A failure therefore triggers up to three retries
            // 500 ms apart (four attempts in all) before onNoCloud.
            int count = 3;// 失败次数
            // 定时器
            Timer timer = new java.util.Timer();

            @Override
            public void onSuc(XmCloudCredentialInfo xmCloudCredential) {
                Logger.log("getCloudIndex_credential onSuc:");
                // Cancels the retry timer so that no pending retry fires after a success.
                timer.cancel();
                // The inner listener only forwards, so the caller's listener receives exactly the
                // download step's outcome.
                downloadCloudIndex(xmCloudCredential, folderId,
                        tempFilePath, cloudIndexFilePath, start, end,
                        new TimeRangeListener() {

                            @Override
                            public void onError(long errCode, String discribe) {
                                listener.onError(errCode, discribe);
                            }

                            @Override
                            public void onNoCloud() {
                                listener.onNoCloud();
                            }

                            @Override
                            public void onIndexReady(String indexPath, String offsetFilePath, Time start, Time end) {
                                listener.onIndexReady(indexPath, offsetFilePath, start, end);
                            }
                        });

            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger.log("getCloudIndex_credential err:" + xmErrInfo.errCode);
                if (count-- > 0) {
                    this.timer.schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            infoManager.xmGetCloudCredentialInfoParall(self, calendar);
                        }
                    }, 500);
                } else {
                    // After the last failure the timer is cancelled and the day is reported as
                    // having no cloud data rather than as an error.
                    timer.cancel();
                    listener.onNoCloud();
                }
            }
        };
        // First attempt; each failure loops back through onErr with the same listener.
        infoManager.xmGetCloudCredentialInfoParall(onCloudCredentialInfoListener, calendar);
    }

    /**
     * Downloads the day's cloud index, named by CloudIndexUtil from folderId, into tempFilePath.
     * The first attempt passes an empty DNS string, and retries pass the DNS that CloudAuthHelper
     * holds for the login country.
     */
    private void downloadCloudIndex(final XmCloudCredentialInfo credential, final String folderId,
                                    final String tempFilePath,
                                    final String cloudIndexFilePath,
                                    final Time start, final Time end,
                                    final TimeRangeListener listener) {
        // The remote path is the folder id, a slash, and the index file name derived from that
        // same folder id.
        String remoteFilePath = folderId + "/" + CloudIndexUtil.getIndexFileName(folderId);
        OnXmSimpleListener onCloudFileListener = new OnXmSimpleListener() {
            OnXmSimpleListener self = this;
            // Same retry budget as the credential step: up to three retries after the first
            // failure, then onNoCloud.
            int count = 3;

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger.log("getCloudIndex_file err:" + xmErrInfo.errCode);
                if (count-- > 0) {
                    //如果对方是域名形式，失败时重新请求一下解析
                    if ((xmErrInfo.errCode == 6L
                            || xmErrInfo.errCode == 7L)) {
                        String nHashNameType = SdkRegistry.getInstance().xmGetUserLoginCountry();
                        CloudAuthHelper.refreshDns(context, nHashNameType);
                    }

                    // Each retry uses its own one-shot timer, which its task cancels so the
                    // timer's thread ends after running.
                    final Timer retryTimer = new Timer();
                    retryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            retryTimer.cancel();
                            Logger.log("getCloudIndex_file dns:"
                                    + CloudAuthHelper.getDns(context, SdkRegistry.getInstance().xmGetUserLoginCountry()));

                            system.xmDowncloudFileParall(cameraId, credential, remoteFilePath, tempFilePath,
                                    CloudAuthHelper.getDns(context, SdkRegistry.getInstance().xmGetUserLoginCountry()), self);

                        }
                    }, 500);
                } else {
                    listener.onNoCloud();
                }
            }

            @Override
            public void onSuc() {
                Logger.log("getCloudIndex_file onSuc:");
                // The download wrote the index to tempFilePath; that path and cloudIndexFilePath
                // go on unchanged, together with the day bounds.
                listener.onIndexReady(tempFilePath, cloudIndexFilePath, start, end);
            }
        };
        system.xmDowncloudFileParall(cameraId, credential, remoteFilePath, tempFilePath, "", onCloudFileListener);
    }

    /**
     * Fetches the cloud order and, when the selected instant lies inside the plan's retention
     * window, resolves a local cloud index for that day, downloading it when needed. A failing
     * order request is retried three times and then ends as onNoCloud.
     */
    private void fetchCloudOrder(final TimeRangeListener listener) {
        String filePath = StoragePaths.getCloudOrderDir(cameraId);
        OnXmListener<XmCloudeOrderInfo> orderListener = new OnXmListener<XmCloudeOrderInfo>() {
            OnXmListener<XmCloudeOrderInfo> self = this;
            int count = 3;// 失败次数
            // 定时器
            Timer timer = new java.util.Timer();

            @Override
            public void onSuc(XmCloudeOrderInfo info) {
                Logger.log("getCloudIndex_order onSuc:" + info.getCloud_provider_id());
                timer.cancel();
                if (info.getCloud_provider_id() != 0) {
                    // config must hold at least two '|'-separated fields, the second an integer
                    // read as the plan length in days.
                    String[] value = info.getConfig().split("\\|");
                    // 云套餐时长
                    final int days = Integer.valueOf(value[1]);
                    // Window start in epoch seconds is now minus days × 86,400. With days = 7 and
                    // now = 1,000,000 s, time = 395,200, so an instant at 400,000 s passes and one
                    // at 300,000 s ends in onError(0, "").
                    int time = (int) (System.currentTimeMillis() / 1000 - days * 24 * 60 * 60);
                    long timestamp = calendar.getTimeInMillis() / 1000;
                    if (timestamp > time) {
                        // This local Time shadows the calendar field; it is built from the same
                        // instant and used for the day bounds and the folder name.
                        Time calendar = new Time();
                        calendar.set(AlarmIndexManager.this.calendar.getTimeInMillis());

                        // The bounds are the selected day's 00:00:00 and 23:59:59.
                        // android.text.format.Time.set takes second, minute, hour, day, month and
                        // year in that order.
                        final Time start = new Time();
                        final Time end = new Time();
                        //当天凌晨0点0时
                        start.set(0, 0, 0, calendar.monthDay, calendar.month, calendar.year);
                        //当天深夜23点59分59秒
                        end.set(59, 59, 23, calendar.monthDay, calendar.month, calendar.year);

                        // The folder id is derived from the day's instant and names both the
                        // remote folder and the local directory.
                        String folderId = TimezoneUtils.toFolderName(calendar.toMillis(false));
                        String cloudFileName = CloudIndexUtil.getIndexFileName(folderId);
                        // An empty index file name stops the chain with onError(0, "").
                        if (TextUtils.isEmpty(cloudFileName)) {
                            listener.onError(0, "");
                        } else {
                            String dirPath = StoragePaths.getCloudFilePath(storagePath, cameraId, folderId) + File.separator;
                            String cloudIndexFilePath = dirPath + cloudFileName;

                            boolean isCurrDay = CalendarHelper.isSameDay(AlarmIndexManager.this.calendar, Calendar.getInstance());
                            boolean needDownload = false;
                            // 当天的云索引总是重新下载；其他日期只在本地索引不完整时下载
                            if (isCurrDay) {
                                needDownload = isCurrDay;
                            } else {
                                // For past days, a local index already marked full-day by
                                // parseCloudIndexFile is reused without downloading.
                                needDownload = !SdkRegistry.getInstance().xmIsFullDayIndex(cloudIndexFilePath);
                            }
                            if (needDownload) {
                                // 下载当前日期的云存列表
                                getCloudCredential(folderId,
                                        cloudIndexFilePath,
                                        dirPath, start, end, calendar, new TimeRangeListener() {

                                            @Override
                                            public void onError(long errCode, String discribe) {
                                                listener.onError(errCode, discribe);
                                            }

                                            @Override
                                            public void onNoCloud() {
                                                listener.onNoCloud();
                                            }

                                            @Override
                                            public void onIndexReady(String indexPath, String offsetFilePath, Time rangeStart, Time rangeEnd) {
                                                // Reports this method's own day bounds rather than
                                                // the range carried by the callback.
                                                listener.onIndexReady(indexPath, offsetFilePath, start, end);
                                            }


                                        });
                            } else {// 使用本地完整的云索引
                                listener.onIndexReady(cloudIndexFilePath, dirPath, start, end);
                            }
                        }

                    } else {//套餐到期不查询
                        listener.onError(0, "");
                    }
                } else {
                    Logger.log("getCloudIndex_order onNotCloud:");
                    // A provider id of 0 is reported as no cloud, which queryCloudAndAlarms treats
                    // the same as an error.
                    listener.onNoCloud();
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger.log("getCloudIndex_order err:" + xmErrInfo.errCode);
                if (count-- > 0) {
                    this.timer.schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            infoManager.xmGetCloudOrderFromServer(filePath, self);
                        }
                    }, 500);
                } else {
                    timer.cancel();
                    listener.onNoCloud();
                }
            }
        };
        // First order request; retries reuse filePath and the same listener.
        infoManager.xmGetCloudOrderFromServer(filePath, orderListener);

    }

    // ------------------------------------------------
    // Query methods
    // ------------------------------------------------

    final void queryCloudAndAlarms(final CombinedAlarmListener listener) {
        // Runs the cloud chain and then the TF chain, each followed by a wait of up to 15 seconds,
        // and gathers results into cloudInfos and alarmFiles. The calling thread is blocked
        // throughout.
        final List<XmCloudInfo> cloudInfos = new ArrayList<>();
        final List<XmAlarmFile> alarmFiles = new ArrayList<>();
        // The semaphore starts with one permit, which is taken at once, so the tryAcquire below
        // succeeds only after a cloud callback releases it.
        final Semaphore semaphore = new Semaphore(1);
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startCloudIndexQuery(new TimeRangeListener() {
            @Override
            public void onError(long errCode, String discribe) {
                // queryMode 0 records that no cloud index was obtained.
                queryMode = 0;
                semaphore.release();
            }

            @Override
            public void onNoCloud() {
                queryMode = 0;
                semaphore.release();
            }

            @Override
            public void onIndexReady(String indexPath, String offsetFilePath, Time start, Time end) {
                // queryMode 1 marks that a cloud index was ready, whether or not parsing yields
                // entries.
                queryMode = 1;
                parseCloudIndexFile(indexPath, offsetFilePath, start, end, new CloudInfoListener() {
                    @Override
                    public void onError(long errCode, String discribe) {
                        semaphore.release();
                    }

                    @Override
                    public void onEmpty() {
                        semaphore.release();
                    }

                    @Override
                    public void onCloudInfos(List<XmCloudInfo> infos) {
                        if (infos != null) {
                            cloudInfos.addAll(infos);
                        }
                        semaphore.release();
                    }
                });
            }
        });

        boolean isGetRet1 = false;
        try {
            // The result of the cloud wait is not acted on: the TF step runs regardless, and
            // isGetRet1 is reassigned by the TF wait.
            isGetRet1 = semaphore.tryAcquire(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Starts with zero permits, so the wait below ends only when a TF callback releases one.
        final Semaphore tfSemaphore = new Semaphore(0);
        // Runs only after the cloud wait, so the two sources are queried in sequence rather than
        // in parallel.
        searchTfIndex(new LocalIndexListener() {

            @Override
            public void onError(long errCode, String uri) {
                tfSemaphore.release();
            }

            @Override
            public void onIndexReady(int newTimestamp, String filePath) {
                queryTfAlarmFiles(newTimestamp, filePath, new AlarmFileListener() {

                    @Override
                    public void onError(long errCode, String uri) {
                        tfSemaphore.release();
                    }

                    @Override
                    public void onEmpty() {
                        tfSemaphore.release();
                    }

                    @Override
                    public void onAlarmFiles(List<XmAlarmFile> infos) {
                        if (infos != null) {
                            alarmFiles.addAll(infos);
                        }
                        tfSemaphore.release();
                    }
                });
            }
        });
        try {
            // From here isGetRet1 reflects the TF wait alone, so only a TF timeout leads to
            // onError.
            isGetRet1 = tfSemaphore.tryAcquire(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isGetRet1) {
            semaphore.release();
            // onEmpty is called only when both lists are empty; otherwise both go to onResult, and
            // either one may still be empty.
            if (cloudInfos.isEmpty() && alarmFiles.isEmpty()) {
                listener.onEmpty();
            } else {
                listener.onResult(cloudInfos, alarmFiles);
            }
        } else {
            listener.onError(0, "isRequestEnable false");
        }
    }

    /**
     * Finds the TF index file for the day, either reusing the local copy or asking the device to
     * produce it, then reports the day-start timestamp and the path.
     */
    final void searchTfIndex(final LocalIndexListener listener) {
        XmShmTime days = new XmShmTime();
        days.setnYear(calendar.get(Calendar.YEAR));
        // Calendar months are 0-based while XmShmTime takes 1 to 12, so January (0) becomes 1.
        days.setnMonth(calendar.get(Calendar.MONTH) + 1);
        days.setnDay(calendar.get(Calendar.DAY_OF_MONTH));
        final Calendar newCalendar = CalendarHelper.toDayStart(calendar);
        final String tfIndexFilePath = StoragePaths.getTfIndexFilePath(userId, cameraId, newCalendar.getTimeInMillis());
        // Day start in epoch seconds, later stored as the parsed index's day time.
        final int newTimestamp = (int) (newCalendar.getTimeInMillis() / 1000);

        // Today's index is always requested from the device again because the day is still in
        // progress.
        boolean isCurrDay = CalendarHelper.isSameDay(calendar, Calendar.getInstance());
        boolean hasLocalTfFile = false;
        if (isCurrDay) {
            hasLocalTfFile = false;
        } else {
            //FULLDAYINDEX ,文件存在的话，需要判断遗留文件是否是完整的，如果是缓存也需要下载更新
            boolean fileExistAndIsFullDayIndex = SdkRegistry.getInstance().xmIsFullDayIndex(tfIndexFilePath);
            // An offline camera cannot be searched, so its local path is used as is. An online
            // camera reuses a past day's file only if it is marked full-day.
            hasLocalTfFile = !device.isOnline() || fileExistAndIsFullDayIndex;
        }

        if (hasLocalTfFile) {// 存在
            // The local file is passed on without contacting the device.
            listener.onIndexReady(newTimestamp, tfIndexFilePath);
        } else {//不存在
            // The device search writes the index to tfIndexFilePath, and success passes that path
            // on.
            system.xmSearchTfIndexFile(cameraId, days, tfIndexFilePath, new OnXmSimpleListener() {

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    listener.onError(xmErrInfo.errCode, "");
                }

                @Override
                public void onSuc() {
                    listener.onIndexReady(newTimestamp, tfIndexFilePath);
                }

            });
        }
    }

    // ------------------------------------------------
    // Data merge
    // ------------------------------------------------

    /**
     * Build the alarm index from cloud data.
     * Each valid alarm entry starts an index entry; the following type-100 entries
     * (at most two) extend its end time and add their remote file pieces.
     */
    private void buildIndexFromCloud(List<XmCloudInfo> cloudInfos, IndexResultListener listener) {
        // newCloudInfos holds the pieces of the group being built, and alarmIndex counts them with
        // a cap of three: the alarm plus at most two following type-100 pieces. Example: an alarm
        // at 0-10 followed by type 100 at 10-20, 20-30 and 30-40 as the last items gives one entry
        // ending at 30 with three remote files; the fourth piece is dropped.
        List<XmCloudInfo> newCloudInfos = new ArrayList<>();
        List<XmIndexAlarmFile> indexAlarmFiles = new ArrayList<>();
        int alarmIndex = 0;
        boolean isAlarm = false;
        for (XmCloudInfo c : cloudInfos) {
            int alarmType = c.getAlarmType();
            if (XmIndexAlarmFile.isIndexValidAlarmType(alarmType)) {
                // A new alarm closes the previous group, so that entry receives the pieces
                // gathered since it began.
                if (isAlarm) {
                    List<XmRemoteFile> remoteFiles = toRemoteFiles(newCloudInfos);
                    indexAlarmFiles.get(indexAlarmFiles.size() - 1).setRemoteFiles(remoteFiles);
                }
                // 告警本身计为第一段
                alarmIndex = 1;
                newCloudInfos.clear();

                XmIndexAlarmFile indexAlarmFile = new XmIndexAlarmFile();
                indexAlarmFile.setCameraId(cameraId);
                indexAlarmFile.setAlarmType(alarmType);
                indexAlarmFile.setStartTime(c.getBegintime());
                indexAlarmFile.setEndTime(c.getEndtime());
                // Index type 1 marks an entry built from cloud data alone.
                indexAlarmFile.setIndexType(1);
                indexAlarmFile.setIndexPath(c.getCloudFilePath());
                indexAlarmFiles.add(indexAlarmFile);
                isAlarm = true;
                newCloudInfos.add(c);
                List<XmRemoteFile> files = toRemoteFiles(newCloudInfos);
                // Remote files are set immediately, so an alarm that ends the list still has its
                // own piece.
                indexAlarmFile.setRemoteFiles(files);
            } else if (alarmType == 100 && isAlarm) {
                alarmIndex = alarmIndex + 1;
                XmIndexAlarmFile indexAlarmFile = indexAlarmFiles.get(indexAlarmFiles.size() - 1);
                if (alarmIndex <= 3) {
                    indexAlarmFile.setEndTime(c.getEndtime());
                    newCloudInfos.add(c);
                }

                // The list's last item ends the group, so its pieces are written here, since no
                // later item will close it.
                if (cloudInfos.indexOf(c) == (cloudInfos.size() - 1)) {
                    List<XmRemoteFile> files = toRemoteFiles(newCloudInfos);
                    indexAlarmFile.setRemoteFiles(files);
                }
            } else {

                // Any other type closes the group, and type-100 pieces after it are ignored until
                // the next valid alarm.
                if (isAlarm) {
                    indexAlarmFiles.get(indexAlarmFiles.size() - 1).setRemoteFiles(toRemoteFiles(newCloudInfos));
                }
                isAlarm = false;
            }
        }
        if (!indexAlarmFiles.isEmpty()) {
            listener.onResult(indexAlarmFiles);
        } else {
            listener.onEmpty();
        }
    }

    /**
     * Reads the day's alarms for this camera from the local database and reports straight to
     * resultCallback. The user id comes from the SDK's current account, not from the userId field.
     */
    final void queryLocalAlarmsDb() {
        IXmSystem system = SdkRegistry.getInstance();
        IAlarmDao dao = DeviceDaoProvider.getAlarmDao(context.getApplicationContext());
        long[] range = new long[2];
        // getDayRange fills the two slots with the bounds that are passed to the database query.
        CloudTimeUtil.getDayRange(calendar, range);
        List<DbXmAlarm> dbXmAlarmList = dao.queryByCameraIdAndTime(
                system.xmGetCurAccount().getmUserId(), cameraId,
                range[0], range[1]);
        // A null or empty query result gives onEmpty.
        if (dbXmAlarmList != null && !dbXmAlarmList.isEmpty()) {
            List<XmIndexAlarmFile> indexAlarmFiles = new ArrayList<>();
            for (DbXmAlarm dbXmAlarm : dbXmAlarmList) {
                XmIndexAlarmFile indexAlarmFile = new XmIndexAlarmFile();
                // Each entry is built from its database row through setDbAlarm alone.
                indexAlarmFile.setDbAlarm(dbXmAlarm);
                indexAlarmFiles.add(indexAlarmFile);
            }
            indexAlarmFiles.size();
            resultCallback.onSuc(indexAlarmFiles);
        } else {
            resultCallback.onEmpty();
        }
    }

    /**
     * Convert parsed XmAlarmFile list into index alarm list (only valid index alarm types).
     */
    final void buildIndexFromAlarms(List<XmAlarmFile> fileAlarmFiles, IndexResultListener listener) {
        // Null and empty input both give onEmpty.
        if (fileAlarmFiles == null || fileAlarmFiles.isEmpty()) {
            listener.onEmpty();
            return;
        }
        List<XmIndexAlarmFile> indexFiles = new ArrayList<>();
        for (XmAlarmFile f : fileAlarmFiles) {
            int alarmType = f.getAlarm_type();
            // Only types accepted by isIndexValidAlarmType become entries, each with index type 0
            // for TF data; if none pass, the result is onEmpty.
            if (XmIndexAlarmFile.isIndexValidAlarmType(alarmType)) {
                XmIndexAlarmFile ia = new XmIndexAlarmFile();
                ia.setCameraId(cameraId);
                ia.setAlarmType(alarmType);
                ia.setStartTime(f.getStartTime());
                ia.setEndTime(f.getEndTime());
                ia.setIndexType(0);
                indexFiles.add(ia);
            }
        }
        if (!indexFiles.isEmpty()) {
            listener.onResult(indexFiles);
        } else {
            listener.onEmpty();
        }
    }

    /**
     * cloud & tfcard combined.
     * <p>
     * Unified 50-second merge algorithm
     */
    final void mergeIndexes(List<XmCloudInfo> fileAlarmInfos, List<XmAlarmFile> cloudAlarmFiles, IndexResultListener listener) {
        // As called from onCloud and onCloudPlus, fileAlarmInfos receives the cloud pieces and
        // cloudAlarmFiles the TF alarm files. When only one list is non-empty, the matching
        // single-source builder runs instead of the merge.
        if (fileAlarmInfos.isEmpty() && !cloudAlarmFiles.isEmpty()) {
            buildIndexFromAlarms(cloudAlarmFiles, new IndexResultListener() {
                @Override
                public void onEmpty() {
                    listener.onEmpty();
                }

                @Override
                public void onResult(List<XmIndexAlarmFile> results) {
                    listener.onResult(results);
                }
            });
            return;
        }
        if (!fileAlarmInfos.isEmpty() && cloudAlarmFiles.isEmpty()) {
            buildIndexFromCloud(fileAlarmInfos, new IndexResultListener() {
                @Override
                public void onEmpty() {
                    listener.onEmpty();
                }

                @Override
                public void onResult(List<XmIndexAlarmFile> results) {
                    listener.onResult(results);
                }
            });
            return;
        }

        // Both lists are non-empty from here. Each pass advances whichever side starts earlier, so
        // the output is in time order when both inputs are.
        List<XmIndexAlarmFile> indexAlarmFiles = new ArrayList<>();
        XmCloudInfo cloudInfo = fileAlarmInfos.get(0);
        XmAlarmFile alarmFile = cloudAlarmFiles.get(0);
        Math.min(cloudInfo.getBegintime(), alarmFile.getStartTime());

        Iterator<XmCloudInfo> cloudIt = fileAlarmInfos.iterator();
        Iterator<XmAlarmFile> tfIt = cloudAlarmFiles.iterator();

        cloudInfo = cloudIt.hasNext() ? cloudIt.next() : null;
        alarmFile = tfIt.hasNext() ? tfIt.next() : null;

        while (true) {
            int op = 0;// 0=stop, 1=tf only, 2=cloud only, 3=tf and cloud at the same minute
            if (cloudInfo != null) {
                if (alarmFile != null) {
                    // Cloud starts are floored to the minute before comparison with the TF start.
                    // With a cloud start of 125, the floor is 120: a TF file starting at 120
                    // matches (op 3), one at 180 lets the cloud side go first (op 2), and one at
                    // 60 goes first itself (op 1).
                    int remoteStart = (cloudInfo.getBegintime() / 60) * 60;
                    int alarmStart = alarmFile.getStartTime();
                    if (alarmStart == remoteStart) {
                        op = 3;
                    } else if (alarmStart > remoteStart) {
                        op = 2;
                    } else {
                        op = 1;
                    }
                } else {
                    op = 2;
                }
            } else {
                if (alarmFile != null) {
                    op = 1;
                } else {
                    op = 0;
                }
            }
            if (op == 0) {// 0=stop
                break;
            } else if (op == 1 || op == 3) {// 1=tf alarm file, 3=tf alarm file overlapping a cloud piece
                //本地录像用本地录像的状态，云存起始位置用本地录像对齐
                int alarmType = alarmFile.getAlarm_type();
                // TF files whose types isIndexValidAlarmType rejects produce no entry but are
                // still consumed.
                if (XmIndexAlarmFile.isIndexValidAlarmType(alarmType)) {
                    XmIndexAlarmFile indexItem = new XmIndexAlarmFile();
                    indexItem.setCameraId(cameraId);
                    indexItem.setAlarmType(alarmType);
                    indexItem.setStartTime(alarmFile.getStartTime());
                    indexItem.setEndTime(alarmFile.getEndTime());
                    if (op == 1) {
                        indexItem.setIndexType(0);
                    } else if (op == 3) {
                        // Index type 3 marks a TF entry that also has cloud pieces in the same
                        // minute; its times come from the TF file.
                        indexItem.setIndexType(3);
                    } else {
                        indexItem.setIndexType(0);
                    }
                    indexAlarmFiles.add(indexItem);
                }
                // The TF side advances exactly once per op 1 or op 3 pass.
                alarmFile = tfIt.hasNext() ? tfIt.next() : null;

                // 同时的云存累计跳过
                if (op == 3) {
                    // Cloud pieces starting within 50 seconds of the matched minute are consumed
                    // without an entry of their own; for minute 120, pieces starting up to 170 are
                    // skipped.
                    int endSecond = (cloudInfo.getBegintime() / 60) * 60 + 50;
                    while (cloudInfo != null && cloudInfo.getBegintime() <= endSecond) {
                        cloudInfo = cloudIt.hasNext() ? cloudIt.next() : null;
                    }
                }
            } else if (op == 2) {// 2=cloud only
                // A cloud-only entry spans from the minute start to 50 s later, for example
                // 120-170, and absorbs every piece starting within that span.
                int remoteStart = (cloudInfo.getBegintime() / 60) * 60;
                int remoteEnd = remoteStart + 50;
                XmIndexAlarmFile indexItem = new XmIndexAlarmFile();
                indexItem.setCameraId(cameraId);
                indexItem.setStartTime(remoteStart);
                indexItem.setEndTime(remoteEnd);
                indexItem.setIndexType(1);
                List<XmCloudInfo> curCloud = new ArrayList<>();
                // The first piece always starts inside the span, so each pass advances the cloud
                // iterator and the outer loop cannot stall.
                while (cloudInfo != null) {
                    if (cloudInfo.getBegintime() > remoteEnd)
                        break;
                    int cloudType = cloudInfo.getAlarmType();
                    //如果type是有效的类型直接用
                    if (XmIndexAlarmFile.isIndexValidAlarmType(cloudType)
                            && indexItem.getAlarmType() == 0) {
                        // The first valid type among the pieces becomes the entry's type.
                        indexItem.setAlarmType(cloudType);
                    }

                    // Only valid-type and type-100 pieces become remote files; other pieces are
                    // consumed without being kept.
                    if (XmIndexAlarmFile.isIndexValidAlarmType(cloudType) || cloudType == 100) {
                        curCloud.add(cloudInfo);
                    }
                    cloudInfo = cloudIt.hasNext() ? cloudIt.next() : null;
                }
                // Without a valid type the entry is dropped, and the pieces it consumed are not
                // revisited.
                if (indexItem.getAlarmType() == 0) {
                    continue;
                }
                indexItem.setRemoteFiles(toRemoteFiles(curCloud));
                indexAlarmFiles.add(indexItem);
            } else {// 其他情况结束合并
                break;
            }
        }
        if (indexAlarmFiles.isEmpty()) {
            listener.onEmpty();
        } else {
            listener.onResult(indexAlarmFiles);

        }
    }

    // ------------------------------------------------
    // Utility methods
    // ------------------------------------------------

    private static List<XmRemoteFile> toRemoteFiles(List<XmCloudInfo> infos) {
        // Converts cloud pieces that have a non-empty path into remote files. Begin and end are
        // epoch seconds, scaled to milliseconds for Time, and a null list gives an empty result.
        List<XmRemoteFile> res = new ArrayList<>();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                if (!TextUtils.isEmpty(infos.get(i).getCloudFilePath())) {
                    Time start = new Time();
                    start.set(infos.get(i).getBegintime() * 1000L);
                    Time end = new Time();
                    end.set(infos.get(i).getEndtime() * 1000L);
                    XmRemoteFile remoteFile = new XmRemoteFile();
                    remoteFile.setStartTime(start);
                    remoteFile.setEndTime(end);
                    // The file name is the last path segment of the cloud path, and the size is
                    // left at 0.
                    remoteFile.setFileName((new File(infos.get(i).getCloudFilePath()).getName()));
                    remoteFile.setFilePath(infos.get(i).getCloudFilePath());
                    remoteFile.setFileSize(0);
                    res.add(remoteFile);
                }
            }
        }
        return res;
    }

    /**
     * Parses the downloaded cloud index for the day's bounds into pieces of type 100 or above. A
     * missing file gives onError(0, ""), and no remaining pieces give onEmpty.
     */
    private void parseCloudIndexFile(
            final String indexFile, final String offsetFilePath,
            Time start, Time end, final CloudInfoListener listener) {
        File file = new File(indexFile);
        if (file.exists()) {// 文件存在
            // 非当天的索引标记为完整
            boolean isCurrDay = CalendarHelper.isSameDay(calendar, Calendar.getInstance());
            if (!isCurrDay) {
                // Marking a past day full-day lets fetchCloudOrder skip the download next time
                // through xmIsFullDayIndex.
                SdkRegistry.getInstance().xmSetIsFullDayIndex(indexFile);
            }
            // The bounds are converted from Time to epoch seconds; offsetFilePath is the second
            // path handed down from the download step.
            List<XmCloudInfo> cloudList =
                    SdkRegistry.getInstance().parseCloudFileByIndex(
                            offsetFilePath,
                            start.toMillis(false) / 1000,
                            end.toMillis(false) / 1000);
            if (cloudList != null && !cloudList.isEmpty()) {// 数据获取成功
                // Iterating backwards keeps each removal from shifting items that have not yet
                // been visited.
                for (int i = cloudList.size() - 1; i >= 0; i--) {
                    // Keep only types >= 100
                    if (cloudList.get(i).getAlarmType() < 100) {
                        cloudList.remove(i);
                    }
                }
                if (!cloudList.isEmpty()) {
                    listener.onCloudInfos(cloudList);
                } else {
                    listener.onEmpty();
                }

            } else {
                listener.onEmpty();
            }
        } else {// 不存在
            listener.onError(0, "");
        }
    }

    /**
     * Parses the TF index for the day into alarm files of type 100 or above and reports
     * onAlarmFiles, onEmpty or onError. A past day is marked full-day first, so searchTfIndex
     * reuses the file next time.
     */
    final void queryTfAlarmFiles(final int newTimestamp, final String tfIndexFile, final AlarmFileListener listener) {
        // 非当天的索引标记为完整
        boolean isCurrDay = CalendarHelper.isSameDay(calendar, Calendar.getInstance());
        if (!isCurrDay) {
            SdkRegistry.getInstance().xmSetIsFullDayIndex(tfIndexFile);
        }
        // The parse request names the camera, the user, and the day start in seconds.
        XmAllNetTfIndexFile allFile = new XmAllNetTfIndexFile();
        allFile.setDevice_id(cameraId);
        allFile.setUser_id(userId);
        allFile.setDayTime(newTimestamp);
        Time start = new Time();
        start.set(newTimestamp * 1000L);
        system.xmParseTFIndexFile(allFile, tfIndexFile, new OnXmListener<List<XmAlarmFile>>() {
            @Override
            public void onSuc(List<XmAlarmFile> xmAlarmFiles) {
                if (xmAlarmFiles != null && !xmAlarmFiles.isEmpty()) {
                    // 筛选alarm数据
                    for (int i = xmAlarmFiles.size() - 1; i >= 0; i--) {
                        // Keep only types >= 100
                        if (xmAlarmFiles.get(i).getAlarm_type() < 100) {
                            // Same backward removal as in parseCloudIndexFile, applied to the list
                            // the SDK returned.
                            xmAlarmFiles.remove(i);
                        }
                    }
                    if (!xmAlarmFiles.isEmpty()) {
                        listener.onAlarmFiles(xmAlarmFiles);
                    } else {
                        listener.onEmpty();
                    }
                } else {
                    listener.onEmpty();
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // The SDK's error code and description are passed on unchanged.
                listener.onError(xmErrInfo.errCode, xmErrInfo.discribe);
            }
        });
    }

    // ------------------------------------------------
    // Strategy selection
    // ------------------------------------------------

    /**
     * Chooses the alarm source strategy for the camera version.
     */
    private void checkAlarmIndexSupport(String version, AlarmSourceStrategy strategy) {
        // When isVersionAtLeast(BASE_VERSION, version) is false, device features choose between TF
        // (onLocal) and the database (onDb). When it is true, isCloudVersion chooses onCloud, and
        // otherwise onCloudPlus runs.
        if (!CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.BASE_VERSION, version)) {
            String strDevPara = device.getDevInfo().getmDevPara();
            // onLocal requires both the independent alarm-index feature in the device parameters
            // and the net TF index feature for this version.
            if (infoManager.xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent.VFI_SUPPORT_ALARM_INDEX, strDevPara)
                    && infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_NetTfIndexFile, version)) {//检验设备是否支持网络告警索引
                strategy.onLocal();
            } else {//版本不对
                strategy.onDb();
            }
        } else {
            if (CloudFeatureUtils.isCloudVersion(version)) {
                strategy.onCloud();
            } else {
                strategy.onCloudPlus();
            }
        }
    }

    /**
     * Builds the four strategies and starts one of them; isHumanVersion skips version checks and
     * goes straight to onCloudPlus.
     */
    private void startAlarmQuery(final String version, final boolean isHumanVersion) {
        // A one-slot array gives nested listeners a final handle to the strategy object, so
        // onCloud can fall through to onCloudPlus and onCloudPlus back to onDb.
        final AlarmSourceStrategy[] callback = new AlarmSourceStrategy[1];
        callback[0] = new AlarmSourceStrategy() {
            @Override
            public void onLocal() {
                resultCallback.setSupportCloud(false);
                // Store-location codes as used here: 0 accompanies the database path, 1 TF, 2
                // cloud and 3 both.
                resultCallback.onStoreLocationConfirm(1);
                searchTfIndex(new LocalIndexListener() {

                    @Override
                    public void onError(long errCode, String uri) {
                        resultCallback.onErr(errCode, uri);
                    }

                    @Override
                    public void onIndexReady(int newTimestamp, String tfIndexFilePath) {
                        queryTfAlarmFiles(newTimestamp, tfIndexFilePath, new AlarmFileListener() {
                            @Override
                            public void onError(long errCode, String uri) {
                                resultCallback.onErr(errCode, uri);
                            }

                            @Override
                            public void onEmpty() {
                                resultCallback.onEmpty();
                            }

                            @Override
                            public void onAlarmFiles(List<XmAlarmFile> alarmFiles) {
                                buildIndexFromAlarms(alarmFiles, new IndexResultListener() {
                                    @Override
                                    public void onEmpty() {
                                        resultCallback.onEmpty();
                                    }

                                    @Override
                                    public void onResult(List<XmIndexAlarmFile> results) {
                                        resultCallback.onSuc(results);
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onCloud() {
                resultCallback.setSupportCloud(true);
                // Cameras with both storages merge cloud and TF data directly under code 3.
                checkRecordStorage(new CloudStrategyListener() {
                    @Override
                    public void onError(long errCode, String uri) {
                        resultCallback.onStoreLocationConfirm(1);
                        resultCallback.onErr(errCode, uri);
                    }

                    @Override
                    public void onSingleStorage() {
                        // Single storage takes the same path as a cloud-plus camera, which chooses
                        // the code from the data that arrives.
                        callback[0].onCloudPlus();
                    }

                    @Override
                    public void onBothStorage() {
                        resultCallback.onStoreLocationConfirm(3);
                        queryCloudAndAlarms(new CombinedAlarmListener() {
                            @Override
                            public void onError(long errCode, String uri) {
                                resultCallback.onErr(errCode, uri);


                            }

                            @Override
                            public void onEmpty() {
                                resultCallback.onEmpty();
                            }

                            @Override
                            public void onResult(List<XmCloudInfo> cloudAlarmInfos, List<XmAlarmFile> fileAlarmInfos) {
                                if (cloudAlarmInfos != null) {
                                    cloudAlarmInfos.size();
                                }
                                if (fileAlarmInfos != null) {
                                    fileAlarmInfos.size();
                                }
                                mergeIndexes(cloudAlarmInfos, fileAlarmInfos, new IndexResultListener() {
                                    @Override
                                    public void onEmpty() {
                                        resultCallback.onEmpty();
                                    }

                                    @Override
                                    public void onResult(List<XmIndexAlarmFile> results) {
                                        resultCallback.onSuc(results);
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onDb() {
                // Database results are used only while the camera is online; an offline camera
                // gives error 12005.
                if (device.isOnline()) {
                    LogUtil.debug("TAG_BizAlarmManager", "onDb,online");
                    resultCallback.onStoreLocationConfirm(0);
                    queryLocalAlarmsDb();

                } else {
                    LogUtil.debug("TAG_BizAlarmManager", "onDb,OFFline");
                    resultCallback.onErr(12005L, "camera is offline");
                }
            }

            @Override
            public void onCloudPlus() {
                resultCallback.setSupportCloud(true);
                // queryCloudAndAlarms blocks for up to two 15-second waits before any of these
                // callbacks runs.
                queryCloudAndAlarms(new CombinedAlarmListener() {
                    @Override
                    public void onError(long errCode, String uri) {
                        resultCallback.onStoreLocationConfirm(2);
                        resultCallback.onErr(errCode, uri);
                    }

                    @Override
                    public void onEmpty() {
                        // 判断版本
                        boolean isUnsupported = isAlarmIndexUnsupported(version);
                        if (isUnsupported) {
                            callback[0].onDb();
                            return;
                        }
                        if (queryMode == 1) {
                            resultCallback.onStoreLocationConfirm(2);
                        } else {
                            resultCallback.onStoreLocationConfirm(1);
                        }

                        resultCallback.onEmpty();
                    }

                    @Override
                    public void onResult(List<XmCloudInfo> cloudAlarmInfos, List<XmAlarmFile> fileAlarmInfos) {
                        // Location code: only cloud data gives 2 and both give 3. Only TF data
                        // gives 1, unless the device lacks the alarm-index feature, which switches
                        // to the database path and leaves the TF list unused.
                        if (cloudAlarmInfos.isEmpty() || fileAlarmInfos.isEmpty()) {
                            if (!cloudAlarmInfos.isEmpty()) {
                                resultCallback.onStoreLocationConfirm(2);
                            } else {
                                // 判断版本
                                boolean isUnsupported = isAlarmIndexUnsupported(version);
                                if (isUnsupported) {
                                    callback[0].onDb();
                                    return;
                                }
                                resultCallback.onStoreLocationConfirm(1);
                            }

                        } else {
                            resultCallback.onStoreLocationConfirm(3);
                        }


                        // The lists are merged as received; mergeIndexes itself handles one side
                        // being empty.
                        mergeIndexes(cloudAlarmInfos, fileAlarmInfos, new IndexResultListener() {
                            @Override
                            public void onEmpty() {
                                resultCallback.onEmpty();
                            }

                            @Override
                            public void onResult(List<XmIndexAlarmFile> results) {
                                resultCallback.onSuc(results);
                            }
                        });
                    }
                });
            }
        };
        if (isHumanVersion) {
            callback[0].onCloudPlus();
        } else {
            // 判断版本
            checkAlarmIndexSupport(version, callback[0]);
        }
    }

    /**
     * Returns true when the device parameters do not report VFI_SUPPORT_ALARM_INDEX.
     */
    final boolean isAlarmIndexUnsupported(String version) {
        String strDevPara = device.getDevInfo().getmDevPara();
        return !infoManager.xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent.VFI_SUPPORT_ALARM_INDEX, strDevPara);
    }

    // ------------------------------------------------
    // Entry
    // ------------------------------------------------

    public void startGetAlarm() {
        // 版本号
        String version = infoManager.xmGetLocalCameraVersion();
        Logger.log("startGetAlarm version: " + version);
        // A known version goes through normal strategy selection in checkAlarmIndexSupport.
        if (!TextUtils.isEmpty(version)) {//版本有效
            startAlarmQuery(version, false);
        } else {// 版本无效
            // Without a version, a cloud order with a positive provider id leads straight to the
            // cloud path. No provider or a failed lookup ends with store location 1, an error, and
            // cloud support turned off.
            infoManager.xmUpdateCloudInfoFromServerByOfflineDevSync(new OnXmListener<XmCloudeOrderInfo>() {
                @Override
                public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                    if (xmCloudeOrderInfo.getCloud_provider_id() > 0) {
                        startAlarmQuery("", true);
                    } else {
                        resultCallback.onStoreLocationConfirm(1);
                        resultCallback.onErr(0, "offline and not cloud!");
                        resultCallback.setSupportCloud(false);
                    }
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    resultCallback.onStoreLocationConfirm(1);
                    resultCallback.onErr(xmErrInfo.errCode, "");
                    resultCallback.setSupportCloud(false);
                }
            });

        }
    }

}
