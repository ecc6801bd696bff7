/*
 * Stand-in for the WeBank face verify SDK (com.webank.facelight, not served by any registry): the
 * outcome of a face scan.
 */
package com.webank.facelight.contants;

public class WbFaceVerifyResult {
    public boolean success;
    public WbFaceError error;
    public String liveRate;
    public String similarity;

    public WbFaceVerifyResult(boolean success, WbFaceError error, String liveRate, String similarity) {
        this.success = success;
        this.error = error;
        this.liveRate = liveRate;
        this.similarity = similarity;
    }

    public boolean isSuccess() {
        return success;
    }

    public WbFaceError getError() {
        return error;
    }

    public String getLiveRate() {
        return liveRate;
    }

    public String getSimilarity() {
        return similarity;
    }
}
