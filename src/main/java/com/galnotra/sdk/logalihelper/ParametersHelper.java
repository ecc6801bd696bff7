/*
 * Supplies the fixed SLS endpoint, credentials, project and store names. It also holds the
 * application Context and the cp store name that AliLogerCenter.logerInit sets. Those two are
 * static, so every getIntstance caller sees the same values. Until logerInit runs, getmContext
 * returns null and getCpLogSpaceName returns an empty string.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

/**
 * 描述：部分基本参数设置提取
 */

public class ParametersHelper {
    private static ParametersHelper intstance = null;
    private static Context mContext;
    private static String cpLogSpaceName = "";

    public static ParametersHelper getIntstance() {
        if (intstance == null) {

            synchronized (ParametersHelper.class) {
                if (null == intstance) {

                    intstance = new ParametersHelper();
                }
            }
        }
        return intstance;
    }

    public static void setmContext(Context mContext) {
        ParametersHelper.mContext = mContext;
    }

    public Context getmContext() {
        return mContext;
    }

    public static void setCpLogSpaceName(String cpLogSpaceName) {
        // Always prefixed, so "abc" is stored and later returned as "client-abc".
        ParametersHelper.cpLogSpaceName = "client-"+cpLogSpaceName;
    }

    public String getCpLogSpaceName() {
        return cpLogSpaceName;
    }

    public String getAccessKeyId() {


        return "YOUR_ACCESS_KEY_ID";
    }

    public String getAccessKeySecret() {

        return "YOUR_ACCESS_KEY_SECRET";
    }

    public String getEndpoint() {

        return "log-global.aliyuncs.com";
    }

    public String getInteriorPointLogStoreName() {

        return "client-sdk";
    }

    public String getLogSpaceStoreName() {

        return "client-sdk-errorlog";
    }

    public String getProjectName() {

        return "hdp-raw-log";

    }
}
