/*
 * Shows a bitmap that can be panned, pinch-zoomed, double-tapped and swiped away, by driving the
 * ImageView's matrix from touch input. Touches go first to a GestureDetector for taps and double
 * taps, then to handleImageTouch, which picks a mode on finger down and builds a candidate matrix
 * on each move. Every candidate passes through modifyMatrixWithinBounds, which clamps scale and
 * translation against a frame taken from the parent's size, then applies the result directly or
 * through a 500 ms animation. changeStarted and changeEnded bracket each gesture or animation and
 * report it through the posted callbacks.
 */
package com.altero.pugpigbolt.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.altero.pugpigbolt.util.IRunnableWith;

public class ZoomableImageView extends AppCompatImageView {

    /**
     * Touch modes: DRAG pans a zoomed image, ZOOM follows a two-finger pinch, and DISMISS tracks a
     * vertical swipe that starts while the image is at its fitted scale.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int DISMISS = 3;

    private Runnable onChangeStart = null;
    private Runnable onChangeEnd = null;
    private IRunnableWith<Boolean> onZoomChanged = null;
    private Runnable onDismiss = null;

    private Bitmap image;
    private int knownWidth;
    /**
     * matrix is the matrix on screen, savedMatrix is a snapshot taken when a gesture begins, and
     * tempMatrix with tempMatrixValues holds the candidate being checked; zoomed() reads
     * tempMatrixValues, so it reflects the last candidate that was examined.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private Matrix tempMatrix = new Matrix();
    private float[] tempMatrixValues = new float[9];

    private int mode = NONE;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;

    /**
     * Fitted scale set by reset; it is the lower bound for normal gestures, and 8 times it is the
     * upper bound.
     */
    private float smallestScale = 0f;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private boolean changing = false;
    private Rect imageRect = null;

