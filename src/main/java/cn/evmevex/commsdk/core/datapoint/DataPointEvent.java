package cn.evmevex.commsdk.core.datapoint;

import org.json.JSONObject;

/**
 * A data point: the event's name and its parameters (null for none).
 */
public class DataPointEvent {
    final String name;
    final JSONObject params;
    final long time;

    public DataPointEvent(String name, JSONObject params) {
        this.name = name;
        this.params = params;
        this.time = System.currentTimeMillis() / 1000;
    }
}
