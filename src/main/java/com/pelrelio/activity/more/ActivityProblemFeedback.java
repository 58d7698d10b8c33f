/*
 * Sends a problem report, or an automatic log upload, by mail with a zip of the app logs and the
 * local data.db file attached. initViews fills the form and two parallel type arrays;
 * showTypePopup lets the user pick an index into them through TypeAdapter. onClick checks that
 * index and the subject, then builds a header string and a device line and hands them, with
 * zipAppLog's result, to MailSender.send. The static sendLogMail builds the same pieces without
 * the type tag and form fields. The static sendingLog flag, guarded by the class lock, keeps two
 * sendLogMail uploads from overlapping.
 */
package com.pelrelio.activity.more;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.myutil.EmailUtils;
import com.nordaren.core.sys.SdkRegistry;

import logfile.LogPaths;

import logfile.ZipUtils;

import logging.Logger;

import app.files.StoragePaths;

import fileutil.FileHelper;

import util.ActivityUtils;
import util.StringUtils;
import util.ToastUtil;

import mail.MailSender;

import caid.CaidStore;

import prefs.AutoLoginStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class ActivityProblemFeedback extends BaseActivity {
    /**
     * Shared by every sendLogMail call and read or written only inside blocks synchronized on the
     * class, so a call made while an upload is running returns without sending.
     */
    static boolean sendingLog=false;

    /**
     * typeNames and typeTags are parallel arrays of 8 entries. The popup shows typeNames, and the
     * chosen position indexes typeTags when sending, so both must keep the same length and order.
     */
    private String[] typeNames;
    private String[] typeTags;
    /**
     * -1 means no type is chosen yet, and onClick refuses to send while this is negative. Only the
     * popup's item click sets it.
     */
    private int selectedType = -1;

    private EditText contentEdit;
    private EditText subjectEdit;
    private EditText emailEdit;

    private RelativeLayout typeLayout;
    private TextView typeText;
    private ImageView pullIcon;

    private void initViews(){
        setTitleResAndListener(R.string.feedback);
        findViewByIdWithClick(R.id.problem_btn_send);

        contentEdit = (EditText)findViewById(R.id.problem_feed_back);
        subjectEdit = (EditText)findViewById(R.id.problem_describ);
        emailEdit = (EditText)findViewById(R.id.et_email);
        typeLayout = (RelativeLayout)findViewById(R.id.rl_qustion_type);
        typeText = (TextView)findViewById(R.id.tv_qustion_type);
        pullIcon = (ImageView)findViewById(R.id.img_pull);

        // The email field is prefilled with the account's user name only when EmailUtils accepts
        // it as an email address. Otherwise the field stays empty for the user to fill.
        if(SdkRegistry.getInstance().xmGetCurAccount()!=null){
            String username = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
            if (EmailUtils.isEmail(username)){
                emailEdit.setText(username);
            }

        }



        typeNames = new String[]{getResources().getString(R.string.register),
                getResources().getString(R.string.bind_err),
                getResources().getString(R.string.play),
                getResources().getString(R.string.event_push),
                getResources().getString(R.string.cloud_main),
                getResources().getString(R.string.app_setting),
                getResources().getString(R.string.device_error),
                getResources().getString(R.string.other)};
        // The tag starts the mail header. For example, choosing position 2 (play) makes the header
        // begin with "[play]".
        typeTags = new String[]{"[sign]",
                "[bind]",
                "[play]",
                "[evn_push]",
                "[cloud]",
                "[config]",
                "[dev_err]",
                "[other]"};


        // 问题类型
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePopup();
            }
        });

    }


    // Zips the app log files and returns the path of the zip file
    private static String zipAppLog(Context context) {
        String appLoggerFilename = LogPaths.getZipFilePath(context);
        String appLoggerFilenameTmp = appLoggerFilename;
        FileHelper.prepare(appLoggerFilenameTmp);

        ZipOutputStream zipout = null;
        try {
            Logger.info("[Feedback]: sendMail start zip file.");

            // If opening or zipping throws, the stack trace is printed and the same path is still
            // returned, so callers attach whatever file exists at that path.
            zipout = new ZipOutputStream(new FileOutputStream(appLoggerFilename));
            File logfile = new File(LogPaths.getLogFilePath(context));
            LogPaths.prepareLogFile(context);
            // This is a second log, nordaren.log in the files directory, zipped alongside the
            // current log file.
            File logfilePre = new File(StoragePaths.getFilesDir() + File.separator + "nordaren.log");
            ZipUtils.zipFiles(logfile, logfilePre, logfile.getName(), zipout);
            zipout.close();
            Logger.info("[Feedback]: sendMail end zip file.");
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (zipout != null) {
                try {
                    zipout.close();
                } catch (IOException e) {
                    Logger.error("[Feedback]: sendMail end zip file, close fail.", e);
                }
            }
        }

        return appLoggerFilename;
    }
    /**
     * Uploads the logs without any form input. The header holds app name, version, the optional
     * uname, caid and the stored subject. The stored subject is cleared only when MailSender.send
     * returns true, so after a failed send the next call reads the same subject again.
     */
    public static  void sendLogMail(final Context context,final String uname){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The check and the set happen under one lock, so when two threads call at once
                // only one of them starts an upload.
                synchronized (ActivityProblemFeedback.class) {
                    if (sendingLog)
                        return;
                    sendingLog = true;
                }
                final String src_mail_address = CaidStore.get();
                String[] atterms = new String[2];

                atterms[0] = zipAppLog(context);
                atterms[1] = context.getDatabasePath("data.db").getAbsolutePath();
                Logger.info("appLoggerFilename:"+atterms[0]+", dbfilename:"+atterms[1]);

                // The device line holds model, API level and the current Wi-Fi connection's SSID,
                // IP as a raw int, MAC, link speed and RSSI. Fixed email and content values stand
                // in for the form fields that onClick uses.
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                String wifi_info = " phone_model:" + Build.MODEL
                        + " phone_api:" + Build.VERSION.SDK_INT
                        + " phone_wifi:" + wifiinfo.getSSID()
                        + " phone_ip:" + wifiinfo.getIpAddress()
                        + " phone_mac:" + wifiinfo.getMacAddress()
                        + " phone_linkspeed:" + wifiinfo.getLinkSpeed()
                        + " phone_rssi:" + wifiinfo.getRssi()
                        + " Feedback_Email:" + "feedback@mail.example"
                        + " content:" + "auto uploaded log";

                StringBuilder asbuilder = new StringBuilder();
                asbuilder.append(" App:");
                asbuilder.append(context.getResources().getString(R.string.app_name));

                asbuilder.append(" Ver:");
                asbuilder.append(ActivityUtils.getVersionName(context));

                // When uname is null, the name field is left out of the header entirely.
                if(uname!=null)
                {
                    asbuilder.append("  name:");
                    asbuilder.append(uname);
                }
                asbuilder.append(" caid:");
                asbuilder.append(src_mail_address);
                asbuilder.append(" subject:");
                asbuilder.append(AutoLoginStore.getSubject(context));

                // The boolean result of send is the only thing that decides whether the saved
                // subject is cleared.
                if (MailSender.send(context, asbuilder.toString(),
                        wifi_info, "devteam@support.example", atterms)) {
                    AutoLoginStore.saveSubject(context.getApplicationContext(), "");
                }

                // The flag is reset after each attempt, whether it succeeded or not, so a later
                // call can upload again.
                synchronized (ActivityProblemFeedback.class) {
                    sendingLog = false;
                }
            }
        };
        PelrelioApplication.getInstance().runInNewThread(r);
    }


    // 显示问题类型下拉列表
    private void showTypePopup() {
        // Each call builds a fresh popup that lists typeNames through TypeAdapter.
        View view = LayoutInflater.from(activityInstance).inflate(R.layout.pop_feedack, null);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        List<String> ls = Arrays.asList(typeNames);
        listview.setAdapter(new TypeAdapter(getContext(), ls));
        // The popup takes the type row's measured width, so the list lines up with the row it
        // drops from.
        final PopupWindow popup = new PopupWindow(view,typeLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);//设置点击弹窗外部时，是否让弹窗消失
        popup.setFocusable(true);//窗口获得交点
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_corner_stroke1));//设置背景图片

        // The arrow points up while the popup is shown, and the dismiss listener turns it back
        // down however the popup closes.
        pullIcon.setImageResource(R.drawable.upward);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pullIcon.setImageResource(R.drawable.downward);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The clicked position is both the typeNames index shown in the row and the
                // typeTags index used when sending.
                selectedType = position;

                typeText.setText(typeNames[selectedType]);
                popup.dismiss();
            }
        });
        popup.showAsDropDown(typeLayout);
    }


    /**
     * Adapter for the popup list with one row per string, where an item's id is its position. Rows
     * are recycled through convertView, and a ViewHolder tag means the label is looked up only
     * when a row is first inflated.
     */
    class TypeAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;

        public TypeAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback, null);
                holder.label = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            holder.label.setText(items.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView label;
        }
    }


    @Override
    protected void applySystemInsets() {
        EdgeToEdgeCompat.applySystemInsets(findViewById(R.id.root_container), true, true);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A type must be chosen first, and then the subject must be non-empty. The email field is
        // not checked.
        if (v.getId()==R.id.problem_btn_send){
            if (selectedType<0){
                ToastUtil.show(activityInstance, R.string.please_select_qusetion_type);
                return;
            }

            if (StringUtils.isNotEmpty(subjectEdit.getText().toString())){
                // The Runnable reads the subject and email fields when it runs, not at the moment
                // of the click.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        final String src_mail_address = CaidStore.get();
                        StringBuilder asbuilder = new StringBuilder();
                        asbuilder.append(typeTags[selectedType]);

                        asbuilder.append(" App:");
                        asbuilder.append(getContext().getResources().getString(R.string.app_name));

                        asbuilder.append(" Ver:");
                        asbuilder.append(ActivityUtils.getVersionName(getContext()));

                        // Unlike sendLogMail, the name field is added whenever an account exists,
                        // with an empty value if its user name is null.
                        if (xmSystem.xmGetCurAccount()!=null){
                            String username = xmSystem.xmGetCurAccount().getmUsername();
                            asbuilder.append(" name:");
                            asbuilder.append(username==null?"":username);
                        }
                        asbuilder.append(" caid:");
                        asbuilder.append(src_mail_address);
                        asbuilder.append(" subject:");
                        String subject = subjectEdit.getText().toString();
                        // Subjects of 31 or more characters are cut to their first 30 in the
                        // header. For example, a 40-character subject contributes only characters
                        // 0 to 29, while the full text still goes into the device line's content
                        // field.
                        if(subject.length()<31){
                            asbuilder.append(subject);
                        }else{
                            asbuilder.append(subject.substring(0,30));
                        }

                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                        String wifi_info = " phone_model:" + Build.MODEL
                                + " phone_api:" + Build.VERSION.SDK_INT
                                + " phone_wifi:" + wifiinfo.getSSID()
                                + " phone_ip:" + wifiinfo.getIpAddress()
                                + " phone_mac:" + wifiinfo.getMacAddress()
                                + " phone_linkspeed:" + wifiinfo.getLinkSpeed()
                                + " phone_rssi:" + wifiinfo.getRssi()
                                + " Feedback_Email:" + emailEdit.getText().toString()
                                + " content:" + subject;


                        String[] atterms = new String[2];
                        atterms[0] = zipAppLog(ActivityProblemFeedback.this);
                        atterms[1] = getDatabasePath("data.db").getAbsolutePath();
                        Logger.info("appLoggerFilename:"+atterms[0]+", dbfilename:"+atterms[1]);

                        // closeLoading runs on both branches before the toast, so the loading
                        // state never outlives the send.
                        showLoading();
                        if (MailSender.send(getContext(), asbuilder.toString(),
                                wifi_info, "devteam@support.example", atterms)){
                            closeLoading();
                            ToastUtil.show(ActivityProblemFeedback.this, R.string.thanks_for_your_proposal);
                            // On success the screen closes. On failure it stays open, so the user
                            // can retry with the same input.
                            finish();
                            applyEnterTransition();
                        }else {
                            closeLoading();
                            ToastUtil.show(ActivityProblemFeedback.this, R.string.failed_to_send_message);
                        }
                    }
                };
                PelrelioApplication.getInstance().runInNewThread(r);

            }else {
                ToastUtil.show(ActivityProblemFeedback.this, R.string.problem_or_proposal);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because initViews looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_feedback);
        initViews();
    }
}
