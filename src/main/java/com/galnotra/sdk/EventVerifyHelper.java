/*
 * Looks up an optional event verifier by reflection once, when the class is first loaded, and
 * forwards calls to it if one is found. Without it, reportEvent does nothing and isEventVerified
 * returns false.
 */
package com.galnotra.sdk;

import java.lang.reflect.Method;

import org.json.JSONArray;

public class EventVerifyHelper {

    public static EventVerifier verifier;

    static {
        String v = "can't find event verify, should compile with ET";
        EventVerifier t = null;
        try {
            Class<?> cls = Class.forName("com.bytedance.applog.et_verify.EventVerify");
            Method method = cls.getMethod("inst");
            Object date = method.invoke(null);
            if (date instanceof EventVerifier) {
                t = (EventVerifier) date;
            }
        } catch (Exception e) {
            // event verify is not bundled
        } finally {
            // The finally block runs even when the lookup throws, so the log line and the
            // assignment always happen, leaving verifier null on failure.
            if (t != null) {
                v = t.toString();
            }
            Logger2.log(v, null);
            verifier = t;
        }
    }

    public static void reportEvent(String eventName, JSONArray eventParams){
        if(verifier != null){
            verifier.onEvent(eventName, eventParams);
        }
    }

    public static boolean isEventVerified(){
        if(verifier != null){
            return verifier.isEnabled();
        }else{
            return false;
        }
    }
}
