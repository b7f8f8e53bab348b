package com.altero.pugpigbolt.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

/**
 * Provides helper methods to aid with the customisation of the action bar.
 */

public class ActionBarHelper
{
    public static void setLogoForActionBar(Context context, final ActionBar actionBar, final Drawable logo)
    {
        // Get the actionBarSize variable from the app theme.
        TypedValue typedValue = new TypedValue();
        // If the theme does not resolve actionBarSize, this stays 0 and the logo gets no top or
        // bottom padding.
        int actionBarSize = 0;
        if(context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
            actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());

        // Create an image view to show the logo.
        ImageView logoImage = new ImageView(context, null);
        logoImage.setScaleType(ImageView.ScaleType.CENTER);
        logoImage.setImageDrawable(logo);
        logoImage.setAdjustViewBounds(true);
        // Top padding is 20% and bottom padding 10% of the bar height, truncated. For example, a
        // 56 px bar gives 11 px top and 5 px bottom.
        logoImage.setPadding(0, (int) (actionBarSize * 0.2), 0, (int) (actionBarSize * 0.1));

        // Init the required width for the image.
        int requiredImageWidth = context.getResources().getConfiguration().smallestScreenWidthDp > 320 ? 64 : 32;
        final int TOOLBAR_SIDE_THIN = 16;

        // Customise the logo image's view parameters.
        final ActionBar.LayoutParams logoImageLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        // The right margin is TOOLBAR_SIDE_THIN larger than the left before conversion. That is 64
        // and 80 when smallestScreenWidthDp is over 320, else 32 and 48.
        logoImageLayout.setMargins(Display.dpToPixel(requiredImageWidth), 0,
                Display.dpToPixel(requiredImageWidth + TOOLBAR_SIDE_THIN), 0);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(logoImage, logoImageLayout);
    }
}
