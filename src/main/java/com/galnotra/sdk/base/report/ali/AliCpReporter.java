/*
 * Sends custom events to AliLogerCPManager with the current user key, role id and server id.
 * Before each report, refreshUserAndRole reloads these values from the primary UserManager into
 * fields. When the user or role is missing, the value from an earlier call stays in place.
 * reportRegister goes through report, and reportWithRoleInfo calls the same manager directly with
 * ids taken from its argument.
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
import com.galnotra.sdk.logalihelper.AliLogerCPManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AliCpReporter extends Reporter {
    public String userKey = "";
    public String roleId = "";
    public String serverId = "";
    public UserManager session = null;

    /**
     * userKey is the app id and app uid joined by a dash; for example, app id 100 and uid 42 give
     * 100-42. Nothing changes when the app id is empty or there is no UserManager, and exceptions
     * are printed and swallowed.
     */
    private void refreshUserAndRole() {
        try {
            String str1 = AppUtils.getAppId(SdkContext.getInstance().getContext());
            session = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            if (session != null && !TextUtils.isEmpty(str1)) {
                RoleInfo role = session.getRoleInfo();
                User user = session.getCurrentUser();
                if (user != null) {
                    this.userKey = (str1 + "-" + user.getAppUid());
                }
                if (role != null) {
                    this.roleId = role.getRoleId();
                    this.serverId = String.valueOf(role.getServerIdForReport());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateInMain() {

    }

    @Override
    public void onCreateInSdk() {

    }

    /**
     * Reads only event_value1 to event_value5, in that order, and skips missing keys, so the list
     * shrinks rather than holding gaps; keys 1 and 3 give a two-element list. A key that is
     * present with a null value adds null. The token paramString2 is ignored.
     */
    @Override
    public void report(String paramString1, String paramString2, Map<String, String> paramMap) {
        if (TextUtils.isEmpty(paramString1)) {
            return;
        }
        List<String> event_value = new ArrayList<>();
        if (paramMap != null) {
            if (paramMap.containsKey("event_value1"))
                event_value.add(paramMap.get("event_value1"));
            if (paramMap.containsKey("event_value2"))
                event_value.add(paramMap.get("event_value2"));
            if (paramMap.containsKey("event_value3"))
                event_value.add(paramMap.get("event_value3"));
            if (paramMap.containsKey("event_value4"))
                event_value.add(paramMap.get("event_value4"));
            if (paramMap.containsKey("event_value5"))
                event_value.add(paramMap.get("event_value5"));
        }
        refreshUserAndRole();
        AliLogerCPManager.getInstance().cpReportEvents(paramString1, this.userKey, this.roleId, this.serverId, event_value);
    }

    @Override
    public void reportRegister() {
        // Sends NewReg with an empty token and the current user's app uid. Any exception, for
        // example from a missing user, is printed and nothing is reported.
        try {
            String[] arrayOfString = new String[1];
            UserManager userSession = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            arrayOfString[0] = String.valueOf(userSession.getCurrentUser().getAppUid());
            report("NewReg", "", toEventMap(arrayOfString));
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Sends a role_info event whose single value is the role's toString text. The role and server
     * ids come from the argument rather than the stored fields, while userKey is refreshed from
     * the current user. A null roleInfo sends nothing.
     */
    public void reportWithRoleInfo(RoleInfo roleInfo) {
        if(roleInfo != null){
            List<String> event_value = new ArrayList<>();
            event_value.add(TextUtils.isEmpty(roleInfo.toString()) ? "" : roleInfo.toString());
            String str1 = AppUtils.getAppId(SdkContext.getInstance().getContext());
            session = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            if(session != null){
                User user = session.getCurrentUser();
                if(null != user){
                    this.userKey = (str1 + "-" + user.getAppUid());
                }
            }
            AliLogerCPManager.getInstance().cpReportEvents("role_info", this.userKey, roleInfo.getRoleId(), String.valueOf(roleInfo.getServerIdForReport()),event_value);
        }
    }


}
