/*
 * Stand-in for the WeBank face verify SDK (com.webank.facelight, not served by any registry): an
 * error of its sign-in or face scan, by domain (e.g. WBFaceErrorDomainParams,
 * WBFaceErrorDomainCompareServer), code, description and reason.
 */
package com.webank.facelight.contants;

public class WbFaceError {
    public String domain;
    public String code;
    public String desc;
    public String reason;

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public String getDomain() {
        return domain;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getReason() {
        return reason;
    }
}
