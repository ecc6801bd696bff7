/*
 * Keeps one shared record of screen orientation and safe-area insets for the React Native layer,
 * and pushes changes to JavaScript as device events. The single instance is built when the class
 * loads. It starts from the configured orientation name, then reads the orientation and notch
 * components through ReactViewManager when they are available. If a component is missing,
 * needsInit makes getInstance read them again on each call until both are found. The notify and
 * on…Changed methods update the stored fields and emit events only while a React context is
 * present.
 */
package sh.lilith.lilithchat.react.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import sh.lilith.component.base.Components;
import sh.lilith.component.notch.NotchApi;
import sh.lilith.component.notch.NotchComponent;
import sh.lilith.component.orientation.OrientationApi;
import sh.lilith.component.orientation.OrientationComponent;
import sh.lilith.lilithchat.env.AppEnvironment;
import sh.lilith.lilithchat.lib.util.CommonUtils;
import sh.lilith.lilithchat.open.ReactViewManager;
import sh.lilith.lilithchat.react.util.ReactMapFactory;

public class OrientationManager extends ReactContextHolder
{
    /**
     * needsInit below has no initializer, so a true written by the constructor while this instance
     * is created is not overwritten when class initialisation continues.
     */
    private static final OrientationManager INSTANCE = new OrientationManager();


    /**
     * 组件尚未就绪时置为 true，之后在 getInstance 中重新读取
     */

    private static boolean needsInit;
    private static final Object lock = new Object();

    // 以下helper 数据在OrientationManager被首次引用时被初始化
    public String orientationName = AppEnvironment.getInstance().getConfig().getOrientation();
    /**
     * Raw value from the orientation component. Until a real value arrives, the 0 default makes
     * getActualOrientationName report "landscape_left".
     */
    public int orientationValue = 0;
    /**
     * Insets in pixels. It starts as an empty Rect with every edge 0 and is replaced by assignment
     * whenever a non-null rect arrives.
     */
    private Rect safeAreaInsets = new Rect();


    /**
     * Components are read only when both the activity and the registry exist. A missing component
     * flags needsInit. A null activity or registry reads nothing and flags no retry. A null
     * safe-area rect keeps the empty default.
     */
    private OrientationManager() {
        Activity activity = ReactViewManager.getInstance().getActivity();
        Components components = ReactViewManager.getInstance().getComponents();
        if (activity != null && components != null) {
            OrientationComponent orientationComponent = components.getComponent(OrientationApi.API);
            NotchComponent notchComponent = components.getComponent(NotchApi.API);
            if (orientationComponent != null && notchComponent != null)
            {
                orientationName = orientationComponent.getActualOrientation() == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
                orientationValue = orientationComponent.getActualOrientation();
                Rect safeAreaRect = notchComponent.getSafeAreaInsets();
                if (safeAreaRect != null) {
                    safeAreaInsets = safeAreaRect;
                }
            } else {
                needsInit = true;
            }
        }

    }

    /**
     * Each component found is applied even if the other is still missing. needsInit is cleared
     * only when both are found in the same call, and after that, calls stop re-reading.
     */
    public static OrientationManager getInstance() {
        // 组件就绪前，每次获取时重新读取方向与安全区
        if (needsInit) {
            synchronized (lock) {
                if (needsInit) {
                    Components components = ReactViewManager.getInstance().getComponents();
                    if (components != null) {
                        OrientationComponent orientationComponent = components.getComponent(OrientationApi.API);
                        if (orientationComponent != null) {
                            INSTANCE.orientationName = orientationComponent.getActualOrientation() == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
                            INSTANCE.orientationValue = orientationComponent.getActualOrientation();
                        }
                        NotchComponent notchComponent = components.getComponent(NotchApi.API);
                        if (notchComponent != null) {
                            Rect safeAreaRect = notchComponent.getSafeAreaInsets();
                            if (safeAreaRect != null) {
                                INSTANCE.safeAreaInsets = safeAreaRect;
                            }
                        }

                        if (orientationComponent != null && notchComponent != null) {
                            needsInit = false;
                        }
                    }
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The name is stored at once, but the event is sent from a Runnable posted to the main looper.
     * notifyLandscape instead emits on the calling thread.
     */
    public void notifyPortrait() {
        orientationName = "portrait";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasReactContext()) {
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("LLCOrientationChanged", "portrait");
                }
            }
        });

    }


    public void notifyLandscape() {
        orientationName = "landscape";
        if (hasReactContext()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("LLCOrientationChanged", "landscape");
        }

    }

    /**
     * Null or unchanged insets send nothing, since Rect.equals compares all four edges. New insets
     * send the inset array and then re-send the current orientation name.
     */
    public void onSafeAreaChanged(Rect rect) {
        if (rect == null || rect.equals(safeAreaInsets))
            return;

        safeAreaInsets = rect;
        if (hasReactContext()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("LLCViewSafeAreaInsetsDidChanged", buildSafeAreaArray());
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("LLCOrientationChanged", orientationName);
        }
    }

    /**
     * Values are pushed in the order top, left, bottom, right, each converted from pixels to dp
     * with the current activity. Returns null when no array can be created.
     */
    public WritableArray buildSafeAreaArray() {
        WritableArray writableArray = ReactMapFactory.createArray();
        if (writableArray == null) {
            return null;
        }

        Activity activity = ReactViewManager.getInstance().getActivity();
        writableArray.pushInt(CommonUtils.pxToDp(activity, safeAreaInsets.top));
        writableArray.pushInt(CommonUtils.pxToDp(activity, safeAreaInsets.left));
        writableArray.pushInt(CommonUtils.pxToDp(activity, safeAreaInsets.bottom));
        writableArray.pushInt(CommonUtils.pxToDp(activity, safeAreaInsets.right));
        return writableArray;
    }

    /**
     * 0 gives "landscape_left", 8 gives "landscape_right" and 1 gives "portrait_up". Every other
     * value, for example 9, falls through to "portrait_down".
     */
    public String getActualOrientationName() {
        if (orientationValue == 0) {
            return "landscape_left";
        } else if (orientationValue == 8) {
            return "landscape_right";
        } else if (orientationValue == 1) {
            return "portrait_up";
        } else {
            return "portrait_down";
        }
    }

    /**
     * Emits only on a real change, so reporting the same value twice yields one event, and that
     * event carries the mapped name.
     */
    public void onActualOrientationChanged(int orientationValue) {
        if (this.orientationValue != orientationValue) {
            this.orientationValue = orientationValue;
            if (hasReactContext()) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("LLCActualOrientationChanged", getActualOrientationName());
            }
        }
    }
}
