package cn.evmevex.commsdk.core.entity;

/**
 * The logged-in platform user, filled from the channel login verification.
 */
public final class SdkLoginInfo {

    private static final SdkLoginInfo INSTANCE = new SdkLoginInfo();

    // 平台用户名
    public String uname = "";
    // 渠道用户id
    public String channel_uid = "";

    private SdkLoginInfo() {
    }

    public static SdkLoginInfo getInstance() {
        return INSTANCE;
    }
}
