/*
 * Routes incoming stream packets either to an on-screen renderer or to an intercept callback,
 * depending on whether an OnInterceptStream callback is set when attachDisplayView runs. In
 * intercept mode a StreamInterceptor wraps each raw packet as an audio, video or JPEG object for
 * the callback. Otherwise a VedioDecodeManager is built and bound to the view's render target, and
 * its pause, resume and release follow the surface lifecycle. Decoder events come back through
 * this object and are passed on to the registered listeners. detachDisplayView nulls the shared
 * mMediaDecoder, after which audio controls return false and render toggles do nothing.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.model.XmAudioStream;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmJpgStream;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmVedioStream;
import com.nordaren.core.sys.PanoProvider;
import com.nordaren.core.sys.SysBase;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.INordaRenStreamCalculator;
import com.nordaren.core.sysInterface.IXmIntercepter;
import com.nordaren.core.sysInterface.IXmPlayerCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnGetStreamListener;
import com.nordaren.core.sysInterface.OnInterceptStream;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnStreamCountListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.LifeDelegate;
import com.nordaren.core.view.decoderView.RenderHolder;
import com.nordaren.core.view.decoderView.VedioDecodeManager;
import com.nordaren.core.view.decoderView.data.PlayStreamDecoder;

import security.SecurityHelper;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasePlayController extends SysBase implements IXmPlayerCtrl, INordaRenStreamCalculator, OnStreamCountListener, OnGetDetailStreamListener,OnJpgDecodedListener,IXmIntercepter {
    private long mSourceHandle = 0;
    /**
     * Created lazily by attachDisplayView and set to null by detachDisplayView, so every use below
     * checks it for null first.
     */
    private VedioDecodeManager mMediaDecoder;
    /**
     * Plain password built by setOwnerAccount: up to six lowercased account characters followed by
     * the uppercased device UUID.
     */
    protected String mDefaultSetedPsw;
    protected IXmSystem mSys = SdkRegistry.getInstance();
    /**
     * Created on the first attach while an intercept callback is set, then kept and reused; it
     * reads mStreamIntercept on every packet, so a later callback change takes effect without a
     * new instance.
     */
    private PlayStreamDecoder mInterceptDecoder = null;
    private   OnGetStreamListener mGetStreamListener;
    private OnGetDetailStreamListener mGetDetailStreamLis;
    /**
     * When non-null, attachDisplayView takes the intercept path and never creates or touches the
     * media decoder.
     */
    private OnInterceptStream mStreamIntercept;


      /**************************access start     veryfy*******************************/

    @Override
    public boolean setSecurityPsw(String psw) {
        // Unlike setOwnerAccount, this passes an empty encrypted form and isHiddenName false.
        return setSecurity(psw,"",false);
    }
    /**
     * Implemented by subclasses; receives the plain password, an optional encrypted form and the
     * hidden-name flag.
     */
    abstract protected boolean setSecurity(String psw,String encryptPsw,boolean isHiddenName);
    @Override
    public boolean setOwnerAccount(int areaid,String acc) {
        XmDevice dev =  mSys.xmFindDevice(areaid);
        int len = acc.length();
        String useacc = acc.toLowerCase();
        // The account is lowercased before it is cut to six characters, e.g. "AdminUser" becomes
        // "adminu", and with device UUID "ab12" the stored password is "adminuAB12".
        if (len>6) {
            useacc = useacc.substring(0,6);
        }
        // An unknown areaid yields no device, and the password is then the shortened account
        // alone.
        if (dev!=null) {
            mDefaultSetedPsw = useacc + dev.getmUuid().toUpperCase();
        }else {
            mDefaultSetedPsw = useacc ;
        }
        LogUtil.i("=="+"setOwnerAccount"+"== ");
        String encryptPsw = SecurityHelper.buildPassword(useacc, dev);
        // Both the plain and the encrypted forms go to the subclass, with isHiddenName true.
        return setSecurity(mDefaultSetedPsw,encryptPsw,true);
    }
    /**************************access end     veryfy*******************************/

    /**************************listener start  cb*******************************/
    @Override
    public void setOnGetStreamListener(OnGetStreamListener listener) {
        // Registers this object, not the given listener, with the decoder so that events come back
        // through onGetStream; if no decoder exists yet, attachDisplayView registers it later.
        if (mMediaDecoder!=null) {
            mMediaDecoder.setDetailStreamListener(this);
        }
        mGetStreamListener = listener;
    }


    /**
     * The first-stream event goes to both the simple listener and the detailed listener when they
     * are set.
     */
    @Override
    public void onGetStream() {
        if (mGetStreamListener!=null) {
            mGetStreamListener.onGetStream();
        }
        if (mGetDetailStreamLis!=null) {
            mGetDetailStreamLis.onGetStream();
        }
    }

    @Override
    public void setOnGetDetailStreamListener(OnGetDetailStreamListener lis) {
        if (mMediaDecoder!=null) {
            mMediaDecoder.setDetailStreamListener(this);
        }
        mGetDetailStreamLis = lis;
    }

    /**
     * Only the detailed listener receives the down, up and kbps figures.
     */
    @Override
    public void onGetDetailStream(int down,int up,int kbps) {
        if (mGetDetailStreamLis!=null) {
            mGetDetailStreamLis.onGetDetailStream(down,up,kbps);
        }
    }
    @Override
    public void onJpgDecoded(Bitmap bitmap) {

    }

    @Override
    public void setOnInterceptStream(OnInterceptStream callback) {
        //先停止解码    在设置监听
        synchronized (this) {
            // Detaching clears mMediaDecoder, so the next attachDisplayView sees the new callback
            // and takes the intercept path.
            if (mMediaDecoder != null) {
                detachDisplayView();
            }
            this.mStreamIntercept = callback;
            // The shared decoder view is switched to mInterceptDecoder under the same lock as the
            // callback change.
            SdkRegistry.getDecoderViewInstance().setStreamCallback(mInterceptDecoder);
        }
    }

    @Override
    public void onStreamCount(int level, int kbps) {
        // Iterating a copy-on-write list lets listeners register or unregister during dispatch
        // without a ConcurrentModificationException.
        for (OnStreamCountListener lsr : mCountlistener) {
            lsr.onStreamCount(level,kbps);
        }
    }

    /**
     * Duplicates are allowed, so registering the same listener twice delivers each event twice,
     * and one remove drops only one entry.
     */
    private List<OnStreamCountListener> mCountlistener = new CopyOnWriteArrayList<>();
    @Override
    public void registerOnStreamCountListener(OnStreamCountListener listener) {
        // Null listeners are ignored on both register and unregister.
        if (listener!=null) {
            mCountlistener.add(listener);
        }

    }

    @Override
    public void unregisterOnStreamCountListener(OnStreamCountListener listener) {
        if (listener!=null) {
            mCountlistener.remove(listener);
        }
    }

    /**************************listener end  cb*******************************/
    /**************************control start   play*******************************/


    private class  StreamInterceptor implements PlayStreamDecoder {
        /**
         * Its lifecycle methods do no work: init reports true and the others report false; all the
         * real work happens in onPlayStreamCallback.
         */
        @Override
        public boolean init(){
            return true;
        }
        @Override
        public boolean start(){
            return false;
        }
        @Override
        public boolean stopDecode(){
            return false;
        }
        @Override
        public boolean release2(){
            return false;
        }
        @Override
        public boolean setPaused(boolean isPaused){
            return false;
        }
        @Override
        public boolean onPlayStreamCallback(XmSysDataDef.XmPlayStreamInfo playStreamInfo) {
            byte[] stream = playStreamInfo.buff;
            int len = playStreamInfo.buffersize;
            // If there is no direct ByteBuffer, the first buffersize bytes are copied into a new
            // array, so the later buff.length equals buffersize; e.g. buffersize 1200 in a
            // 4096-byte buffer gives the callback 1200 bytes.
            if (len>0&&playStreamInfo.byteBuffer==null) {
                if (stream!=null) {
                    byte[] cpy = new byte[len];
                    System.arraycopy(stream,0,cpy,0,len);
                    playStreamInfo.buff = cpy;
                }
            }
            if (playStreamInfo.encryptType == 1){
                return true; // 加密视频不处理
            }
            // Without a callback the packet is still reported as handled.
            if (mStreamIntercept == null) {
                return true;
            }
            int type = playStreamInfo.streamType;
            // type: 0=主码流数据（包含头信息） 1=子码流数据（包含头信息） 2=G711流数据 3=PCM流数据
            if (type == 3) {
                // PCM (type 3) and G711 (type 2) both go to onInterceptAudioStream and differ only
                // in the first constructor argument.
                XmAudioStream audio = new XmAudioStream(1,playStreamInfo.buff,0,playStreamInfo.buff.length);
                mStreamIntercept.onInterceptAudioStream(audio);
            } else if (type == 2) {
                Logger.d("onIntercept","===========G711Type===== "+playStreamInfo.buffersize);
                XmAudioStream audio = new XmAudioStream(3,playStreamInfo.buff,0,playStreamInfo.buff.length);
                mStreamIntercept.onInterceptAudioStream(audio);
            } else if (type == 0) {
                // Main-stream video also carries the PPS and SPS buffers, while sub-stream video
                // (type 1) carries only the centre, radius and tilt fields.
                XmVedioStream vstream = new XmVedioStream(1,playStreamInfo.buff,0,playStreamInfo.buff.length);
                vstream.setmCenterX(playStreamInfo.mCenterX);
                vstream.setmCenterY(playStreamInfo.mCenterY);
                vstream.setmRadius(playStreamInfo.mRadius);
                vstream.setmTilt(playStreamInfo.mTilt);
                vstream.setmPPSBuffer(playStreamInfo.pps);
                vstream.setmSPSBuffer(playStreamInfo.sps);
                mStreamIntercept.onInterceptVedioStream(vstream);
            } else if (type == 1) {
                XmVedioStream vstream = new XmVedioStream(2,playStreamInfo.buff,0,playStreamInfo.buff.length);
                vstream.setmCenterX(playStreamInfo.mCenterX);
                vstream.setmCenterY(playStreamInfo.mCenterY);
                vstream.setmRadius(playStreamInfo.mRadius);
                vstream.setmTilt(playStreamInfo.mTilt);
                mStreamIntercept.onInterceptVedioStream(vstream);
            }else if (type == 8) {
                XmJpgStream jpgStream;
                // Type 8 packets become JPEG streams: with streamCategory 4 the bytes are passed
                // in memory; otherwise only jpgFilename is passed, with no data.
                if (playStreamInfo.streamCategory==4) {
                    jpgStream = new XmJpgStream(1,"",playStreamInfo.buff,0,playStreamInfo.buff.length);
                }else {
                    jpgStream = new XmJpgStream(2,playStreamInfo.jpgFilename,null,0,0);
                }
                mStreamIntercept.onInterceptJpgStream(jpgStream);
            }
            // Types not listed are dropped but still acknowledged with true.
            return true;
        }


        @Override
        public boolean isNeedStreamCallback(XmSysDataDef.XmPlayStreamInfo playStreamInfo) {
            return true;
        }


        @Override
        public boolean isVedioNeedSoftDecoder(XmSysDataDef.XmPlayStreamInfo playStreamInfo) {
            return false;
        }

        @Override
        public boolean isReadyToCallback(int streamType) {
            // Audio packets wait on the callback's isAudioReady; video and other types are always
            // ready, and so is audio when no callback is set.
            if (streamType==3 || streamType==2){
                if (mStreamIntercept!=null) {
                    return mStreamIntercept.isAudioReady();
                }
            }
            return true;
        }

    }
    /**
     * Intercept mode takes precedence: with a callback set, no view is needed and the call returns
     * true right after installing and starting the intercept decoder.
     */
    private synchronized boolean attachDisplayView(IXmGlView glview, VedioDecodeManager.DecoderType softhard,int cameraId,String filename) {

            if (mStreamIntercept != null) {
                if (mInterceptDecoder == null) {
                    mInterceptDecoder = new BasePlayController.StreamInterceptor();
                }
                SdkRegistry.getDecoderViewInstance().setStreamCallback(mInterceptDecoder);
                mInterceptDecoder.init();
                mInterceptDecoder.start();
                return true;
            }

        // Rendering needs a view; a null view returns false without creating a decoder.
        if (glview == null) {
            return  false;
        }
        // Reuses the decoder from an earlier attach unless detachDisplayView has cleared it.
        if (mMediaDecoder==null) {
            mMediaDecoder = new VedioDecodeManager();
        }
        RenderHolder renderholder = glview.getRenderHoler();
        mMediaDecoder.setJpgDecodedListener(this);
        mMediaDecoder.setDetailStreamListener(this);
        boolean isok = true;
        // Order: reset the render, install the decoder as the shared stream callback, clear time
        // drawing, then register the render target.
        renderholder.initRenderBeforePlay();
        SdkRegistry.getDecoderViewInstance().setStreamCallback(mMediaDecoder);
        renderholder.getRender().clearTimeDraw();
        Logger.d("LifeDele","---attachDisplayView---"+"glview "+glview.hashCode()+" mediadecode"+mMediaDecoder.hashCode()+" render "+renderholder.getRender().hashCode());
        mLogger.log("--attachDisplayView--");
         isok  = mMediaDecoder.registerRenderTarget(renderholder.getRender(),softhard);
        mMediaDecoder.setRenderEnable(true);
        // A non-zero cameraId takes precedence, and a filename is used only when cameraId is 0 and
        // the name is non-empty; e.g. (0, "a.mp4") sets the filename, while (2, "a.mp4") sets only
        // camera 2.
        if(cameraId!=0){
            mMediaDecoder.setCameraId(cameraId);
        }else if(!TextUtils.isEmpty(filename)){
            mMediaDecoder.setFilename(filename);
        }
        mLogger.log("--attachDisplayView--1");
        // isok chains the steps: a failed registration skips init, and a failed init skips start.
        if (isok) {
            isok = mMediaDecoder.init();
        }
        mLogger.log("--attachDisplayView--2");
        if (isok) {
            isok  = mMediaDecoder.start();
        }
        mLogger.log("--attachDisplayView init decoder over--");

        //桥接Surface的         生命周期回掉
        renderholder.setLifeDelegate(new LifeDelegate() {
            // Each lifecycle callback acts only when the object handed back is the current
            // mMediaDecoder, so events for a decoder replaced or cleared by a later attach or
            // detach are ignored.
            @Override
            public void onDestroyed(Object o) {
                Logger.d("LifeDele","---surface delegate onDestoryed---"+(o==mMediaDecoder));
                if (o==mMediaDecoder) {
                    if (mMediaDecoder!=null) {
                        mMediaDecoder.release2();
                    }
                }
            }

            @Override
            public void onResume(Object o) {
                Logger.d("LifeDele","---surface delegate onResume---"+(o==mMediaDecoder));
                if (o==mMediaDecoder) {
                    if (mMediaDecoder!=null) {
                        mMediaDecoder.setPaused(false);
                    }
                }
            }

            @Override
            public void onPause(Object o) {
                Logger.d("LifeDele","---surface delegate onPause---"+(o==mMediaDecoder));
                if (o==mMediaDecoder) {
                    if (mMediaDecoder != null) {
                        mMediaDecoder.setPaused(true);
                    }
                }
            }
        },mMediaDecoder);
        // Stream-count events then reach onStreamCount, which passes them to every entry in
        // mCountlistener.
        if (mMediaDecoder!=null) {
            mMediaDecoder.setStreamCountListener(this);
        }
        // Returns the combined result of registration, init and start.
        return isok;
    }
    /**
     * Passes an empty filename, so only cameraId selects the source.
     */
    protected  synchronized boolean attachDisplayView(IXmGlView glview,VedioDecodeManager.DecoderType softhard,int cameraId) {
        return attachDisplayView(glview,softhard,cameraId,"");
    }
    /**
     * Passes cameraId 0, so the filename branch applies.
     */
    protected synchronized boolean attachDisplayView(IXmGlView glview, VedioDecodeManager.DecoderType softhard, String filename) {
        return attachDisplayView(glview,softhard,0,filename);
    }
    protected  synchronized boolean detachDisplayView(){
        mLogger.log("--detachDisplayView--");
        // The intercept decoder is stopped and released but kept, so the next intercept attach
        // reuses the same instance.
        if(mInterceptDecoder!=null){
            mInterceptDecoder.stopDecode();
            mInterceptDecoder.release2();
        }
        if(mMediaDecoder!=null){
            mMediaDecoder.unregisterRenderTarget();
        }

        if (mMediaDecoder!=null) {

            mMediaDecoder.setJpgDecodedListener(null);
        }
        // The next attach builds a fresh decoder; until then audio controls return false and the
        // surface delegate ignores events for the old one.
        mMediaDecoder = null;
        mLogger.log("--detachDisplayView over--");
        return true;
    }
    protected synchronized void setGlViewEnable(boolean enable){
        if(mMediaDecoder!=null)
            mMediaDecoder.setRenderEnable(enable);
    }

    protected VedioDecodeManager getMediaDecoder() {
        return mMediaDecoder;
    }
    protected void checkPanoEx() {
        PanoProvider pano = ((PanoProvider)mSys);
        if (pano!=null) {
            pano.getPanoExs();
        }

    }
    /**
     * All three audio controls report false when no decoder is attached, including in intercept
     * mode, where none is created.
     */
    @Override
    public boolean openPlayAudio() {
        if(mMediaDecoder!=null)
           return   mMediaDecoder.setAudioDecodeSwitch(true);
        return false;
    }
    @Override
    public boolean closePlayAudio() {
        if(mMediaDecoder!=null)
            return  mMediaDecoder.setAudioDecodeSwitch(false);
        return false;
    }
    @Override
    public boolean isPlayAudioOpen() {
        if(mMediaDecoder!=null)
            return mMediaDecoder.isAudioDecodeSwtiched();
        return false;
    }
    /**************************control end   play*******************************/




    public  long getId(){
        return mSourceHandle;
    };


}
