package sh.galvadex.hgame.tools;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the device's heading for native code (callApp "initSensorManager", "startAngle",
 * "removeSensorManager"): the rotation-vector sensor gives the heading, kept as the angle in
 * degrees (0 to 360) turned from the start angle.
 */
public class SensorUnit implements SensorEventListener {

    private static SensorUnit sInstance;

    private SensorManager mSensorManager;
    private float mStartAngle = 0f;
    private float mAngle = 0f;

    public static synchronized SensorUnit getInstance() {
        if (sInstance == null) {
            sInstance = new SensorUnit();
        }
        return sInstance;
    }

    /**
     * Starts listening; a device without the sensor gives no angle.
     */
    public void init(Activity activity) {
        unregisterSensor();
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    /**
     * The heading, in degrees, that counts as angle 0.
     */
    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        float heading = (float) Math.toDegrees(orientation[0]);
        mAngle = ((heading - mStartAngle) % 360f + 360f) % 360f;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
