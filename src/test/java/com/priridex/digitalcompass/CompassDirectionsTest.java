/*
 * Checks CompassDirections with headings on both sides of the boundaries between the eight names,
 * including fractional and 360-degree input.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CompassDirections: the nearest of the eight names and the "deg° NAME" text. */
@RunWith(RobolectricTestRunner.class)
public class CompassDirectionsTest {
    @Test
    public void namesTheNearestDirectionAndTruncatesDegrees() {
        CompassDirections directions = new CompassDirections(RuntimeEnvironment.getApplication());
        assertEquals("0° N", directions.formatDegreesAndName(0));
        // 22 gives N but 23 gives NE, and 337 gives NW but 338 gives N, which matches 45-degree
        // sectors centred on each name.
        assertEquals("22° N", directions.formatDegreesAndName(22));
        assertEquals("23° NE", directions.formatDegreesAndName(23));
        // 67.9 prints as 67, so the degrees are truncated rather than rounded.
        assertEquals("67° NE", directions.formatDegreesAndName(67.9f));
        assertEquals("157° SE", directions.formatDegreesAndName(157));
        assertEquals("248° W", directions.formatDegreesAndName(248));
        assertEquals("337° NW", directions.formatDegreesAndName(337));
        assertEquals("338° N", directions.formatDegreesAndName(338));
        assertEquals("359° N", directions.formatDegreesAndName(359.9f));
        // 360 is named N, and its degrees print as 360 rather than wrapping to 0.
        assertEquals("360° N", directions.formatDegreesAndName(360));
        // formatDegrees ends with a space and no name.
        assertEquals("45° ", directions.formatDegrees(45.7f));
        assertEquals("S", directions.getDirectionName(180));
        assertEquals("SW", directions.getDirectionName(203));
    }
}
