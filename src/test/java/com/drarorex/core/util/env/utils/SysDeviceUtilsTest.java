/*
 * Checks the static device-info getters of SysDeviceUtils against state that Robolectric shadows
 * set up: build fields, battery properties, the GL version, sensors, connectivity, settings,
 * package manager entries, input methods and system properties. Most checks compare a getter's
 * string or string array with a fixed value, and "unknown" or "0" is expected where the test has
 * set nothing. A custom GLES20 shadow supplies a GPU extension list for the ASTC test. The sensor
 * test adds its sensors before rerunning the application's onCreate, so that later events reach
 * the getters. The install-string test checks that the value is made once and then kept in shared
 * preferences.
 */
package com.drarorex.core.util.env.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.game.sdk.GameSdkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

/** Device facts read after the app's start, from state that Robolectric gives or the test sets. */
@RunWith(RobolectricTestRunner.class)
public class SysDeviceUtilsTest {
    /**
     * Robolectric's application for the running test; every system service and setting below comes
     * from it, so a value set in one step is what the next getter reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the two currents vary between calls. Capacity 80, status charging (constant value 2)
     * and charge counter 3000 stay fixed, and they are where the first three expected entries
     * "80", "2" and "3000" come from.
     */
    private void setBattery(int average, int now) {
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 3000);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, average);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, now);
    }

    @Test
    public void deviceFactsOfTheStartedApp() {
        // Starting the activity first makes these checks run against an app that has gone through
        // its normal start.
        Robolectric.buildActivity(GameSdkActivity.class).setup();
        // The test expects these Build values even though they are set after the app has started.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        assertEquals("samsung", SysDeviceUtils.getBuildManufacturer());
        // Two ABIs are listed, and only the first is expected.
        assertEquals("arm64-v8a", SysDeviceUtils.getBuildCPU_ABI());
        assertEquals("GameSdk", SysDeviceUtils.getAppName(app));
        // The expected string is each manifest permission followed by "|", here just INTERNET.
        assertEquals("android.permission.INTERNET|", SysDeviceUtils.getManifestPermissions(app));

        // With current-now 250 the fourth entry is expected as "2". With current-now 0 it is
        // expected as "500", the size of the average -500, so the average shows only when
        // current-now reads zero.
        setBattery(-500, 250);
        assertArrayEquals(new String[]{"80", "2", "3000", "2"}, SysDeviceUtils.getBatteryCapacity(app));
        setBattery(-500, 0);
        assertEquals("500", SysDeviceUtils.getBatteryCapacity(app)[3]);

        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x30002 holds major version 3 in the upper 16 bits and minor 2 in the lower, which gives
        // "3.2".
        gl.reqGlEsVersion = 0x30002;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        assertEquals("3.2", SysDeviceUtils.getGPUInfo(app));

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // Each sensor is one entry made of its type string, ";", a second field and "|". The new
        // shadow sensor has that second field unset, so it prints as null.
        assertEquals("android.sensor.light;null|", SysDeviceUtils.getSensor_info(app));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No network has been added yet, so the answer is "0"; once a connected network of type
        // VPN is added, it is "1".
        assertEquals("0", SysDeviceUtils.isVPNConnected(app));
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(9), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", SysDeviceUtils.isVPNConnected(app));

        // Brightness is read back from system settings as the raw value.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        assertEquals("120", SysDeviceUtils.getBrightness(app));
        // Mock location is "0" until the secure setting ALLOW_MOCK_LOCATION is 1.
        assertEquals("0", SysDeviceUtils.getMockLocationState(app));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        assertEquals("1", SysDeviceUtils.getMockLocationState(app));

        // While nothing resolves a view intent for an http URI the answer is "unknown". Once a
        // ResolveInfo is registered for that intent, its activity's package name is returned.
        assertEquals("unknown", SysDeviceUtils.getDefaultBrowser(app));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        assertEquals("org.example.browser", SysDeviceUtils.getDefaultBrowser(app));

        // Enabled input methods are reported as package names, each followed by "|".
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo("org.example.ime", "org.example.ime.Service", "IME", null)));
        assertEquals("org.example.ime|", SysDeviceUtils.getInputMethodList(app));

        // The remaining getters run on Robolectric's defaults: the display value expected is
        // "1.0", and since no SIM or operator is set, those getters return "unknown".
        assertEquals("1.0", SysDeviceUtils.getDisplay(app));
        assertEquals("0", SysDeviceUtils.isXposed());
        assertEquals("unknown", SysDeviceUtils.getSimState());
        assertArrayEquals(new String[]{"unknown", "unknown"}, SysDeviceUtils.getOperatorMncAndMcc());
        // The property value comes wrapped in brackets. The expected result drops them and splits
        // after three digits, so "[46001]" becomes "460" and "01".
        ShadowSystemProperties.override("gsm.operator.numeric", "[46001]");
        assertArrayEquals(new String[]{"460", "01"}, SysDeviceUtils.getOperatorMncAndMcc());
        // The expected process name equals the app's package.
        assertEquals("com.game.sdk", SysDeviceUtils.getProcess());
        // Root state depends on the machine that runs the test, so only the form "0" or "1" is
        // checked.
        assertTrue(SysDeviceUtils.isDeviceRooted().matches("[01]"));
        // Kernel version and CPU count are compared with the host JVM's os.version and processor
        // count.
        assertEquals(System.getProperty("os.version"), SysDeviceUtils.getKernelVersion());
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), SysDeviceUtils.getCpuNumber());
    }

    /** A GPU whose driver lists the ASTC extension; Robolectric's own GL lists none. */
    @Implements(GLES20.class)
    public static class AstcGpu {
        /**
         * Replaces GLES20.glGetString: for GL_EXTENSIONS it returns a list that holds the ASTC LDR
         * extension, and for every other name it returns null.
         */
        @Implementation
        protected static String glGetString(int name) {
            return name == GLES20.GL_EXTENSIONS ? "GL_OES_depth24 GL_KHR_texture_compression_astc_ldr" : null;
        }
    }

    /**
     * Runs with the AstcGpu shadow in place of GLES20. GL ES 3.0 plus the listed extension is
     * expected as "true", on the test thread and on a worker thread. Dropping the version to 2.0
     * with the same extension list is expected as "false".
     */
    @Test
    @Config(shadows = AstcGpu.class)
    public void astcSupportIsAnsweredOnAnyThread() throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        assertEquals("true", SysDeviceUtils.isASTCSupported(app));
        FutureTask<String> worker = new FutureTask<>(() -> SysDeviceUtils.isASTCSupported(app));
        new Thread(worker).start();
        // The main looper is idled while the worker runs, so any task the call posts to the main
        // thread gets run; without that, a worker waiting on such a task would never finish.
        while (!worker.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("true", worker.get());
        // The field is changed on the same ConfigurationInfo object already given to the shadow,
        // with no second set call.
        gl.reqGlEsVersion = 0x20000;
        assertEquals("false", SysDeviceUtils.isASTCSupported(app));
    }

    /**
     * Sensor types and getters are paired by index, so both arrays must keep the same order and
     * the same length, nine each.
     */
    @Test
    public void sensorReadingsReachTheirGetters() {
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY,
                Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_LINEAR_ACCELERATION,
                Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_AMBIENT_TEMPERATURE};
        @SuppressWarnings("unchecked")
        Supplier<String>[] getters = new Supplier[]{SysDeviceUtils::getAcceleration_sensor,
                SysDeviceUtils::getMagnetic_sensor, SysDeviceUtils::getGravity_sensor,
                SysDeviceUtils::getGyroscope_sensor, SysDeviceUtils::getRotation_vector_sensor,
                SysDeviceUtils::getLinear_acceleration_sensor, SysDeviceUtils::getLight_sensor,
                SysDeviceUtils::getDistance_sensor, SysDeviceUtils::getTemperature_sens};
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : types) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        // onCreate runs only after all nine sensors exist, so the listeners it registers have
        // sensors to attach to.
        app.onCreate();
        for (int i = 0; i < types.length; i++) {
            // Before its event each getter gives an empty string. The event carries the values {i,
            // 0.5}, which the getter joins with a comma; for example, index 3 (gyroscope) gives
            // "3.0,0.5".
            assertEquals("", getters[i].get());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(types[i]), new float[]{i, 0.5f}).build());
            assertEquals(i + ".0,0.5", getters[i].get());
        }
    }

    @Test
    public void installStringIsMadeOnceAndKept() {
        // firstInstallTime is set to 1700000000000 before the first call, so the result starts
        // with that number.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1700000000000L;
        String first = SysDeviceUtils.getInstallationTimeRand(app);
        // The expected form is that time, then "_", then six digits with a nonzero first digit, so
        // 100000 to 999999.
        assertTrue(first, first.matches("1700000000000_[1-9]\\d{5}"));
        // The second call and the stored preference must both match the first result, which shows
        // the value is saved under installation_time_rand in airisdk_shared and reused.
        assertEquals(first, SysDeviceUtils.getInstallationTimeRand(app));
        assertEquals(first, app.getSharedPreferences("airisdk_shared", Context.MODE_PRIVATE)
                .getString("installation_time_rand", null));
    }
}
