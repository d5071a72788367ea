/*
 * Mutable role record filled through setters, with no getters. Only toString reads it back, which
 * is how its values show up in logs.
 */
package com.dorratra.sdk.model;

/**
 * The player's role, sent with payments and role reports.
 */
public class XStatInfo {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * roleLvl and vipLvl default to 0 and the strings to null when their setter is never called,
     * and toString prints them that way.
     */
    private int roleLvl;
    private int vipLvl;
    private String roleBalance;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLvl(int roleLvl) {
        this.roleLvl = roleLvl;
    }

    public void setVipLvl(int vipLvl) {
        this.vipLvl = vipLvl;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    @Override
    public String toString() {
        // All seven values are joined as name=value pairs separated by commas.
        return "serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLvl=" + roleLvl + ", vipLvl=" + vipLvl
                + ", roleBalance=" + roleBalance;
    }
}
