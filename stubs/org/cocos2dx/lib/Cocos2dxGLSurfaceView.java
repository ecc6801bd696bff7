package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (the game engine's GL view, not served here), in
 * the game's build of the engine, whose setMultipleTouchEnabled answers a String. There is no
 * renderer: the events queued for the GL thread run in order on one background thread named
 * "GLThread", after queueEvent has returned, as they would on the engine's GL thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    private boolean mMultipleTouchEnabled = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mCocos2dxGLSurfaceView = this;
    }

    /**
     * The last view the engine made; null before the engine has started.
     */
    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    @Override
    public void queueEvent(Runnable r) {
        mGLThread.execute(r);
    }

    /**
     * Whether the view passes more than one finger to the game; answers "" as the game's other
     * calls that only act do.
     */
    public String setMultipleTouchEnabled(boolean enabled) {
        mMultipleTouchEnabled = enabled;
        return "";
    }
}
