package cn.evmevex.commsdk.core.datapoint;

import android.content.Context;

import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.network.SdkRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends data points to the event-record address through SdkRequest.dpEventRecord, each with the
 * device id and its source as getIfaInfo last recorded them.
 */
public final class DataPointRecorder {

    private static DataPointRecorder instance;

    // 设备标识及来源 1=AndroidID 2=IMEI 4=OAID 5=模拟
    private String ifa = "";
    private int ifaSource = 0;

    private DataPointRecorder() {
    }

    public static synchronized DataPointRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new DataPointRecorder();
        }
        return instance;
    }

    /**
     * Keeps the device id and its source for the data points that follow.
     */
    public void record(String ifa, int source) {
        this.ifa = ifa;
        this.ifaSource = source;
    }

    public void record(Context context, DataPointEvent event) {
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("event", event.name);
            eventJson.put("params", event.params != null ? event.params : new JSONObject());
            eventJson.put("ifa", ifa);
            eventJson.put("ifa_source", ifaSource);
            eventJson.put("time", event.time);
        } catch (JSONException e) {
            Logger.e("data point error: " + e);
            return;
        }
        SdkRequest.getInstance().dpEventRecord(context, new JSONArray().put(eventJson), resultInfo -> {
            if (resultInfo.code != 1) {
                Logger.e("data point " + event.name + " not recorded: " + resultInfo.msg);
            }
        });
    }
}
