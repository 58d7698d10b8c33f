/*
 * Diagnostic screen that checks how the camera-host names resolve and whether the SDK can reach
 * each regional server. onCreate wires the views and SDK handles and submits IpCheckTask to
 * FetchTask, which runs the whole check off the UI thread. The task lists SDK-resolved addresses,
 * resolves each prefix through resolveIpcIp, relocates the SDK to each server's country and probes
 * an account call. It then restores the user's country, reports the current server and tries a
 * login. The growing report lives in resultText, shared by the task and SDK listener callbacks,
 * and is pushed to contentView through runOnUiThread.
 */
package com.pelrelio.activity.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import app.config.DevParaParser;
import exceptions.LoggedInException;
import exceptions.WaitTimeoutException;
import exceptions.NotInitException;
import app.task.FetchTask;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger;
import util.RegionResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CheckIpTestActivity extends BaseActivity {
    TextView titleView;

    TextView contentView;

    IXmSystem xmSystem6;
    IXmAccountManager accountManager;
    String resultText = "";

    SharedPreferences preferences;

    /**
     * Paired by index with countryCodes in queryHostIps, so countryCodes must have at least as
     * many entries as this array.
     */
    String[] hostPrefixes = {"sh", "ca", "fr", "sg", "sp", "ru"};

    /**
     * ['CN','US','LI','AM','AR','RU','AM']
     */
    String[] countryCodes = {"CN", "US", "LI", "AM", "AR", "RU", "AM"};

    /**
     * Filled by queryHostIps and read by IpCheckTask when relocating, so it stays empty until
     * queryHostIps has run.
     */
    Map<String, String> countryByServer = new HashMap<>();


    /**
     * Hides the loading state and sets the finished title on the UI thread.
     */
    private void showCheckDone() {
        closeLoading();
        activityInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText("ip检测完成");
            }
        });
    }

    private void appendCaIp() {
        String ip = resolveIpcIp(activityInstance, "ca");
        appendResult(ip);
        showContent(resultText);
    }

    /**
     * Synchronized on the activity so that appends from SDK listener threads and from the check
     * task do not lose text when resultText is reassigned.
     */
    private synchronized void appendResult(String text) {
        resultText += text;
    }

    class IpCheckTask implements Runnable {
        @Override
        public void run() {
            showLoading();
            activityInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText("ip正在检测中...");
                }
            });
            // First section: addresses as resolved by the SDK itself, one prefix per line, such as
            // "sh:" followed by the address.
            for (String h : hostPrefixes) {
                if (!h.equals("sg_svc")) {
                    String host = SdkRegistry.getInstance().XmGetIPV4WithHostName(h + ".camhost.example");
                    resultText += h + ":" + host + "\n";
                    showContent(resultText);
                }
            }
            resultText += "\n";
            // The SDK relocates to the stored region, so each server's country is stored in turn
            // and the user's own is put back afterwards.
            String userCountry = getStringPref("curkeyCountryPolitical", "");
            // Resolving all prefixes here also fills countryByServer, which the loop below depends
            // on.
            Map<String, String> hostMap = queryHostIps();
            Set<String> keys = hostMap.keySet();
            // HashMap keys come back in no set order, so servers are probed in an order unrelated
            // to hostPrefixes.
            for (String key : keys) {
                String value = hostMap.get(key);
                appendResult(key + ":" + value + "\n");
                RegionResolver.setCountryCode(countryByServer.get(key));
                // The listener only records failures; a successful relocation leaves no trace in
                // the report.
                xmSystem6.xmReLocateCountry(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String s) {

                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        appendResult("xmReLocateCountry：" + xmErrInfo.errCode + " " + xmErrInfo.discribe + "\n");
                    }
                });
                // A fixed 3 s pause, not the listener, separates the relocation from the probe
                // that follows it.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int resultCode = accountManager.xmCheckVerifyCode("asdfghj", "123456");
                appendResult("接口调用：");
                // Any negative code counts as failure; zero and positive codes count as success.
                if (resultCode < 0) {
                    appendResult("失败\n\n");
                } else {
                    appendResult("成功\n\n");
                }
                showContent(resultText);
            }
            // Resolves "ca" once more after all relocations and adds it to the report.
            appendCaIp();
            // Restores the country read before the loop, then waits another 3 s before asking
            // which server is current.
            RegionResolver.setCountryCode(userCountry);
            xmSystem6.xmReLocateCountry(new OnXmListener<String>() {
                @Override
                public void onSuc(String s) {

                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    appendResult("xmReLocateCountry：" + xmErrInfo.errCode + " " + xmErrInfo.discribe + "\n");

                }
            });
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String curId = SdkRegistry.getInstance().xmGetServerCode();

            // The server code is looked up among the prefix keys; a code that is not a prefix
            // prints null for the address.
            appendResult("登录当前所在服务器：" + curId + ":" + hostMap.get(curId) + "\n");
            showContent(resultText);

            try {
                // Each of the two callbacks and the three exception paths calls showCheckDone, so
                // the loading state ends however the login turns out.
                SdkRegistry.getInstance().xmAmazonLogin("10000000000", "PASSWORD_PLACEHOLDER", "aaaaaaaaaa", 2, new OnXmListener<XmAccount>() {
                    @Override
                    public void onSuc(XmAccount xmAccount) {
                        showCheckDone();
                        appendResult("登录成功！\n");
                        showContent(resultText);
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        showCheckDone();
                        appendResult("登录失败：" + xmErrInfo.errCode + " " + xmErrInfo.discribe + "\n");
                        showContent(resultText);
                    }
                });
            } catch (NotInitException notInitException) {
                showCheckDone();
                appendResult("登录失败：" + "NotInitException" + "\n");
                showContent(resultText);
                notInitException.printStackTrace();
            } catch (WaitTimeoutException inInitTimeException) {
                showCheckDone();
                appendResult("登录失败：" + "InInitTimeException" + "\n");
                showContent(resultText);
                inInitTimeException.printStackTrace();
            } catch (LoggedInException anotherUserLoginedException) {
                showCheckDone();
                appendResult("登录失败：" + "AnotherUserLoginedException" + "\n");
                showContent(resultText);
                anotherUserLoginedException.printStackTrace();
            }
        }
    }

    /**
     * Builds a map from prefix to address text for every entry in hostPrefixes and records each
     * prefix's country from countryCodes at the same index; for example, index 1 maps "ca" to
     * "US". The "sg_svc" branch uses a fixed address instead of DNS.
     */
    private Map<String, String> queryHostIps() {
        Map<String, String> ret = new HashMap<>();
        for (int i = 0; i < hostPrefixes.length; i++) {
            String ip;
            if (hostPrefixes[i].equals("sg_svc")) {
                ip = "203.0.113.21";
                ret.put("sg_svc", ip);
                countryByServer.put("sg_svc", countryCodes[i]);
            } else {
                ip = resolveIpcIp(this, hostPrefixes[i]);
                ret.put(hostPrefixes[i], ip);
                countryByServer.put(hostPrefixes[i], countryCodes[i]);
            }
        }
        return ret;
    }

    /**
     * Posts the given snapshot of the report, since resultText may be replaced again before the UI
     * thread runs.
     */
    private void showContent(final String text) {
        CheckIpTestActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentView.setText(text);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ip_test);
        titleView = (TextView) findViewByIdWithClick(R.id.tv_title);
        contentView = (TextView) findViewByIdWithClick(R.id.tv_content);
        xmSystem6 = SdkRegistry.getInstance();
        accountManager = SdkRegistry.getInstance().xmGetAccountManager();
        preferences = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        // The check blocks on DNS lookups and sleeps, so it runs on FetchTask rather than on the
        // UI thread.
        FetchTask.submit(new IpCheckTask());
    }

    /**
     * IPC使用的dns解析
     *
     * @param context app上下文
     * @param hostPre 如ph,ca,sg等
     * @return string
     */
    public static String resolveIpcIp(Context context, String hostPre) {
        // Null or empty prefixes return "" before any lookup or cache access.
        if (hostPre == null || hostPre.isEmpty()) {
            return "";
        }
        final String hostName = String.format("%s.camhost.example", hostPre);
        // A Vector, because the lookup thread may still add to it while the caller reads it after
        // a timeout.
        final List<InetAddress> addresseList = new Vector<>();
        // Starts at zero; the lookup thread releases one permit in finally whether resolution
        // succeeds or fails, waking the caller.
        final Semaphore permit = new Semaphore(0);
        //从服务器获取DNS解析地址
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress[] addresses = InetAddress.getAllByName(hostName);
                    addresseList.addAll(Arrays.asList(addresses));
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } finally {
                    permit.release();
                }

            }
        }).start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Waits at most 3 s beyond the 100 ms pause; on timeout the list may still be empty
            // and the fallbacks below apply.
            permit.tryAcquire(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            permit.release();
        }
        String ip = "";
        if (!addresseList.isEmpty()) {
            // Each address is followed by a newline, so two results give "a\nb\n", with a trailing
            // newline.
            for (int i = 0; i < addresseList.size(); i++) {
                if (addresseList.get(i) != null) {
                    ip += addresseList.get(i).getHostAddress() + "\n";
                }
            }
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("SP_FILE_COMMON", Context.MODE_PRIVATE);
        // Fallback order: a fresh DNS result, which is also cached per prefix; otherwise the
        // cached value from an earlier success; otherwise the address DevParaParser has for the
        // prefix.
        if (ip != null && !ip.isEmpty()) {
            sharedPreferences.edit().putString("SP_KEY_IPC_DNS_IP_" + hostPre, ip).apply();
            Logger.label("CheckIpTestActivityTAG", "DNS success! ip:" + ip);
        } else {
            ip = sharedPreferences.getString("SP_KEY_IPC_DNS_IP_" + hostPre, "");
            Logger.label("CheckIpTestActivityTAG", "DNS failed! ip from cache:" + ip);
        }
        if (ip == null || ip.isEmpty()) {
            ip = DevParaParser.getInstance().getLocalIp(hostPre);
            Logger.label("CheckIpTestActivityTAG", "DNS failed! ip from local:" + ip);
        }
        Logger.label("CheckIpTestActivityTAG", "getIpcMgrIp:" + ip);
        return ip;
    }

}
