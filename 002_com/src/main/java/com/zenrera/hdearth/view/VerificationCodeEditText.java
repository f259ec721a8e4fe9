package com.zenrera.hdearth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a tappable "发送验证码" label drawn at its right edge. A tap calls the listener and
 * starts a 60-second countdown shown in the label.
 */
public class VerificationCodeEditText extends AppCompatEditText {
    private Paint mRightTextPaint;
    private String mRightText = "发送验证码";
    private int mRightTextColor = Color.parseColor("#357ABD");
    private float mRightTextSize;
    private int mRightTextPadding; // Padding between text and right edge
    private View.OnClickListener mRightTextClickListener;

    private CountDownTimer countDownTimer; // CountDownTimer for the countdown
    private boolean mCountingDown; // True while the label shows the countdown
    private static final int COUNTDOWN_TIME = 60; // Countdown time in seconds

    public VerificationCodeEditText(Context context) {
        super(context);
        init();
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRightTextPaint.setColor(mRightTextColor);
        // The label size is copied once at construction, so later text-size changes on the field
        // do not affect it.
        mRightTextSize = getTextSize();
        mRightTextPaint.setTextSize(mRightTextSize);
        mRightTextPadding = dp2px(5); // Default padding
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRightText(canvas);
    }

    private void drawRightText(Canvas canvas) {
        Rect bounds = new Rect();
        mRightTextPaint.getTextBounds(mRightText, 0, mRightText.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();

        // Calculate position - left of the right padding by the text padding
        float x = getWidth() - textWidth - mRightTextPadding - getPaddingRight();
        float y = (getHeight() + textHeight) / 2f; // Centered vertically

        canvas.drawText(mRightText, x, y, mRightTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();

            // Adjust condition to check correct touch area with padding; ignored while counting down
            if (isEnabled() && !mCountingDown && x > getWidth() - getPaddingRight() - mRightTextPaint.measureText(mRightText) - mRightTextPadding &&
                    x < getWidth() - getPaddingRight() && y > 0 && y < getHeight()) {
                if (mRightTextClickListener != null) {
                    mRightTextClickListener.onClick(this);
                }
                // Runs whether or not a listener is set, and after the listener has returned.
                startCountDown(); // Start the countdown when the text is clicked
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void startCountDown() {
        // Cancels any earlier timer so two timers never update the label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Disable further clicks during countdown
        mCountingDown = true;

        // 60 × 1000 ms with one-second ticks. Seconds are truncated, so a first tick at about
        // 59,999 ms shows "59s".
        countDownTimer = new CountDownTimer(COUNTDOWN_TIME * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                int secondsRemaining = (int) (millisUntilFinished / 1000);
                mRightText = secondsRemaining + "s";
                invalidate(); // Redraw to update text
            }

            public void onFinish() {
                mCountingDown = false; // Re-enable the text for clicks
                mRightText = "发送验证码";
                invalidate(); // Redraw to reset text
            }
        }.start();
    }

    public void setOnRightTextClickListener(OnClickListener listener) {
        mRightTextClickListener = listener;
    }

    private int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 5 dp at density 2.75 gives 13.75 + 0.5 → 14.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel(); // It's important to cancel timers when not in use
        }
    }
}
