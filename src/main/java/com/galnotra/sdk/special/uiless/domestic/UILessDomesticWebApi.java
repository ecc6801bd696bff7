/*
 * Extends the base web API with a lazily created singleton and one extra JavaScript bridge.
 * getJsInterfaces takes the parent's list and appends a UILessDomesticJSInterface under the name
 * "lilith", so pages get both sets of interfaces.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.Activity;

import android.util.Pair;

import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.WebReceiver;
import com.galnotra.sdk.special.uiless.domestic.js.UILessDomesticJSInterface;

import java.util.List;

public class UILessDomesticWebApi extends LilithSDKWebApi {

    public volatile static UILessDomesticWebApi instance = null;

    /**
     * Double-checked locking on a volatile field creates the instance only once, even across
     * threads.
     */
    public static UILessDomesticWebApi getInstance() {
        if (instance == null) {
            synchronized (UILessDomesticWebApi.class) {
                if (instance == null) {
                    instance = new UILessDomesticWebApi();
                }
            }
        }
        return instance;
    }

    @Override
    public List<Pair<WebReceiver, String>> getJsInterfaces(Activity activity, ILilithWebView view) {
        List<Pair<WebReceiver, String>> result = super.getJsInterfaces(activity, view);
        result.add(new Pair<>(new UILessDomesticJSInterface(activity, view), "lilith"));
        return result;
    }

}
