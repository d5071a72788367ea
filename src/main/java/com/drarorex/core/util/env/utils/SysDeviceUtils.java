/*
 * Collects facts about the device, its build, battery, sensors, network and runtime environment,
 * and returns most of them as strings, with yes/no checks given as "1" or "0". Most methods are
 * stateless static reads from the platform. There are two exceptions: getInstallationTimeRand
 * persists its value in shared preferences, and the sensor getters read whatever the shared
 * SensorDataManager singleton holds. Some values come from running shell commands, from reading
 * /proc or /sys, or from the hidden SystemProperties class through getProp. isASTCSupported hands
 * its GL query to the main thread and blocks on a latch until it finishes. Lookups that fail
 * usually fall back to an empty string, "0" or "unknown" rather than throwing.
 */
package com.drarorex.core.util.env.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES31;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.drarorex.core.util.env.pool.EnvPool;
import com.drarorex.core.util.env.sensors.SensorDataManager;
import com.drarorex.core.util.sp.SpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * 设备信息工具类
 */
public class SysDeviceUtils {

    // 获取内核版本
    public static String getKernelVersion() {
        // Stays empty if running the command throws an IOException; otherwise it holds only the
        // first line the command prints.
        String kernelVersion = "";
        try {
            Process process = Runtime.getRuntime().exec("uname -r");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            kernelVersion = reader.readLine();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return kernelVersion;
    }

    // 获取CPU核心数
    public static String getCpuNumber() {
        int coreNum = Runtime.getRuntime().availableProcessors();
        return String.valueOf(coreNum);
    }

    // 获取安卓版本增量号
    public static String getIncrementalVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    // 获取设备名
    public static String getBuildDevice() {
        return Build.DEVICE;
    }

    // 获取主板号
    public static String getBuildBoard() {
        return Build.BOARD;
    }

    // 获取生产商
    public static String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    // 获取硬件版本号
    public static String getBuildHardware() {
        return Build.HARDWARE;
    }

    // 获取版本编译ID
    public static String getBuildID() {
        return Build.ID;
    }

    // 获取构建主机
    public static String getBuildHost() {
        return Build.HOST;
    }

    // 获取基带版本
    public static String getBuildRadioVersion() {
        return Build.getRadioVersion();
    }

    // 获取首选CPU ABI
    public static String getBuildCPU_ABI() {

        // SUPPORTED_ABIS is ordered by preference, so element zero is the ABI the device prefers
        // most.
        return Build.SUPPORTED_ABIS[0];
    }

    // 获取当前进程PID
    public static String getMyPid() {
        return String.valueOf(android.os.Process.myPid());
    }

    // 获取应用名称
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager pm = context.getPackageManager();
            // Looks up the app's own package, so the name-not-found branch gives an empty label
            // only if that lookup fails.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) pm.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    // 获取电池信息：0 电量百分比，1 充电状态，2 剩余电荷，3 平均电流与瞬时电流之比
    public static String[] getBatteryCapacity(Context context) {
        // Element 1 is the raw BatteryManager status constant, not text, and every element is a
        // decimal string.
        String[] result = new String[4];
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        result[0] = "" + batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        result[1] = "" + batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
        result[2] = "" + batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        int currentAverage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        int currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // A zero instantaneous current would make the division throw, so that case reports the
        // absolute average alone.
        if (currentNow != 0) {
            // Integer division truncates: an average of 300 with a current of 200 gives "1", and
            // 400 with 200 gives "2".
            result[3] = String.valueOf(Math.abs(currentAverage) / currentNow);
        } else {
            result[3] = String.valueOf(Math.abs(currentAverage));
        }
        return result;
    }

    // 获取应用安装时间和随机数（带缓存逻辑）
    public static String getInstallationTimeRand(Context context) {
        // The value is cached under one key, so after the first call every later call returns the
        // same string until the preferences are cleared.
        SharedPreferences sp = SpUtils.getInstance().getSp(context, "airisdk_shared");
        String installationTimeRand = sp.getString("installation_time_rand", "");
        if (TextUtils.isEmpty(installationTimeRand)) {
            Random random = new Random();
            // nextInt(900000) gives 0..899999, so adding 100000 keeps the suffix in
            // 100000..999999, always six digits, for example "<installTime>_482913".
            int rand = random.nextInt(900000) + 100000;
            installationTimeRand = BaseDeviceUtils.getInstallTime(context) + "_" + rand;
            sp.edit().putString("installation_time_rand", installationTimeRand).apply();
        }
        return installationTimeRand;
    }

    public static String getCurrentTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }
    public static String processDebugMessage() {
        return Debug.isDebuggerConnected() ? "1" : "0";
    }

