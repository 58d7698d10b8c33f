/*
 * Drives playback of local recorded files, cloud-stored video segments and JPEG images through
 * native methods, along with security checks, decryption, recording and capture. Each kind of
 * playback keeps a playing flag, a one-permit semaphore and a play id that callers must pass back
 * to the matching stop method. Multi-segment cloud playback relies on a native file-read callback:
 * when it reports a missing segment, the controller pauses, posts a task to a LooperThread whose
 * CloudDownloadCallback fetches credentials and the segment, then resumes. Security checks retry
 * once after installing a default or custom password through setSecurity.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudFileInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnCloudFileDownLoadListener;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.VedioDecodeManager;

import security.SecurityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import util.StringUtils;

import handler.LooperThread;

import logging.Logger;

public class XmFilePlayController extends XmBaseRecordController implements IXmFilePlayCtrl {
    private static int PlayFileId = 1;
    /**
     * Static counter shared by every instance. playCloudFile pre-increments it, so the first cloud
     * play id handed out is 2 and ids only grow.
     */
    private static int PlayCloudFileId = 1;
    /**
     * Static lock, so decryptionJpg calls run one at a time across all instances, not only within
     * one.
     */
    private final static Object JpgDecrptLck = new Object();
    /**
     * Static JPEG play counter. It is pre-incremented like the cloud counter, so the first JPEG id
     * is also 2.
     */
    private static int PlayJpgId=1;
    /**
     * Set by setSecurity only for non-default passwords and cleared by file-read event 8. It is
     * the retry password when a check fails with error 100003.
     */
    private String mCustomPsw ;//自定义密码；
    /**
     * One permit. stopFile takes it and returns it at once, so a stop waits while any holder is
     * busy.
     */
    private Semaphore mPlayFileSem = new Semaphore(1);
    private boolean isFilePlaying = false; //正在播放的文件状态

    private boolean isCloudFilePlaying = false; //正在播放的云文件状态
    /**
     * One permit guarding the start of cloud playback. playCloudFile holds it through the native
     * start call, and stopCloudFile waits on it before stopping.
     */
    private Semaphore mCloudPlayFileSem = new Semaphore(1);

    private boolean isJpgPlaying=false;
    /**
     * One permit guarding the JPEG start in playAlarmJpg. stopJpg waits on it for at most 2
     * seconds.
     */
    private Semaphore mPlayJpgSem=new Semaphore(1);
    /**
     * Ordered segment list of the current cloud session, used to find the segment after a given
     * path. Every access locks on the list object itself.
     */
    private List<XmRemoteFile> mCloudFiles = new ArrayList<>();
    protected IXmSystem mSys = SdkRegistry.getInstance();
    private int mCurPlayfileId=0;
    /**
     * Camera used by CloudDownloadCallback for credential and download calls. It is set through
     * setCurCameraId.
     */
    int mCameraId;

    /**
     * Id of the current cloud play, checked by stopCloudFile. It is -1 after a failed start.
     */
    private int mCurCloudPlayfileId=0;
    private LooperThread<XmFilePlayController> mExecHandler;//用于处理上一个文件播放完成，播放出错，或者是播放的时候点播下一个时候，需要先电源下载下一个文件
    private CloudDownloadCallback mExecCallback;//用于处理上一个文件播放完成，播放出错，或者是播放的时候点播下一个时候，需要先电源下载下一个文件
    OnCloudFileDownLoadListener mCdownLis;//文件下载的回调
    private static final int TASK_NEXT_CLOUDFILE_NOT_EXIST=1;//即将播放的文件不存在，需要先下载下一个文件
    private static final int TASK_DOWN_WHEN_ONE_FILE_PLAYOVER=2;//播放今日回看的时候，前一个文件播放完成，要提前下载下一个文件，等下一个文件播放完成，就播放下一个
    private static final String SAVE_PATH="save_path";
    private static final String SOURCE_FILE_NAME="source_file_name";

    private int mCurPlayJpgId=0;
    private OnJpgDecodedListener mOnJpgDecodedListener;
    /**
     * Outside listeners that receive the events forwarded by the single native file-read callback.
     */
    private ArrayList<OnXmFileReadListener> mListener = new ArrayList<OnXmFileReadListener>();
    /**
     * Target path of the running decryption. finishDecryptionFile deletes this file if finishing
     * fails.
     */
    private String mDecryptionFile;
    private boolean mIsDecryptioning=false;
    /**
     * Private, so no other class can create an instance with new.
     */
    private XmFilePlayController(){
    }

    @Override
    public boolean setOwnerAccount(int camer_id, String ownerAccount) {
        // Delegates unchanged. playCloudFile calls it with the camera id from the info and the
        // current account user name.
        return super.setOwnerAccount(camer_id,ownerAccount);
    }
