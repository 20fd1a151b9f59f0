/*
 * Checks that ScreenUtils reads the device's pixel size and scales design-grid values by it. Under
 * the w360dp-h640dp-xhdpi qualifiers (2 px per dp), the screen is 720x1280, so widths scale by
 * 720/1080 and heights by 1280/1920, two thirds each way. The static screen size is saved when the
 * test object is built and written back after each test, so later tests see the size they had
 * before.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ScreenUtils' scaling from the 1080x1920 design grid to the device's pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenUtilsTest {
    /**
     * Set when JUnit builds the test instance, before initScreenSize runs, so these hold the
     * values from before the test.
     */
    private final int savedWidth = ScreenUtils.screenWidth;
    private final int savedHeight = ScreenUtils.screenHeight;

    @After
    public void restore() {
        ScreenUtils.screenWidth = savedWidth;
        ScreenUtils.screenHeight = savedHeight;
    }

    @Test
    public void scalesWidthsAndHeightsFromTheDesignGrid() {
        ScreenUtils.initScreenSize(RuntimeEnvironment.getApplication());
        assertEquals(720, ScreenUtils.screenWidth);
        assertEquals(1280, ScreenUtils.screenHeight);
        assertEquals(360, ScreenUtils.scaleWidth(540));
        assertEquals(640, ScreenUtils.scaleHeight(960));
        assertEquals(166, ScreenUtils.scaleHeight(250)); // 166.67, truncated

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        // FrameLayout.LayoutParams is a MarginLayoutParams subclass, so the view gets params that
        // carry margins, which the cast below relies on.
        parent.addView(view, new FrameLayout.LayoutParams(1, 1));
        ScreenUtils.setScaledSize(view, 1080, 960);
        // Left and right margins scale like widths (108→72, 216→144); top and bottom scale like
        // heights (192→128, 384→256).
        ScreenUtils.setScaledMargins(view, 108, 192, 216, 384);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(720, params.width);
        assertEquals(640, params.height);
        assertEquals(72, params.leftMargin);
        assertEquals(128, params.topMargin);
        assertEquals(144, params.rightMargin);
        assertEquals(256, params.bottomMargin);
    }
}
