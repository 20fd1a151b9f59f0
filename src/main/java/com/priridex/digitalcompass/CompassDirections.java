/*
 * Turns a heading in degrees into a whole-degree label, a compass point name, or both. A binary
 * search over a sorted table of angles 45 degrees apart finds the nearest point. That point's
 * index picks the matching entry of a static names table, which the first constructor call fills
 * from string resources.
 */
package com.priridex.digitalcompass;

import android.content.Context;
import android.content.res.Resources;

public class CompassDirections {

    private static String[] directionNames = null;
    /**
     * Must stay sorted for the search. 360 is a ninth slot whose name is north again, so 350
     * rounds to north rather than to northwest.
     */
    private static final int[] directionAngles = {
    0,45,90,135,180,225,270,315,360
    };

    public CompassDirections(Context context){
        loadDirectionNames(context);
    }
    /**
     * E.g. 100: the search narrows to 90 and 135 and returns index 2. A value below 0 ends on
     * index 0 and one above 360 on index 8, and both of those are north.
     */
    private static int findNearestIndex(int degrees) {
        // Initialize search range
        int lowerIndex = 0;
        int upperIndex = directionAngles.length;
        int middleIndex = 0;

        // Perform binary search
        while (lowerIndex < upperIndex) {
            middleIndex = (lowerIndex + upperIndex) / 2;
            if (degrees < directionAngles[middleIndex]) {
                // Check if the nearest value is the previous one
                if (middleIndex > 0 && degrees > directionAngles[middleIndex - 1]) {
                    return closerIndex(middleIndex - 1, middleIndex, degrees);
                } else {
                    upperIndex = middleIndex;
                }
            } else {
                // Check if the nearest value is the next one
                if (middleIndex < directionAngles.length - 1 && degrees < directionAngles[middleIndex + 1]) {
                    return closerIndex(middleIndex, middleIndex + 1, degrees);
                } else {
                    lowerIndex = middleIndex + 1;
                }
            }
        }

        return middleIndex;
    }
    private static int closerIndex(int firstIndex, int secondIndex, int degrees) {
        // Determine which index is closer to the degree value
        if (degrees - directionAngles[firstIndex] >= directionAngles[secondIndex] - degrees) {
            return secondIndex;
        } else {
            return firstIndex;
        }
    }

    private void loadDirectionNames(Context context) {
        if (directionNames == null) {
            Resources res = context.getResources();

            // Same order as directionAngles: north at both ends, then clockwise in 45-degree
            // steps.
            directionNames = new String[] {res.getString(R.string.sotw_north),res.getString(R.string.sotw_northeast), res.getString(R.string.sotw_east), res.getString(R.string.sotw_southeast),
                    res.getString(R.string.sotw_south),res.getString(R.string.sotw_southwest), res.getString(R.string.sotw_west), res.getString(R.string.sotw_northwest),res.getString(R.string.sotw_north)};
        }
    }

    public String formatDegrees(float degrees){
        // The cast drops the fraction, so 359.9 shows as 359°, followed by a space.
        return ((int)degrees+"°"+" ");
    }

    public String formatDegreesAndName(float degrees) {
        int nearestIndex = findNearestIndex((int) degrees);
        return ((int)degrees+"°"+" "+directionNames[nearestIndex]);
    }

    public String getDirectionName(float degrees) {
       int nearestIndex = findNearestIndex((int) degrees);
      return (directionNames[nearestIndex]);
    }

}
