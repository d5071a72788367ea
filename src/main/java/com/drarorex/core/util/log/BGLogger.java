/*
 * Formats log text and hands it to android.util.Log under tags built from the shared prefix, a
 * dash and the caller's tag. Each level method first checks printLog against the static logLevel,
 * then passes the text through logContent. logContent writes any full 2048-character blocks itself
 * and returns the remainder for the caller to log. Both e overloads and json also append a
 * location from logLocation, which reads the current thread's stack to find the first frame
 * outside this class. All state is static and shared by every caller.
 */
package com.drarorex.core.util.log;

import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * Thin wrapper over android.util.Log that prefixes every tag with "DRAROREX-", filters by a global
 * level, splits long messages, and for some calls appends the caller's file and line.
 */
public class BGLogger {

    /**
     * Same values as the android.util.Log priority constants, so levels compare directly with
     * them; a higher number is more severe.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /**
     * Threshold for printLog: with the default DEBUG, v calls are dropped and d, i, w and e pass.
     */
    private static int logLevel = DEBUG;

    /**
     * Last location string appended, so a source line that logs twice in a row gets its location
     * only the first time.
     */
    private static String lastLogMethod = "";

    private static String jumpKeyWord = " 当前日志所在位置----. ";

    private static String gstag = "DRAROREX";

    /**
     * Longest piece logContent hands to Log in one call; longer text is cut into pieces of this
     * size.
     */
    private static final int LOG_MAXLENGTH = 2048;

    public static void i(String tag, String content) {
        if (printLog(INFO)) {
            Log.i(gstag + "-" + tag, logContent(INFO, gstag + "-" + tag, content));
        }
    }

    /**
     * Changes the threshold for every later call in the process; with ERROR, for example, e is the
     * only level method that still prints.
     */
    public static void setLogLevel(int logLevel) {
        BGLogger.logLevel = logLevel;
    }

    /**
     * 获取log, 输出的所在代码位置
     */
    private static StackTraceElement getLogStackTrace(int relativeValue) {
        // The array also holds the frames of getStackTrace itself, so the search looks for this
        // class's name rather than using a fixed index.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement stackTraceElement = null;
        for (int i = 0, totalStackDepth = stackTrace.length; i < totalStackDepth; i++) {
            StackTraceElement currentStack = stackTrace[i];
            if (currentStack.getClassName().equals(BGLogger.class.getName())) {
                // The caller is the first frame past the logger's own, however many of its
                // methods the call went through.
                int caller = i;
                // Skips every consecutive frame of this class; with relativeValue 0 the frame
                // taken is the code that called e or json.
                while (stackTrace[caller].getClassName().equals(BGLogger.class.getName())) {
                    caller++;
                }
                stackTraceElement = stackTrace[caller + relativeValue];
                break;
            }
        }
        return stackTraceElement;
    }

    private static StringBuilder logLocation(int relativeValue) {
        //拿到log 输出代码的位置信息
        StackTraceElement stackTraceElement = getLogStackTrace(relativeValue);
        StringBuilder jumpLocationInfoBuilder = new StringBuilder();
        jumpLocationInfoBuilder.append(jumpKeyWord + " ");
        jumpLocationInfoBuilder.append("(" + stackTraceElement.getFileName()).append(":").append(stackTraceElement.getLineNumber() + ")");
        String jumpLocationInfo = jumpLocationInfoBuilder.toString();
        // An unchanged location yields an empty builder, so appending it adds nothing;
        // lastLogMethod changes only when the location differs.
        if (jumpLocationInfo.equals(lastLogMethod)) {
            jumpLocationInfoBuilder = new StringBuilder("");
        } else {
            lastLogMethod = jumpLocationInfoBuilder.toString();
        }
        return jumpLocationInfoBuilder;
    }

    /**
     * True when level is at or above logLevel; with logLevel DEBUG (3), INFO (4) passes and
     * VERBOSE (2) does not.
     */
    public static boolean printLog(int level) {
        return logLevel <= level;
    }

    private static String formatJson(String jsonStr) {
        // Only the first character after trimming picks the parser; text that starts with a brace
        // but is not valid JSON makes fastjson throw, and nothing here catches it.
        jsonStr = jsonStr.trim();
        if (jsonStr.startsWith("{")) {
            // Reparsing and calling toString gives compact JSON with the input's whitespace
            // removed, not an indented form.
            return JSON.parseObject(jsonStr).toString();
        } else if (jsonStr.startsWith("[")) {
            return JSON.parseArray(jsonStr).toString();
        } else {
            return "Json格式有误: " + jsonStr;
        }
    }

    public static void json(String tag, String msg) {
        json("", tag, msg);
    }

    public static void json(String pre, String tag, String msg) {
        // pre is added after formatting, so it is never parsed.
        msg = pre + formatJson(msg);
        // Logs at INFO; the location goes on the last piece only, because earlier pieces were
        // already written inside logContent.
        Log.i(gstag + "-" + tag, logContent(INFO, gstag + "-" + tag, msg) + logLocation(0));
    }

    public static void d(String tag, String content) {
        if (printLog(DEBUG)) {
            Log.d(gstag + "-" + tag, logContent(DEBUG, gstag + "-" + tag, content));
        }
    }

    public static void e(String tag, String content) {
        if (printLog(ERROR)) {
            Log.e(gstag + "-" + tag, logContent(ERROR, gstag + "-" + tag, content) + logLocation(0));
        }
    }

    public static void e(String tag, String content, Exception e) {
        if (printLog(ERROR)) {
            // Sends content unsplit and passes the exception, so Log prints its stack trace; the
            // location is still appended.
            Log.e(gstag + "-" + tag, content + logLocation(0), e);
        }
    }

    public static void v(String tag, String content) {
        if (printLog(VERBOSE)) {
            Log.v(gstag + "-" + tag, logContent(VERBOSE, gstag + "-" + tag, content));
        }
    }

    public static void w(String tag, String content) {
        if (printLog(WARN)) {
            Log.w(gstag + "-" + tag, logContent(WARN, gstag + "-" + tag, content));
        }
    }

    private static String logContent(int logType, String tag, String content) {
        // Text of exactly 2048 characters is returned whole. Example: 5000 characters gives
        // chunkCount 2, so characters 0–2047 and 2048–4095 are logged here and the last 904 are
        // returned with the continuation prefix for the caller to log.
        if (content.length() > LOG_MAXLENGTH) {
            int chunkCount = content.length() / LOG_MAXLENGTH;
            for (int i = 0; i < chunkCount; i++) {
                int max = LOG_MAXLENGTH * (i + 1);
                String chunk = content.substring(LOG_MAXLENGTH * i, max);
                String chunkPrefix = i == 0 ? "打印分" + chunkCount + "条显示 :" : "接上条↑";
                inSideLog(logType, tag, chunkPrefix + chunk);
            }
            // When the length is an exact multiple, such as 4096, the returned text is only the
            // prefix with nothing after it.
            content = "接上条↑" + content.substring(LOG_MAXLENGTH * chunkCount);
        }
        return content;
    }

    public static void inSideLog(int logType, String tag, String content) {
        // INFO and any value not listed go to Log.i.
        switch (logType) {
            case VERBOSE:
                Log.v(tag, content);
                break;
            case DEBUG:
                Log.d(tag, content);
                break;
            case WARN:
                Log.w(tag, content);
                break;
            case ERROR:
                Log.e(tag, content);
                break;
            default:
                Log.i(tag, content);
                break;
        }
    }

}
