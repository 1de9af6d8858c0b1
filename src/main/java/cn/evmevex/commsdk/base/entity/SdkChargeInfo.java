/*
 * Carries one charge request from the game as plain string fields, each null until its setter
 * runs; SdkOrderInfo keeps such an object next to the platform's order reply. No setter checks or
 * converts a value, so numbers such as pay_money, count or ratio stay text, and whoever reads them
 * must parse them. Several fields (hasGold, vip_level, product_name, ratio, count, party_name,
 * party_id, reincarnationCount) have setters but no getters in this class, so they surface here
 * only through toString.
 */
package cn.evmevex.commsdk.base.entity;

/**
 * An order as the game gives it to charge.
 */
public class SdkChargeInfo {
    // 区服id
    private String server_id;
    // 区服名称
    private String server_name;
    // 角色id
    private String role_id;
    // 角色名称
    private String role_name;
    // 角色等级
    private String role_level;
    // 角色当前游戏内虚拟币
    private String hasGold;
    // VIP等级
    private String vip_level;
    // 游戏订单号
    private String game_no;
    // 商品名
    private String product_name;
    // 支付金额，单位分
    private String pay_money;
    // 商品ID
    private String product_id;
    // 订单名称
    private String order_name;
    // 比例
    private String ratio;
    // 订单描述
    private String order_desc;
    // 购买数量
    private String count;
    // 公会名字
    private String party_name;
    // 公会id
    private String party_id;
    // 转生次数
    private String reincarnationCount;
    // 透传参数
    private String ext;
    // 角色创建时间
    private String roleCreateTime;
    // 渠道下单需要的参数
    private String sdk_params;

    /**
     * Returns null when setServer_id was never called; no getter here substitutes a default.
     */
    public String getServer_id() {
        return server_id;
    }

    /**
     * Stores the value as given, including null or empty text, with no trimming or check.
     */
    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setHasGold(String hasGold) {
        this.hasGold = hasGold;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    /**
     * Read back exactly as set; this class does not check that game order numbers are unique
     * across orders.
     */
    public String getGame_no() {
        return game_no;
    }

    public void setGame_no(String game_no) {
        this.game_no = game_no;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    /**
     * Returned as text; with the unit in fen, "600" stands for 6.00 yuan, and a caller doing
     * arithmetic must parse it and handle null or non-numeric text itself.
     */
    public String getPay_money() {
        return pay_money;
    }

    /**
     * Kept as is; a decimal such as "6.00" is not converted to fen here.
     */
    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getOrder_desc() {
        return order_desc;
    }

    public void setOrder_desc(String order_desc) {
        this.order_desc = order_desc;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public void setParty_id(String party_id) {
        this.party_id = party_id;
    }

    public void setReincarnationCount(String reincarnationCount) {
        this.reincarnationCount = reincarnationCount;
    }

    /**
     * Pass-through text, kept untouched by this class.
     */
    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    /**
     * Channel order parameters as the game gave them; this class neither parses nor validates
     * their format.
     */
    public String getSdk_params() {
        return sdk_params;
    }

    public void setSdk_params(String sdk_params) {
        this.sdk_params = sdk_params;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field, including those without getters; unset fields
        // print as "null", so the text is for logging, not for parsing back.
        return "SdkChargeInfo{" + "server_id=" + server_id
                + ", server_name=" + server_name
                + ", role_id=" + role_id
                + ", role_name=" + role_name
                + ", role_level=" + role_level
                + ", hasGold=" + hasGold
                + ", vip_level=" + vip_level
                + ", game_no=" + game_no
                + ", product_name=" + product_name
                + ", pay_money=" + pay_money
                + ", product_id=" + product_id
                + ", order_name=" + order_name
                + ", ratio=" + ratio
                + ", order_desc=" + order_desc
                + ", count=" + count
                + ", party_name=" + party_name
                + ", party_id=" + party_id
                + ", reincarnationCount=" + reincarnationCount
                + ", ext=" + ext
                + ", roleCreateTime=" + roleCreateTime
                + ", sdk_params=" + sdk_params + "}";
    }
}
