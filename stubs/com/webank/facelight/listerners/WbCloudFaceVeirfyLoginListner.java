/*
 * Stand-in for the WeBank face verify SDK (com.webank.facelight, not served by any registry): hears
 * how the SDK's sign-in with an order ended.
 */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

public interface WbCloudFaceVeirfyLoginListner {

    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
