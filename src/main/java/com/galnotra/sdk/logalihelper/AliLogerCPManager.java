/*
 * Reports events for the host app, built like the SDK's interior logs but uploaded through
 * AliLogerLocalParmsCenter's expedited CP path in both full methods. The short overloads fill in
 * nulls and delegate to the full forms. The full forms create the log through
 * CommonParamsProvider, stamp event_name and event_time, and serialize the payload into
 * custom_content with LogUtil.toJson.
 */
package com.galnotra.sdk.logalihelper;

import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AliLogerCPManager {

    private static volatile AliLogerCPManager instance;

    private AliLogerCPManager() {
    }

    public static AliLogerCPManager getInstance() {
        if (instance == null) {
            synchronized (AliLogerCPManager.class) {
                if (instance == null) {
                    instance = new AliLogerCPManager();
                }
            }
        }
        return instance;
    }

    public void cpReportLog(String eventName, String info,HashMap<String, String> customContent){
        cpReportLog(eventName,null,null,null,info,customContent);
    }

    public void cpReportLog(String eventName, HashMap<String, String> custom_content){
        cpReportLog(eventName,null,custom_content);
    }

    /**
     * Chains through the three-argument form with a null map, so info ends up wrapped as logInfo.
     */
    public void cpReportLog(String eventName, String info) {
        cpReportLog(eventName,info,null);
    }

    public void cpReportLog(String eventName, String projectName, String logstoreName, String topic, String info, HashMap<String, String> customContent){
        try {
            Log log = CommonParamsProvider.getInstance().createLog(projectName, logstoreName,topic);
            log.putContent("event_name", eventName);
            log.putContent("event_time", LogUtil.getEventTime());
            HashMap<String, String> hashMap = new HashMap<String, String>();
            String jsonContent;
            // A map is used only when info is empty. Otherwise info is wrapped as logInfo even if
            // a map is also given, and a null info with a null map still produces a logInfo entry
            // holding that null.
            if (customContent != null && TextUtils.isEmpty(info)){
                jsonContent = LogUtil.toJson(customContent);
            }else {
                hashMap.put("logInfo", info);
                jsonContent = LogUtil.toJson(hashMap);
            }
            log.putContent("custom_content", jsonContent);
            AliLogerLocalParmsCenter.getInstance().upLoadCPExpeditedLogInfo(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cpReportEvents(String eventName,String projectName, String logstoreName, String topic, List<String> info){
        try {
            Log log = CommonParamsProvider.getInstance().createLog(projectName, logstoreName,topic);
            HashMap<String, String> hashMap = new HashMap<String, String>();
            log.putContent("event_name", eventName);
            log.putContent("event_time", LogUtil.getEventTime());
            // A list of three gives info1..info3 and a list of seven keeps info1..info5. A null or
            // empty list leaves custom_content unset, unlike cpReportLog.
            if (info != null && !info.isEmpty()){
                int size = info.size();
                // at most the first five entries, keyed info1..info5
                for (int i = 0;  i < 5 && size > i; i++){
                    // Locale.US keeps the digits ASCII whatever the device locale.
                    hashMap.put(String.format(Locale.US, "info%d",i + 1), info.get(i));
                }
                String jsonContent = LogUtil.toJson(hashMap);
                log.putContent("custom_content", jsonContent);
            }
            AliLogerLocalParmsCenter.getInstance().upLoadCPExpeditedLogInfo(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cpReportEvents(String eventName, List<String> info){
        cpReportEvents(eventName,null,null,null,info);
    }
}
