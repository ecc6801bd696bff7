/*
 * Assembles SLS Log records from report events and hands them to AliLogerCenter for upload. The
 * chained report methods share a static Log, which getInstance replaces on every call with the
 * base parameters from ReportSpliceParamUtil. Each method sets topicName and adds fields, and
 * upLoadLogInfo ends the chain by wrapping that Log in a LogGroup and posting it to the interior
 * store. The static helpers build their own Log per call, except cpReportEvents, which writes into
 * the shared static Log and so depends on getInstance having run. The "0.0.5_beta" version field
 * is added on every path except uploadLogToAli.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.galnotra.sdk.logalihelper.utils.Info;
import com.galnotra.sdk.logalihelper.utils.Logger;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.util.List;
import java.util.Locale;

/**
 * 描述：用于拼接日志具体内容，调用上传接口，日志接口
 */
public class AliLogerManager {
    private static volatile AliLogerManager sInstance = null;
    /**
     * Static, so the chain state is shared by every caller and thread. getInstance resets log, but
     * topicName keeps its last value on the singleton.
     */
    private static LogGroup logGroup;
    private static Log log;
    private String topicName = "client-sdk";

    /**
     * Caps cpReportEvents at five custom fields, named info1 to info5.
     */
    private static int PARM_COUNT = 5;

    public static AliLogerManager getInstance() {
        // Runs on every call, not only the first. Each getInstance therefore starts a fresh base
        // Log and discards any fields added since the previous call.
        log = ReportSpliceParamUtil.getInstance().spliceLLHReportBaseParam();
        if (sInstance == null) {
            sInstance = new AliLogerManager();
        }
        return sInstance;
    }


    /**
     * 上传日志（具体数据上传）,仅供三方使用
     *
     * @param string
     * @param namespace  日志space名称
     */
    public static void uploadLogToAli(String string, String namespace) {
        String logStore = ParametersHelper.getIntstance().getInteriorPointLogStoreName();
        String logEndpoint = ParametersHelper.getIntstance().getEndpoint();
        // LogGroup takes a topic and a source; here the topic is the interior store name and the
        // source is the endpoint string.
        LogGroup logGroup = new LogGroup(logStore, logEndpoint);
        Log log = new Log();

        log.PutContent("from_lilith_logger", string);

        logGroup.PutLog(log);

        // The namespace argument, not the store name above, decides which log store receives the
        // group.
        AliLogerCenter.getInstance().upLoadLogInfo(logGroup,namespace);
    }

    /**
     * cp上报接口
     * @param context Context
     * @param topic
     * @param infoList 具体自定义数据
     */
    public static void cpReportEvents(Context context , String topic, List<String> infoList) {
        // A null or empty topic skips the report without any output.
        if (!TextUtils.isEmpty(topic)) {
            try {
               // These fields go into the shared static log, next to whatever base and chained
               // fields it already holds. Any exception is caught and passed to Logger.re.
               log.PutContent("logger_sdk_version", "0.0.5_beta");
               if (context != null)
               {
                   String netType = Info.getNetworkType(context);
                    log.PutContent("net_type", netType);
               }

               if (null != infoList && !infoList.isEmpty()) {
                   int lenth = infoList.size();
                   // Stops at the smaller of the list size and PARM_COUNT. For a list of 7
                   // strings, only indices 0 to 4 are sent, as info1 to info5.
                   for (int index = 0; (index < PARM_COUNT && lenth > index); index++) {
                       log.PutContent(String.format(Locale.US, "info%d", index + 1), infoList.get(index));
                   }
               }

               // topic becomes the group topic and "cp" the source. The target store is the
               // prefixed cp name from ParametersHelper.
               LogGroup logGroup = new LogGroup(topic, "cp");
                logGroup.PutLog(log);

                AliLogerCenter.getInstance().upLoadLogInfo(logGroup, ParametersHelper.getIntstance().getCpLogSpaceName());
            } catch (Exception e) {
               Logger.re( "cpReportEvents", e.toString());
            }
        }
    }

