/*
 * Screen and window helpers shared through one lazily created instance. Most methods read sizes
 * and resources from the activity held by SdkManager, so that activity must be set before they are
 * called; the rest act on the Context, Activity or Window passed in. They cover screen and system
 * bar measurements, font scale and display density overrides on resource configurations,
 * navigation bar visibility and an immersive full-screen window setup. Several lookups report
 * failure as -1, 0 or an empty string.
 */
package com.dorratra.sdk.common.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorratra.sdk.common.Logger;
import com.dorratra.sdk.manager.SdkManager;

import java.lang.reflect.Method;

public class ScreenUtils {

    /**
     * Holder idiom: the instance is created when the holder class is first used, and JVM class
     * initialization makes that happen once across threads.
     */
    public static class SingletonHolder {
        public static final ScreenUtils instance = new ScreenUtils();

        public static ScreenUtils getInstance() {
            return instance;
        }
    }

    public static ScreenUtils getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Returns an empty string when the id has no resource entry or the SdkManager activity can't
     * be reached, so callers compare names without null checks.
     */
    private String getResNameById(int resId) {
        try {
            return SdkManager.getInstance().getActivity().getResources().getResourceEntryName(resId);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sets fontScale on the context's configuration and returns a new context built from it; for
     * example, scale 1.0f gives default text size whatever the system font setting.
     */
    public Context attachBaseContext(Context context, float scale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = scale;

        return context.createConfigurationContext(configuration);
    }


    /**
     * Returns 0 when the SdkManager activity's theme does not define actionBarSize; otherwise it
     * converts the theme dimension to pixels using the display metrics.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        final TypedValue tv = new TypedValue();
        if (SdkManager.getInstance().getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, SdkManager.getInstance().getActivity().getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Uses getSize, which can leave out areas taken by system decorations, unlike getScreenHeight,
     * which uses getRealSize; returns -1 when no window manager is returned.
     */
    public int getAppScreenHeight() {
        WindowManager windowManager = (WindowManager) SdkManager.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.y;
    }

    /**
     * Width counterpart of getAppScreenHeight, with the same -1 case.
     */
    public int getAppScreenWidth() {
        WindowManager windowManager = (WindowManager) SdkManager.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.x;
    }

    /**
     * Reads the measured size of the content root, which is 0 before the first layout pass.
     */
    public int getContentViewHeight(Activity activity) {
        return activity.findViewById(android.R.id.content).getHeight();
    }

    public int getContentViewWidth(Activity activity) {
        return activity.findViewById(android.R.id.content).getWidth();
    }

    /**
     * Reaches the WindowManagerGlobal service by reflection and asks for the default display's
     * initial density in dpi; any failure along the way is printed and yields -1. The Class object
     * passed to the first invoke is ignored because the method is static.
     */
    public int getDefaultDisplayDensity() {
        int defaultDensity = -1;
        try {
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
            Method getServiceMethod = cls.getMethod("getWindowManagerService");
            getServiceMethod.setAccessible(true);
            Object service = getServiceMethod.invoke(cls);
            Method getDensityMethod = service.getClass().getMethod("getInitialDisplayDensity", int.class);
            getDensityMethod.setAccessible(true);
            defaultDensity = (Integer) getDensityMethod.invoke(service, Display.DEFAULT_DISPLAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultDensity;
    }

    /**
     * Pixel height of the system navigation_bar_height dimension, or 0 when the platform doesn't
     * define it; this is the configured size even when no bar is shown.
     */
    public int getNavBarHeight() {
        int navigationBarHeight = 0;
        Resources rs = Resources.getSystem();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id != 0) {
            navigationBarHeight = rs.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    /**
     * Builds new resources only when the font scale differs; for example, fontScale 1.3 with scale
     * 1.0 returns fresh resources at 1.0, while equal values return the given object.
     */
    public Resources getResources(Context context, Resources resources, float scale) {
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != scale) {
            configuration.fontScale = scale;
            context = context.createConfigurationContext(configuration);
            return context.getResources();
        }
        return resources;
    }

    /**
     * Full display height in pixels from getRealSize, including system bar areas; returns -1
     * without a window manager.
     */
    public int getScreenHeight() {
        WindowManager windowManager = (WindowManager) SdkManager.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }

        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    public int getScreenWidth() {
        WindowManager windowManager = (WindowManager) SdkManager.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);

        return point.x;
    }

    /**
     * Unlike getNavBarHeight, this returns dp, not pixels: 72 px at density 3.0 gives 24.0.
     */
    public float getStatusBarHeight() {
        Resources rs = Resources.getSystem();
        int id = rs.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = rs.getDimensionPixelSize(id);

        return pxToDp(statusBarHeight);
    }

    /**
     * Replaces the activity's resource configuration with Configuration defaults, which sets
     * fontScale back to 1.
     */
    public void invokeResource(Activity activity) {
        Resources resources = activity.getResources();

        Configuration configuration = new Configuration();
        configuration.setToDefaults();

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public boolean isNavBarVisible(Activity activity) {
        return isNavBarVisible(activity.getWindow());
    }

    /**
     * Decides in two steps: first it looks for a visible decor child whose entry name is
     * navigationBarBackground, then, if one is found, checks whether the bar is meant to show.
     */
    public boolean isNavBarVisible(Window window) {
        boolean isNavBarVisible = false;
        ViewGroup viewGroup = (ViewGroup) window.getDecorView();
        int resId = 0;
        int size = viewGroup.getChildCount();
        for (int i = 0; i < size; ++i) {
            View child = viewGroup.getChildAt(i);
            resId = child.getId();
            if (resId == View.NO_ID) {
                continue;
            }
            String resName = getResNameById(resId);
            if ("navigationBarBackground".equals(resName) && child.getVisibility() == View.VISIBLE) {
                isNavBarVisible = true;
                break;
            }
        }

        if (isNavBarVisible) {
            // On Samsung devices below Android 10 a global setting decides: a value of 0 returns
            // true, any other value false; if the setting can't be read, the check falls through
            // to the flag test.
            if (RomUtils.isSamsung() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    return Settings.Global.getInt(SdkManager.getInstance().getActivity().getContentResolver(),
                            "navigationbar_hide_bar_enabled") == 0;
                } catch (Exception e) {
                }
            }
            // Example: the background view is visible but the decor view carries
            // SYSTEM_UI_FLAG_HIDE_NAVIGATION, so the result is false.
            if ((viewGroup.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: 96 px at density 2.0 gives 48.0 dp; the density comes from the SdkManager activity.
     */
    public float pxToDp(int pixels) {
        return pixels / SdkManager.getInstance().getActivity().getResources().getDisplayMetrics().density;
    }

    public void setDefaultDisplay(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int defaultDensity = getDefaultDisplayDensity();
        // -1 (the reflection failed) or 0 (undefined) is no density; the current one stays.
        if (defaultDensity <= 0) {
            return;
        }
        // Sets densityDpi to the display's initial density and pushes it into the context's
        // resources.
        configuration.densityDpi = defaultDensity;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * The resource reset targets the SdkManager activity, not the activity that owns the window.
     */
    public void setDialogScreen(Window window) {
        setFullScreen(window);
        invokeResource(SdkManager.getInstance().getActivity());
    }

    /**
     * Sets immersive sticky full screen on the window's decor view, adjusts status bar and cutout
     * settings by API level, and then stretches the window to full size.
     */
    @SuppressWarnings("deprecation")
    public void setFullScreen(final Window window) {
        if (window == null) {
            Logger.showLogD("window is null !");
            return;
        }

        final View decorView = window.getDecorView();

        // Hides the status and navigation bars and lays content out behind them; sticky immersion
        // lets a swipe show the bars briefly before they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // On API 28 and later this call replaces the flags set above, leaving only the light
            // status bar flag and full-screen layout.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            WindowManager.LayoutParams attributes = window.getAttributes();

            // Enabled drawing in the notch area (cut out display) for API 28+.
            attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        } else {
            // Before API 28 the older window flag hides the status bar.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Stretches the window, such as a dialog's, to fill the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
