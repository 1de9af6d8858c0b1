/*
 * Holds one role's reported state as string fields, each null until its setter runs, with matching
 * getters for all but profession and roleExt. No setter checks or converts its input, so numeric
 * values such as level, power, gold or charge remain text for the reader to parse. toString lists
 * all sixteen fields, which makes it the readable view of the two setter-only ones.
 */
package cn.evmevex.commsdk.base.entity;

/**
 * A role's data as the game reports it.
 */
public class SdkRoleInfo {
    // 角色id
    private String roleId;
    // 角色名称
    private String roleName;
    // 角色等级
    private String roleLevel;
    // 角色性别
    private String gender;
    // 区服id
    private String serverId;
    // 区服名称
    private String serverName;
    // 角色当前游戏货币值
    private String hasGold;
    // VIP等级
    private String vipLevel;
    // 战力值
    private String rolePower;
    // 角色职业
    private String profession;
    // 公会id
    private String partyId;
    // 公会名字
    private String partyName;
    // 角色创建时间，10位秒级时间戳
    private String roleCreateTime;
    // 角色职业代码
    private String reincarnationCount;
    // 当前充值总额度
    private String charge;
    // 预留拓展参数
    private String roleExt;

    /**
     * Null when the game never set it; callers reading it must handle that.
     */
    public String getRoleId() {
        return roleId;
    }

    /**
     * Any value is kept, including null, which later shows as "null" in toString.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Text, not a number: "12" and "012" are both kept exactly as given.
     */
    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getHasGold() {
        return hasGold;
    }

    public void setHasGold(String hasGold) {
        this.hasGold = hasGold;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    /**
     * Given the 10-digit second format, "1700000000" counts seconds since the epoch; multiply by
     * 1000 before using it as a Java millisecond time.
     */
    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * Stores any string; a 13-digit millisecond value is not shortened to seconds here.
     */
    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getReincarnationCount() {
        return reincarnationCount;
    }

    public void setReincarnationCount(String reincarnationCount) {
        this.reincarnationCount = reincarnationCount;
    }

    /**
     * Total charged so far, as text set by the game; this class does not add up charges itself.
     */
    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public void setRoleExt(String roleExt) {
        this.roleExt = roleExt;
    }

    @Override
    public String toString() {
        // Joins every field into one log line; unset fields appear as "null".
        return "SdkRoleInfo{" + "roleId=" + roleId
                + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel
                + ", gender=" + gender
                + ", serverId=" + serverId
                + ", serverName=" + serverName
                + ", hasGold=" + hasGold
                + ", vipLevel=" + vipLevel
                + ", rolePower=" + rolePower
                + ", profession=" + profession
                + ", partyId=" + partyId
                + ", partyName=" + partyName
                + ", roleCreateTime=" + roleCreateTime
                + ", reincarnationCount=" + reincarnationCount
                + ", charge=" + charge
                + ", roleExt=" + roleExt + "}";
    }
}
