/*
 * Lays out children at their margin positions and draws them panned and scaled, mapping touches
 * between screen and content coordinates. The drawing transform scales about a pivot and then
 * pans, and it is kept in matrices alongside their inverses. dispatchTouchEvent maps incoming
 * points back into content space for the children, invalidateChildInParent maps dirty areas
 * forward to the screen, and onTouchEvent maps the event forward again so it can pan in screen
 * space. setZoomAt sets the scale and pivot, setNewScale shifts the pan around a focus point, and
 * one-finger drags move the pan in steps of snapStep. Each matrix must be updated together with
 * its inverse.
 */
package com.dravador.kakuro_challenge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class ZoomableViewGroup extends ViewGroup {

    private float downTouchX;
    private float downTouchY;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Id of the pointer whose movement drives panning; set back to 1 when a gesture ends or is
     * cancelled.
     */
    private int activePointerId = 1;
    private float pivotY;
    private float pivotX;
    /**
     * Pan offsets are rounded to multiples of this value; 1 gives whole pixels.
     */
    public float snapStep = 1f;
    private float scale = 1f;
    private int zoomIndex = 1;
    private float pendingScale = 1f;
    private Matrix scaleMatrix = new Matrix();
    private Matrix inverseScaleMatrix = new Matrix();
    private Matrix translateMatrix = new Matrix();
    private Matrix inverseTranslateMatrix = new Matrix();
    private float translateX;
    private float translateY;
    /**
     * Negative until the first setNewScale call, which only records the scale so that the next
     * call has a ratio to work from.
     */
    private float lastScale = -1.0F;
    private float[] rectPoints = new float[6];
    private float[] dispatchPoints = new float[2];
    private float[] touchPoints = new float[2];

    public boolean panEnabled = true;
    TouchDownListener touchDownListener = null;

    public ZoomableViewGroup(Context paramContext) {
        super(paramContext);
        translateMatrix.setTranslate(0.0F, 0.0F);
        scaleMatrix.setScale(1.0F, 1.0F);
        pivotY = 0.0F;
        pivotX = 0.0F;
    }

    /**
     * Maps content coordinates to screen coordinates: first the scale about the pivot, then the
     * pan, the same order dispatchDraw applies to the canvas. The array is overwritten in place.
     */
    private float[] transformPoints(float[] paramArrayOffloat) {
        scaleMatrix.mapPoints(paramArrayOffloat);
        translateMatrix.mapPoints(paramArrayOffloat);
        return paramArrayOffloat;
    }

    /**
     * Exact reverse of transformPoints: undoes the pan, then the scale, and overwrites the array
     * it is given.
     */
    private float[] inverseTransformPoints(float[] paramArrayOffloat) {
        inverseTranslateMatrix.mapPoints(paramArrayOffloat);
        inverseScaleMatrix.mapPoints(paramArrayOffloat);
        return paramArrayOffloat;
    }

    /**
     * Takes the new scale, a zoom index stored in a field, and a focus point in screen
     * coordinates. The focus is mapped into content space with the current matrices, before the
     * scale matrix changes, and becomes the pivot. For example, at scale 1 with pan (0, 0), a
     * focus at (200, 300) becomes pivot (200, 300), so zooming to 2 leaves that point in place on
     * screen.
     */
    public void setZoomAt(float paramFloat1, int paramInt, float paramFloat2, float paramFloat3) {
        scale = paramFloat1;
        zoomIndex = paramInt;
        float[] paramArrayOffloat = inverseTransformPoints(new float[]{paramFloat2, paramFloat3});
        pivotX = paramArrayOffloat[0];
        pivotY = paramArrayOffloat[1];
        scaleMatrix.setScale(scale, scale, pivotX, pivotY);
        scaleMatrix.invert(inverseScaleMatrix);
        invalidate();
        requestLayout();
    }

    /**
     * Only the children's drawing is transformed; the group's own background is drawn before this,
     * untransformed. save and restore keep the transform from reaching later drawing on the same
     * canvas.
     */
    protected void dispatchDraw(Canvas paramCanvas) {
        paramCanvas.save();
        paramCanvas.translate(translateX, translateY);
        float f = scale;
        paramCanvas.scale(f, f, pivotX, pivotY);
        super.dispatchDraw(paramCanvas);
        paramCanvas.restore();
    }

    /**
     * Rewrites the event location in place from screen to content coordinates, so children receive
     * touches in their own layout space. If no child handles it, the same event object then
     * reaches onTouchEvent, which is why onTouchEvent maps it forward again.
     */
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        dispatchPoints[0] = paramMotionEvent.getX();
        dispatchPoints[1] = paramMotionEvent.getY();
        float[] arrayOfFloat = inverseTransformPoints(dispatchPoints);
        dispatchPoints = arrayOfFloat;
        paramMotionEvent.setLocation(arrayOfFloat[0], arrayOfFloat[1]);
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    /**
     * Maps a child's dirty rectangle from content to screen coordinates so the matching screen
     * area is redrawn. The location offsets are multiplied by scale and truncated to int, but not
     * panned.
     */
    public ViewParent invalidateChildInParent(int[] paramArrayOfint, Rect paramRect) {
        rectPoints[0] = paramRect.left;
        rectPoints[1] = paramRect.top;
        rectPoints[2] = paramRect.right;
        rectPoints[3] = paramRect.bottom;
        rectPoints = transformPoints(rectPoints);
        paramRect.set(Math.round(rectPoints[0]), Math.round(rectPoints[1]), Math.round(rectPoints[2]), Math.round(rectPoints[3]));
        paramArrayOfint[0] = (int)(paramArrayOfint[0] * scale);
        paramArrayOfint[1] = (int)(paramArrayOfint[1] * scale);
        return super.invalidateChildInParent(paramArrayOfint, paramRect);
    }

    /**
     * GONE children are skipped. Any other RelativeLayout rules on the children are
     * ignored.
     */
    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        int i = getChildCount();
        for (int b = 0; b < i; b++) {
            View view = getChildAt(b);
            if (view.getVisibility() != View.GONE) {
                // Each child must carry RelativeLayout.LayoutParams, or this cast throws
                // ClassCastException. The size used is the one measured in onMeasure.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
                int j = layoutParams.leftMargin;
                int k = layoutParams.topMargin;
                view.layout(j, k, view.getMeasuredWidth() + j, view.getMeasuredHeight() + k);
            }
        }
    }

    protected void onMeasure(int paramInt1, int paramInt2) {
        // super.onMeasure sizes the group from the given specs alone. The children are then
        // measured with the same specs and their own width and height params.
        super.onMeasure(paramInt1, paramInt2);
        int i = getChildCount();
        for (int b = 0; b < i; b++) {
            View view = getChildAt(b);
            if (view.getVisibility() != View.GONE)
                measureChild(view, paramInt1, paramInt2);
        }
    }

    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        float[] arrayOfFloat = touchPoints;
        arrayOfFloat[0] = paramMotionEvent.getX();
        touchPoints[1] = paramMotionEvent.getY();
        arrayOfFloat = touchPoints;
        // untransformed coordinates, reported to the touch-down listener
        float f1 = arrayOfFloat[0];
        float f2 = arrayOfFloat[1];
        // Maps the content-space location set by dispatchTouchEvent back to screen space, so pan
        // deltas are measured in screen pixels whatever the scale.
        touchPoints = transformPoints(arrayOfFloat);
        arrayOfFloat = touchPoints;
        paramMotionEvent.setLocation(arrayOfFloat[0], arrayOfFloat[1]);
        int j = paramMotionEvent.getAction();
        int i = j & MotionEvent.ACTION_MASK;
        if (i != MotionEvent.ACTION_DOWN) {
            if (i != MotionEvent.ACTION_UP) {
                if (i != MotionEvent.ACTION_MOVE) {
                    if (i != MotionEvent.ACTION_CANCEL) {
                        if (i == MotionEvent.ACTION_POINTER_UP) {
                            // Index of the pointer that went up.
                            i = (MotionEvent.ACTION_POINTER_INDEX_MASK & j) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                            if (paramMotionEvent.getPointerId(i) == activePointerId) {
                                // If the active pointer lifted, panning passes to the other of the
                                // first two pointers: index 0 lifted gives index 1, any other
                                // gives 0. The last position restarts from that pointer so the pan
                                // does not jump.
                                if (i == 0)
                                    i = 1;
                                else
                                    i = 0;
                                lastTouchX = paramMotionEvent.getX(i);
                                lastTouchY = paramMotionEvent.getY(i);
                                activePointerId = paramMotionEvent.getPointerId(i);
                            }
                        }
                    } else {
                        activePointerId = 1;
                    }
                } else {
                    // With panning off, moves are still consumed but change nothing.
                    if (!panEnabled)
                        return true;
                    i = paramMotionEvent.findPointerIndex(activePointerId);
                    f1 = paramMotionEvent.getX(i);
                    f2 = paramMotionEvent.getY(i);
                    // Deltas are measured from the last handled position of the active pointer.
                    float f3 = f1 - lastTouchX;
                    float f5 = f2 - lastTouchY;
                    float f4 = translateX;
                    float f6 = translateY;
                    // snap the translation to multiples of snapStep
                    translateX = Math.round((f3 + translateX) / snapStep) * snapStep;
                    translateY = Math.round((translateY + f5) / snapStep) * snapStep;
                    // The matrix moves by exactly the change in the snapped fields, so it stays
                    // equal to the pan dispatchDraw uses. With snapStep 10, a pan of 0 and a 14 px
                    // drag give round(1.4) * 10 = 10, so the matrix moves by 10.
                    translateMatrix.preTranslate(translateX - f4, translateY - f6);
                    translateMatrix.invert(inverseTranslateMatrix);
                    // The last position becomes the real finger position, not the snapped one.
                    lastTouchX = f1;
                    lastTouchY = f2;
                    invalidate();
                }
            } else {
                i = paramMotionEvent.findPointerIndex(activePointerId);
                f1 = paramMotionEvent.getX(i);
                f2 = paramMotionEvent.getY(i);
                activePointerId = 1;
            }
        } else {
            float f3 = paramMotionEvent.getX();
            float f4 = paramMotionEvent.getY();
            // Starts lastTouch at the screen-space touch-down point, so the first move's delta is
            // measured from there.
            lastTouchX = f3;
            lastTouchY = f4;
            downTouchX = f3;
            downTouchY = f4;
            if (touchDownListener != null)
                touchDownListener.onTouchDown(f1, f2);
            // The first finger down becomes the pointer that drives panning.
            activePointerId = paramMotionEvent.getPointerId(0);
        }
        return true;
    }

    public void setListener(TouchDownListener paramTouchDownListener) {
        touchDownListener = paramTouchDownListener;
    }

    /**
     * Takes the new scale and a focus point. The pan's offset from the focus is multiplied by new
     * / old: t' = (t - p) * new / old + p. For example, pan 0, focus 100 and a scale change from 1
     * to 2 give (0 - 100) * 2 + 100 = -100. Only the pan and lastScale change here; the drawing
     * scale is set through setZoomAt.
     */
    public void setNewScale(float paramFloat1, float paramFloat2, float paramFloat3) {
        float f2 = lastScale;
        if (f2 < 0.0F) {
            lastScale = paramFloat1;
            return;
        }
        float f1 = translateX;
        float f3 = translateY;
        translateX = (translateX - paramFloat2) * paramFloat1 / f2 + paramFloat2;
        translateY = (translateY - paramFloat3) * paramFloat1 / f2 + paramFloat3;
        translateMatrix.preTranslate(translateX - f1, translateY - f3);
        translateMatrix.invert(inverseTranslateMatrix);
        lastScale = paramFloat1;
        invalidate();
    }

    /**
     * Receives the content-space point of each touch-down.
     */
    public static interface TouchDownListener {
        void onTouchDown(float param1Float1, float param1Float2);
    }
}
