package cn.evmevex.commsdk.core;

import android.content.Context;
import android.util.Base64;

import cn.evmevex.commsdk.Version;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.utils.ParamsUtils;
import cn.evmevex.support.PropertiesUtils;
import cn.evmevex.support.StrUtils;
import cn.evmevex.support.encryption.Base64Utils;
import cn.evmevex.support.encryption.HexUtils;
import cn.evmevex.support.encryption.Md5Utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seals the platform requests. A job goes out as {"p":..,"ts":..}: ts is the MD5 of the time and
 * 16 random characters, the AES key is characters 8 to 23 of MD5(ts + reversed ts), and p is the
 * Base64 of the AES (ECB, PKCS5) cipher text of the job's JSON. This is the same seal that
 * SdkRequest.dpEventRecord puts on the data points.
 */
public final class SdkDrive {

    private static final SdkDrive INSTANCE = new SdkDrive();

    // 激活后平台下发的客户端签名
    private static String clientSignature = "";

    private Context context;

    private SdkDrive() {
    }

    public static SdkDrive getInstance() {
        return INSTANCE;
    }

    public void initDrive(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void setClientSignature(String signature) {
        clientSignature = signature;
    }

    /**
     * Adds the common fields (game code, SDK version, package, client signature) and seals the
     * job.
     */
    public String invokeJob(Context context, String json) {
        return seal(withCommonParams(context, json).toString());
    }

    /**
     * Seals the job as it is, for requests made before the SDK is set up.
     */
    public String invokeJobWithoutParams(String json) {
        return seal(json);
    }

    /**
     * Adds the common fields and a sign, MD5 of the fields and the client signature, without
     * sealing.
     */
    public String invokeParamSignWithoutAes(String json) {
        JSONObject jsonObject = withCommonParams(context, json);
        try {
            jsonObject.put("sign", Md5Utils.encodeByMD5(jsonObject.toString() + clientSignature));
        } catch (JSONException e) {
            Logger.e("invokeParamSignWithoutAes error: " + e);
        }
        return jsonObject.toString();
    }

    /**
     * AES cipher text of json under the 16-character aesKey, as hex.
     */
    public String invokeDpJob(String aesKey, String json) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("invokeDpJob error", e);
        }
    }

    /**
     * RSA (PKCS#1) cipher text of text, as Base64, under the platform's public key
     * YYXX_RSA_PUBLIC_KEY of the cfg file. "" when it cannot be sealed.
     */
    public String invokeEncryptRsa(String text) {
        try {
            String key = PropertiesUtils.getValue4Properties(context, "yyxx_cfg.properties", "yyxx_game", "YYXX_RSA_PUBLIC_KEY");
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64Utils.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.e("invokeEncryptRsa error: " + e);
            return "";
        }
    }

    private JSONObject withCommonParams(Context context, String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            jsonObject.put("game_code", ParamsUtils.getGameCode(context));
            jsonObject.put("sdk_version", Version.VERSION_NAME);
            jsonObject.put("package_name", context.getPackageName());
            jsonObject.put("client_signature", clientSignature);
        } catch (JSONException e) {
            throw new IllegalArgumentException("job is not JSON: " + json, e);
        }
        return jsonObject;
    }

    private String seal(String json) {
        String ts = Md5Utils.encodeByMD5(System.currentTimeMillis() + StrUtils.getRandomString(16));
        String aesKey = Md5Utils.encodeByMD5(ts + StrUtils.reverseString(ts)).substring(8, 24);
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("p", Base64Utils.encode(HexUtils.hexString2Bytes(invokeDpJob(aesKey, json))));
            envelope.put("ts", ts);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return envelope.toString();
    }
}
