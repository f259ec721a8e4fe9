/*
 * Draws an animated night sky: a black background, 200 white stars that drift left and twinkle,
 * and ten dots moving around an ellipse that spans the view. onSizeChanged records the size and
 * creates every star from it. onDraw paints each star, advances it with update and ends with
 * invalidate, so frames are drawn continuously.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class StarrySkyView extends View {
    private Paint paint;
    private Random random;
    private Star[] stars;
    private static final int STAR_COUNT = 200; // 星星数量
    private int width, height;

    public StarrySkyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        random = new Random();
        stars = new Star[STAR_COUNT];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        initStars();
    }

    /**
     * Radius ranges from 0.5 to 2.5 px and speed from 0.1 to 0.6. Positions spread over the
     * current size, so each resize regenerates all stars.
     */
    private void initStars() {
        for (int i = 0; i < STAR_COUNT; i++) {
            float x = random.nextFloat() * width;
            float y = random.nextFloat() * height;
            float size = random.nextFloat() * 2 + 0.5f;
            float speed = random.nextFloat() * 0.5f + 0.1f; // 移动速度
            stars[i] = new Star(x, y, size, speed);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);

        for (Star star : stars) {
            paint.setAlpha(star.alpha);
            canvas.drawCircle(star.x, star.y, star.size, paint);
            // Updating after drawing means each frame shows the position computed in the previous
            // frame.
            star.update(width, height);
        }

        // 绘制几个沿椭圆轨迹移动的“地球”
        for (int i = 0; i < 10; i++) {  // 十个星球
            // The dots sit 1 radian apart, and each one completes a loop in about 2π/0.00005 ≈
            // 125,700 ms; sin and cos scaled by half the width and height trace an ellipse that
            // touches the view's edges.
            float earthX = (float) (Math.sin(System.currentTimeMillis() * 0.00005 + i) * width / 2 + width / 2);
            float earthY = (float) (Math.cos(System.currentTimeMillis() * 0.00005 + i) * height / 2 + height / 2);
            paint.setAlpha(255);
            canvas.drawCircle(earthX, earthY, 3, paint); // 星球尺寸
        }

        invalidate(); // 保持动画效果
    }

}
