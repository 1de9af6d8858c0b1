package cn.evmevex.commsdk.base.entity;

import cn.evmevex.commsdk.base.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order the platform made (recharge_init reply) for the game's charge.
 */
public class SdkOrderInfo {
    private SdkChargeInfo sdkChargeInfo;
    // 1: 渠道SDK支付；其他: 网页支付
    private int sdk_pay;
    // 网页支付地址
    private String pay_web_url;
    // 渠道支付需要的参数(JSON)
    private String order_ext;

    /**
     * Fills the order from the platform's reply data. order_ext may come as an object or as
     * text; both are kept as text. Data that is not JSON leaves the defaults, with a log line.
     */
    public void initOrderInfo(SdkChargeInfo chargeInfo, String ext) {
        this.sdkChargeInfo = chargeInfo;
        try {
            JSONObject object = new JSONObject(ext);
            sdk_pay = object.optInt("sdk_pay", 0);
            pay_web_url = object.optString("pay_web_url", "");
            order_ext = object.optString("order_ext", "");
        } catch (JSONException | NullPointerException e) {
            Logger.e("SdkOrderInfo parse error: " + ext);
        }
    }

    public SdkChargeInfo getSdkChargeInfo() {
        return sdkChargeInfo;
    }

    public int getSdk_pay() {
        return sdk_pay;
    }

    public String getPay_web_url() {
        return pay_web_url;
    }

    public String getOrder_ext() {
        return order_ext;
    }
}
