/*
 * Describes one share as title, description, link, share type and image path, each set separately
 * by the game; shareType and imaPath have setters but no getters here.
 */
package cn.evmevex.commsdk.base.entity;

/**
 * What the game shares.
 */
public class ShareSdkInfo {
    // 标题
    private String title;
    // 描述
    private String description;
    // 链接
    private String actionUrl;
    // 分享类型
    private int shareType;
    // 图片地址
    private String imaPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    /**
     * shareType is an int that stays 0 until set; no range is checked.
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setImaPath(String imaPath) {
        this.imaPath = imaPath;
    }
}
