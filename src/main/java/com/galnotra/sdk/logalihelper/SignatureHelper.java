package com.galnotra.sdk.logalihelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the token request and keeps the token URL for refreshes. The sign is the MD5 hex digest of
 * the signed body fields sorted by key and joined as "key=value&...", for example
 * "app_id=1&channel_id=2&lang=zh&nonce_str=x&os_type=1&version=3.0". A null value is signed as "".
 */
public class SignatureHelper {

    private static volatile SignatureHelper instance;
    private volatile String tokenUrl = "";

    private SignatureHelper() {
    }

    public static SignatureHelper getInstance() {
        if (instance == null) {
            synchronized (SignatureHelper.class) {
                if (instance == null) {
                    instance = new SignatureHelper();
                }
            }
        }
        return instance;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    /**
     * Returns lower-case hex; the caller upper-cases it. In debug mode the signed string is
     * printed.
     */
    public String sign(String appId, String channelId, String lang, String nonceStr, String osType, String version, boolean isDebug) {
        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("app_id", appId);
        fields.put("channel_id", channelId);
        fields.put("lang", lang);
        fields.put("nonce_str", nonceStr);
        fields.put("os_type", osType);
        fields.put("version", version);
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (source.length() > 0) {
                source.append("&");
            }
            source.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        if (isDebug) {
            System.out.println("=== sign source === " + source);
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(source.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
