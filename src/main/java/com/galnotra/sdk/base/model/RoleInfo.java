/*
 * Holds a game role's fields as public values with accessors, and is Serializable so it can be
 * passed in Intents or Bundles. Level, vip level, balance and creation time have setters but no
 * getters here. The one derived value is the report server id, which falls back to the numeric
 * server id.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * The game role that the player reported, passed from the game to the SDK process.
 */
public class RoleInfo implements Serializable {
    public String roleId;
    public String roleName;
    public int level;
    public int vipLevel;
    public long serverId;
    public String serverIdForReport;
    public String serverName;
    public long guidId;
    public String guidName;
    public long balance;
    public long createRoleTime;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    /** The id that the reports carry: the server id where no report id was set. */
    public String getServerIdForReport() {
        // With serverId 1001 and no report id, reports carry "1001". Setting "s1-1001" overrides
        // that, and setting null brings the fallback back.
        return serverIdForReport != null ? serverIdForReport : String.valueOf(serverId);
    }

    public void setServerIdForReport(String serverIdForReport) {
        this.serverIdForReport = serverIdForReport;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getGuidId() {
        return guidId;
    }

    public void setGuidId(long guidId) {
        this.guidId = guidId;
    }

    public String getGuidName() {
        return guidName;
    }

    public void setGuidName(String guidName) {
        this.guidName = guidName;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setCreateRoleTime(long createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    @Override
    public String toString() {
        // Prints serverIdForReport as stored, so an unset report id shows as null here even though
        // getServerIdForReport would return the server id.
        return "RoleInfo{roleId=" + roleId + ", roleName=" + roleName + ", level=" + level
                + ", vipLevel=" + vipLevel + ", serverId=" + serverId + ", serverIdForReport="
                + serverIdForReport + ", serverName=" + serverName + ", guidId=" + guidId
                + ", guidName=" + guidName + ", balance=" + balance + ", createRoleTime="
                + createRoleTime + "}";
    }
}
