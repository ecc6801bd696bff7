/*
 * Creates a network diagnoser, a stats component and a lifecycle adapter, and forwards onCreate
 * and onDestroy to them in that same order both times. isSupported is fixed at false, and addUrl
 * appends to a list that keeps duplicates.
 */
package com.galnotra.sdk;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LifecycleComponents implements Lifecycle {
    public static final String[] EMPTY_STRINGS = {""};
    // 组件
    public NetDiagnoser netDiagnoser;
    public StatsComponent statsComponent;
    public LifecycleAdapter lifecycleAdapter;

    public final List<URL> urls = new ArrayList<>();

    /**
     * Puts the separator after every element, the last one included: [a, b] with ',' gives "a,b,".
     * A null or empty list gives an empty string.
     */
    private String join(List<String> list, char c) {
        StringBuilder sb = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (String e : list) {
                sb.append(e);
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public LifecycleComponents() {
        netDiagnoser = new NetDiagnoser();
        statsComponent = new StatsComponent();
        lifecycleAdapter = new LifecycleAdapter();
    }

    public void addUrl(URL url) {
        urls.add(url);
    }

    public boolean isSupported() {
        return false;
    }

    @Override
    public void onCreate() {
        netDiagnoser.onCreate();
        statsComponent.onCreate();
        lifecycleAdapter.onCreate();
    }

    @Override
    public void onDestroy() {
        netDiagnoser.onDestroy();
        statsComponent.onDestroy();
        lifecycleAdapter.onDestroy();
    }
}
