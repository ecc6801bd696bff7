package com.galnotra.sdk;

import android.app.Activity;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The JavaScript interfaces that the SDK puts into a web page, each a WebReceiver under the name
 * the page reaches it by. Editions add their own receivers to the list.
 */
public class LilithSDKWebApi {

    /**
     * The web view a receiver answers into.
     */
    public interface ILilithWebView {
        void llhLoadUrl(String url);
    }

    public List<Pair<WebReceiver, String>> getJsInterfaces(Activity activity, ILilithWebView webView) {
        return new ArrayList<Pair<WebReceiver, String>>();
    }
}
