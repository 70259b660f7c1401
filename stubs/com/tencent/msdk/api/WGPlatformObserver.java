// Stand-in for the MSDK sign-in service (com.tencent.msdk), which no registry serves.
package com.tencent.msdk.api;

/**
 * Told on the main thread how a login ended.
 */
public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet ret);
}
