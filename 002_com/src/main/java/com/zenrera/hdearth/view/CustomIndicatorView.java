package com.zenrera.hdearth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CustomIndicatorView extends View {
    private int count; // 圆点的数量
    private int selectedPosition; // 选中的索引
    private Paint selectedPaint;
    private Paint unselectedPaint;
    private float dotSize = 32; // 圆点直径
    private float dotSpacing = 16; // 圆点间距

    public CustomIndicatorView(Context context) {
        super(context);
        init();
    }

    public CustomIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        selectedPaint = new Paint();
        selectedPaint.setColor(0xFF2979FF); // 选中状态的颜色
        selectedPaint.setAntiAlias(true);

        unselectedPaint = new Paint();
        unselectedPaint.setColor(0xFFFFFFFF); // 未选中状态的颜色
        unselectedPaint.setAntiAlias(true);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout(); // 宽度随数量变化
        invalidate(); // 重新绘制
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        invalidate(); // 重新绘制
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float startX = (getWidth() - (count - 1) * dotSpacing - count * dotSize) / 2; // 计算起始位置

        for (int i = 0; i < count; i++) {
            float cx = startX + i * (dotSize + dotSpacing) + dotSize / 2;
            float radius = dotSize / 2;

            // If selectedPosition is outside 0..count-1, every dot is drawn as unselected.
            Paint paint = (i == selectedPosition) ? selectedPaint : unselectedPaint;
            canvas.drawCircle(cx, y, radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural size in raw pixels, not dp. Count 3 gives 3*32 + 2*16 = 128.
        int width = (int) (count * dotSize + (count - 1) * dotSpacing);
        int height = (int) dotSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 在这里根据父容器的大小限制自适应尺寸
        if (widthMode == MeasureSpec.EXACTLY) {
            // EXACTLY takes the parent's size, AT_MOST caps the natural size, and UNSPECIFIED
            // keeps it.
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }

        setMeasuredDimension(width, height);
    }
}
