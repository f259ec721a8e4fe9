/*
 * Hides the platform radio mark and draws its own button drawable and optional left icon, each
 * centred vertically, then draws the superclass text shifted right. The drawables, their sizes and
 * their paddings come from the CustomRadioButton styled attributes. While a touch is down, onDraw
 * paints a translucent circle that grows 2px per frame up to half the button size. onTouchEvent
 * starts and stops that circle, then hands the event on to the superclass.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zenrera.hdearth.R;

public class CustomRadioButton extends AppCompatRadioButton {
    private Drawable mButtonDrawable;
    private Drawable mLeftIcon;
    private int mButtonSize;         // 按钮大小
    private int mLeftIconSize;       // 图标大小
    private int mButtonPadding;      // 按钮与文字间距
    private int mLeftIconPadding;    // 图标与文字间距
    private Paint mRipplePaint;
    private boolean mIsPressed = false;
    /**
     * Reset to 0 on ACTION_DOWN and grown in onDraw while mIsPressed is true.
     */
    private float mRippleRadius = 0;

    public CustomRadioButton(Context context) {
        super(context);
        init(null, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }


    private void init(AttributeSet attrs, int defStyle) {
        mRipplePaint = new Paint();
        mRipplePaint.setColor(Color.parseColor("#20000000")); // 按压时的颜色

        // A missing attribute leaves its drawable null and its size or padding 0. A null drawable
        // is simply not drawn.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomRadioButton, defStyle, 0);
        try {
            mButtonDrawable = a.getDrawable(R.styleable.CustomRadioButton_customButtonDrawable);
            mLeftIcon = a.getDrawable(R.styleable.CustomRadioButton_leftIcon);
            mButtonSize = a.getDimensionPixelSize(R.styleable.CustomRadioButton_customButtonSize, 0);
            mLeftIconSize = a.getDimensionPixelSize(R.styleable.CustomRadioButton_leftIconSize, 0);
            mButtonPadding = a.getDimensionPixelSize(R.styleable.CustomRadioButton_customButtonPadding, 0);
            mLeftIconPadding = a.getDimensionPixelSize(R.styleable.CustomRadioButton_leftIconPadding, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading throws.
            // setButtonDrawable(null) afterwards removes the platform mark.
            a.recycle();
        }
        // 防止系统绘制默认的 RadioButton
        setButtonDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int leftOffset = getPaddingLeft(); // 从 padding 左侧开始绘制
        int topOffset = getPaddingTop();
        if (mButtonDrawable != null) {
            mButtonDrawable.setState(getDrawableState());
            // Centred in the full height, so top padding does not move the drawable.
            int top = (getHeight() - mButtonSize) / 2;
            mButtonDrawable.setBounds(leftOffset, top, leftOffset + mButtonSize, top + mButtonSize);
            mButtonDrawable.draw(canvas);
            leftOffset += mButtonSize + mButtonPadding; // 按钮后留出间距给文字
        }

        if (mLeftIcon != null) {
            int top = (getHeight() - mLeftIconSize) / 2;
            mLeftIcon.setBounds(leftOffset, top, leftOffset + mLeftIconSize, top + mLeftIconSize);
            mLeftIcon.draw(canvas);
            leftOffset += mLeftIconSize + mLeftIconPadding; // 图标后留出间距给文字
        }

        // Centre x is half the button size, measured from the view's left edge, not from the
        // padding.
        if (mIsPressed) {
            int rippleCenterX = mButtonSize / 2;
            int rippleCenterY = getHeight() / 2;
            canvas.drawCircle(rippleCenterX, rippleCenterY, mRippleRadius, mRipplePaint);
            // With mButtonSize 48, the radius goes 0, 2, 4 … up to 24 and then stays there while
            // pressed.
            mRippleRadius = Math.min(mRippleRadius + 2, mButtonSize / 2);
            // Invalidating inside onDraw schedules another draw, so the circle keeps redrawing
            // until touch up or cancel clears mIsPressed.
            invalidate();
        }
        canvas.save();
        // The text shift is leftOffset − 50. With no padding, a 48px button and 8px of padding,
        // leftOffset is 56, so the text moves right by 6.
        canvas.translate(leftOffset - 50, 0);
        super.onDraw(canvas); // 绘制文本
        canvas.restore();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // 确保按钮的状态与 RadioButton 同步
        if (mButtonDrawable != null && mButtonDrawable.isStateful()) {
            // Keeps a stateful drawable's state in step with the button's, so checked and pressed
            // looks update without waiting for onDraw.
            mButtonDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 计算测量宽高
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // The height is raised to the larger of the two drawable sizes if the text is shorter.
        int maxIconSize = Math.max(mButtonSize, mLeftIconSize);
        measuredHeight = Math.max(measuredHeight, maxIconSize);
        // 算上图标和按钮的大小及间距
        measuredWidth += mButtonSize + mButtonPadding + mLeftIconSize + mLeftIconPadding;

        // The width adds both sizes and both paddings whether or not the drawables exist, but
        // these values are 0 when their attributes are missing.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning the superclass result keeps normal click and check handling. The cases here
        // only toggle the pressed circle.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 触摸按下时，启动按压效果
                mIsPressed = true;
                // Restarting at 0 makes each press grow the circle from nothing.
                mRippleRadius = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 触摸抬起时，停止按压效果
                mIsPressed = false;
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (getBackground() instanceof RippleDrawable) {
            // Only for a RippleDrawable background, the hotspot is moved to the button's centre
            // regardless of where the touch landed.
            final int cx = mButtonSize / 2; // 自定义按钮的中心点
            final int cy = getHeight() / 2;
            ((RippleDrawable) getBackground()).setHotspot(cx, cy);
        }
    }
}
