package cn.evmevex.commsdk.base.internal;

import cn.evmevex.commsdk.base.entity.ResultInfo;

/**
 * Reply of a platform request, delivered on the main thread.
 */
public interface IRequestCallback {
    void onResponse(ResultInfo resultInfo);
}
