package com.altero.pugpigbolt.ui.util;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.altero.pugpigbolt.App;

/**
 * This class provides a way to easily manipulate the loading indicator view.
 */
public class TimelineLoadingMaskHelper
{
    private ValueAnimator loadingMaskAnimator;
    private View loadingIndicator;
    /**
     * Records the requested pause state even before the animator exists. The animator is created
     * later in a posted runnable and applies this flag once started.
     */
    private boolean isPaused = false;

    /**
     * Inits a new instance with all the required resources.
     *
     * @param loadingIndicator The view that will be managed by this helper class.
     * @param startingColor The background colour for the loading indicator.
     */
    public TimelineLoadingMaskHelper(View loadingIndicator, int startingColor)
    {
        this.loadingIndicator = loadingIndicator;
        this.loadingIndicator.setBackgroundColor(startingColor);

        // Consume touches otherwise they fall through to the row/grid
        // below and cause strange actions.
        this.loadingIndicator.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent e)
            {
                return true;
            }
        });
    }

    public void startAnimating()
    {
        // A fade from stopAnimating still running is ended first, so it can't hide this start.
        loadingIndicator.animate().cancel();
        // Alpha is reset because stopAnimating fades the view to 0.
        loadingIndicator.setAlpha(1);
        loadingIndicator.setVisibility(View.VISIBLE);

        // Post the animation start onto the UI thread of the view.
        loadingIndicator.post(new Runnable()
        {
            public void run()
            {
                // The gradient radius runs from 1 up to the screen height and back, 2000 ms each
                // way. It repeats until stopAnimating discards the animator, or a new start ends it.
                if (loadingMaskAnimator != null)
                    loadingMaskAnimator.cancel();
                loadingMaskAnimator = ValueAnimator.ofFloat(1, App.getDevice().getScreenHeight());
                loadingMaskAnimator.setDuration(2000);
                loadingMaskAnimator.setRepeatMode(ValueAnimator.REVERSE);
                loadingMaskAnimator.setRepeatCount(ValueAnimator.INFINITE);
                loadingMaskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    public void onAnimationUpdate(ValueAnimator updatedAnimation)
                    {
                        // Requires the indicator to be a ViewGroup whose first child is a
                        // ViewGroup of boxes. Only boxes with a GradientDrawable background
                        // change.
                        ViewGroup boxes = (ViewGroup) ((ViewGroup) loadingIndicator).getChildAt(0);

                        for(int i = 0; i < boxes.getChildCount(); i++)
                        {
                            View box = boxes.getChildAt(i);
                            Drawable boxBackground = box.getBackground();
                            if(boxBackground instanceof GradientDrawable)
                                ((GradientDrawable) boxBackground).setGradientRadius((Float) updatedAnimation.getAnimatedValue());
                        }
                    }
                });
                loadingMaskAnimator.start();

                // If the animation is paused, pause it now it has started.
                if(isPaused)
                    pause();
            }
        });
    }

    public void stopAnimating()
    {
        // An already hidden view is left as is, with no fade.
        if(loadingIndicator.getVisibility() != View.GONE)
        {
            loadingIndicator.animate()
                    .alpha(0)
                    .setListener(new AnimatorListener()
                    {
                        @Override
                        public void onAnimationFinish()
                        {
                            // Null when the posted start has not run yet.
                            if(loadingMaskAnimator != null)
                            {
                                loadingMaskAnimator.pause();
                                loadingMaskAnimator.removeAllUpdateListeners();
                                loadingMaskAnimator = null;
                            }

                            loadingIndicator.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    /**
     * May be called before the animator exists. The cleared flag then stops the posted start from
     * pausing it.
     */
    public void resume()
    {
        isPaused = false;

        if(loadingMaskAnimator != null)
            loadingMaskAnimator.resume();
    }

    public void pause()
    {
        isPaused = true;

        if(loadingMaskAnimator != null)
            loadingMaskAnimator.pause();
    }
}
