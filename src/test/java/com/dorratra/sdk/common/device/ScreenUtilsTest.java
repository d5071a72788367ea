/*
 * Checks the ScreenUtils singleton against a GameSdkActivity started at 400 by 700 dp and xhdpi.
 * The no-argument getters rely on SdkManager holding that activity. The tests cover pixel sizes,
 * bar heights, dp conversion, density and window flags, navigation-bar visibility, and Resources
 * rebuilt for a font scale.
 */
package com.dorratra.sdk.common.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.game.sdk.GameSdkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Screen facts of the started game, whose activity SdkManager holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class ScreenUtilsTest {
    /**
     * Shared singleton, so every test reads the activity the most recent start handed over.
     */
    private final ScreenUtils screen = ScreenUtils.getInstance();
    private GameSdkActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        // Idles the main looper so posted start-up work, including handing the activity over, has
        // run before the screen is measured.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenFactsOfTheStartedGame() {
        // xhdpi has a factor of 2, so 400 by 700 dp is 800 by 1400 px, and the app area has the
        // same size.
        assertEquals(800, screen.getScreenWidth());
        assertEquals(1400, screen.getScreenHeight());
        assertEquals(800, screen.getAppScreenWidth());
        assertEquals(1400, screen.getAppScreenHeight());
        // The action bar is 112 px, that is 56 dp at factor 2, and the content height is the
        // screen height less that bar.
        assertEquals(112, screen.getActionBarHeight());
        assertEquals(800, screen.getContentViewWidth(game));
        assertEquals(1400 - 112, screen.getContentViewHeight(game));
        // 96 px divided by the density factor 2 gives 48 dp.
        assertEquals(48f, screen.pxToDp(96), 0);
        assertEquals(24f, screen.getStatusBarHeight(), 0);
        assertEquals(96, screen.getNavBarHeight());

        // Robolectric's window manager gives no initial density, so the current one stays.
        screen.setDefaultDisplay(game);
        // 320 is the xhdpi density, left unchanged by setDefaultDisplay here.
        assertEquals(320, game.getResources().getConfiguration().densityDpi);

        // The font scale is raised to 1.5 first so the check at the end shows the screen calls
        // bringing it back to 1.
        Configuration scaled = new Configuration(game.getResources().getConfiguration());
        scaled.fontScale = 1.5f;
        game.getResources().updateConfiguration(scaled, game.getResources().getDisplayMetrics());
        Window window = game.getWindow();
        // A null window is accepted without throwing.
        screen.setFullScreen(null);
        screen.setDialogScreen(window);
        // The dialog screen ends with a light status bar, layout under the status bar, bar
        // backgrounds drawn, no translucent status, short-edge cutout mode and a transparent
        // status bar colour.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                window.getDecorView().getSystemUiVisibility());
        WindowManager.LayoutParams attributes = window.getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(0, attributes.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(1f, game.getResources().getConfiguration().fontScale, 0);
    }

    @Test
    public void navigationBarIsVisibleOnlyWhenShownAndNotHidden() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // A plain activity has no view with the navigation-bar background id, so the bar counts as
        // not visible.
        assertFalse(screen.isNavBarVisible(game));
        View bar = new View(game);
        bar.setId(android.R.id.navigationBarBackground);
        decor.addView(bar);
        assertTrue(screen.isNavBarVisible(game));
        // The bar counts as visible only while that view is present and visible and
        // HIDE_NAVIGATION is not set.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertFalse(screen.isNavBarVisible(game));
        decor.setSystemUiVisibility(0);
        bar.setVisibility(View.GONE);
        assertFalse(screen.isNavBarVisible(game));
    }

    @Test
    public void resourcesFollowTheFontScale() {
        Resources resources = game.getResources();
        // Asking for the current font scale returns the same Resources, while a different scale
        // gives new Resources with that scale.
        assertSame(resources, screen.getResources(game, resources, resources.getConfiguration().fontScale));
        Resources scaled = screen.getResources(game, resources, 1.3f);
        assertNotSame(resources, scaled);
        assertEquals(1.3f, scaled.getConfiguration().fontScale, 0);
        // attachBaseContext returns a Context whose Resources carry the requested scale, here 1.2.
        assertEquals(1.2f, screen.attachBaseContext(game, 1.2f).getResources().getConfiguration().fontScale, 0);
    }
}