    public static String getManifestPermissions(Context context){
        // Each permission is followed by "|", so two permissions give "a|b|". No permissions, or a
        // failed lookup, gives the empty string.
        StringBuffer sb=new StringBuffer();
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String [] permissions=info.requestedPermissions;
            if(permissions !=null) {
                for (String permission : permissions) {
                    sb.append(permission + "|");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sb.toString();

    }

    public static  String getGPUInfo(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo =am.getDeviceConfigurationInfo();
        // The platform formats reqGlEsVersion as major.minor, so a device reporting 0x30002 yields
        // "3.2".
        String openGLEsVersion = configurationInfo.getGlEsVersion();
        //OpenGL ES 版本信息
        return openGLEsVersion;

    }


    public static String getSensorHardwareInfo(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        StringBuilder sb = new StringBuilder();
        for (Sensor sensor : sensorList) {
            // Each sensor adds "type;vendor|", so the list is split first on "|" and then on ";".
            sb.append(sensor.getStringType()).append(";");
            sb.append(sensor.getVendor()).append("|");
        }

        return sb.toString();
    }

    public static String  getSensor_info(Context context){

        return getSensorHardwareInfo(context);
    }


    public static String getAcceleration_sensor(){

        // This and the following sensor getters only forward to the shared SensorDataManager
        // instance, so they return whatever that instance last stored.
        return SensorDataManager.getInstance().getAcceleration_sensor();
    }

    public static String getMagnetic_sensor(){

        return SensorDataManager.getInstance().getMagnetic_sensor();
    }
    public static String getGravity_sensor(){

        return SensorDataManager.getInstance().getGravity_sensor();
    }
    public static String getGyroscope_sensor(){

        return SensorDataManager.getInstance().getGyroscope_sensor();
    }
    public static String getRotation_vector_sensor(){

        return SensorDataManager.getInstance().getRotation_vector_sensor();
    }

    public static String getLinear_acceleration_sensor(){

        return SensorDataManager.getInstance().getLinear_acceleration_sensor();
    }

    public static String getLight_sensor(){

        return SensorDataManager.getInstance().getLight_sensor();
    }

    public static String getDistance_sensor(){

        return SensorDataManager.getInstance().getDistance_sensor();
    }

    public static String getTemperature_sens(){

        return SensorDataManager.getInstance().getTemperature_sens();
    }


    public static String isASTCSupported(final Context context) {
        // 创建数组来存储结果
        final boolean[] versionSupported = {false};
        final boolean[] extensionSupported = {false};

        // One count is enough because the check runs once. Off the main thread the latch is what
        // lets this thread read the arrays after the posted task has written them.
        final CountDownLatch checked = new CountDownLatch(1);

        // 在主线程中执行 OpenGL 操作
        Runnable check = new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
                String extensions = GLES31.glGetString(GLES31.GL_EXTENSIONS);

                // 检查 OpenGL ES 版本和扩展，并存储结果
                versionSupported[0] = configurationInfo.reqGlEsVersion >= 0x30000;
                // The version test compares reqGlEsVersion, whose upper 16 bits are the major
                // version and lower 16 bits the minor, so 0x30000 means at least 3.0. A null
                // extension string counts as no ASTC support.
                extensionSupported[0] = extensions != null && extensions.contains("GL_KHR_texture_compression_astc_ldr");
                checked.countDown();
            }
        };
        // 已在主线程时直接执行；否则投递到主线程，并等待结果
        if (Looper.myLooper() == context.getMainLooper()) {
            // Already on the main thread, the task runs inline, because posting it and then
            // awaiting here would block the very thread that has to run it.
            check.run();
        } else {
            // The task is queued to the main looper and this thread waits until it has counted the
            // latch down.
            new Handler(context.getMainLooper()).post(check);
            try {
                checked.await();
            } catch (InterruptedException e) {
                // On interruption the flag is restored and the method returns from the arrays as
                // they stand.
                Thread.currentThread().interrupt();
            }
        }
        // Reports "true" only when both the version test and the extension test passed.
        return String.valueOf(versionSupported[0] && extensionSupported[0]);
    }

