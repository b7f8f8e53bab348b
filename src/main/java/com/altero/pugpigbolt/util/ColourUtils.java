/*
 * Chooses black or white text for a background colour, based on its HSV brightness, saturation and
 * hue.
 */
package com.altero.pugpigbolt.util;

import android.graphics.Color;

public class ColourUtils
{
    /**
     * This sentinel means no background colour was given; it always yields black text.
     */
    public static final int NO_COLOUR = 0x010101;

    public static int textColorForBackgroundColor(int backColor)
    {
        if (backColor == NO_COLOUR)
        {
            return Color.BLACK;
        }

        float[] hsv = new float[3];
        Color.colorToHSV(backColor, hsv);

        // The hue is in degrees, 0 to 360.
        boolean isYellowOrWhiteColour = hsv[0] / 360f > 0.1f && hsv[0] / 360f < 0.55f;

        // Black text is used when the value is at least 0.5 and the colour is either greyish or
        // has a hue between 36 and 198 degrees. Pure yellow (hue 60) gets black text; pure blue
        // (hue 240) gets white.
        if ((hsv[2] >= 0.5f) && (hsv[1] < 0.3f || isYellowOrWhiteColour))
        {
            return Color.BLACK;
        }
        else
        {
            return Color.WHITE;
        }
    }
}
