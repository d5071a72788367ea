/*
 * Checks Utils' number, pattern, masking and time texts, plus the context lookups, against a game
 * activity started by Robolectric.
 */
package com.dorratra.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.game.sdk.GameSdkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The text helpers, with a Context from the started app where they need one. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Minutes in milliseconds, used to place times just past the relative-text boundaries.
     */
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void addTwoDigitsAndRounding() {
        // Both the String and the int overload pad to exactly two decimals, for example "12.5"
        // gives "12.50".
        assertEquals("5.00", Utils.addTwoDigits("5"));
        assertEquals("5.00", Utils.addTwoDigits(5));
        assertEquals("12.50", Utils.addTwoDigits("12.5"));
        assertEquals(3.14, Utils.roundToTwoDecimalPlaces(3.14159), 0);
    }

    @Test
    public void patterns() {
        // An address passes only when its domain has a dot, so "player@mail" fails.
        assertTrue(Utils.REGULAR_MAIL("player.one@mail.example.com"));
        assertFalse(Utils.REGULAR_MAIL("player.one"));
        assertFalse(Utils.REGULAR_MAIL("player@mail"));
        assertTrue(Utils.REGULAR_PASSWORD("abc123XYZ"));
        // Letters and digits pass, while an underscore fails the password pattern.
        assertFalse(Utils.REGULAR_PASSWORD("abc_123"));
        // Password length is accepted from 6 through 20 characters inclusive, and each bound is
        // tested on both sides.
        assertFalse(Utils.REGULAR_PASSWORD_LENGTH("12345"));
        assertTrue(Utils.REGULAR_PASSWORD_LENGTH("123456"));
        assertTrue(Utils.REGULAR_PASSWORD_LENGTH("12345678901234567890"));
        assertFalse(Utils.REGULAR_PASSWORD_LENGTH("123456789012345678901"));
    }

    @Test
    public void hidingIdsAndAddresses() {
        // Nine characters keep the first three and the last four, with four stars between them.
        // Five characters keep two at each end.
        assertEquals("123****6789", Utils.hideUserID("123456789"));
        assertEquals("12****45", Utils.hideUserID("12345"));
        // Only the part before the "@" is masked: "abcdefg" keeps two letters at each end and
        // "abc" keeps one. Text without an "@" comes back unchanged.
        assertEquals("ab****fg@mail.com", Utils.hideEmailInfo("abcdefg@mail.com"));
        assertEquals("a****c@mail.com", Utils.hideEmailInfo("abc@mail.com"));
        assertEquals("not an address", Utils.hideEmailInfo("not an address"));
    }

    @Test
    public void timeTexts() {
        TimeZone zone = TimeZone.getDefault();
        // UTC is set so the absolute format is fixed whatever the machine's zone; finally restores
        // the earlier zone even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2026-01-02 03:04:05", Utils.formatTime(1767323045000L));
            long now = System.currentTimeMillis();
            // Under a minute gives the "just now" text. Five minutes plus a second still counts as
            // 5 minutes, and 300 minutes counts as 5 hours.
            assertEquals("刚刚", Utils.formatTime1(now - 10_000));
            assertEquals("5分钟前", Utils.formatTime1(now - 5 * MINUTE - 1000));
            assertEquals("5小时前", Utils.formatTime1(now - 300 * MINUTE - 1000));
            // 2880 minutes is two days, past the relative range, so formatTime1 falls back to
            // formatTime's absolute text.
            assertEquals(Utils.formatTime(now - 2880 * MINUTE), Utils.formatTime1(now - 2880 * MINUTE));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void contextFacts() {
        // At 400 by 700 dp and xhdpi's factor of 2, the screen measures 800 by 1400 px.
        RuntimeEnvironment.setQualifiers("w400dp-h700dp-xhdpi");
        Context game = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        assertEquals(800, Utils.getScreenWidth(game));
        assertEquals(1400, Utils.getScreenHeight(game));
        assertEquals("GameSdk", Utils.getAppName(game));
        assertEquals("k7f3a9c2e", Utils.getMetaData(game, "game_key"));
        // The two files come back with different contents, each read as the whole file's text. A
        // file that does not exist gives null.
        assertEquals("{\"channel\":\"root\"}", Utils.getAssetConfigs(game, "game_config.json"));
        assertEquals("{\"channel\":\"sdk\"}", Utils.getAssetConfigs(game, "sdk_config.json"));
        assertNull(Utils.getAssetConfigs(game, "missing.json"));
    }
}
