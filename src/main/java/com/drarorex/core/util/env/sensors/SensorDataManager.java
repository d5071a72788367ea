/*
 * Singleton sensor listener. start registers it at normal delay for every listed sensor type the
 * device has. Each event overwrites that type's entry in a concurrent map, and the getters read
 * the map from any thread.
 */
package com.drarorex.core.util.env.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest reading of each sensor the device reports on, as its values joined with commas.
 * A getter gives "" until its sensor has sent a reading.
 */
public class SensorDataManager implements SensorEventListener {
    private static final SensorDataManager instance = new SensorDataManager();
    /**
     * Only these nine types are listened to; the getters below read the same types.
     */
    private static final int[] SENSOR_TYPES = {
            Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY,
            Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_LINEAR_ACCELERATION,
            Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_AMBIENT_TEMPERATURE};

    /**
     * Keyed by sensor type. The concurrent map lets sensor callbacks write while getters on other
     * threads read.
     */
    private final Map<Integer, String> readings = new ConcurrentHashMap<>();

    public static SensorDataManager getInstance() {
        return instance;
    }

    /** Starts listening afresh; readings of an earlier start are dropped. */
    public void start(Context context) {
        // Clearing first means a getter returns "" until the new registration delivers a reading.
        readings.clear();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : SENSOR_TYPES) {
            // Null when the device lacks that sensor type, which is then skipped, so its getter
            // stays "".
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Joins the event's values with commas and no spaces. For example, values 0.1, 9.8 and 0.0
        // give "0.1,9.8,0.0".
        StringBuilder sb = new StringBuilder();
        for (float value : event.values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(value);
        }
        // Only the newest reading per type is kept, so each event replaces the one before it.
        readings.put(event.sensor.getType(), sb.toString());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Shared by all nine getters; it maps a type with no reading yet to "".
     */
    private String reading(int type) {
        String value = readings.get(type);
        return value == null ? "" : value;
    }

    public String getAcceleration_sensor() {
        return reading(Sensor.TYPE_ACCELEROMETER);
    }

    public String getMagnetic_sensor() {
        return reading(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public String getGravity_sensor() {
        return reading(Sensor.TYPE_GRAVITY);
    }

    public String getGyroscope_sensor() {
        return reading(Sensor.TYPE_GYROSCOPE);
    }

    public String getRotation_vector_sensor() {
        return reading(Sensor.TYPE_ROTATION_VECTOR);
    }

    public String getLinear_acceleration_sensor() {
        return reading(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    public String getLight_sensor() {
        return reading(Sensor.TYPE_LIGHT);
    }

    public String getDistance_sensor() {
        return reading(Sensor.TYPE_PROXIMITY);
    }

    public String getTemperature_sens() {
        return reading(Sensor.TYPE_AMBIENT_TEMPERATURE);
    }
}