    public ZoomableImageView(Context context)
    {
        super(context);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attributeSet, int defStyleAttr)
    {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    /**
     * Ignores outside requests, so the MATRIX scale type set in init stays in force and the image
     * matrix keeps its effect.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Intentionally left blank.
    }

    private void init()
    {
        super.setScaleType(ScaleType.MATRIX);

        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture detector sees each event first; when it consumes one, such as a
                // double tap, handleImageTouch does not get that event.
                return gestureDetector.onTouchEvent(event) || handleImageTouch(event);
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);

        // Resets only for a different non-null bitmap; passing null or the same bitmap leaves the
        // current matrix in place.
        if (bitmap != image) {
            image = bitmap;

            if (image != null) {
                reset(false);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Always reports the event as handled, so the view keeps receiving the rest of the gesture
        // stream.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only a change in width refits the image; a change in height alone keeps the current
        // matrix.
        if (w != knownWidth) {
            if (image != null) {
                reset(false);
            }

            knownWidth = w;
        }
    }

    public void setOnChangeStart(Runnable runnable) {
        onChangeStart = runnable;
    }

    public void setOnChangeEnd(Runnable runnable) {
        onChangeEnd = runnable;
    }

    public void setOnZoomChanged(IRunnableWith<Boolean> runnable) {
        onZoomChanged = runnable;
    }

    public void setOnDismiss(Runnable runnable) {
        onDismiss = runnable;
    }

    private void reset(boolean animate)
    {
        // Requires the parent to be a laid-out ViewGroup, because the frame is the parent's size
        // and not this view's. For example, a 1000x500 image (ratio 0.5) in a 1080x1920 frame
        // (ratio about 1.78) takes the width branch: scale 1.08 gives 1080x540.
        ViewGroup parent = (ViewGroup)getParent();
        Rect frame = new Rect(0, 0, parent.getWidth(), parent.getHeight());
        frameWidth = frame.width();
        frameHeight = frame.height();

        float imageRatio = (float) image.getHeight() / (float)image.getWidth();
        float frameRatio = (float) frameHeight / (float) frameWidth;

        float scale = (imageRatio < frameRatio)
                ? (float)frameWidth / (float)image.getWidth()
                : (float)frameHeight / (float)image.getHeight();

        tempMatrix.reset();
        tempMatrix.postScale(scale, scale);

        smallestScale = scale;

        // Restores full background opacity after a dismiss swipe has faded it.
        if (getBackground() != null) {
            getBackground().setAlpha(0xFF);
        }

        modifyMatrixWithinBounds(animate, false);
    }

    private void modifyMatrixWithinBounds(boolean animate, boolean dismissing)
    {
        // A candidate above 8 times the fitted scale is dropped with no change, so the image on
        // screen stays at its previous matrix.
        tempMatrix.getValues(tempMatrixValues);

        // Don't allow larger than 8x scaling!
        if (tempMatrixValues[Matrix.MSCALE_X] > smallestScale * 8f) {
            return;
        }

        // Normal gestures cannot shrink the image below its fitted scale, but a dismiss swipe can.
        float scale = dismissing ? tempMatrixValues[Matrix.MSCALE_X] : Math.max(tempMatrixValues[Matrix.MSCALE_X], smallestScale);
        float imageWidth = image.getWidth() * scale;
        float imageHeight = image.getHeight() * scale;

        if (!dismissing) {
            // Clamps translation so the image covers the frame, or is centred when smaller. With
            // frame width 1080 and image width 2160, limitX is 0 and X stays within [-1080, 0].
            // With an image width of 540, the lower bound 540 is above limitX 270, so X becomes
            // 270, which centres the image.
            float limitX = Math.max((frameWidth - imageWidth) / 2.f, 0);
            float limitY = Math.max((frameHeight - imageHeight) / 2.f, 0);
            tempMatrixValues[Matrix.MTRANS_X] = Math.min(Math.max(tempMatrixValues[Matrix.MTRANS_X], frameWidth - imageWidth), limitX);
            tempMatrixValues[Matrix.MTRANS_Y] = Math.min(Math.max(tempMatrixValues[Matrix.MTRANS_Y],frameHeight - imageHeight), limitY);
        }

        // Forces uniform scaling on both axes.
        tempMatrixValues[Matrix.MSCALE_X] = scale;
        tempMatrixValues[Matrix.MSCALE_Y] = scale;

        tempMatrix.setValues(tempMatrixValues);

        // Callbacks and redraws happen only when the candidate differs from the matrix on screen.
        if (!tempMatrix.equals(matrix)) {
            imageRect = new Rect((int)tempMatrixValues[Matrix.MTRANS_X], (int)tempMatrixValues[Matrix.MTRANS_Y], (int)Math.ceil(imageWidth), (int)Math.ceil(imageHeight));

            if (onZoomChanged != null) {
                // zoomed() compares the scale just written into tempMatrixValues with the fitted
                // scale.
                onZoomChanged.run(zoomed());
            }

            // The animation writes its interpolated values into matrix itself, so when it ends
            // matrix equals the target. Its start and end callbacks mark the change as begun and
            // ended.
            if (animate) {
                tempMatrix.setValues(tempMatrixValues);
                ImageViewMatrixAnimation anim = new ImageViewMatrixAnimation(this, matrix, tempMatrix);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        changeStarted();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        changeEnded();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Intentionally left blank.
                    }
                });
                startAnimation(anim);
            } else {
                matrix.setValues(tempMatrixValues);
                setImageMatrix(matrix);
            }
        }
    }

    /**
     * Exact float comparison, so any scale other than the fitted one, however close, counts as
     * zoomed.
     */
    private boolean zoomed() {
        return tempMatrixValues[Matrix.MSCALE_X] != smallestScale;
    }

    private boolean handleImageTouch(MotionEvent event) {
        // On finger down the current matrix and touch point are saved. A zoomed image enters DRAG;
        // an image at fitted scale enters DISMISS.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                if (zoomed()) {
                    mode = DRAG;

                    changeStarted();
                } else {
                    mode = DISMISS;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to ZOOM only when the fingers are more than 5 px apart,
                // which keeps later newDist / oldDist ratios away from a near-zero divisor.
                oldDist = spacing(event);
                if (oldDist > 5f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;

                    changeStarted();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A dismiss fires only when vertical travel exceeds 20% of the frame height (384
                // px on a 1920 px frame); otherwise the image animates back to its fitted state.
                // Lifting any one finger also ends the current mode.
                if (mode == DISMISS) {
                    if (onDismiss != null && Math.abs(event.getY() - start.y) > (frameHeight * 0.2f))  {
                        onDismiss.run();
                    } else {
                        reset(true);
                    }
                }
                mode = NONE;

                changeEnded();
                break;

            case MotionEvent.ACTION_MOVE:
                // Each move rebuilds from the saved snapshot, so offsets and scales are measured
                // from the start of the gesture and do not build up across events.
                tempMatrix.set(savedMatrix);
                if (mode == DRAG) {
                    tempMatrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
                    modifyMatrixWithinBounds(false, false);
                } else if (mode == ZOOM) {
                    // pinch zooming
                    float newDist = spacing(event);
                    if (newDist > 5f) {
                        // Scale is the spread relative to the initial spread, applied about the
                        // initial midpoint; for example, a spread going from 200 px to 300 px
                        // gives 1.5.
                        float scale = (newDist / oldDist);
                        tempMatrix.postScale(scale, scale, mid.x, mid.y); // scale,around mid point
                        modifyMatrixWithinBounds(false, false);
                    }
                }
                else if (mode == DISMISS) {
                    float deltaX = Math.abs(event.getX() - start.x);
                    float deltaY = Math.abs(event.getY() - start.y);

                    // Moves that are mostly horizontal, or under 10 px vertically, are returned
                    // unconsumed and leave the image alone.
                    if (deltaX > deltaY || deltaY < 10) {
                        return false;
                    }

                    changeStarted();

                    // Opacity falls in a straight line and reaches 0 at half the frame height; on
                    // a 1920 px frame, 480 px of travel gives alpha 0.5. The same alpha shrinks
                    // the image about the horizontal centre and the finger's y, and
                    // dismissing=true skips the clamps.
                    float alpha = Math.max(1f - (deltaY * 2) / frameHeight, 0);
                    if (getBackground() != null) {
                        getBackground().setAlpha((int) Math.min(alpha * 255, 255));
                    }
                    tempMatrix.postTranslate(0, event.getY() - start.y);
                    tempMatrix.postScale(alpha, alpha, frameWidth / 2f, event.getY());
                    modifyMatrixWithinBounds(false, true);
                }
                break;

            default:
                break;

        }
        return true;
    }

    /**
     * A confirmed single tap on an unzoomed image dismisses it; on a zoomed image the tap is left
     * unconsumed.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!zoomed()) {
                if (onDismiss != null) {
                    onDismiss.run();
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (zoomed()) {
                reset(true);
            } else {
                // Doubles the scale about the tap point, starting from the snapshot taken at the
                // last finger down, and animates to the result.
                tempMatrix.set(savedMatrix);
                tempMatrix.postScale(2f, 2f, e.getX(), e.getY());
                modifyMatrixWithinBounds(true, false);
            }
            return true;
        }
    }

    /**
     * Moves linearly through all nine matrix values over 500 ms. Row 0 holds the start values, row
     * 1 the target and row 2 the current frame, which is written back into the shared from matrix
     * on every frame.
     */
    private class ImageViewMatrixAnimation extends Animation {

        private ImageView target;
        private Matrix from;
        private float [][]matrixValues;

        ImageViewMatrixAnimation(ImageView target, Matrix from, Matrix to) {
            this.matrixValues = new float[3][9];
            this.target = target;
            this.from = from;

            from.getValues(this.matrixValues[0]);
            to.getValues(this.matrixValues[1]);

            setDuration(500);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            for (int i = 0; i < 9; ++i) {
                matrixValues[2][i] = matrixValues[0][i]
                        + (matrixValues[1][i] - matrixValues[0][i]) * interpolatedTime;
            }

            from.setValues(matrixValues[2]);
            target.setImageMatrix(from);
            target.invalidate();
        }
    }

    /**
     * Posts onChangeStart only on the change from idle to changing, so repeated calls during one
     * gesture fire it once.
     */
    private void changeStarted() {
        if (!changing) {
            changing = true;

            if (onChangeStart != null) {
                post(onChangeStart);
            }
        }
    }

    private void changeEnded() {
        if (changing) {
            changing = false;

            // Delay firing this; it is skipped if a new change has started in the meantime.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!changing && onChangeEnd != null) {
                        post(onChangeEnd);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Reads pointers 0 and 1, so the event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
