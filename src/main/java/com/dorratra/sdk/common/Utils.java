/*
 * Collects independent static helpers for an Android SDK: number and time formatting, email and
 * password regex checks, screen size, the app label and manifest meta-data, reading a text asset,
 * and masking IDs and emails. Only hideEmailInfo depends on another member, using REGULAR_MAIL to
 * decide whether to mask.
 */
package com.dorratra.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public class Utils {
    private static final String TAG = Utils.class.getCanonicalName();

    /**
     * The "#.00" pattern always gives two decimals but no leading zero below one, e.g. 5 gives
     * "5.00" and 0 gives ".00".
     */
    public static String addTwoDigits(int numberWithoutTwoDigits) {
        double numberValue = numberWithoutTwoDigits;
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        return decimalFormat.format(numberValue);
    }

    public static String addTwoDigits(String strWithoutTwoDigits) {
        // Throws NumberFormatException on non-numeric text; e.g. "3.5" gives "3.50".
        double numberValue = Double.parseDouble(strWithoutTwoDigits);
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        return decimalFormat.format(numberValue);
    }


    public static boolean REGULAR_MAIL(String value) {


        String sMail = "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}";
        return Pattern.matches(sMail, value);
    }

    public static boolean REGULAR_PASSWORD(String value) {
        // Accepts one or more ASCII letters or digits only; an empty string does not match.
        String pat = "[A-Za-z0-9]+";
        Matcher matcher = Pattern.compile(pat).matcher(value);
        return matcher.matches();
    }

    public static boolean REGULAR_PASSWORD_LENGTH(String value) {
        // Counts 6 to 20 characters of any kind except line terminators, which '.' does not match
        // by default.
        String pat = ".{6,20}";
        Matcher matcher = Pattern.compile(pat).matcher(value);
        return matcher.matches();
    }

    public static final int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static final int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date(time));
    }

    public static String formatTime1(long time) {
        // A time in the future gives a negative difference and falls into the "just now" branch.
        long more = System.currentTimeMillis() - time;
        if (more < 60 * 1000) {
            return "刚刚";
        } else if (more < 60 * 60 * 1000) {
            // Whole minutes, truncated; e.g. 150000 ms ago gives 2.
            return (more / (1000 * 60)) + "分钟前";
        } else if (more < 60 * 60 * 24 * 1000) {
            return (more / (1000 * 60 * 60)) + "小时前";
        }
        // A day or more ago shows the full timestamp in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context context) {
        // A null context or an unknown package both yield an empty string.
        if (context == null) {
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        String appName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(packageInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.showLogD("getAppName: " + e.getMessage());
        }
        return appName;
    }

    /**
     * 读取 assets 中的配置文件，找不到时改读 sdk/ 目录下的同名文件
     */

    public static String getAssetConfigs(Context context, String fileName) {
        InputStreamReader asset = null;
        InputStream inputStream = null;
        boolean canReadInputStream = true;
        try {
            // A failed open is remembered rather than thrown, so the next block can fall back to
            // the "sdk/" folder.
            inputStream = context.getAssets().open(fileName);
        } catch (Exception e) {
            canReadInputStream = false;
        }
        BufferedReader bufferedReader = null;
        try {
            // Lines are joined without separators; if both locations fail, the exception is caught
            // and null is returned.
            asset = canReadInputStream ? new InputStreamReader(inputStream, StandardCharsets.UTF_8) : new InputStreamReader(context.getAssets().open("sdk/" + fileName), StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(asset);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);

            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (asset != null) {
                try {
                    asset.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 隱藏部分用戶ID
     */
    public static String hideUserID(String inputString) {
        StringBuilder stringBuilderID = new StringBuilder();
        // Longer than 7 characters keeps the first 3 and last 4, e.g. "0912345678" gives
        // "091****5678"; otherwise it keeps 2 and 2, and input under 2 characters throws.
        if (inputString.length() > 7) {
            stringBuilderID.append(inputString, 0, 3);
            stringBuilderID.append("****");
            stringBuilderID.append(inputString.substring(inputString.length() - 4));
        } else {
            stringBuilderID.append(inputString, 0, 2);
            stringBuilderID.append("****");
            stringBuilderID.append(inputString.substring(inputString.length() - 2));
        }
        return stringBuilderID.toString();
    }

    public static String hideEmailInfo(String email) {
        boolean emailMatch;
        try {
            // Null input makes the regex call throw, which returns the input unchanged.
            emailMatch = REGULAR_MAIL(email);
        } catch (Exception ignored) {
            return email;
        }
        if (!emailMatch) {
            return email;
        }
        StringBuilder stringBuilderID = new StringBuilder();
        // The regex allows exactly one '@', so index 1 of the split is the whole domain.
        String userID = email.split("@")[0];
        if (userID.length() >= 6) {
            stringBuilderID.append(userID, 0, 2).append("****").append(userID.substring(userID.length() - 2)).append("@").append(email.split("@")[1]);
            return stringBuilderID.toString();
        } else {
            stringBuilderID.append(userID, 0, 1).append("****").append(userID.substring(userID.length() - 1)).append("@").append(email.split("@")[1]);
            return stringBuilderID.toString();
        }
    }

    public static final double roundToTwoDecimalPlaces(double value) {
        // Scales by 100, rounds to a whole number, and scales back; e.g. 3.14159 gives 3.14.
        return Math.round(value * 100.0) / 100.0;
    }


    public static String getMetaData(Context context, String name) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data; that exception is caught and
            // gives "".
            Object data = appInfo.metaData.get(name);
            // Concatenation turns numeric or boolean values into their text form.
            value += data == null ? "" : data;
        } catch (Throwable ignore) {
            // exception of fetching meta-data won't affect executing
            return "";
        }
        return value;
    }

}