////////////basic operate//////////////////////////////////////////////
    @Override
    public boolean pause(){
        // Controls non-cloud playback. Cloud sessions use pauseCloud and resumeCloud instead.
        return native_pausePlay();
    }
    @Override
    public boolean resume(){
        return native_resumePlay();
    }






    @Override
    public synchronized boolean stopFile(int playid){

        // Returns true when nothing is playing, so a repeated stop does no harm.
        if(!isFileplaying()){
            mLogger.log("@stopFile !isFilePlaying");
            return true;
        }
        // The id must be positive and equal the current one. A stale id from an earlier play is
        // refused with false.
        if(playid!=mCurPlayfileId||playid<=0){
            mLogger.log("@stopFile playid!=mCurPlayJpgId||playid<=0 playid:"+playid+" mCurPlayfileId:"+mCurPlayfileId+" "+playid);
            return false;
        }
        try {
            // Acquire then release right away. This only waits until no start holds the permit; an
            // interrupt is logged and the stop goes on.
            mPlayFileSem.acquire();
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.log("@stopFile InterruptedException==");
        }
        mPlayFileSem.release();

        // The display is disabled before the native stop and re-enabled if the stop fails, so a
        // failed stop leaves the view usable.
        setGlViewEnable(false);
        boolean bres= native_stop_playfile();
        if(bres){
            detachDisplayView();
            // On success the default password set for this file is forgotten, so checks on the
            // next file start over.
            mDefaultSetedPsw = "";
           isFilePlaying =false;
        }else{
            setGlViewEnable(true);
        }
        mLogger.info("@stopFile res:{}",bres);
        return bres;
    }

    @Override
    public synchronized boolean stopCloudFile(int playid){
        // Same guard order as stopFile, applied to the cloud flag and cloud play id.
        if(!isCloudFileplaying()){
            mLogger.log("@stopFile !isFilePlaying");
            return true;
        }
        if(playid!=mCurCloudPlayfileId||playid<=0){
            mLogger.log("@stopFile playid!=mCurPlayJpgId||playid<=0 playid:"+playid+" mCurPlayfileId:"+mCurPlayfileId+" "+playid);
            return false;
        }
        try {
            mCloudPlayFileSem.acquire();
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.log("@stopFile InterruptedException==");
        }
        mCloudPlayFileSem.release();

        setGlViewEnable(false);
        boolean bres= native_stopCloudFile();
        if(bres){
            detachDisplayView();
            mDefaultSetedPsw = "";
            isCloudFilePlaying =false;
        }else{
            setGlViewEnable(true);
        }
        mLogger.info("@stopFile res:{}",bres);
        // The segment list is emptied whether or not the native stop succeeded.
        synchronized (mCloudFiles){
            mCloudFiles.clear();//点击退出之后，就把列表清空
        }
        return bres;
    }

    //////////////////////////////////////////////////////////////////
    //////////////cloud///////////////////////////////////////////////
    @Override
    public boolean pauseCloud(){
        // Also called by the file-read callback when the next segment is missing. resumeCloud is
        // called again once that download ends or is given up.
        return native_pauseCloudFile();
    }
    @Override
    public boolean resumeCloud(){
        return native_resumeCloudFile();
    }

    /**
     * 推算下一个文件在列表中的位置
     */
    private String findNextCloudFile(String curFile){
        // Returns the path after the first match, or an empty string when curFile is absent or is
        // the last entry. Example: for paths a, b, c, the input b gives c, and c gives an empty
        // string.
        String nextFile="";
        synchronized (mCloudFiles){
            for(int i=0;i<mCloudFiles.size();i++){
                String file = mCloudFiles.get(i).getFilePath();
                if (file.equals(curFile)) {
                    int nextFileIndex = i + 1;
                    if (nextFileIndex <= mCloudFiles.size() - 1) {
                        nextFile=mCloudFiles.get(nextFileIndex).getFilePath();
                        break;
                    }

                }
            }
        }

        return nextFile;
    }


    @Override
    public synchronized int playCloudFile(IXmGlView gl, XmCloudFileInfo xmCloudFileInfo) {
        // Rejects a second cloud start. It records an illegal-state error in the API cache before
        // returning -1.
        if (isCloudFileplaying()) {
            mApi.native_cacheErrData(0, 500000, "illegal state!!");
            mLogger.log("@playFile mIsDecryptioning || isFileplaying() mIsDecryptioning:"+ mIsDecryptioning+" isFileplaying "+isFileplaying());
            return -1;
        }
        // Replaces whatever is already listed; stopCloudFile also empties the list.
        synchronized (mCloudFiles){
            // Clearing and refilling under the list lock means findNextCloudFile never sees half
            // of an old list and half of a new one.
            mCloudFiles.clear();
            mCloudFiles.addAll(xmCloudFileInfo.getXmRemoteFiles());
        }
        setOwnerAccount(xmCloudFileInfo.getCameraId(), mSys.xmGetCurAccount().getmUsername());  //设置云存储拥有者

        long from_time=-1,to_time=-1;
        String m3u8url="";
        //检查这连播文件队列用到的参数
        if(xmCloudFileInfo.isJustPlayOneFile()){//只播放单个文件
            // Single-file mode plays the first path directly with both times at -1. The list must
            // hold at least one entry, since entry 0 is read.
            m3u8url=mCloudFiles.get(0).getFilePath();
        }else{//正常的连播
            // The callback and its LooperThread are created once and reused by later sessions.
            // Single-file sessions never create them, so download tasks need an earlier multi-file
            // start.
            if(mExecCallback==null){
                mExecCallback=new CloudDownloadCallback(0);
            }
            if (mExecHandler==null) {
                mExecHandler = LooperThread.create(this, mExecCallback);
            }
            mExecCallback.setIndexPath(xmCloudFileInfo.getIndexPath());
            mExecCallback.setCredentialInfo(xmCloudFileInfo.getmCredentialInfo());
            m3u8url=xmCloudFileInfo.getIndexPath();
            // The range runs from the first segment's start to the last segment's end, both in
            // milliseconds from Time.toMillis(false).
            from_time = xmCloudFileInfo.getXmRemoteFiles().get(0).getStartTime().toMillis(false);//实际需要转换目前是毫秒，需要转秒来传给底层的
            to_time = xmCloudFileInfo.getXmRemoteFiles()
                    .get(xmCloudFileInfo.getXmRemoteFiles().size() - 1).getEndTime().toMillis(false);

                // Converted to whole seconds for the native call by truncation, e.g. 1,699,999 ms
                // becomes 1699 s.
                from_time=from_time/1000;
                to_time=to_time/1000;
        }


        boolean acquired;
        try {
            // Waits at most 3 seconds. A timeout or interrupt returns -1 without changing the
            // playing flag or view.
            acquired = mCloudPlayFileSem.tryAcquire(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            acquired = false;
        }
        if(!acquired){
            mLogger.log("@playFile 　mPlayFileSem acquire err!");
            return -1;
        }

        // Checked again while holding the permit, since another start may have won between the
        // first check and the acquire.
        if (isCloudFileplaying()) {
            mCloudPlayFileSem.release();
            mLogger.log("@playFile 　isFilePlaying　err ret!!");
            return -1;
        }
        // The flag and view are set before the native call; both are undone if the call fails.
        isCloudFilePlaying = true;
        attachDisplayView(gl,VedioDecodeManager.DecoderType.VedioAndAudioDecoder, m3u8url);

        // The native start gets the m3u8 or index path plus the range in seconds. In single-file
        // mode both times are -1.
        boolean res = native_playCloudFile(m3u8url,from_time,to_time);
        mLogger.debug("@playFile filename:{},res:{}", m3u8url, res);
        if (!res) {
            isCloudFilePlaying = false;
            detachDisplayView();
            mCurCloudPlayfileId=-1;
            mCloudPlayFileSem.release();
            return mCurCloudPlayfileId;
        }
        mCloudPlayFileSem.release();
        // New ids come from the shared static counter. A failed start returns -1 instead.
        mCurCloudPlayfileId=++PlayCloudFileId;
        return mCurCloudPlayfileId;
    }

    //通知下载下一个云存储文件
    private void sendDownCloudMessage(int task,String fileName,String savePath){
        // Posts at once to the LooperThread. The bundle carries the bare file name, used to build
        // the remote path, and the full local save path.
        Message msg=new Message();
        msg.what=task;
        Bundle bundle=new Bundle();
        bundle.putString(SOURCE_FILE_NAME, fileName);
        bundle.putString(SAVE_PATH, savePath);
        msg.setData(bundle);
        mExecHandler.sendMessage(msg);
    }
    /**
     * Same as sendDownCloudMessage but delayed by time milliseconds. It is used for the 1-second
     * retries.
     */
    final void sendDownCloudMessageDelay(int task,String fileName,String savePath,int time){
        Message msg=new Message();
        msg.what=task;
        Bundle bundle=new Bundle();
        bundle.putString(SOURCE_FILE_NAME, fileName);
        bundle.putString(SAVE_PATH, savePath);
        msg.setData(bundle);
        mExecHandler.sendMessageDelayed(msg,time);
    }

    /**
     * Runs download tasks on the LooperThread. Each task parses a time from the file name, asks
     * the info manager for cloud credentials for that time, then downloads the segment to the save
     * path. Failures are re-posted one second later. retryCount is shared by both task types and
     * reset after success or after giving up.
     */
    class CloudDownloadCallback implements LooperThread.MessageCallback<XmFilePlayController> {
        /**
         * Five retries after the first try, so six attempts in all. The retry count also selects
         * what getDns passes to the download.
         */
        final private int maxRetries = 5;
        int retryCount;
        private String indexPath;
        private XmCloudCredentialInfo credentialInfo;
        private int type;

        public CloudDownloadCallback(int type) {
            this.type = type;
        }
        public void resetRetryCount() {
            retryCount = 0;
        }


        @Override
        public boolean handleMessage(final XmFilePlayController mActivity, Message message) {
            switch (message.what) {
                case TASK_NEXT_CLOUDFILE_NOT_EXIST:

                    // Notifies the registered download listener, if any, that the missing segment
                    // is being fetched.
                    if(mActivity.mCdownLis!=null){
                        mCdownLis.onNextFileDownloading();
                    }
                    final Bundle dataNext = message.getData();
                    final String fileNameNext = dataNext.getString(SOURCE_FILE_NAME);
                    final String savePathNext=dataNext.getString(SAVE_PATH);
                    final Time toTimeNext=getTimeFromFileName(fileNameNext);
                    if(toTimeNext!=null){
                        LogUtil.i("TASK_NEXT_CLOUDFILE_NOT_EXIST===toTime==="+toTimeNext);
                        // The remote path is built from segments 0 and 4 of the file name,
                        // followed by the name itself.
                        final String indexPath=StringUtils.getSegment(fileNameNext,0)+"/"+ StringUtils.getSegment(fileNameNext,4)+"/"+fileNameNext;
                        mSys.xmGetInfoManager(mCameraId).xmGetCloudCredentialInfo(new OnXmListener<XmCloudCredentialInfo>() {
                            @Override
                            public void onSuc(XmCloudCredentialInfo credentialInfo) {
                                LogUtil.i("xmGetCloudCredentialInfo===onSuc==="+credentialInfo.getEffective_video_start_time()+","+credentialInfo.getEffective_video_end_time());
                                mSys.xmDownloadCloudVideo(mCameraId, credentialInfo, indexPath, savePathNext, true, getDns(retryCount), new OnXmSimpleListener() {
                                    @Override
                                    public void onErr(XmErrInfo eInfo) {
                                        // Error code 60001 is handled the same as success:
                                        // playback resumes, the listener is told, and the retry
                                        // count resets.
                                        if(eInfo.errCode == 60001){
                                            mActivity.resumeCloud();
                                            if(mCdownLis!=null){
                                                mCdownLis.onNextFileDownLoadSuc();
                                            }
                                            resetRetryCount();
                                        }else{
                                            // Retries while fewer than five have been made,
                                            // re-posting the same name and path one second later.
                                            if(retryCount<maxRetries){
                                                sendDownCloudMessageDelay(TASK_NEXT_CLOUDFILE_NOT_EXIST,fileNameNext,savePathNext,1000);
                                                retryCount++;
                                            }else{
                                                // After the last retry the player skips the missing
                                                // segment and resumes, so playback does not stay
                                                // paused.
                                                mActivity.jumpToNextCFile();//下载失败，尝试跳转到下一个文件;
                                                mActivity.resumeCloud();
                                                resetRetryCount();

                                            }

                                        }
                                    }

                                    @Override
                                    public void onSuc() {
                                        mActivity.resumeCloud();
                                        if(mCdownLis!=null){
                                            mCdownLis.onNextFileDownLoadSuc();
                                        }
                                        resetRetryCount();
                                    }
                                });
                            }

                            @Override
                            public void onErr(XmErrInfo eInfo) {
                                LogUtil.i("xmGetCloudCredentialInfo===onErr===");
                                // Credential failures share the same retry budget and the same
                                // skip-and-resume fallback as download failures.
                                if(retryCount<maxRetries){
                                    sendDownCloudMessageDelay(TASK_NEXT_CLOUDFILE_NOT_EXIST,fileNameNext,savePathNext,1000);
                                    retryCount++;
                                }else{
                                    mActivity.jumpToNextCFile();//下载失败，尝试跳转到下一个文件;
                                    mActivity.resumeCloud();
                                    resetRetryCount();
                                }
                            }
                        },toTimeNext);
                    }

                    break;
                // Prefetch task: downloads a later segment ahead of time. Playback is not paused
                // for it, so neither success nor giving up resumes or notifies anything.
                case  TASK_DOWN_WHEN_ONE_FILE_PLAYOVER:
                    final Bundle data = message.getData();
                    final String fileName = data.getString(SOURCE_FILE_NAME);
                    final String savePath=data.getString(SAVE_PATH);
                    final Time toTime=getTimeFromFileName(fileName);

                    if(toTime!=null){

                        LogUtil.i("TASK_NEXT_CLOUDFILE_NOT_EXIST===toTime==="+toTime);
                        final String indexPath1=StringUtils.getSegment(fileName,0)+"/"+ StringUtils.getSegment(fileName,4)+"/"+fileName;
                        LogUtil.i("=====TASK_DOWN_WHEN_ONE_FILE_PLAYOVER=====");
                        mSys.xmGetInfoManager(mCameraId).xmGetCloudCredentialInfo(new OnXmListener<XmCloudCredentialInfo>() {
                            @Override
                            public void onSuc(XmCloudCredentialInfo credentialInfo) {
                                mSys.xmDownloadCloudVideo(mCameraId, credentialInfo, indexPath1, savePath, true, getDns(retryCount), new OnXmSimpleListener() {
                                    @Override
                                    public void onErr(XmErrInfo eInfo) {
                                        LogUtil.i("=====TASK_DOWN_WHEN_ONE_FILE_PLAYOVER=====info.errCode"+eInfo.errCode);

                                        // 60001 ends the prefetch like a success.
                                        if(eInfo.errCode == 60001){
                                            resetRetryCount();
                                        }
                                        else{
                                            if(retryCount<maxRetries){
                                                sendDownCloudMessageDelay(TASK_DOWN_WHEN_ONE_FILE_PLAYOVER,fileName,savePath,1000);
                                                retryCount++;
                                            }else{
                                                resetRetryCount();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSuc() {
                                        resetRetryCount();
                                    }
                                });
                            }

                            @Override
                            public void onErr(XmErrInfo info) {
                                if(retryCount<maxRetries){
                                    sendDownCloudMessageDelay(TASK_DOWN_WHEN_ONE_FILE_PLAYOVER,fileName,savePath,1000);
                                    retryCount++;
                                }else{
                                    resetRetryCount();
                                }
                            }

                        },toTime);
                    }


                    break;
            }
            return false;
        }


        public void setIndexPath(String indexPath) {
            this.indexPath = indexPath;
        }

        public void setCredentialInfo(XmCloudCredentialInfo credentialInfo) {
            this.credentialInfo = credentialInfo;
        }
    }
    /**
     * Returns an empty string on the first attempt (times 0 or less). On retries it returns one of
     * two fixed resolver addresses, chosen by whether the login country code equals cn, ignoring
     * case.
     */
    final String getDns(int times) {
        if (times > 0) {
            String cc = SdkRegistry.getInstance().xmGetUserLoginCountry();
            if (cc.toLowerCase().equals("cn"))
                return "114.114.114.114";
            else
                return "8.8.8.8";
        }
        return "";
    }

    /**
     * Parses names of the form prefix_YYYYMMDD_HH_MM_SS.ext into a Time; any other count of
     * underscore parts gives null. The month is lowered by one because Time months count from 0,
     * so 07 becomes 6. Non-numeric parts throw NumberFormatException.
     */
    private Time getTimeFromFileName(String filename){
        Time time=new Time();
        String segs[]=filename.split("_");
        if(segs.length==5){
            String date=segs[1];
            String year=date.substring(0,4);
            String month= date.substring(4,6);
            String day=date.substring(6,8);
            String hour=segs[2];
            String minute=segs[3];
            // Drops the extension by keeping the seconds part up to the first dot.
            String s[]=segs[4].split("\\.");
            String second=s[0];
            time.set(Integer.valueOf(second),Integer.valueOf(minute),Integer.valueOf(hour),Integer.valueOf(day),Integer.valueOf(month)-1,Integer.valueOf(year));
            return time;
        }
       return null;
    }

    @Override
    public int playOneCloudFile(IXmGlView gl, String m3u8file) {
        // Wraps the path in a one-entry info marked single-file. No camera id is set on it before
        // playCloudFile reads one.
        XmRemoteFile xmRemoteFile=new XmRemoteFile();
        xmRemoteFile.setFilePath(m3u8file);
        List<XmRemoteFile> files=new ArrayList<>();
        files.add(xmRemoteFile);
        XmCloudFileInfo xmCloudFileInfo = new XmCloudFileInfo();
        xmCloudFileInfo.setXmRemoteFiles(files);
        xmCloudFileInfo.setJustPlayOneFile(true);
        return playCloudFile(gl, xmCloudFileInfo);
    }


    @Override
    public XmJpgCheckAck checkAlarmJpg(int cameraID,String filename) {
        // The first check uses whatever password the native side already holds.
        XmJpgCheckAck mcheckRes= native_checkJpg(filename);
        if(!mcheckRes.isCheckRet()) {
            mLogger.error( "@checkJpg cameradId:{} filename:{} checkRes:{} err:{}", cameraID,filename, mcheckRes.getSecurityVersion(), mSys.xmGetErrInfo().toString());
            XmDevice device =null;
            // The device is looked up only for a positive camera id. checkJpg passes -1, so its
            // key is built without a device.
            if(cameraID>0)
                device=mSys.xmFindDevice(cameraID);
            XmErrInfo xmErrInfo = mSys.xmGetErrInfo();
            // Records the first failure code on the result before any retry.
            mcheckRes.setDecriptErrCode((int) xmErrInfo.errCode);
            // Codes 100001 and 100002 retry with a default key. The key is built from the security
            // version, the default password set for this controller or else the account user name,
            // and the device.
            if(xmErrInfo.errCode==100001L||xmErrInfo.errCode==100002L){
                String datapwd="";
                if(TextUtils.isEmpty(mDefaultSetedPsw)){
                    datapwd=  mSys.xmGetCurAccount().getmUsername();
                }else{
                    datapwd=mDefaultSetedPsw;
                }
                String securitypwd = SecurityHelper.buildKey(mcheckRes.getSecurityVersion(),datapwd,device);
                String keyFile = SecurityHelper.buildPassword(datapwd,device);
                setSecurity(securitypwd,keyFile,true);
                mcheckRes= native_checkJpg(filename);
            }else if(xmErrInfo.errCode==100003L&&!TextUtils.isEmpty(mCustomPsw)){
                setSecurity(mCustomPsw,"",false);
                mcheckRes= native_checkJpg(filename);
            }else{
                return mcheckRes;
            }
            // There is at most one retry; if it also fails, the result carries the new error code.
            if(!mcheckRes.isCheckRet()) {
                xmErrInfo = mSys.xmGetErrInfo();
                mcheckRes.setDecriptErrCode((int) xmErrInfo.errCode);
                mLogger.log("@checkJpg2 filename:" + filename + " checkRes " + mcheckRes.getSecurityVersion() + " " + xmErrInfo.toString());
            }
        }
        return mcheckRes;
    }

    @Override
    public XmJpgCheckAck checkJpg(String filename) {
        return checkAlarmJpg(-1,filename);
    }



    @Override
    public int checkSecurityFile(String filename) {
        // Returns 0 when the file checks fine, otherwise an error code. The retry logic mirrors
        // checkAlarmJpg, but the key is always built with version 0 and no device.
        boolean bRes = native_checkFile(filename);
        mLogger.log("@checkSecurityFile filename:" + filename + " bres " + bRes + " " + mSys.xmGetErrInfo().toString());
        int secuType = 0;
        if (bRes) {
            return 0;
        }else{
            XmErrInfo xmErrInfo = mSys.xmGetErrInfo();
            if(xmErrInfo.errCode==100001L||xmErrInfo.errCode==100002L){
                String datapwd="";
                if(TextUtils.isEmpty(mDefaultSetedPsw)){
                   datapwd=  mSys.xmGetCurAccount().getmUsername();
               }else{
                   datapwd=mDefaultSetedPsw;
               }
                String securitypwd= SecurityHelper.buildKey(0,datapwd,null);
                String keyFile= SecurityHelper.buildPassword(datapwd,null);
                setSecurity(securitypwd,keyFile,true);
                bRes = native_checkFile(filename);
            }else if(xmErrInfo.errCode==100003L&&!TextUtils.isEmpty(mCustomPsw)){
                setSecurity(mCustomPsw,"",false);
                bRes = native_checkFile(filename);
            }else{
                // Codes with no retry path are returned as they are.
                return (int)xmErrInfo.errCode;
            }
            if (bRes) {
                return 0;
            }
            xmErrInfo = mSys.xmGetErrInfo();
            secuType=(int)xmErrInfo.errCode;
            mLogger.log("@checkSecurityFile filename:" + filename + " bres "+bRes+" " + xmErrInfo.toString());
        }
        return secuType;

    }

    @Override
    public int getFileSecurityType(String filename) {
        // Mode 1 is used for files here and mode 0 in getJpgSecurityType. The native result is
        // mapped by transSecurityTypeFromErrCode, and only unmapped values are logged.
        int secuType =native_getSecurityType(filename,1);
        int transType=  transSecurityTypeFromErrCode(secuType);
        if(transType==-1){
            mLogger.log("@getFileSecurityType filename:" + filename + " retType " + secuType);
        }
        return transType;
    }

    @Override
    public boolean isCloudFileplaying() {
        return isCloudFilePlaying;
    }

    @Override
    public boolean jumpToNextCFile() {
        // Also used by the download fallback after five failed retries.
        return native_jumptoNextCfile();
    }
    /**
     * Maps a native result to a type: negative gives -1, 0 gives 0, 100001 or 100002 give 1,
     * 100003 or 100004 give 2, anything else gives -1. Example: 100004 maps to 2.
     */
    private int transSecurityTypeFromErrCode(int errcode) {
        if(errcode<0){
            return -1;
        }else if(errcode==0){
            return 0;
        }else if(errcode==100001||errcode==100002){
         return    1;
        }else if(errcode==100004||errcode==100003){
            return 2;
        }else{
            return -1;
        }
    }


    @Override
    public synchronized int playJpg(IXmGlView gl, String filePath) {
        // Plays without a camera, so any security key is built without a device.
        return playAlarmJpg(-1,gl,filePath);
    }

    @Override
    public synchronized int playAlarmJpg(int cameraId,IXmGlView gl, String filePath) {
        mLogger.log("@playJpg filename:"+filePath+"  callpos:"+ Logger.getCallPosition());
        File jpeg=new File(filePath);
        // Cheap checks run first, before the security check and before the permit is taken.
        if(!jpeg.exists()){
            mLogger.log("@playJpg !file.exists");
            return -1;
        }
        if(isJpgPlaying){
            mLogger.log("@playJpg isJpgPlaying:"+isJpgPlaying);
            return -1;
        }
        // The security check may install a default or custom password as a side effect. A file
        // that still fails is not played.
        XmJpgCheckAck checkAck = checkAlarmJpg(cameraId, filePath);
        if(!checkAck.isCheckRet()){
            mLogger.log("playFile 　checkJpg err! errcode "+checkAck.getDecriptErrCode());
            return -1;
        }

        try {
            // Unlike playCloudFile, this waits without a timeout.
            mPlayJpgSem.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is set before the native call, then cleared along with the view if the call
        // fails; the id is -1 in that case.
        isJpgPlaying=true;
        attachDisplayView(gl, VedioDecodeManager.DecoderType.JpegDecoder,filePath);
        boolean playres=native_playJpg(filePath);
        mLogger.debug("PlayJpg filesize:{},res:{}",jpeg.length(),playres);
        if(playres){
            isJpgPlaying=true;
            mCurPlayJpgId=++PlayJpgId;
            mPlayJpgSem.release();
        }else{
            isJpgPlaying=false;
            detachDisplayView();
            mCurPlayJpgId=-1;
            mPlayJpgSem.release();
        }
        return mCurPlayJpgId;
    }

    @Override
    public synchronized boolean stopJpg(int playId) {
        if(!isJpgPlaying){
            mLogger.log("@stopJpg !isJpgPlaying");
            return true;
        }
        if(playId!=mCurPlayJpgId||playId<=0){
            mLogger.log("@stopJpg playid!=mCurPlayJpgId||playid<=0 playid:"+playId+" mCurPlayJpgId:"+mCurPlayJpgId+" "+playId);
            return false;
        }
        try {
            // Waits up to 2 seconds for a start in progress.
            mPlayJpgSem.tryAcquire(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            mLogger.log("==stopJpg InterruptedException==");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlayJpgSem.release();

        // The view is disabled and detached before the native stop is attempted.
        setGlViewEnable(false);

        detachDisplayView();

        boolean bres= native_stopJpg();
        if(bres){
            // The default password is forgotten only when the stop succeeds.
            mDefaultSetedPsw="";
            isJpgPlaying =false;
        }
        mLogger.info("@stopJpg res:{}",bres);
        return bres;
    }

    @Override
    public int getJpgSecurityType(String filename) {
        int secuType =native_getSecurityType(filename,0);
        int transType = transSecurityTypeFromErrCode(secuType);
        if(transType==-1){
            mLogger.log("@getJpgSecurityType filename:" + filename + " retType " + secuType);
        }
        return transType;
    }

    @Override
    public void clearSecurityPsw() {
        // Clears only the native password state. The code here does not touch mCustomPsw or the
        // default password field.
        native_clearSecurity();
    }

    @Override
    public void onJpgDecoded(Bitmap bitmap) {
        if(this.mOnJpgDecodedListener != null){
            mOnJpgDecodedListener.onJpgDecoded(bitmap);
        }
    }

    @Override
    public boolean isJpgPlaying() {
        return isJpgPlaying;
    }

    @Override
    public boolean isFileplaying() {
        return isFilePlaying;
    }

    @Override
    public void unregisterOnCloudFileDownListener() {
        if(mCdownLis!=null){
            mCdownLis=null;
        }
    }

    @Override
    public void registerOnCloudFileDownListener(OnCloudFileDownLoadListener listener) {
        // Only one download listener is kept; a new one replaces the old.
        mCdownLis=listener;
    }



    @Override
    public void registerOnJpgDecodedListener(OnJpgDecodedListener onJpgDecodedListener) {
        mOnJpgDecodedListener = onJpgDecodedListener;
    }

    @Override
    public void unregisterOnJpgDecodedListener(OnJpgDecodedListener onJpgDecodedListener) {
        // Clears only if the same object is passed, so a stale unregister cannot remove a newer
        // listener.
        if(mOnJpgDecodedListener == onJpgDecodedListener){
            mOnJpgDecodedListener = null;
        }
    }

    @Override
    public void setCurCameraId(int aCurCameraId) {
        // Must be set before cloud download tasks run, since CloudDownloadCallback uses it.
        mCameraId = aCurCameraId;
    }




    @Override
    public void registerFileReadListener(OnXmFileReadListener onXmFileReadListener) {
        // Each call adds the listener and reinstalls one native callback that dispatches to the
        // whole list. Adding the same listener twice makes it receive each event twice.
        if (mListener != null) {
            mListener.add(onXmFileReadListener);
        }


        native_setFileReadLisener(new OnXmFileReadListener() {
            @Override
            public void onFileReadEvent(XmFileReadEvent xmFileReadEvent) {
                Logger.log("Cloud play back onFileReadEvent",""+xmFileReadEvent.getmEventType());
                if (xmFileReadEvent.getmEventType() == 5) {//需要设置默认解密密码，此事件不对外抛出
                    // Builds the key from the account user name with version 0 and no device,
                    // ignoring any default password set for this controller.
                    String datapwd=mSys.xmGetCurAccount().getmUsername();
                    String securitypwd = SecurityHelper.buildKey(0,datapwd,null);
                    String keyFile = SecurityHelper.buildPassword(mSys.xmGetCurAccount().getmUsername(),null);
                    setSecurity(securitypwd,keyFile,true);
                    return;
                }else if(xmFileReadEvent.getmEventType()== 8){//清除自定义密码
                    // Event 8 clears the custom password here and is still forwarded to the
                    // outside listeners.
                    mCustomPsw="";

                }else if (xmFileReadEvent.getmEventType() == 11) {
                    Logger.log("Cloud play back","onFileReadEvent: EventTypeCloudFileNextNotExit");
                    /*
                        当前文件播放完后，发现即将要播放的下一个文件还没下载下来，这个时候就先缓冲器循环播放即将要播放的文件，同时
                        开启另外一条线程去下载这个即将要播放的文件，当文件下载下来就立即跳转进行播放
                     */
                    pauseCloud();//缓冲器循环播放下一个文件
                    File file=new File(xmFileReadEvent.getmNotExitFileName());
                    Logger.log("Cloud play back","onFileReadEvent: EventTypeCloudFileNextNotExit TASK_NEXT_CLOUDFILE_NOT_EXIST nextFilePath:"+xmFileReadEvent.getmNotExitFileName());
                    // The missing segment is fetched with the pause-and-resume task. Its last path
                    // component is the name, and its full path is the save path.
                    sendDownCloudMessage(TASK_NEXT_CLOUDFILE_NOT_EXIST,file.getName(),xmFileReadEvent.getmNotExitFileName());
                    //缓存循环播放接下来的文件，在幕后下载下一个视频片段
                    String nextFilePath=findNextCloudFile(xmFileReadEvent.getmNotExitFileName());
                    Logger.log("Cloud play back","onFileReadEvent: EventTypeCloudFileNextNotExit TASK_DOWN_WHEN_ONE_FILE_PLAYOVER nextFilePath:"+nextFilePath);
                    // The segment after it is then prefetched if it is not already on disk. An
                    // empty result means the missing one was last in the list.
                    if(StringUtils.isNotEmpty(nextFilePath)){
                        File nextFile=new File(nextFilePath);
                        if(!nextFile.exists()){
                            sendDownCloudMessage(TASK_DOWN_WHEN_ONE_FILE_PLAYOVER,nextFile.getName(),nextFilePath);
                        }
                    }

                } else if(xmFileReadEvent.getmEventType()== 13 && StringUtils.isNotEmpty(xmFileReadEvent.getmNextExitFileName())){//下一个文件已存在，提前下载再下一个文件
                    // Event 13 only prefetches the segment after the named one, when a name is
                    // given and that segment is not yet on disk.
                    String nextFilePath=findNextCloudFile(xmFileReadEvent.getmNextExitFileName());
                    if(StringUtils.isNotEmpty(nextFilePath)){
                        File nextFile=new File(nextFilePath);
                        if(!nextFile.exists()){
                            sendDownCloudMessage(TASK_DOWN_WHEN_ONE_FILE_PLAYOVER,nextFile.getName(),nextFilePath);
                        }
                    }
                }
                // Every event except 5 reaches the outside listeners, after any handling above.
                if (mListener != null) {
                    //对外抛出事件
                    for (OnXmFileReadListener listener : mListener) {
                        listener.onFileReadEvent(xmFileReadEvent);
                    }
                }
            }
        });


    }

    @Override
    public void unregisterFileReadListener(OnXmFileReadListener onXmFileReadListener) {
        if (mListener != null) {
            mListener.remove(onXmFileReadListener);
            // Removing the last listener detaches the single native callback.
            if (mListener.isEmpty()) {
                native_setFileReadLisener(null);
            }
        }

    }

    @Override
    public boolean decryptionJpg(String filename, String toFileName) {
        boolean  resDecpt  ;
        synchronized (JpgDecrptLck){
            // Decrypts under the static lock, so concurrent calls from any instance run one at a
            // time.
            resDecpt=native_decryptionJpg(filename,toFileName);
            if(!resDecpt){
                mLogger.error("@decryptionJpg error:{} filename:{} toFilename:{}", mSys.xmGetErrInfo(),filename,toFileName);

            }else{
                mLogger.debug( "@decryptionJpg filename:{} toFilename:{}" , filename, toFileName);
            }
        }
        return  resDecpt;
    }

    

    @Override
    public boolean startDecryptionFile(String fileName, String toFileName) {
        if(mIsDecryptioning||isFileplaying()){//有一个在进行，则返回不让继续
            // Records an illegal-state error in the API cache before refusing.
            mApi.native_cacheErrData(0, 500000, "illegal state!!");
            mLogger.log("@startDecryptionFile 　mIsDecryptioning："+mIsDecryptioning+" isFileplaying "+isFileplaying());
            return false;
        }
        // The target path is stored before the native call so finishDecryptionFile knows what to
        // delete.
        mDecryptionFile=toFileName;
        boolean res=native_decryptionfile(fileName,toFileName);
        if(res){
            // Only a successful start marks decryption as running; finishDecryptionFile must be
            // called to clear it.
            mIsDecryptioning=true;
        }
        mLogger.log("@startDecryptionFile 　native_decryptionfile："+res);
        return res;
    }

    @Override
    public boolean finishDecryptionFile() {
        boolean res=native_finishdecryptionfile();
        mLogger.log("@finishDecryptionFile 　native_finishdecryptionfile："+res);
        if(!res){//如果完成解密失败，需要把解密出来的目标文件删除
            if(!TextUtils.isEmpty(mDecryptionFile)){
                File file=new File(mDecryptionFile);
                if(file.exists()){
                    file.delete();
                }
            }

        }
        // The running flag is cleared whether finishing worked or not.
        mIsDecryptioning=false;
        return res;
    }

    @Override
    public boolean isDecrypting() {
        return mIsDecryptioning;
    }

    @Override
    protected boolean setSecurity(String psw,String filePath,boolean isDefault){
        // Only non-default passwords are remembered, so checks can retry with them after error
        // 100003.
        if(!isDefault){
            mCustomPsw=psw;
        }
        mLogger.debug("@setSecurity file isdefault:{}",isDefault);
       return native_setSecurity(psw,filePath,isDefault);
    }

    ////////////////////////////natvie
    private native  boolean native_startRecord(String filename);
    private native long native_stopRecord();
    private native boolean native_capture(String filename, boolean isblock);
    private native boolean native_setSecurity(String securityfile, String securitypath, boolean isdefault);
    private native XmJpgCheckAck native_checkJpg(String filename);
    private native boolean native_checkFile(String filename);
    private native int native_getSecurityType(String filename, int fileMode);
    private native boolean native_clearSecurity();
    private native boolean native_playJpg(String path);
    private native boolean native_resumePlay();
    private native boolean native_pausePlay();
    private native boolean native_setRecordListener(OnXmRecordEventListener onXmRecordEventListener);
    private native boolean native_startMP4Record(String filename, boolean isblock);
    private native long native_stopMP4Record();
    private native boolean native_stop_playfile();
    private native boolean native_cloud_capture(String filename, boolean isblock, boolean isfisheye);
    private native boolean native_stopJpg();
    private native boolean native_decryptionJpg(String filename, String toFileName);
    private native boolean native_pauseCloudFile();
    private native boolean native_playCloudFile(String m3u8file, long from_time, long to_time);
    private native boolean native_resumeCloudFile();
    private native boolean native_stopCloudFile();
    private native boolean native_jumptoNextCfile();
    private native boolean native_setFileReadLisener(OnXmFileReadListener xmFileReadListener);
    private native boolean native_decryptionfile(String filename, String toFileName);
    private native boolean native_finishdecryptionfile();
    //////////////////////////////////

    @Override
    protected boolean startRecord(String filename, boolean islocal) {
        // Base-class recording hooks map to the MP4 native methods.
        return native_startMP4Record(filename, islocal);
    }

    @Override
    protected long stopRecord() {
        return native_stopMP4Record();
    }

    @Override
    protected boolean setRecordListener(OnXmRecordEventListener onXmRecordEventListener) {
        return native_setRecordListener(onXmRecordEventListener);
    }


    @Override
    protected boolean xmCapture(String filename, boolean isfisheye, boolean islocal) {
        // Otherwise the non-cloud native capture is used.
        if(isCloudFilePlaying){//云存储是否在播放
            return native_cloud_capture(filename, islocal, isfisheye);
        }
        return native_capture(filename, isfisheye);
    }
}
