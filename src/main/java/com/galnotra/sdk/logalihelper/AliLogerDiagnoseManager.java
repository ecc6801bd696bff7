/*
 * Sends diagnose events through a dedicated SLS LogProducerClient, separate from the other
 * managers' uploads. AliLogerDiagnoseManagerInit must run first: it takes the diagnose config from
 * AliLogerLocalParmsCenter and builds the client. The client's callback reports each send result
 * and starts a token refresh through SlsInitManager on failure. uploadInteriorLog then adds logs
 * to that client.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

public class AliLogerDiagnoseManager {

    private static volatile AliLogerDiagnoseManager instance;
    /**
     * Reassigned on every init call; null when AliLogerLocalParmsCenter has no diagnose config.
     */
    LogProducerConfig config;
    private LogProducerClient producerClient;

    private AliLogerDiagnoseManager() {
    }

    public static AliLogerDiagnoseManager getInstance() {
        if (instance == null) {
            synchronized (AliLogerDiagnoseManager.class) {
                if (instance == null) {
                    instance = new AliLogerDiagnoseManager();
                }
            }
        }
        return instance;
    }

    public void uploadInteriorLog(String eventName, String rule_id, String custom_content) {
        try {
            final Log log = CommonParamsProvider.getInstance().createLog("", "","");
            // Null or empty custom_content and rule_id are sent as empty strings, so both keys are
            // present on every log.
            log.putContent("custom_content", TextUtils.isEmpty(custom_content) ? "" : custom_content);
            log.putContent("rule_id", TextUtils.isEmpty(rule_id) ? "" : rule_id);
            log.putContent("event_name", eventName);
            log.putContent("event_time", LogUtil.getEventTime());
            // If init has not built the client, this throws a NullPointerException. The catch
            // prints it and the event is dropped.
            producerClient.addLog(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null config is treated like a send failure: a token refresh starts and onFailure fires at
     * once, with no client created. The LogProducerClient constructor may throw
     * LogProducerException, which passes to the caller.
     */
    public void AliLogerDiagnoseManagerInit(Context context, AliLogerInteriorCallBack callback) throws LogProducerException {
        config = AliLogerLocalParmsCenter.getInstance().getDiagnoseConfigGlobal();
        if (config != null){
            producerClient = new LogProducerClient(config, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int rawLength, int compressedLength) {
                    System.out.printf("===== 6 oncall %s %s %s logBytes:%s compressedBytes:%s %n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, rawLength, compressedLength);
                    if (LogProducerResult.fromInt(resultCode).isLogProducerResultOk()){
                        if (callback != null){
                            callback.onSuccess();
                        }
                    }else {
                        // on any failure the token is refreshed before reporting the failure
                        if (resultCode == 6) {
                            SlsInitManager.getInstance().refreshAsync(context);
                            if (callback != null){
                                callback.onFailure();
                            }
                        }else {
                            SlsInitManager.getInstance().refreshAsync(context);
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                }
            });
        }else {
            SlsInitManager.getInstance().refreshAsync(context);
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
