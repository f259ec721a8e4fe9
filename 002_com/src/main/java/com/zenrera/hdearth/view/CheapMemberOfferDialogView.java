/*
 * Draws a promotional offer card entirely on a Canvas, in a fixed 550x724 design coordinate space
 * scaled to the view width at draw time. Touches are mapped back into the same space to fire the
 * subscribe or close callbacks. Measured height follows width at 724/550. One Paint, RectF and
 * Path are shared by every drawing helper, so each helper sets the style, shader, shadow,
 * typeface, size and colour it needs, and clears shaders and shadows it no longer wants. Attaching
 * starts an entrance fade and scale plus an endless breathing animation that drives the button's
 * scale and shadow. Detaching cancels both. The countdown string is pushed in from outside.
 */
package com.zenrera.hdearth.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CheapMemberOfferDialogView extends View {

    /**
     * No arguments are passed; which listener fires depends on the vertical band touched.
     */
    public interface OfferClickListener {
        void onClick();
    }

    /**
     * All drawing and hit testing use these design units, converted to pixels by getWidth() /
     * DESIGN_WIDTH.
     */
    private static final float DESIGN_WIDTH = 550f;
    private static final float DESIGN_HEIGHT = 724f;
    private static final float CONTENT_LEFT = 32f;
    private static final float CONTENT_WIDTH = 486f;
    private static final float COUPON_TOP = 153.4f;
    private static final float COUPON_HEIGHT = 174f;
    /**
     * The band from BUTTON_TOP to CLOSE_BOTTOM is the only region that accepts ACTION_DOWN.
     */
    private static final float BUTTON_TOP = 493.4f;
    private static final float BUTTON_HEIGHT = 92f;
    private static final float CLOSE_TOP = 605.4f;
    private static final float CLOSE_BOTTOM = 673.4f;

    /**
     * Paint state carries over between helpers in draw order, so a helper that skips setting
     * something inherits the previous helper's value.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    private final Typeface mediumTypeface = Typeface.create("sans-serif", Typeface.BOLD);

    private OfferClickListener subscribeClickListener;
    private OfferClickListener closeClickListener;
    private String countdownText = "00:00:00";
    /**
     * Ranges over 0..1. The breathe animator writes it and drawSubscribeButton reads it.
     */
    private float buttonBreatheProgress;
    private ValueAnimator buttonBreatheAnimator;

    public CheapMemberOfferDialogView(Context context) {
        super(context);
        // Software rendering lets setShadowLayer take effect on the coupon and button shapes, not
        // just on text.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClickable(true);
    }

    public void setCountdownText(String countdownText) {
        // Null falls back to the zero placeholder. invalidate repaints the countdown row.
        this.countdownText = countdownText == null ? "00:00:00" : countdownText;
        invalidate();
    }

    public void setSubscribeClickListener(OfferClickListener listener) {
        this.subscribeClickListener = listener;
    }

    public void setCloseClickListener(OfferClickListener listener) {
        this.closeClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A size of 0, as with an unspecified spec, falls back to 550/750 of the screen width.
        // Example: a 1080 px screen gives 792 px, and height is 792 * 724 / 550 = 1042.6, rounded
        // to 1043.
        if (measuredWidth == 0) {
            measuredWidth = Math.round(getResources().getDisplayMetrics().widthPixels * DESIGN_WIDTH / 750f);
        }
        int measuredHeight = Math.round(measuredWidth * DESIGN_HEIGHT / DESIGN_WIDTH);
        // resolveSize lets an EXACTLY or AT_MOST spec override these values. Drawing still scales
        // by width alone, so a clipped height can cut off the bottom.
        setMeasuredDimension(
                resolveSize(measuredWidth, widthMeasureSpec),
                resolveSize(measuredHeight, heightMeasureSpec)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a width of 792 px gives a scale of 1.44, so design y 493.4 (button top) lands
        // at about 710.5 px.
        float scale = getWidth() / DESIGN_WIDTH;
        // save and restore keep the scale from leaking into later drawing on the same canvas.
        canvas.save();
        canvas.scale(scale, scale);
        drawDialog(canvas);
        canvas.restore();
    }

    private void drawDialog(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        // A vertical gradient spanning the full card height, with colour stops at 0, 0.34 and 1.
        paint.setShader(new LinearGradient(
                0f,
                0f,
                0f,
                DESIGN_HEIGHT,
                new int[]{
                        Color.rgb(255, 242, 232),
                        Color.rgb(255, 250, 247),
                        Color.WHITE
                },
                new float[]{0f, 0.34f, 1f},
                Shader.TileMode.CLAMP
        ));
        rect.set(0f, 0f, DESIGN_WIDTH, DESIGN_HEIGHT);
        canvas.drawRoundRect(rect, 28f, 28f, paint);
        paint.setShader(null);

        paint.setTypeface(mediumTypeface);
        paint.setTextSize(44f);
        paint.setColor(Color.rgb(168, 63, 39));
        drawCenteredText(canvas, "恭喜获得限时特惠", DESIGN_WIDTH / 2f, 83.7f, paint);

        drawCoupon(canvas);
        drawUsableRow(canvas);
        drawCountdown(canvas);
        drawSubscribeButton(canvas);
        drawCloseText(canvas);
    }

    private void drawCoupon(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 93, 58));
        // The shadow is applied to the outer coupon only. It is cleared right after, so the inner
        // layers cast none.
        paint.setShadowLayer(14f, 0f, 7f, Color.argb(46, 176, 62, 39));
        rect.set(CONTENT_LEFT, COUPON_TOP, CONTENT_LEFT + CONTENT_WIDTH, COUPON_TOP + COUPON_HEIGHT);
        canvas.drawRoundRect(rect, 14f, 14f, paint);
        paint.clearShadowLayer();

        canvas.save();
        path.reset();
        // Clipping to the coupon's rounded outline keeps the stub shape, notches and dashes inside
        // its corners.
        path.addRoundRect(
                new RectF(rect.left, rect.top, rect.right, rect.bottom),
                14f,
                14f,
                Path.Direction.CW
        );
        canvas.clipPath(path);

        paint.setShader(new LinearGradient(
                CONTENT_LEFT,
                0f,
                CONTENT_LEFT + CONTENT_WIDTH,
                0f,
                Color.rgb(255, 117, 60),
                Color.rgb(255, 64, 48),
                Shader.TileMode.CLAMP
        ));
        // Inset by 4 units on every side, leaving the outer colour as a border ring.
        rect.set(CONTENT_LEFT + 4f, COUPON_TOP + 4f, CONTENT_LEFT + CONTENT_WIDTH - 4f, COUPON_TOP + COUPON_HEIGHT - 4f);
        canvas.drawRoundRect(rect, 10f, 10f, paint);
        paint.setShader(null);

        // The white stub runs from the inset left edge to x 303.68. Its right side bulges through
        // two cubic curves to x 343.68 at y 240.4, which is the coupon centre (153.4 + 87). The
        // bottom edge is at 323.4 (153.4 + 174 - 4).
        path.reset();
        // 32 + 231.68 = 263.68 is the x of the perforation column.
        float holeX = CONTENT_LEFT + 231.68f;
        path.moveTo(CONTENT_LEFT + 4f, COUPON_TOP + 4f);
        path.lineTo(303.68f, COUPON_TOP + 4f);
        path.cubicTo(325.7714f, COUPON_TOP + 4f, 343.68f, 194.56036f, 343.68f, 240.4f);
        path.cubicTo(343.68f, 286.23962f, 325.7714f, 323.4f, 303.68f, 323.4f);
        path.lineTo(CONTENT_LEFT + 4f, 323.4f);
        path.close();
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);

        paint.setColor(Color.rgb(255, 90, 55));
        // Circles centred on the top and bottom edges are half clipped away, leaving semicircular
        // notches.
        canvas.drawCircle(holeX, COUPON_TOP, 11f, paint);
        canvas.drawCircle(holeX, COUPON_TOP + 174f, 11f, paint);

        paint.setColor(Color.rgb(216, 182, 173));
        // Six dashes, each 3 wide and 10 tall, start 30 below the top and are spaced 20.8 apart.
        // Their tops fall at 183.4 through 287.4.
        for (int i = 0; i < 6; i++) {
            float top = COUPON_TOP + 30f + i * 20.8f;
            rect.set(holeX - 2f, top, holeX + 1f, top + 10f);
            canvas.drawRoundRect(rect, 3f, 3f, paint);
        }
        // Restoring removes the clip before the border stroke is drawn.
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.rgb(255, 93, 58));
        // A 4-unit stroke inset by 2 puts the stroke's outer edge exactly on the coupon edge.
        rect.set(CONTENT_LEFT + 2f, COUPON_TOP + 2f, CONTENT_LEFT + CONTENT_WIDTH - 2f, COUPON_TOP + COUPON_HEIGHT - 2f);
        canvas.drawRoundRect(rect, 12f, 12f, paint);
        paint.setStyle(Paint.Style.FILL);

        paint.setTypeface(mediumTypeface);
        paint.setTextSize(42f);
        paint.setColor(Color.rgb(241, 69, 47));
        // Each piece of the price is measured at its own text size. The widths are summed with a
        // 4-unit gap so the whole group centres on x 148.84.
        float symbolWidth = paint.measureText("¥");
        paint.setTextSize(78f);
        float priceWidth = paint.measureText("2");
        paint.setTextSize(26f);
        float unitWidth = paint.measureText("元/3天");
        float priceTotalWidth = symbolWidth + priceWidth + 4f + unitWidth;
        float priceStart = 148.84f - priceTotalWidth / 2f;
        paint.setTextSize(78f);
        // The baseline comes from the 78-size metrics, centring the large digit on the coupon's
        // middle (240.4). The smaller symbol and unit share that same baseline.
        float priceBaseline = COUPON_TOP + COUPON_HEIGHT / 2f - (paint.ascent() + paint.descent()) / 2f;
        paint.setTextSize(42f);
        canvas.drawText("¥", priceStart, priceBaseline, paint);
        paint.setTextSize(78f);
        canvas.drawText("2", priceStart + symbolWidth, priceBaseline, paint);
        paint.setTextSize(26f);
        canvas.drawText("元/3天", priceStart + symbolWidth + priceWidth + 4f, priceBaseline, paint);

        paint.setTextSize(40f);
        paint.setColor(Color.WHITE);
        drawCenteredText(canvas, "特惠", 432.84f, COUPON_TOP + COUPON_HEIGHT / 2f, paint);
    }

    private void drawUsableRow(Canvas canvas) {
        paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        paint.setTextSize(24f);
        paint.setColor(Color.rgb(119, 97, 90));
        // Measured at 24 so the rules on each side can stop 18 units short of the text. Each rule
        // is 2 units tall, centred at y 377.4, and runs out to the content edges.
        float width = paint.measureText("开通三天会员");
        float left = (DESIGN_WIDTH - width) / 2f;
        paint.setColor(Color.rgb(237, 197, 184));
        rect.set(CONTENT_LEFT, 376.4f, left - 18f, 378.4f);
        canvas.drawRect(rect, paint);
        rect.set(left + width + 18f, 376.4f, CONTENT_LEFT + CONTENT_WIDTH, 378.4f);
        canvas.drawRect(rect, paint);
        paint.setColor(Color.rgb(119, 97, 90));
        drawCenteredText(canvas, "开通三天会员", DESIGN_WIDTH / 2f, 377.4f, paint);
    }

    private void drawCountdown(Canvas canvas) {
        String text = countdownText + " 后失效";
        paint.setTypeface(mediumTypeface);
        paint.setTextSize(34f);
        paint.setColor(Color.rgb(189, 75, 53));
        float textWidth = paint.measureText(text);
        // 40 units are reserved to the left of the text for the clock icon, and icon plus text are
        // centred together. The icon's centre sits 14 units in, and the text starts at startX +
        // 40.
        float contentWidth = textWidth + 40f;
        float startX = (DESIGN_WIDTH - contentWidth) / 2f;
        float centerX = startX + 14f;
        float centerY = 449.4f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        canvas.drawCircle(centerX, centerY, 11.5f, paint);
        paint.setStyle(Paint.Style.FILL);
        // Clock hands run 9 units up and 10 units right from the centre, with a 2.5-unit hub dot
        // on top.
        rect.set(centerX - 1.5f, centerY - 9f, centerX + 1.5f, centerY);
        canvas.drawRoundRect(rect, 3f, 3f, paint);
        rect.set(centerX, centerY - 1.5f, centerX + 10f, centerY + 1.5f);
        canvas.drawRoundRect(rect, 3f, 3f, paint);
        canvas.drawCircle(centerX, centerY, 2.5f, paint);
        drawTextVerticallyCentered(canvas, text, startX + 40f, centerY, paint);
    }

    private void drawSubscribeButton(Canvas canvas) {
        // Progress 0..1 maps to a scale of 1.0..1.025 around the button centre. It also sets a
        // shadow radius of 12..20, a y offset of 6..9 and an alpha of 77..107.
        float breatheScale = 1f + buttonBreatheProgress * 0.025f;
        canvas.save();
        canvas.scale(breatheScale, breatheScale, DESIGN_WIDTH / 2f, BUTTON_TOP + BUTTON_HEIGHT / 2f);
        paint.setShader(new LinearGradient(
                CONTENT_LEFT,
                0f,
                CONTENT_LEFT + CONTENT_WIDTH,
                0f,
                Color.rgb(255, 145, 57),
                Color.rgb(255, 69, 50),
                Shader.TileMode.CLAMP
        ));
        paint.setShadowLayer(
                12f + 8f * buttonBreatheProgress,
                0f,
                6f + 3f * buttonBreatheProgress,
                Color.argb((int) (77f + 30f * buttonBreatheProgress), 176, 58, 35)
        );
        rect.set(CONTENT_LEFT, BUTTON_TOP, CONTENT_LEFT + CONTENT_WIDTH, BUTTON_TOP + BUTTON_HEIGHT);
        canvas.drawRoundRect(rect, 14f, 14f, paint);
        paint.clearShadowLayer();
        paint.setShader(null);
        paint.setTypeface(mediumTypeface);
        paint.setTextSize(34f);
        paint.setColor(Color.WHITE);
        drawCenteredText(canvas, "前往支付", DESIGN_WIDTH / 2f, BUTTON_TOP + BUTTON_HEIGHT / 2f, paint);
        // Restoring drops the breathing scale before the close text is drawn.
        canvas.restore();
    }

    private void drawCloseText(Canvas canvas) {
        paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        paint.setTextSize(22f);
        paint.setColor(Color.rgb(153, 136, 129));
        // The close band's middle is (605.4 + 673.4) / 2 = 639.4, drawn 3 units higher at 636.4.
        drawCenteredText(canvas, "关闭", DESIGN_WIDTH / 2f, (CLOSE_TOP + CLOSE_BOTTOM) / 2f - 3f, paint);
    }

    private void drawCenteredText(Canvas canvas, String text, float centerX, float centerY, Paint targetPaint) {
        // ascent is negative and descent positive, so subtracting their mean centres the font box
        // on centerY. Example: ascent -40 and descent 10 give a baseline of centerY + 15.
        float baseline = centerY - (targetPaint.ascent() + targetPaint.descent()) / 2f;
        float width = targetPaint.measureText(text);
        canvas.drawText(text, centerX - width / 2f, baseline, targetPaint);
    }

    private void drawTextVerticallyCentered(Canvas canvas, String text, float startX, float centerY, Paint targetPaint) {
        // Only vertical centring is done here; startX is used as the left edge of the text.
        float baseline = centerY - (targetPaint.ascent() + targetPaint.descent()) / 2f;
        canvas.drawText(text, startX, baseline, targetPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only y is tested, so each band spans the full width.
        float scale = getWidth() / DESIGN_WIDTH;
        float yInDesignSpace = event.getY() / scale;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true claims the gesture so ACTION_UP arrives. A down outside the band
            // returns false, and no further events follow. Between 585.4 and 605.4 the down is
            // accepted, but the up matches neither region.
            return yInDesignSpace >= BUTTON_TOP && yInDesignSpace <= CLOSE_BOTTOM;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: at scale 1.44, a touch at 750 px maps to 520.8, which is inside
            // 493.4–585.4, so subscribe fires.
            if (yInDesignSpace >= BUTTON_TOP && yInDesignSpace <= BUTTON_TOP + BUTTON_HEIGHT) {
                performClick();
                if (subscribeClickListener != null) {
                    subscribeClickListener.onClick();
                }
                return true;
            }
            if (yInDesignSpace >= CLOSE_TOP && yInDesignSpace <= CLOSE_BOTTOM) {
                performClick();
                if (closeClickListener != null) {
                    closeClickListener.onClick();
                }
                return true;
            }
        }
        // Moves, cancels and ups outside both regions go to the default handling.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // super sends the click accessibility event and runs any OnClickListener, and the result
        // is always reported as handled.
        super.performClick();
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view starts hidden at 68% scale. post runs the entrance after the attach call
        // returns: a 750 ms fade to scale 1.02, then a 250 ms settle back to 1.0.
        setAlpha(0f);
        setScaleX(0.68f);
        setScaleY(0.68f);
        post(() -> animate()
                .alpha(1f)
                .scaleX(1.02f)
                .scaleY(1.02f)
                .setDuration(750L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(() -> animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(250L)
                        .start())
                .start());
        // A new animator is built on each attach. After a 260 ms delay it runs 800 ms each way,
        // reversing without end, and each update stores the value and invalidates.
        buttonBreatheAnimator = ValueAnimator.ofFloat(0f, 1f);
        buttonBreatheAnimator.setStartDelay(260L);
        buttonBreatheAnimator.setDuration(800L);
        buttonBreatheAnimator.setRepeatCount(ValueAnimator.INFINITE);
        buttonBreatheAnimator.setRepeatMode(ValueAnimator.REVERSE);
        buttonBreatheAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        buttonBreatheAnimator.addUpdateListener(animation -> {
            buttonBreatheProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        buttonBreatheAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling both animations stops further invalidate calls on a detached view.
        animate().cancel();
        if (buttonBreatheAnimator != null) {
            buttonBreatheAnimator.cancel();
            buttonBreatheAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}
