/*
 * Holds the logged-in role's id, name, zone, level and VIP value, each set and read through its
 * own pair of methods. Numbers read 0 and strings read null until they are set.
 */
package com.pellalix.channelagent;

/**
 * The role the player is logged in with.
 */
public class UserInfo {
    /**
     * The only long field; the other numeric fields are ints.
     */
    private long roleId;
    private String roleName;
    private String zoneName;
    private int roleLevel;
    private int vip;

    public void SetRoleId(long roleId) {
        this.roleId = roleId;
    }

    public long GetRoleId() {
        return roleId;
    }

    public void SetRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String GetRoleName() {
        return roleName;
    }

    public void SetZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String GetZoneName() {
        return zoneName;
    }

    public void SetRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * roleLevel is read through this name; the class has no GetRoleLevel.
     */
    public int GeteRoleLevel() {
        return roleLevel;
    }

    public void SetVip(int vip) {
        this.vip = vip;
    }

    public int GetVip() {
        return vip;
    }
}
