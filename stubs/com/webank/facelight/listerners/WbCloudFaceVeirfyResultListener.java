/*
 * Stand-in for the WeBank face verify SDK (com.webank.facelight, not served by any registry): hears
 * the outcome of a face scan.
 */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListener {

    void onFinish(WbFaceVerifyResult result);
}
