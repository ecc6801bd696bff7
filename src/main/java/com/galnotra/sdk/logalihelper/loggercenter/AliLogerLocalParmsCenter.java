/*
 * Owns the Aliyun log producer setup for the SDK as a singleton. initInteriorDycClient reads
 * endpoints, projects, logstore names and credentials from an SLSCallbackInfo, builds four configs
 * through LogConfigSettingHelper.commonConfig and creates three producer clients, replacing
 * earlier ones. The upload methods route each Log to one client. The shared producerCallback asks
 * SlsInitManager for an async refresh on unauthorized or invalid-parameter results.
 * refreshConfigToken applies new values in place to whichever configs exist, so initialization
 * must come first.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.SlsInitManager;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.contant.Constants;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;

/**
 * 阿里日志工具中心类
 * 
 * 该类负责管理阿里云日志服务的各种配置和客户端实例，
 * 采用单例模式确保全局唯一性，提供日志上报、配置管理等功能。
 * 
 */
public class AliLogerLocalParmsCenter {

  private static volatile AliLogerLocalParmsCenter instance;
  /**
   * The clients are static and are replaced on every initInteriorDycClient call, which destroys
   * the old ones first. Upload methods skip logs while their client is still null.
   */
  private static LogProducerClient expediteClient;
  /**
   * Public static, like logInteriorErrorLogClient, so it is shared across the process and
   * reachable from outside the class; it carries the logs of upLoadSDKInteriorLogInfo, not the CP
   * logs.
   */
  public static LogProducerClient logClientExpedited;
  /**
   * The four configs are kept so refreshConfigToken and resetConfig can update them after the
   * clients exist; they stay null until initInteriorDycClient runs.
   */
  private LogProducerConfig expediteConfig = null;
  private LogProducerConfig errorLogConfig = null;
  private LogProducerConfig cpConfig = null;
  public LogProducerConfig diagnoseConfigGlobal = null;
  /**
   * appUid and appToken are static but are read and written through the singleton's instance
   * getters and setters.
   */
  private static String appUid = "";
  private static String appToken = "";
  private LogAliProcessListener logProcessListener;
  private Context context = null;
  private SLSCallbackInfo callbackInfo = null;
  /**
   * These count the refresh requests producerCallback makes for invalid-parameter and unauthorized
   * results; nothing in this class resets them.
   */
  private int invalidParamsCount = 0;
  private int unauthorizedCount = 0;
  public static LogProducerClient logInteriorErrorLogClient;

  private AliLogerLocalParmsCenter() {
  }

  public static AliLogerLocalParmsCenter getInstance() {
    if (instance == null) {
      synchronized (AliLogerLocalParmsCenter.class) {
        if (instance == null) {
          instance = new AliLogerLocalParmsCenter();
        }
      }
    }
    return instance;
  }

  public String getAppToken() {
    return appToken;
  }

  public String getAppUid() {
    return appUid;
  }

  public LogProducerConfig getDiagnoseConfigGlobal() {
    return diagnoseConfigGlobal;
  }

  public LogAliProcessListener getmLogProcessListener() {
    return logProcessListener;
  }

