/*
 * Fits its children into the largest box of a set width-to-height ratio inside the size the parent
 * offers, trimming whichever side is too long. setAspectRatio stores the ratio and asks for a new
 * layout. onMeasure then works out the trimmed box and measures itself and its children at exactly
 * that size.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Any value that is not above zero, including NaN, turns the constraint off, and measuring
     * then falls back to plain FrameLayout behaviour.
     */
    private float targetAspectRatio = 0.0f;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a changed value triggers requestLayout, so calling this repeatedly with the same ratio
     * causes no extra layout passes.
     */
    public void setAspectRatio(float aspectRatio) {
        if (this.targetAspectRatio != aspectRatio) {
            this.targetAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The negated comparison also catches NaN, because NaN > 0 is false.
        if (!(targetAspectRatio > 0)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        // 根据父容器的大小和目标宽高比，重新计算当前View的宽高
        int actualWidth = parentWidth;
        int actualHeight = parentHeight;

        // The spec modes are ignored and only the sizes are used. Example: a 1080x1920 parent
        // gives 0.5625; with a target of 16/9 (1.778) the else branch keeps width 1080 and sets
        // height to 1080 / 1.778 = 607.
        float currentAspectRatio = (float) parentWidth / parentHeight;

        if (currentAspectRatio > targetAspectRatio) {
            // 父容器比目标宽，需要减小实际宽度
            actualWidth = (int) (parentHeight * targetAspectRatio);
        } else {
            // 父容器比目标高，需要减小实际高度
            actualHeight = (int) (parentWidth / targetAspectRatio);
        }

        // 设置测量尺寸
        int measuredWidthSpec = MeasureSpec.makeMeasureSpec(actualWidth, MeasureSpec.EXACTLY);
        int measuredHeightSpec = MeasureSpec.makeMeasureSpec(actualHeight, MeasureSpec.EXACTLY);

        // Both sides are forced EXACTLY, and neither exceeds the offered size for a positive
        // ratio, so children measure inside the fitted box.
        super.onMeasure(measuredWidthSpec, measuredHeightSpec);
    }
}
