/*
 * A GL surface whose renderer reads the GL vendor, version and renderer strings into static fields
 * once its surface is created, and saves them to SpStore. Resizing and drawing do nothing, so the
 * view serves only to obtain a GL context.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.galnotra.sdk.common.util.LLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuInfoSurfaceView extends GLSurfaceView {

    /**
     * These are written on the GL thread in onSurfaceCreated and stay empty until that runs, so
     * code reading them from other threads may still see empty strings.
     */
    public static String gpuName = "";
    public static String gpuVersion = "";
    public static String gpuRenderer = "";

    public GpuInfoSurfaceView(Context context) {
        super(context);

        getHolder().setFormat(PixelFormat.RGB_888);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                try {
                    gpuName = gl.glGetString(GL10.GL_VENDOR);
                    gpuVersion = gl.glGetString(GL10.GL_VERSION);
                    gpuRenderer = gl.glGetString(GL10.GL_RENDERER);

                    SpStore.getInstance().putString("gpu_version", gpuVersion);
                    SpStore.getInstance().putString("gpu_name", gpuName + "," + gpuRenderer);
                    LLog.e("MyGLSurfaceView", " onSurfaceCreated: " +
                            gpuVersion + " gpuName : " + gpuName + " gpuRenderer : " + gpuRenderer);

                    // gpu_info joins the three values with no separator, unlike gpu_name, which
                    // puts a comma between the vendor and the renderer.
                    SpStore.getInstance().putString("gpu_info", gpuVersion + gpuName + gpuRenderer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {

            }

            @Override
            public void onDrawFrame(GL10 gl) {

            }
        });
    }
}