  /**
   * Each call rebuilds every config from the given info, so a later call fully replaces endpoints,
   * logstores and credentials; if a step throws LogProducerException, the configs and clients
   * replaced before it stay in place.
   */
  public void initInteriorDycClient(Context context, String clientId,
      SLSCallbackInfo slsCallbackInfo) throws LogProducerException {
    this.context = context;
    // A null info is replaced by an empty SLSCallbackInfo so setup continues, using whatever its
    // getters return for every field.
    if (slsCallbackInfo == null) {
      System.out.printf(">>> initInteriorDycClient fail slsCallbackInfo is null >>>");
      slsCallbackInfo = new SLSCallbackInfo();
    }
    this.callbackInfo = slsCallbackInfo;

    String accessKeyId = slsCallbackInfo.getAccessKeyId();
    String accessKeySecret = slsCallbackInfo.getAccessKeySecret();
    String securityToken = slsCallbackInfo.getSecurityToken();
    String expedite_endpoint = slsCallbackInfo.getExpedite_endpoint();
    String expedite_project = slsCallbackInfo.getProject();
    String expedite_logstore = slsCallbackInfo.getLogstore();
    String diagnose_project = slsCallbackInfo.getDgc_project_name();
    String diagnose_logstore = slsCallbackInfo.getDgc_log_store_name();
    String sdkErrorLogstore = slsCallbackInfo.getSdk_error_logstore();

    // The CP client writes to a logstore named from clientId; for example, clientId "42" gives
    // "client-42". resetConfig later changes its endpoint and project but never this logstore.
    cpConfig = new LogProducerConfig(
        context,
        expedite_endpoint,
        expedite_project,
        "client-" + clientId,
        accessKeyId,
        accessKeySecret,
        securityToken);
    cpConfig = LogConfigSettingHelper.getInstance().commonConfig(context,
        cpConfig, Constants.SdkSettings.cpCacheName);
    // The old client is destroyed before its static field is reassigned, so repeated
    // initialization does not leave an earlier producer running alongside the new one.
    if (expediteClient != null) {
      expediteClient.destroyLogProducer();
    }
    expediteClient = new LogProducerClient(cpConfig, producerCallback);

    errorLogConfig = new LogProducerConfig(
        context,
        expedite_endpoint,
        expedite_project,
        sdkErrorLogstore,
        accessKeyId,
        accessKeySecret,
        securityToken);
    errorLogConfig = LogConfigSettingHelper.getInstance().commonConfig(context,
        errorLogConfig, Constants.SdkSettings.errCacheName);
    if (logInteriorErrorLogClient != null) {
      logInteriorErrorLogClient.destroyLogProducer();
    }
    logInteriorErrorLogClient = new LogProducerClient(errorLogConfig, producerCallback);

    expediteConfig = new LogProducerConfig(
        context,
        expedite_endpoint,
        expedite_project,
        expedite_logstore,
        accessKeyId,
        accessKeySecret,
        securityToken);
    expediteConfig = LogConfigSettingHelper.getInstance().commonConfig(context,
        expediteConfig, Constants.SdkSettings.expCacheName);
    if (logClientExpedited != null) {
      logClientExpedited.destroyLogProducer();
    }
    logClientExpedited = new LogProducerClient(expediteConfig, producerCallback);

    // The diagnose config is built without a security token and gets no client here; it is only
    // exposed through diagnoseConfigGlobal and getDiagnoseConfigGlobal.
    diagnoseConfigGlobal = new LogProducerConfig(
        context,
        expedite_endpoint,
        diagnose_project,
        diagnose_logstore,
        accessKeyId,
        accessKeySecret);

    diagnoseConfigGlobal = LogConfigSettingHelper.getInstance().commonConfig(context,
        diagnoseConfigGlobal, Constants.SdkSettings.diagnoseCacheName);
  }

  /**
   * resetConfig runs first, so endpoints, projects and logstores are updated before the
   * credentials; a null info changes nothing and only prints a message.
   */
  public void refreshConfigToken(SLSCallbackInfo slsCallbackInfo) {

    if (slsCallbackInfo != null) {
      resetConfig(slsCallbackInfo);
      if (cpConfig != null) {
        cpConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(),
            slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
      }

      if (expediteConfig != null) {
        expediteConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(),
            slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
      }

      if (errorLogConfig != null) {
        errorLogConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(),
            slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
      }

      if (diagnoseConfigGlobal != null) {
        diagnoseConfigGlobal.resetSecurityToken(
            slsCallbackInfo.getAccessKeyId(),
            slsCallbackInfo.getAccessKeySecret(),
            slsCallbackInfo.getSecurityToken());
      }

    } else {
      System.out.println("=== refresh ConfigToken slsCallbackInfo is null ===");
    }
  }

