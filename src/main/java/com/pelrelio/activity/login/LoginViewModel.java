package com.pelrelio.activity.login;

import android.app.Application;

import androidx.annotation.NonNull;

import app.puwell.util.log.LogUtil;

import com.pelrelio.base.ChannelChecker;
import com.pelrelio.base.ViewModelAndroidBase;
import com.pelrelio.biz.stastistic.PwEventStatistic;
import com.pelrelio.entity.web.LogEventEntity;
import helpers.IpUtil;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.SdkRegistry;

import eventlog.EventBuilder;
import eventlog.EventEntityBuilder;
import codec.StringCodec;
import caid.CaidStore;

public class LoginViewModel extends ViewModelAndroidBase {

    private final boolean pro360Flag;

    public LoginViewModel(@NonNull Application application) {
        super(application);
        // Computed once per ViewModel. Later channel changes are not seen by getPro360Flag.
        pro360Flag = ChannelChecker.isQqFamily("_360eyesPro");
    }

    /**
     * 检查当前登录渠道是否是原生googleplay
     */
    public boolean isGooglePlayBuild() {
        // This needs the "googleplay" market and must not be the "_360eyesPro" build. It uses
        // is360Eyes, while pro360Flag uses isQqFamily.
        return ChannelChecker.isOtherMarket("googleplay")
                && !ChannelChecker.is360Eyes("_360eyesPro");
    }

    public boolean getPro360Flag() {
        return pro360Flag;
    }

    /**
     * 用户登录上报PwEvent事件
     */
    public void reportUserLogin(XmAccount userInfo) {
        // With no account nothing is reported, and only a warning is logged.
        if (userInfo == null) {
            LogUtil.w("[LoginViewModel]reportUserLoginEvent() fail, userInfo is null.");
            return;
        }
        String account = userInfo.getmUsername();
        // The encoded account is used only in the log line below. The event takes its account data
        // from getAccountParams.
        String accountPubKey = StringCodec.encode(account);
        String countryCode = SdkRegistry.getInstance().xmGetUserLoginCountry();
        String serverCode = SdkRegistry.getInstance().xmGetServerCode();
        String mgrIpString = IpUtil.intToIp(userInfo.getmMgrIp());

        String caid = CaidStore.get();
        LogUtil.i("[LoginViewModel]reportUserLoginEvent() userId=[" + userInfo.getmUserId() +
                "], account=[" + accountPubKey + "], username=[" + account +
                "], serverCode=[" + serverCode + "], countryCode=[" + countryCode + "]" + ", caid=[" + caid +
                "], mgrIp=[" + userInfo.getmMgrIp() + "], mgrIpStr=[" + mgrIpString + "].");

        Application app = getApplication();
        EventBuilder eventBuilder = new EventEntityBuilder(app);
        // Account params are added first, then pw_caid. The event is stamped with the time of
        // reporting, not the time the login finished.
        eventBuilder.addParams(eventBuilder.getAccountParams(userInfo));
        eventBuilder.putParam("pw_caid", caid);
        LogEventEntity entity = eventBuilder.build("pw_user_login", System.currentTimeMillis());
        PwEventStatistic.getInstance().reportBigDataEvent(entity.getEventType(), entity);
    }

}
