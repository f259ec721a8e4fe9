/*
 * Draws a horizontal timeline of history dates on a rounded dark card and turns taps into a change
 * of the selected date. setDates stores a sorted, unmodifiable copy of the dates and keeps or
 * resets the selection. onDraw places each tick through positionFor, which turns a date string
 * into a number with dateNumber and scales it between the two track ends. A touch counts as a tap
 * only when the finger moves at most 12 dp. Taps beside the track step to the neighbouring date
 * and taps on it pick the nearest tick; selectIndex then redraws and notifies the listener.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenrera.hdearth.history.Thread0HistoryRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class HistoryTimelineView extends View {
    private static final int CARD_COLOR = Color.rgb(28, 28, 30);
    private static final int TEXT_COLOR = Color.rgb(220, 221, 224);
    private static final int DISABLED_COLOR = Color.rgb(101, 103, 107);
    private static final int TRACK_COLOR = Color.rgb(103, 105, 109);
    private static final int SELECTED_COLOR = Color.rgb(24, 140, 255);

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();

    /**
     * Sorted ascending by date string and unmodifiable once setDates has run; empty before that.
     */
    private List<Thread0HistoryRepository.HistoryDate> dates = Collections.emptyList();
    /**
     * Either null or an element of dates, because setDates, setSelectedDate and selectIndex each
     * keep that rule, so selectedIndex returns -1 only when this is null.
     */
    private Thread0HistoryRepository.HistoryDate selectedDate;
    private OnDateSelectedListener onDateSelectedListener;

    /**
     * Where the last ACTION_DOWN landed; ACTION_UP compares against it to tell a tap from a drag.
     */
    private float downX;
    private float downY;

    public HistoryTimelineView(Context context) {
        this(context, null);
    }

    public HistoryTimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(13));
    }

    public void setDates(List<Thread0HistoryRepository.HistoryDate> newDates) {
        // Copying means later changes to the caller's list do not reach the view, and sorting
        // never reorders the caller's list; a null argument gives an empty timeline.
        List<Thread0HistoryRepository.HistoryDate> sorted = new ArrayList<>();
        if (newDates != null) {
            sorted.addAll(newDates);
        }
        // Plain string order, which matches time order only while the strings share one digit
        // layout; a null date string makes this sort throw.
        Collections.sort(sorted, Comparator.comparing(date -> date.date));
        dates = Collections.unmodifiableList(sorted);
        // A selection that is not in the new list falls back to the latest date, or to null when
        // the list is empty.
        if (!dates.contains(selectedDate)) {
            selectedDate = dates.isEmpty() ? null : dates.get(dates.size() - 1);
        }
        invalidate();
    }

    /**
     * Null and unknown dates are ignored, and unlike a tap this never calls the listener.
     */
    public void setSelectedDate(Thread0HistoryRepository.HistoryDate date) {
        if (date != null && dates.contains(date)) {
            selectedDate = date;
            invalidate();
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size is 300 x 70 dp; resolveSize keeps it unless the parent's spec demands an
        // exact or smaller size.
        int desiredWidth = Math.round(dp(300));
        int desiredHeight = Math.round(dp(70));
        setMeasuredDimension(
                resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        // The 44 dp insets leave room for the arrows drawn 22 dp from each edge; handleTap repeats
        // the same insets, so the two must change together.
        float trackLeft = dp(44);
        float trackRight = width - dp(44);
        float trackY = dp(31);

        fillPaint.setColor(CARD_COLOR);
        drawRect.set(0, 0, width, height);
        canvas.drawRoundRect(drawRect, dp(8), dp(8), fillPaint);

        // The card background is still drawn when there are no dates or the view is no wider than
        // 88 dp.
        if (dates.isEmpty() || trackRight <= trackLeft) {
            return;
        }

        textPaint.setTextSize(sp(12));
        textPaint.setColor(TEXT_COLOR);
        // The start and end years sit above the track ends, and the full selected date string is
        // centred between them.
        canvas.drawText(yearOf(dates.get(0).date), trackLeft, dp(18), textPaint);
        canvas.drawText(yearOf(dates.get(dates.size() - 1).date), trackRight, dp(18), textPaint);
        if (selectedDate != null) {
            canvas.drawText(selectedDate.date, (trackLeft + trackRight) / 2f, dp(18), textPaint);
        }

        strokePaint.setStrokeWidth(dp(1));
        strokePaint.setColor(TRACK_COLOR);
        canvas.drawLine(trackLeft, trackY, trackRight, trackY, strokePaint);

        for (Thread0HistoryRepository.HistoryDate date : dates) {
            float x = positionFor(date, trackLeft, trackRight);
            canvas.drawLine(x, trackY - dp(4), x, trackY + dp(4), strokePaint);
        }

        if (selectedDate != null) {
            float selectedX = positionFor(selectedDate, trackLeft, trackRight);
            drawSelectedMarker(canvas, selectedX, trackY);
        }

        // Each arrow is drawn dimmed when there is no neighbouring date in its direction.
        drawPreviousButton(canvas, dp(22), trackY, canMoveEarlier());
        drawNextButton(canvas, width - dp(22), trackY, canMoveLater());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps this view receiving the gesture, so ACTION_UP
        // arrives here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Example at density 2: the limit is 24 px, so down at x=100 and up at x=130 is a
                // 30 px move and no tap.
                if (Math.abs(event.getX() - downX) <= dp(12) && Math.abs(event.getY() - downY) <= dp(12)) {
                    performClick();
                    handleTap(event.getX());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    private void handleTap(float x) {
        if (dates.isEmpty()) {
            return;
        }
        float trackLeft = dp(44);
        float trackRight = getWidth() - dp(44);
        int currentIndex = selectedIndex();
        // Taps in the arrow areas step by one; at either end, or with no selection going left, the
        // index is out of range and selectIndex ignores it, while with no selection a right tap
        // gives index 0.
        if (x < trackLeft) {
            selectIndex(currentIndex - 1);
            return;
        }
        if (x > trackRight) {
            selectIndex(currentIndex + 1);
            return;
        }
        // Linear scan for the closest tick; the strict comparison keeps the earlier index on a
        // tie.
        int nearest = 0;
        float nearestDistance = Float.MAX_VALUE;
        for (int index = 0; index < dates.size(); index++) {
            float distance = Math.abs(x - positionFor(dates.get(index), trackLeft, trackRight));
            if (distance < nearestDistance) {
                nearest = index;
                nearestDistance = distance;
            }
        }
        selectIndex(nearest);
    }

    private void selectIndex(int index) {
        // Out-of-range indexes are dropped, and choosing the already selected date neither redraws
        // nor notifies.
        if (index < 0 || index >= dates.size()) {
            return;
        }
        Thread0HistoryRepository.HistoryDate date = dates.get(index);
        if (date.equals(selectedDate)) {
            return;
        }
        selectedDate = date;
        invalidate();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(date);
        }
    }

    private boolean canMoveEarlier() {
        return selectedIndex() > 0;
    }

    private boolean canMoveLater() {
        // With no selection both arrows are disabled.
        return selectedIndex() >= 0 && selectedIndex() < dates.size() - 1;
    }

    private int selectedIndex() {
        return selectedDate == null ? -1 : dates.indexOf(selectedDate);
    }

    private void drawSelectedMarker(Canvas canvas, float x, float y) {
        fillPaint.setColor(SELECTED_COLOR);
        // The marker is a bar hanging from 8 to 30 dp below the track, with three white stripes 4
        // dp apart.
        drawRect.set(x - dp(8), y + dp(8), x + dp(8), y + dp(30));
        canvas.drawRoundRect(drawRect, dp(3), dp(3), fillPaint);

        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(dp(1));
        for (int offset = -1; offset <= 1; offset++) {
            float stripeX = x + offset * dp(4);
            canvas.drawLine(stripeX, y + dp(14), stripeX, y + dp(25), strokePaint);
        }
    }

    private void drawPreviousButton(Canvas canvas, float x, float y, boolean enabled) {
        strokePaint.setColor(enabled ? Color.WHITE : DISABLED_COLOR);
        strokePaint.setStrokeWidth(dp(2));
        canvas.drawLine(x - dp(6), y - dp(7), x - dp(6), y + dp(7), strokePaint);
        canvas.drawLine(x + dp(5), y - dp(7), x - dp(2), y, strokePaint);
        canvas.drawLine(x - dp(2), y, x + dp(5), y + dp(7), strokePaint);
    }

    private void drawNextButton(Canvas canvas, float x, float y, boolean enabled) {
        strokePaint.setColor(enabled ? Color.WHITE : DISABLED_COLOR);
        strokePaint.setStrokeWidth(dp(2));
        canvas.drawLine(x + dp(6), y - dp(7), x + dp(6), y + dp(7), strokePaint);
        canvas.drawLine(x - dp(5), y - dp(7), x + dp(2), y, strokePaint);
        canvas.drawLine(x + dp(2), y, x - dp(5), y + dp(7), strokePaint);
    }

    /**
     * A single date is centred; otherwise x grows linearly with dateNumber, so spacing follows the
     * numeric value rather than elapsed days. Example: 20000101, 20100101 and 20200101 give
     * progress 0, 0.5 and 1.
     */
    private float positionFor(Thread0HistoryRepository.HistoryDate date, float left, float right) {
        if (dates.size() == 1) {
            return (left + right) / 2f;
        }
        long start = dateNumber(dates.get(0).date);
        long end = dateNumber(dates.get(dates.size() - 1).date);
        // If every date maps to the same number, for example when none parse and all give 0, ticks
        // are spread evenly by index instead.
        if (end <= start) {
            return left + (right - left) * (float) dates.indexOf(date) / (float) (dates.size() - 1);
        }
        // Clamping to the range 0 to 1 keeps every tick on the track even when a date's number
        // lies outside the first-to-last range.
        float progress = (float) (dateNumber(date.date) - start) / (float) (end - start);
        return left + (right - left) * Math.max(0f, Math.min(1f, progress));
    }

    /**
     * Strings of 8 or more characters keep their first 8; exactly 6 gets "15" appended; 4, 5 or 7
     * keep the first 4 and get "0101". So "202003" becomes 20200315 and "2020" becomes 20200101,
     * while short or non-numeric strings give 0.
     */
    private long dateNumber(String date) {
        if (date == null || date.length() < 4) {
            return 0L;
        }
        try {
            String normalized = date.length() >= 8
                    ? date.substring(0, 8)
                    : date.length() == 6
                    ? date + "15"
                    : date.substring(0, 4) + "0101";
            return Long.parseLong(normalized);
        } catch (NumberFormatException exception) {
            return 0L;
        }
    }

    /**
     * Null or short strings give an empty label.
     */
    private String yearOf(String date) {
        return date == null || date.length() < 4 ? "" : date.substring(0, 4);
    }

    /**
     * Conversions read the current display metrics on each call, including during every draw.
     */
    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Thread0HistoryRepository.HistoryDate date);
    }
}
