/*
 * Keeps process-wide logging settings in one lazily created singleton: a debug flag, a session id,
 * an optional endpoint override and a map of common parameters. commonConfig fills an Aliyun
 * LogProducerConfig with the common tags and with fixed batching, buffering and on-disk
 * persistence settings. getHost picks the host from the override and the debug flag.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.galnotra.sdk.logalihelper.CommonParamsProvider;
import com.galnotra.sdk.logalihelper.contant.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LogConfigSettingHelper {

  private static final int STATE_IDLE = 0;
  private static final int STATE_ACTIVE = 1;
  private static volatile LogConfigSettingHelper instance;  // 单例实例
  private boolean debugMode = false;  // 调试模式开关
  private String logSessionId = "";  // 日志会话ID
  private Map<String, String> commonParams;  // 公共参数
  private String endpointOverride;

  private LogConfigSettingHelper() {
  }

  /**
   * Mutates and returns the same config object it was given, so callers may reassign or ignore the
   * result.
   */
  private LogProducerConfig applyCommonSettings(Context context,
      LogProducerConfig logProducerConfig, String topic, String persistentFileName) {
    logProducerConfig.setTopic(topic);

    if (commonParams != null) {
      // An exception while adding tags ends the loop and is ignored, so later entries are left out
      // while the remaining settings are still applied.
      try {
        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
          logProducerConfig.addTag(entry.getKey().toString(), entry.getValue().toString());
        }
      } catch (Exception e) {
      }
    }
    logProducerConfig.setPacketLogBytes(1024 * 1024);
    logProducerConfig.setPacketLogCount(1024);
    logProducerConfig.setPacketTimeout(3000);
    logProducerConfig.setMaxBufferLimit(64 * 1024 * 1024);
    logProducerConfig.setSendThreadCount(3);
    // using persistent config
    logProducerConfig.setPersistent(1);
    // Example: persistentFileName "cp_cache" gives <filesDir>/cp_cache.dat; distinct names keep
    // each config's persistence files separate.
    logProducerConfig.setPersistentFilePath(
        context.getFilesDir() + File.separator + persistentFileName + ".dat");
    logProducerConfig.setPersistentForceFlush(0);
    logProducerConfig.setPersistentMaxFileCount(10);
    logProducerConfig.setPersistentMaxFileSize(1024 * 1024);
    logProducerConfig.setPersistentMaxLogCount(64 * 1024);
    // set drop configurations
    logProducerConfig.setDropDelayLog(0);
    logProducerConfig.setDropUnauthorizedLog(0);
    return logProducerConfig;
  }

  /**
   * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
   * built instance, and the lock ensures only one instance is created.
   */
  public static LogConfigSettingHelper getInstance() {
    if (instance == null) {
      synchronized (LogConfigSettingHelper.class) {
        if (instance == null) {
          instance = new LogConfigSettingHelper();
        }
      }
    }
    return instance;
  }

  public LogProducerConfig commonConfig(Context context, LogProducerConfig logProducerConfig,
      String persistentFileName) {
    // The parameters are fetched from CommonParamsProvider only on the first call and copied into
    // a new map; later calls reuse that snapshot. Every config built here gets the topic "common".
    if (commonParams == null) {
      commonParams = new HashMap<>();
      commonParams.putAll(CommonParamsProvider.getInstance().getCommonParams(context));
    }
    return applyCommonSettings(context, logProducerConfig, "common", persistentFileName);
  }

  /**
   * A non-empty override wins; otherwise both branches give the same answer, so useProdHost does
   * not change the result: debug mode gives testHost, else prodHost.
   */
  public String getHost(boolean useProdHost) {
    if (endpointOverride != null && !endpointOverride.isEmpty()) {
      return endpointOverride;
    }
    if (useProdHost) {
      if (debugMode) {
        return Constants.SdkSettings.testHost;
      }
      return Constants.SdkSettings.prodHost;
    }

    if (debugMode) {
      return Constants.SdkSettings.testHost;
    }
    return Constants.SdkSettings.prodHost;
  }

  public String getLogSessionId() {
    return logSessionId;
  }

  public boolean isDebug() {
    return debugMode;
  }

  public void setDebug(boolean isDebug) {
    debugMode = isDebug;
  }

  public void setEndpointOverride(String endpoint) {
    this.endpointOverride = endpoint;
  }

  public void setLogSessionId(String sessionId) {
    this.logSessionId = sessionId;
  }
}
