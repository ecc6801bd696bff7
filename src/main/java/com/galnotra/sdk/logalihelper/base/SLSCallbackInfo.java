package com.galnotra.sdk.logalihelper.base;

/**
 * The SLS token response, filled by Gson from the top-level JSON object of the token service, so
 * the JSON keys are these field names. Every field stays null when its key is absent.
 */
public class SLSCallbackInfo {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expedite_endpoint;
    private String project;
    private String logstore;
    private String dgc_project_name;
    private String dgc_log_store_name;
    private String sdk_error_logstore;

    public SLSCallbackInfo() {
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpedite_endpoint() {
        return expedite_endpoint;
    }

    public String getProject() {
        return project;
    }

    public String getLogstore() {
        return logstore;
    }

    public String getDgc_project_name() {
        return dgc_project_name;
    }

    public String getDgc_log_store_name() {
        return dgc_log_store_name;
    }

    public String getSdk_error_logstore() {
        return sdk_error_logstore;
    }

    /**
     * Printed in debug mode, so the secret and the token are shown only as present or absent.
     */
    @Override
    public String toString() {
        return "SLSCallbackInfo{" +
                "accessKeyId='" + accessKeyId + '\'' +
                ", accessKeySecret=" + (accessKeySecret == null ? "null" : "***") +
                ", securityToken=" + (securityToken == null ? "null" : "***") +
                ", expedite_endpoint='" + expedite_endpoint + '\'' +
                ", project='" + project + '\'' +
                ", logstore='" + logstore + '\'' +
                ", dgc_project_name='" + dgc_project_name + '\'' +
                ", dgc_log_store_name='" + dgc_log_store_name + '\'' +
                ", sdk_error_logstore='" + sdk_error_logstore + '\'' +
                '}';
    }
}