  /**
   * Only configs already created are touched; the diagnose config takes its project and logstore
   * from the Dgc fields but shares the expedite endpoint with the others.
   */
  public void resetConfig(SLSCallbackInfo slsCallbackInfo) {
    if (slsCallbackInfo != null) {
      String expedite_endpoint = slsCallbackInfo.getExpedite_endpoint();
      String expedite_project = slsCallbackInfo.getProject();
      String expedite_logstore = slsCallbackInfo.getLogstore();
      String diagnose_project = slsCallbackInfo.getDgc_project_name();
      String diagnose_logstore = slsCallbackInfo.getDgc_log_store_name();
      String sdkErrorLogstore = slsCallbackInfo.getSdk_error_logstore();
      if (cpConfig != null) {
        cpConfig.setEndpoint(expedite_endpoint);
        cpConfig.setProject(expedite_project);
      }

      if (expediteConfig != null) {
        expediteConfig.setEndpoint(expedite_endpoint);
        expediteConfig.setProject(expedite_project);
        expediteConfig.setLogstore(expedite_logstore);
      }

      if (errorLogConfig != null) {
        errorLogConfig.setEndpoint(expedite_endpoint);
        errorLogConfig.setProject(expedite_project);
        errorLogConfig.setLogstore(sdkErrorLogstore);
      }
      if (diagnoseConfigGlobal != null) {
        diagnoseConfigGlobal.setEndpoint(expedite_endpoint);
        diagnoseConfigGlobal.setProject(diagnose_project);
        diagnoseConfigGlobal.setLogstore(diagnose_logstore);
      }
    } else {
      System.out.println("=== refresh resetConfig slsCallbackInfo is null ===");
    }
  }

  public void setAppToken(String appToken) {
    AliLogerLocalParmsCenter.appToken = appToken;
  }

  public void setAppUid(String appUid) {
    AliLogerLocalParmsCenter.appUid = appUid;
  }

  public void setLogProcessListener(LogAliProcessListener logProcessListener) {
    this.logProcessListener = logProcessListener;
  }

  /**
   * Routes CP logs to expediteClient, built from cpConfig; a log passed before initialization is
   * dropped without notice.
   */
  public void upLoadCPExpeditedLogInfo(Log log) {
    if (expediteClient != null) {
      expediteClient.addLog(log);
    }
  }

  /**
   * Goes to the client built from errorLogConfig, whose logstore is the info's SDK error logstore.
   */
  public void upLoadSDKInteriorErrorLogInfo(Log log) {
    if (logInteriorErrorLogClient != null) {
      logInteriorErrorLogClient.addLog(log);
    }
  }

  /**
   * Goes to logClientExpedited, which uses expediteConfig and the info's main logstore.
   */
  public void upLoadSDKInteriorLogInfo(Log log) {
    if (logClientExpedited != null) {
      logClientExpedited.addLog(log);
    }
  }

  /**
   * An instance field initializer, so it exists before initInteriorDycClient passes it to every
   * client; all three clients report through this one callback and share its counters.
   */
  LogProducerCallback producerCallback = new LogProducerCallback() {

    @Override
    public void onCall(int result, String reqId, String errorMessage,
        int logBytes, int compressedBytes) {

      // 6: unauthorized, 11: invalid parameters; both trigger a refresh, at most 16 times each
      if (result == 6) {
        // The check comes before the increment, so counts 0 through 15 each trigger a refresh;
        // from 16 on, the result only prints this message and the final print is skipped.
        if (unauthorizedCount > 15) {
          System.out.println("=== LOG_PRODUCER_SEND_UNAUTHORIZED is count 15 === ");
          return;
        }

        SlsInitManager.getInstance().refreshAsync(context);
        unauthorizedCount++;
      } else if (result == 11) {
        if (invalidParamsCount > 15) {
          System.out.println("=== LOG_PRODUCER_PARAMETERS_INVALID is count 15 === ");
          return;
        }

        SlsInitManager.getInstance().refreshAsync(context);
        invalidParamsCount++;
      }

      // Runs for every result except the capped cases above, including successes, even though the
      // text always shows 6.
      System.out.printf("===== 6 oncall %s %s %s logBytes:%s compressedBytes:%s %n",
          LogProducerResult.fromInt(result), reqId, errorMessage, logBytes,
          compressedBytes);
    }
  };

}
