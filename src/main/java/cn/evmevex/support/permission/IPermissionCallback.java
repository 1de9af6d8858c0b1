package cn.evmevex.support.permission;

import java.util.List;

/**
 * Answer of a PermissionKit request. A mixed answer calls onGranted (all false) and then
 * onDenied; onProxyFinish always comes last.
 */
public interface IPermissionCallback {
    /**
     * @param all true when every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param never true when Android will not ask again for one of them
     */
    void onDenied(List<String> permissions, boolean never);

    void onProxyFinish();
}
