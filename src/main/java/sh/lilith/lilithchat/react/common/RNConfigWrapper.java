/*
 * Exposes SDK configuration to JavaScript as a React Native module named "LLCConfig", in two ways:
 * constants handed over when the module is set up, and a promise-based get that builds a fresh map
 * on each call. Both read SdkConfig directly, so JavaScript sees whatever values it holds at that
 * moment.
 */
package sh.lilith.lilithchat.react.common;

import android.content.res.Resources;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

import sh.lilith.lilithchat.common.util.DefaultConfigMap;
import sh.lilith.lilithchat.react.util.ReactMapFactory;
import sh.lilith.lilithchat.sdk.SdkConfig;

public class RNConfigWrapper extends ReactContextBaseJavaModule {

    public RNConfigWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so renaming it cuts off the
        // JavaScript side.
        return "LLCConfig";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Starts from the DefaultConfigMap values and overwrites or adds the keys below. Both the
        // host and the config URL take the first entry of SdkConfig.serverHosts, so that list
        // needs at least one entry.
        Map<String, Object> defaultConfigMap = DefaultConfigMap.create();

        defaultConfigMap.put("ServerHostConfigHost", SdkConfig.serverHosts.get(0));
        defaultConfigMap.put("ServerHostConfigPort", 80);
        defaultConfigMap.put("CdnHostPrimary", "im-cdn.example");
        defaultConfigMap.put("CdnHostBackup", "im-cdn.example");
        defaultConfigMap.put("ServerConfigUrl", SdkConfig.serverHosts.get(0));
        defaultConfigMap.put("ConfigIsShowSupport", false);
        defaultConfigMap.put("ConfigSupportPublicAccountId", 10000L);

        return defaultConfigMap;
    }

    /**
     * Resolves with the map from getConfig, or with null when no map could be created. It never
     * rejects the promise.
     */
    @ReactMethod
    public void get(Promise promise) {
        promise.resolve(getConfig());
    }


    /**
     * Returns null when ReactMapFactory cannot create a map, and get() then resolves the promise
     * with null. "locale" carries getLocale() and "sysLocale" carries the device system locale.
     */
    public static WritableMap getConfig() {
        SdkConfig sdkConfig = SdkConfig.getInstance();
        WritableMap writableMap = ReactMapFactory.createMap();
        if (writableMap == null) {
            return null;
        }

        // Host, port and business host come from the SdkConfig instance fetched at the top of this
        // method.
        writableMap.putString("imHost", sdkConfig.getImHost());
        writableMap.putInt("imPort", sdkConfig.getImPort());
        writableMap.putString("bizHostWithSchemeAndPort", sdkConfig.getBizHostWithSchemeAndPort());

        writableMap.putString("locale", sdkConfig.getLocale());
        writableMap.putString("version", sdkConfig.getVersion());
        writableMap.putBoolean("isShowTranslation", sdkConfig.isShowTranslation);
        // This version code is a fixed number written here and is not read from SdkConfig, unlike
        // versionName on the next line.
        writableMap.putInt("versionCode", 5006028);
        writableMap.putString("versionName", SdkConfig.getVersionName());
        writableMap.putString("userAgent", sdkConfig.getUserAgent());
        writableMap.putString("sysLocale", Resources.getSystem().getConfiguration().locale.toString());
        writableMap.putInt("viewVersion", SdkConfig.getViewVersion());
        writableMap.putInt("protoVersion", SdkConfig.getInstance().getProtoVersion());


        writableMap.putBoolean("isShowSendGiftEntrance", SdkConfig.getInstance().isShowSendGiftEntrance);
        writableMap.putBoolean("isShowPrivateChatSendGiftEntrance", SdkConfig.getInstance().isShowPrivateChatSendGiftEntrance);
        writableMap.putBoolean("isShowCustomChatSendGiftEntrance", SdkConfig.getInstance().isShowCustomChatSendGiftEntrance);
        writableMap.putBoolean("isShowGiftCollect", SdkConfig.getInstance().isShowGiftCollect);
        writableMap.putInt("giftShareType", SdkConfig.getInstance().giftShareType);
        writableMap.putBoolean("isCollectSendMessage", SdkConfig.getInstance().isCollectSendMessage);
        writableMap.putBoolean("isShowPrivateChatGiftCollect", SdkConfig.getInstance().isShowPrivateChatGiftCollect);
        writableMap.putBoolean("isShowCustomChatGiftCollect", SdkConfig.getInstance().isShowCustomChatGiftCollect);
        // Each channel list is sent as its toString() text. When a list is null its key is left
        // out entirely, so JavaScript sees no key rather than a null. The second key is named
        // isShowGiftCollectChannelList but carries giftCollectChannelList.
        if (null != SdkConfig.getInstance().sendGiftEntranceChannelList) {
            writableMap.putString("sendGiftEntranceChannelList", SdkConfig.getInstance().sendGiftEntranceChannelList.toString());
        }
        if (null != SdkConfig.getInstance().giftCollectChannelList) {
            writableMap.putString("isShowGiftCollectChannelList", SdkConfig.getInstance().giftCollectChannelList.toString());
        }
        writableMap.putString("serverName", SdkConfig.getInstance().getServerName());
        writableMap.putString("md5", SdkConfig.getInstance().getMd5());
        writableMap.putBoolean("isPrimaryCDNAvailable", SdkConfig.getInstance().isPrimaryCdnAvailable);

        writableMap.putString("serverVersion", SdkConfig.getInstance().getServerVersion());


        return writableMap;
    }


}
