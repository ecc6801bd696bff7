/*
 * Turns SDK steps such as init, version check, login, download, purchase and trace logs into
 * uploads through AliLogTrackInteriorManager. Every upload path except debug trace logs checks
 * SdkContext.sdkReportSLS first and only prints to standard output when it is false. Events before
 * login call uploadLoginBeforeInteriorLog with a map or string. Login-end and purchase events call
 * uploadLoginAfterInteriorLog with the user key, role id and server id. reportEndLogin and
 * refreshUserAndRole both update those id fields, so later purchase events reuse the last known
 * role.
 */
package com.galnotra.sdk.base.report.ali;

import android.text.TextUtils;

import com.galnotra.sdk.Reporter;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.io.PrintStream;
import java.util.HashMap;

public class AliTrackInteriorReporter extends Reporter {
    public String userKey = "";
    public String roleId = "";
    public String serverId = "";

    private String emptyIfNull(String paramString) {
        return TextUtils.isEmpty(paramString) ? "" : paramString;
    }

    /**
     * Leaves every field unchanged when there is no UserManager or the app id is empty; the user
     * key and the role fields are each updated only when their own source is non-null.
     */
    private void refreshUserAndRole() {
        try {
            String str1 = AppUtils.getAppId(SdkContext.getInstance().getContext());
            UserManager localUserManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            if (localUserManager == null || TextUtils.isEmpty(str1))
                return;
            RoleInfo localRoleInfo = localUserManager.getRoleInfo();
            User localUser = localUserManager.getCurrentUser();
            if (localUser != null)
                this.userKey = (str1 + "-" + localUser.getAppUid());
            if (localRoleInfo != null) {
                this.roleId = localRoleInfo.getRoleId();
                this.serverId = String.valueOf(localRoleInfo.getServerIdForReport());
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    @Override
    public void onCreateInMain() {

    }

    @Override
    public void onCreateInSdk() {

    }

    @Override
    public void reportBeginLogin(int paramInt, String paramString) {
        if (!SdkContext.getInstance().sdkReportSLS) {
            System.out.println("====== sdkReportSLS is false ====== reportBeginLogin");
            return;
        }
        HashMap<String, String> localHashMap = new HashMap<>();
        localHashMap.put("login_type", String.valueOf(paramInt));
        localHashMap.put("login_id", emptyIfNull(paramString));
        AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("begin_login", "login", localHashMap);
    }

    @Override
    public void reportDownload(String paramString1, int paramInt, String paramString2, String paramString3, boolean paramBoolean) {
        if (!SdkContext.getInstance().sdkReportSLS) {
            System.out.println("====== sdkReportSLS is false ====== reportDownload");
            return;
        }
        HashMap<String, String> localHashMap = new HashMap<String, String>();
        localHashMap.put("file_name", paramString1);
        localHashMap.put("file_size", String.valueOf(paramInt));
        localHashMap.put("start_time", String.valueOf(paramString2));
        if (paramBoolean)
            if (paramString3 != null) {
                localHashMap.put("end_time", paramString3);
            } else {
                localHashMap.put("end_time", "");
            }
        localHashMap.put("result", String.valueOf(paramBoolean));
        AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("download", "download", localHashMap);
    }

    @Override
    public void reportEndLogin(int paramInt, String paramString1, String paramString2, boolean paramBoolean) {
        if (!SdkContext.getInstance().sdkReportSLS) {
            System.out.println("====== sdkReportSLS is false ====== reportEndLogin");
            return;
        }
        HashMap<String, String> localHashMap = new HashMap<String, String>();
        localHashMap.put("login_type", String.valueOf(paramInt));
        localHashMap.put("login_id", paramString1);
        localHashMap.put("first_login", String.valueOf(paramBoolean));
        try {
            UserManager localUserManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            if (localUserManager != null) {
                RoleInfo localRoleInfo = localUserManager.getRoleInfo();
                if (localRoleInfo != null) {
                    localHashMap.put("role_info", localRoleInfo.toString());
                    this.roleId = localRoleInfo.getRoleId();
                    this.serverId = String.valueOf(localRoleInfo.getServerIdForReport());
                }
                String str = AppUtils.getAppId(SdkContext.getInstance().getContext());
                User localUser = localUserManager.getCurrentUser();
                if (localUser != null) {
                    paramString2 = str + "-" + localUser.getAppUid();
                }
                if (localUser != null) {
                    AliLogerLocalParmsCenter.getInstance().setAppToken(localUser.getAppToken());
                    AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(localUser.getAppUid()));
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("end_login", "login", paramString2, this.roleId, this.serverId, localHashMap);
    }

    @Override
    public void reportGetVersion() {
        if (!SdkContext.getInstance().sdkReportSLS) {
            System.out.println("====== sdkReportSLS is false ====== reportGetVersion");
            return;
        }
        AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("get_version", "");
    }

    @Override
    public void reportInit() {
        if (!SdkContext.getInstance().sdkReportSLS) {
            System.out.println("====== sdkReportSLS is false ====== reportInit");
            return;
        }
        AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("init", "");
    }

    @Override
    public void reportPayFailed() {
        if (!SdkContext.getInstance().sdkReportSLS) {
            System.out.println("====== sdkReportSLS is false ====== ");
            return;
        }
        // Refreshes the user and role first so the event carries current ids; each purchase event
        // sends an empty string as its payload.
        refreshUserAndRole();
        AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("purchase_fail", "pay", this.userKey, this.roleId, this.serverId, "");
    }

    @Override
    public void reportPaySuccess() {
        if (!SdkContext.getInstance().sdkReportSLS) {
            System.out.println("====== sdkReportSLS is false ====== ");
            return;
        }
        refreshUserAndRole();
        AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("purchase_success", "pay", this.userKey, this.roleId, this.serverId, "");
    }

    @Override
    public void reportPrePay() {
        if (!SdkContext.getInstance().sdkReportSLS) {
            System.out.println("====== sdkReportSLS is false ====== ");
            return;
        }
        refreshUserAndRole();
        AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("pre_purchase", "pay", this.userKey, this.roleId, this.serverId, "");
    }

    @Override
    public void reportTraceLog(String paramString1, String paramString2, int paramInt, String paramString3) {
        PrintStream localPrintStream;
        StringBuilder localStringBuilder;
        switch (paramInt) {
            default:
                return;
            case 0:
                if (!SdkContext.getInstance().sdkReportSLS) {
                    localPrintStream = System.out;
                    localStringBuilder = new StringBuilder();
                    localStringBuilder.append("====== sdkReportSLS is false ====== reportTraceLog ");
                    localStringBuilder.append(paramString1);
                    localPrintStream.println(localStringBuilder.toString());
                    return;
                }
                AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog(paramString1, paramString2, paramString3);
                return;
            case 2:
                // Debug logs use their own flag, so they can upload while sdkReportSLS is false
                // and be skipped while it is true.
                if (SdkContext.getInstance().sdkDebugReportSLS) {
                    AliLogTrackInteriorManager.getInstance().uploadDebuglog(paramString1, paramString2, paramString3);
                    return;
                }

                localPrintStream = System.out;
                localStringBuilder = new StringBuilder();
                localStringBuilder.append("====== sdkDebugReportSLS is false ====== reportTraceLog ");
                localStringBuilder.append(paramString1);
                localPrintStream.println(localStringBuilder.toString());
                return;
            case 1:
                if (SdkContext.getInstance().sdkReportSLS) {
                    AliLogTrackInteriorManager.getInstance().uploadErrorlog(paramString1, paramString2, paramString3);
                    return;
                }
                localPrintStream = System.out;
                localStringBuilder = new StringBuilder();
                localStringBuilder.append("====== sdkReportSLS is false ====== reportTraceLog ");
                localStringBuilder.append(paramString1);
                localPrintStream.println(localStringBuilder.toString());
        }
    }
}
