/*
 * Builds the SDK's own event logs and hands them to AliLogerLocalParmsCenter for upload. Each log
 * starts from CommonParamsProvider.createLog and gets event_name and event_time from LogUtil, plus
 * fields for the event. It then goes either to the interior log upload or to the interior error
 * log upload. The extra-id and install reports are gated by checks in LogUtil, and SlsInitManager
 * starts the install report after a token arrives. The overloaded upload methods all go through
 * sendLog and differ only in which fields they fill and the log level.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.Map;

public class AliLogTrackInteriorManager {

    private static volatile AliLogTrackInteriorManager instance;

    private AliLogTrackInteriorManager() {}

    public static AliLogTrackInteriorManager getInstance() {
        if (instance == null) {
            synchronized (AliLogTrackInteriorManager.class) {
                if (instance == null) {
                    instance = new AliLogTrackInteriorManager();
                }
            }
        }
        return instance;
    }

    /**
     * The extraId is stored in AppInfoHolder before the gate is checked, so the value is kept even
     * when no log is sent. A null context returns before either step.
     */
    public void reportExtraId(Context context, String extraId) {
        if (context == null)
            return;
        try {
            AppInfoHolder.getInstance().setExtraId(extraId);
            if (!LogUtil.shouldReportExtraId(context)) {
                System.out.println("=== hasReportExtraId is false === ");
                return;
            }
            final Log log = CommonParamsProvider.getInstance().createLog("", "", "");
            log.putContent("event_name", "extra_id_log");
            log.putContent("event_time", LogUtil.getEventTime());

            HashMap<String, String> hashMap = new HashMap<String, String>();
            // A null or empty extraId is sent as an empty adid rather than left out.
            hashMap.put("adid", TextUtils.isEmpty(extraId) ? "" : extraId);
            Map<String, String> builtParams = CommonParamsProvider.getInstance().getCommonParams();
            // sdk_version is copied only when the common params carry it, so the key is absent
            // otherwise.
            if (builtParams != null && builtParams.containsKey("sdk_version")) {
                hashMap.put("sdk_version", builtParams.get("sdk_version"));
            }
            log.getContent().putAll(hashMap);
            AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread.
     */
    public void reportInstall(final Context context) {
        try {
            if (LogUtil.isFirstInstall(context)) {
                // report the install event shortly after init, then mark it as reported
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log log = CommonParamsProvider.getInstance().createLog("", "", "");
                        HashMap<String, String> metrics = new HashMap<String, String>();
                        log.putContent("event_name", "lilith_install");
                        log.putContent("event_time", LogUtil.getEventTime());
                        try {
                            // Common params are copied in after event_name and event_time. If
                            // copying fails, the log is still uploaded and the install is still
                            // marked as reported.
                            Map<String, String> builtParams = CommonParamsProvider.getInstance().getCommonParams();
                            if (builtParams != null) {
                                metrics.putAll(builtParams);
                                log.getContent().putAll(metrics);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
                        LogUtil.markInstallReported(context);
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log level 0 with empty project, logstore and topic; with no map and no log info,
     * custom_content is sent empty.
     */
    public void uploadLoginBeforeInteriorLog(String eventName, String module_tag){
        sendLog(eventName, module_tag, "", "","",null,null,0,true);
    }

    public void uploadLoginAfterInteriorLog(String eventName, String module_tag, String projectName, String logstoreName, String topic, String loginfo){
        sendLog(eventName, module_tag, projectName, logstoreName,topic,loginfo,null,0,true);
    }

    /**
     * Passes an empty loginfo so the map branch of sendLog is taken; if the map is null,
     * custom_content ends up empty.
     */
    public void uploadLoginAfterInteriorLog(String eventName, String module_tag, String projectName, String logstoreName, String topic, HashMap<String, String> custom_content){
        sendLog(eventName, module_tag, projectName, logstoreName,topic,"",custom_content,0,true);
    }


    public void uploadLoginBeforeInteriorLog(String eventName, String module_tag, String log_info){
        sendLog(eventName, module_tag, "", "","",log_info,null,0,true);
    }

    public void uploadLoginBeforeInteriorLog(String eventName, String module_tag, HashMap<String, String> custom_content){
        sendLog(eventName, module_tag, "", "","","",custom_content,0,true);
    }

    /**
     * Level 1 marks errors, 2 marks debug and 0 the login overloads; the first argument becomes
     * event_name.
     */
    public void uploadErrorlog(String netLoger, String module_tag, String log_info) {
        sendLog(netLoger, module_tag, "", "","",log_info,null,1,true);
    }

    public void uploadDebuglog(String netLoger, String module_tag, String log_info) {
        sendLog(netLoger, module_tag, "", "","",log_info,null,2,true);
    }

    /**
     * Every public caller passes isSensitiveError true, so these logs go through the interior
     * error upload; the false branch routes to the ordinary interior upload.
     */
    private void sendLog(String eventName, String module_tag, String projectName, String logstoreName, String topic, String loginfo, HashMap<String, String> custom_content,int logLevel,boolean isSensitiveError) {
        try {
            final Log log = CommonParamsProvider.getInstance().createLog(projectName, logstoreName,topic);
            // the map is used only without log info; log info alone is wrapped as "logInfo"; otherwise empty
            if (custom_content != null && TextUtils.isEmpty(loginfo)){
                String jsonContent = LogUtil.toJson(custom_content);
                log.putContent("custom_content", jsonContent);
            }else if (custom_content == null && !TextUtils.isEmpty(loginfo)){
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("logInfo", loginfo);
                String jsonContent = LogUtil.toJson(hashMap);
                log.putContent("custom_content", jsonContent);
            }else {
                log.putContent("custom_content", "");
            }
            // The level is stored as a string, e.g. 1 becomes "1".
            log.putContent("log_level", "" + logLevel);
            log.putContent("event_name", eventName);
            log.putContent("event_time", LogUtil.getEventTime());
            log.putContent("event_module_tag", module_tag);
            if (isSensitiveError){
                AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(log);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