    /**
     * 内部上报，立即上传，需要用户自己拼接上传对象
     *
     * @param uploadStringContext
     * @param type
     */
    public static void uploadInteriorPointImmediate(String type, String uploadStringContext) {
        String logStore = ParametersHelper.getIntstance().getInteriorPointLogStoreName();
        String logEndpoint = ParametersHelper.getIntstance().getEndpoint();
        LogGroup logGroup = new LogGroup(logStore, logEndpoint);
        Log log = new Log();
        log.PutContent("logger_sdk_version", "0.0.5_beta");
        // type is used as the field key, so the caller picks both key and value. For example,
        // ("crash", text) adds a field named crash.
        log.PutContent(type, uploadStringContext);
        logGroup.PutLog(log);

        // Posted to the interior store, whose name also serves as the group topic above.
        AliLogerCenter.getInstance().upLoadLogInfo(logGroup, ParametersHelper.getIntstance().getInteriorPointLogStoreName());

    }

    /**
     * 上传三方日志
     *
     * @param msg 三方日志
     */
    public void upLogInteriorImmediate(final String msg) {
        // Each call starts a new thread, so the caller is not blocked while the group is built.
        // The target is the error-log store name from ParametersHelper.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                uploadLogToAli(msg, ParametersHelper.getIntstance().getLogSpaceStoreName());

            }
        };
        Thread thread = new Thread(runnable);
        thread.start();

    }

    /**
     * The topic-only setters change nothing but topicName. Nothing is sent until upLoadLogInfo
     * ends the chain.
     */
    public AliLogerManager reportInit() {
        topicName = "init";
        return this;
    }

    public AliLogerManager reportGetVersion() {
        topicName = "get_version";
        return this;
    }

    public AliLogerManager reportExtraId(String extraId) {
        topicName = "report_extra_id";
        // Replaces the shared log with the object from ReportSpliceParamUtil.reportExtraId,
        // dropping the fields added earlier in the chain.
        log = ReportSpliceParamUtil.getInstance().reportExtraId(extraId);
        return this;
    }

    public AliLogerManager reportBeginLogin(int login_type, String login_id) {
        topicName = "begin_login";
        // The number is converted to a string, and a null id becomes an empty string.
        log.PutContent("login_type", login_type+"");
        log.PutContent("login_id", login_id==null?"":login_id);
        return this;
    }

    public AliLogerManager reportEndLogin(int login_type, String login_id, boolean first_login) {
        topicName = "end_login";
        log.PutContent("login_type", login_type+"");
        log.PutContent("login_id", login_id==null?"":login_id);
        log.PutContent("first_login", String.valueOf(first_login));
        return this;
    }

    public AliLogerManager reportDownload(String file_name, int file_size, String start_time, String end_time, boolean result) {
        topicName = "download";
        log.PutContent("file_name", file_name==null?"":file_name);
        log.PutContent("file_size", file_size+"");
        log.PutContent("start_time", start_time==null?"":start_time);
        // end_time is recorded only for a successful download, while result is recorded either
        // way.
        if(result){
            log.PutContent("end_time", end_time==null?"":end_time);
        }
        log.PutContent("result", String.valueOf(result));
        return this;
    }

    public AliLogerManager reportPrePay() {
        topicName = "pre_purchase";
        return this;
    }

    public AliLogerManager reportPaySuccess() {
        topicName = "purchase_success";
        return this;
    }

    public AliLogerManager reportPayFailed() {
        topicName = "purchase_fail";
        return this;
    }

    public AliLogerManager reportErrorLog(String error_log) {
        // A null or empty error_log leaves both the topic and the log untouched, so the chain
        // keeps the previous topic.
        if(error_log!=null && !error_log.isEmpty())
        {
            topicName = "report_error_log";
            log.PutContent("content", error_log);
        }
        return this;
    }

    public AliLogerManager upLoadLogInfo() {
        // Rebuilds the static group on every call, with topicName as topic and the interior store
        // name as source. The version stamp is added to the shared log just before it is posted.
        logGroup = new LogGroup(topicName,ParametersHelper.getIntstance().getInteriorPointLogStoreName());
        log.PutContent("logger_sdk_version", "0.0.5_beta");
        logGroup.PutLog(log);
        AliLogerCenter.getInstance().upLoadLogInfo(logGroup, ParametersHelper.getIntstance().getInteriorPointLogStoreName());
        return this;
    }
}
