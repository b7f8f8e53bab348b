/*
 * Wraps an error view. The constructor finds its title, message and retry button by id, colours
 * them from App.getTheme(), and makes the view swallow touches, and then fadeIn and hide show and
 * remove it. The inner views are exposed as public fields.
 */
package com.altero.pugpigbolt.ui.views;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;

public class TimelineErrorViewHelper
{
    public View errorView;
    public Button retryButton;
    public TextView title, message;

    /**
     * Precondition: errorView must contain views with the three ids used below; otherwise
     * findViewById returns null and the colour calls throw.
     */
    public TimelineErrorViewHelper(View errorView)
    {
        this.errorView = errorView;

        // Consume touches otherwise they fall through to the row/grid
        // below and cause strange actions.
        this.errorView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        // And now set up all the inner views to support the theme colours.
        title = errorView.findViewById(R.id.timeline_error_intro);
        title.setTextColor(App.getTheme().getTimeline_error_intro_text_colour());

        message = errorView.findViewById(R.id.timeline_error_description);
        message.setTextColor(App.getTheme().getTimeline_error_description_text_colour());

        retryButton = errorView.findViewById(R.id.timeline_error_retry);
        retryButton.setTextColor(App.getTheme().getTimeline_error_retry_button_tint_colour());
        retryButton.setBackgroundColor(App.getTheme().getTimeline_error_retry_button_background_colour());
    }

    /**
     * Alpha is reset to 0 before showing, so the 250 ms fade always starts from fully transparent,
     * even if the view is already visible.
     */
    public void fadeIn()
    {
        errorView.setAlpha(0f);
        errorView.setVisibility(View.VISIBLE);
        errorView.animate()
                .setDuration(250)
                .alpha(1f)
                .start();
    }

    public void hide()
    {
        // GONE rather than INVISIBLE, so the view takes no layout space while hidden.
        errorView.setVisibility(View.GONE);
    }
}
