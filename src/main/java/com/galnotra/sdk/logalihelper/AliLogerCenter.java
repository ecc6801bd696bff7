/*
 * Builds one shared Aliyun SLS LOGClient from the credentials and endpoint that ParametersHelper
 * returns, and posts LogGroup batches through it asynchronously. logerInit should run first: it
 * stores the application context in ParametersHelper and ApplicationHolder, records the prefixed
 * cp store name, configures timeouts, concurrency and retries, then creates the static logClient.
 * upLoadLogInfo re-runs logerInit from the held Application when logClient is still null, then
 * sends the group under the project name from ParametersHelper. Upload results are only written to
 * the Android log, and the registered LogAliProcessListener is only stored and returned here.
 */
package com.galnotra.sdk.logalihelper;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;
import com.galnotra.sdk.logalihelper.utils.ApplicationHolder;

/**
 * 描述：日志上传初始化及类
 */

public class AliLogerCenter {
    /**
     * Volatile, so the double-checked null test in getInstance sees a fully built instance when
     * other threads read it.
     */
    private static volatile AliLogerCenter sInstance = null;

    /**
     * 以下三个字段是必须项
     */

    private static String accessKeyId = "";
    private static String accessKeySecret = "";
    private static String endpoint = "";
    /**
     * Static and public, so every caller shares one client. It stays null until logerInit
     * completes, and upLoadLogInfo treats that null as the signal to initialise lazily.
     */
    public static LOGClient logClient;

    private Context context = null;

    /**
     * Creates the instance on the first call and returns the same one after that. Creation is
     * synchronized.
     */
    public static AliLogerCenter getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerCenter.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerCenter();
                }
            }
        }
        return sInstance;
    }

    /**
     * logger init 方法
     *
     * @param context  context
     * @param logStore  日志logspace
     * @param isDebug  是否开启 sls log 调试
     */
    public void logerInit(Application context, String logStore, boolean isDebug) {
        try {

            // ParametersHelper and ApplicationHolder are filled before the credentials are read.
            // The Application kept in ApplicationHolder is what upLoadLogInfo later uses to call
            // this method again.
            ParametersHelper.setmContext(context.getApplicationContext());
            //保存application
            ApplicationHolder.getInstance().set(context);
            this.context = context.getApplicationContext();
            // setCpLogSpaceName adds a prefix, so "game" is stored as "client-game".
            ParametersHelper.setCpLogSpaceName(logStore);


            accessKeyId = ParametersHelper.getIntstance().getAccessKeyId();
            accessKeySecret = ParametersHelper.getIntstance().getAccessKeySecret();
            endpoint = ParametersHelper.getIntstance().getEndpoint();

            PlainTextAKSKCredentialProvider credentialProvider = new PlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
            // 配置类
            ClientConfiguration conf = new ClientConfiguration();
            // Both timeouts are in milliseconds: 15 * 1000 = 15000 ms.
            conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
            conf.setSocketTimeout(15 * 1000); // socket超时，15秒
            conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
            // A failing post is retried up to twice after the first attempt before the failure
            // callback runs.
            conf.setMaxErrorRetry(2); // 失败后重试次数，2次
            conf.setCachable(false);
            conf.setConnectType(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI);

            if (isDebug){
                //是否将日志输出到控制台
                SLSLog.enableLog();
            }

            // The client is created last, so logClient stays null if any earlier step throws. The
            // catch only prints the stack trace, so callers see a failure only through the null
            // field.
            logClient = new LOGClient(this.context, endpoint, credentialProvider, conf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传具体数据的方法
     *
     * @param item  logitem 即上传的数据对象
     * @param logStore 上传的日志 name
     */
    public void upLoadLogInfo(LogGroup item, String logStore){
        // A null item or an empty store name drops the upload without output. logStore itself must
        // be non-null, because isEmpty is called on it.
        if (item == null || logStore.isEmpty()){
            return;
        }

        try {
            // Lazy initialisation re-runs logerInit with the Application saved by the earlier
            // call, with SLS console logging turned off.
            if (logClient==null){
                Application application = ApplicationHolder.getInstance().get();
                AliLogerCenter.getInstance().logerInit(application, ParametersHelper.getIntstance().getCpLogSpaceName(),false);
            }

            // The project comes from ParametersHelper, while the store comes from the caller's
            // argument. The topic and source travel inside the LogGroup that the caller built.
            PostLogRequest request = new PostLogRequest(ParametersHelper.getIntstance().getProjectName(), logStore, item);
            // asyncPostLog returns at once, and the callback runs later. Both outcomes are only
            // written to logcat under the tag "ls" at error level.
            logClient.asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {

                @Override
                public void onSuccess(PostLogRequest request, PostLogResult result) {
                    Log.e("ls","up onSuccess ");
                }

                @Override
                public void onFailure(PostLogRequest request, LogException exception) {
                    Log.e("ls","up onFailure >>> "+exception.getErrorMessage());
                }

            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Callers can register this listener and read it back; nothing in this class invokes it.
     */
    private LogAliProcessListener mLogProcessListener;
    /**
     * 注册log上传回调
     *
     * @param mLogProcessListener
     */
    public void setLogProcessListener(LogAliProcessListener mLogProcessListener) {
        this.mLogProcessListener = mLogProcessListener;
    }

    /**
     * 获取log上传回调
     *
     * return
     */
    public LogAliProcessListener getmLogProcessListener(){
        return mLogProcessListener;
    }


}
