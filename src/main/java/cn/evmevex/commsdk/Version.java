/*
 * Holds the SDK version string as a single public constant.
 */
package cn.evmevex.commsdk;

public class Version {

    public static final String VERSION_NAME = "3.0.415";
}
