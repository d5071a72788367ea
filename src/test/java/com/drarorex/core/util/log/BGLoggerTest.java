/*
 * Checks BGLogger through Robolectric's captured log. Output goes under the tag "DRAROREX-" plus
 * the given tag, and calls below the set level are dropped. Long messages are cut into chunks,
 * JSON input is either parsed or reported, and error lines carry their call site. The log level is
 * static, so the test that raises it restores it afterwards.
 */
package com.drarorex.core.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BGLoggerTest {

    /**
     * Entries logged under the prefixed tag for "T", in the order they were written.
     */
    private static List<ShadowLog.LogItem> logs() {
        return ShadowLog.getLogsForTag("DRAROREX-T");
    }

    @Test
    public void tagsArePrefixedAndLevelsFiltered() {
        BGLogger.i("T", "hello");
        assertEquals("hello", logs().get(0).msg);
        assertEquals(Log.INFO, logs().get(0).type);
        BGLogger.v("T", "quiet");
        assertEquals(1, logs().size());
        // VERBOSE lets the dropped level through. The finally block puts DEBUG back so the static
        // level does not leak into other tests.
        BGLogger.setLogLevel(BGLogger.VERBOSE);
        try {
            BGLogger.v("T", "loud");
        } finally {
            BGLogger.setLogLevel(BGLogger.DEBUG);
        }
        assertEquals("loud", logs().get(1).msg);
        assertEquals(Log.VERBOSE, logs().get(1).type);
    }

    @Test
    public void longMessagesAreSplitIntoChunks() {
        StringBuilder text = new StringBuilder();
        // 5000 characters split at 2048 give chunks of 2048, 2048 and 904. The first chunk carries
        // a header and the others carry a continuation marker.
        for (int i = 0; i < 5000; i++) {
            text.append((char) ('a' + i % 26));
        }
        BGLogger.d("T", text.toString());
        assertEquals(3, logs().size());
        assertEquals("打印分2条显示 :" + text.substring(0, 2048), logs().get(0).msg);
        assertEquals("接上条↑" + text.substring(2048, 4096), logs().get(1).msg);
        assertEquals("接上条↑" + text.substring(4096), logs().get(2).msg);
    }

    @Test
    public void jsonIsParsedOrReported() {
        // Surrounding spaces are trimmed before parsing, and the test checks only that the output
        // begins with the compact object.
        BGLogger.json("T", " {\"a\":1} ");
        BGLogger.json("T", "not json");
        assertTrue(logs().get(0).msg, logs().get(0).msg.startsWith("{\"a\":1}"));
        assertTrue(logs().get(1).msg, logs().get(1).msg.startsWith("Json格式有误: not json"));
    }

    @Test
    public void errorsNameTheCallingLineOnce() {
        // Both calls come from the same source line, and the call-site suffix is expected only on
        // the first.
        for (int i = 0; i < 2; i++) {
            BGLogger.e("T", "failed " + i);
        }
        String first = logs().get(0).msg;
        assertTrue(first, first.startsWith("failed 0") && first.matches("(?s).*\\(BGLoggerTest\\.java:\\d+\\)$"));
        assertEquals("failed 1", logs().get(1).msg);
    }
}
