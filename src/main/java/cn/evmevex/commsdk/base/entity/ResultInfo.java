package cn.evmevex.commsdk.base.entity;

/**
 * A platform reply: {"code":..,"msg":..,"data":..}. code 1 is success, 400 a network failure;
 * data is the reply's data as text (an object or array as its JSON).
 */
public class ResultInfo {
    public int code;
    public String msg;
    public String data;

    public ResultInfo(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
