package cn.evmevex.support.encryption;

public final class HexUtils {

    private HexUtils() {
    }

    /**
     * "0aff" gives {0x0a, (byte) 0xff}. Upper and lower case digits are both read.
     */
    public static byte[] hexString2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
