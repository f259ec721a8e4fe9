/*
 * Draws an image view with an optional text string on top of its image, in a fixed colour and a
 * text size taken from a dimension resource. setOverlayText stores the string and requests a
 * redraw; onDraw draws the image first and then the text over it.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenrera.hdearth.R;

public class TextOverlayImageView extends AppCompatImageView {
    private Paint textPaint;
    private String overlayText;

    public TextOverlayImageView(Context context) {
        super(context);
        init();
    }

    public TextOverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextOverlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#D47C39")); // 默认文字颜色，可以根据需要更改
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.overlay_text_size));
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void setOverlayText(String text) {
        this.overlayText = text;
        invalidate(); // 重绘视图以更新文字
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when no text is set or the view has no drawable.
        if (overlayText != null) {
            Drawable drawable = getDrawable();
            // x starts 200 px left of the drawable bounds' width, and the baseline sits half a
            // text size below the view's middle. A 600-px-wide drawable in a 100-px-high view with
            // 40-px text puts the text at (400, 70).
            if (drawable != null) {
                // 设置文字在图片上的位置
                float x = drawable.getBounds().width() - 200; // 从图片宽度减去200像素的地方开始画
                float y = getHeight() / 2f + textPaint.getTextSize()/2f; // 垂直居中
                canvas.drawText(overlayText, x, y, textPaint);
            }
        }
    }
}