    public static String  isVPNConnected(Context context) {

        //判断是否使用vpn代理
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Any single network of VPN type is enough to answer "1". No networks, or a null
            // service, gives "0".
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    return "1";
                }
            }
        }
        return "0";
    }
    public static boolean isXposedInstalled()
    {
        try
        {
            // Class.forName resolves through this class's loader, so it succeeds only if the named
            // class is visible to this app's process.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }


    public static boolean isXposedHooked()
    {
        try
        {
            Class.forName("de.robv.android.xposed.XposedHelpers");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }


    public static String isXposed()
    {
        // Either lookup succeeding is enough to report "1".
        return isXposedInstalled() || isXposedHooked() ? "1" : "0";
    }


    public static String getBrightness(Context context) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = context.getContentResolver();
        try {
            // Stays 0 if the brightness setting is missing. The stored value is the raw setting,
            // not a percentage.
            nowBrightnessValue = Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return String.valueOf(nowBrightnessValue);
    }

    /**
     * 系统启动时间
     * @return
     */
    public static String getSystemOpenTime(){
        // Milliseconds since boot, counting time spent in deep sleep.
        return String.valueOf(SystemClock.elapsedRealtime());
    }


    public static String getDisplay(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // This is the scale factor against the 160 dpi baseline, so a 440 dpi screen reports
        // "2.75".
        float density = displayMetrics.density;
        return String.valueOf(density);
    }

    /**
     * 默认的浏览器
     * @param context
     * @return
     */
    public static String getDefaultBrowser(Context context) {
        //得到一个没有指定具体的activity的intent  url是随意一个网址  主要是做跳转的结构
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://"));
        //得到系统中所有进行上面的跳转工作的activity
        PackageManager pm=context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities in the default category. With no match,
        // the method returns "unknown".
        ResolveInfo resolveInfo=pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        //最终得到的是一个默认的Activity
        return (resolveInfo != null)?resolveInfo.activityInfo.packageName:"unknown";
    }


    public static String getInputMethodList(Context context)
    {
        StringBuffer sb = new StringBuffer();

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
        {
            // 已启用的输入法服务
            List<InputMethodInfo> enabledInputMethods = inputMethodManager.getEnabledInputMethodList();

            // Only enabled input methods are listed, each package followed by "|". A null service
            // gives the empty string.
            for (InputMethodInfo inputMethodInfo : enabledInputMethods)
            {
                sb.append(inputMethodInfo.getPackageName()).append("|");
            }
        }

        return sb.toString();
    }


    @SuppressWarnings("unused")
    private static String getProcessNameLegacy(Context context) {
        if (context == null) return null;
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return null;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return null;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) return process.processName;
        }
        return null;
    }

    /**
     * 获取SIM卡状态（系统属性 gsm.sim.state，读取失败或为空时返回 unknown）
     */
    public static String getSimState(){
        return getProp("gsm.sim.state","unknown");

    }

    public static String getMaxCpuFreq(){
        String result="";
        try {
            String output="";
            //用来存储采集到的信息
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            try{
                // Runs cat on the frequency file of cpu0 only, and the kernel cpufreq files give
                // this value in kHz.
                ProcessBuilder cmd=new ProcessBuilder(args);
                Process process= cmd.start();
                InputStream in=process.getInputStream();
                byte []re=new byte[24];
                while(in.read(re) != -1)
                {
                    // Output is gathered in chunks of up to 24 bytes, each decoded with the
                    // default charset.
                    output=output+new String(re);
                }
                in.close();
            }catch(Exception ex){
                ex.printStackTrace();
            }
            // trim removes the trailing newline that cat prints. No output, or a failed command,
            // becomes "0".
            result=output.trim();
            if(TextUtils.isEmpty(result)){
                result="0";
            }else{
                result=result.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result="0";
        }
        return result;
    }


    public static String getMockLocationState(Context context) {
        // Falls back to 0 when the setting is absent, so the result is the setting's integer as
        // text.
        return String.valueOf(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0));
    }


    private static String getProp(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure is
            // caught and leaves the default in place.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // get(String) is static, so the receiver passed to invoke is ignored.
            value = (String) clazz.getDeclaredMethod("get", String.class).invoke(clazz, key);
            // An empty or null property counts as missing, which is how getSimState and
            // getOperatorNumeric get "unknown".
            if (TextUtils.isEmpty(value))
                return defaultValue;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取运营商数字代码
     * 去掉方括号后，前三位为 mcc，其余为 mnc；不是数字代码时两个元素均为该值，为空时均为空字符串
     * @return
     */
    public static String[] getOperatorMncAndMcc(){
        // Brackets are stripped, so "[46000]" gives "460" and "00". An unreadable property gives
        // "unknown" in both elements. The empty case happens only when the property is nothing but
        // brackets, such as "[]".
        String numeric= getOperatorNumeric().replace("[","");
        String operator = numeric.replace("]", "");
        String mcc="";
        String mnc="";
        if(!TextUtils.isEmpty(operator)){
            mcc=operator;
            mnc=operator;
            // Only an all-digit value longer than three characters is split. A two-SIM value such
            // as "46000,46001" contains a comma, so both elements get the whole string.
            if (operator.length() > 3 && TextUtils.isDigitsOnly(operator)) {
                mcc = operator.substring(0, 3);
                mnc = operator.substring(3);
            }

        }
        return new String[]{mcc,mnc};
    }


    /**
     * 运营商代码（系统属性 gsm.operator.numeric，读取失败或为空时返回 unknown）
     * @return
     */
    public static String getOperatorNumeric(){
        return getProp("gsm.operator.numeric","unknown");
    }

    /**
     * 获取当前进程名
     * @return
     */
    public static String getProcess(){
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds the command line as NUL-separated arguments, and the first
            // one is the process name.
            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
            // The file has no newline, so readLine returns the whole contents. trim then strips
            // trailing NUL characters, because trim removes every character at or below a space.
            return reader.readLine().trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException. It falls back to the package name stored in EnvPool,
        // or "unknown" if that is absent.
        return EnvPool.getInstance().getStringEnv("app_package_name", "unknown");
    }
    /**
     * @Description: 获取当前进程名
     * 对于API 33及以上版本直接使用Process.myProcessName()
     * 对于旧版本读取 /proc/[pid]/cmdline
     * @return 当前进程的名称，读取失败时返回缓存的包名或 unknown
     */
    public static String getProcessName() {
        // 在API 33及以上版本直接使用新API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the platform answers directly. String.valueOf turns a null into
            // the text "null".
            return String.valueOf(android.os.Process.myProcessName());
        }
        return getProcess();
    }

    /**
     * 检测设备是否已 Root
     * @return String
     */
    public static String isDeviceRooted() {
        // 定义常见的 su 二进制文件路径列表
        String[] SU_PATHS = {
                "/system/bin/",
                "/system/xbin/",
                "/sbin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/data/local/",
                "/system/sbin/",
                "/usr/bin/",
                "/vendor/bin/"
        };

        // Checks each directory in order for a file named su, and the first one found ends the
        // loop with "1".
        for (String path : SU_PATHS) {
            File suFile = new File(path + "su");
            if (suFile.exists()) {
                return "1"; // 检测到 su 文件，设备已 Root
            }
        }
        return "0"; // 未检测到 su 文件，设备未 Root
    }

}
