/*
 * Shows a historical satellite image tile for one location and lets the user switch between its
 * capture dates. onCreate reads the coordinates and zoom from the launching Intent and turns them
 * into a tile index. It then asks Thread0HistoryRepository, on one background thread, for the best
 * tile selection and its dates. The UI thread builds the date chips and timeline and starts the
 * image load for the selected date. Each background request takes a fresh value from requestToken,
 * and its result is applied only if that token is still the latest and the activity is not
 * finishing. The tile fields are written on the UI thread and read by the worker through
 * resolveImageTile.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.history.Thread0HistoryRepository;
import com.zenrera.hdearth.view.HistoryTimelineView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HistoryImageActivity extends BaseActivity {

    /**
     * Keys for the Intent extras read in parseIntent (coordinates and zoom) and in bindHeader
     * (city, falling back to province).
     */
    public static final String EXTRA_LONGITUDE = "extra_longitude";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_CITY = "extra_city";
    public static final String EXTRA_PROVINCE = "extra_province";

    /**
     * Fallback coordinates used when the Intent lacks these extras; parseIntent returns early on a
     * null Intent and leaves them in place.
     */
    private static final double DEFAULT_LONGITUDE = 116.39115672895484;
    private static final double DEFAULT_LATITUDE = 39.90746692235956;

    public static final String EXTRA_ZOOM = "extra_zoom";
    public static final String EXTRA_TILE_X = "extra_tile_x";
    public static final String EXTRA_TILE_Y = "extra_tile_y";
    public static final String EXTRA_TILE_PIXEL_X = "extra_tile_pixel_x";
    public static final String EXTRA_TILE_PIXEL_Y = "extra_tile_pixel_y";

    private static final int DEFAULT_ZOOM = 18;

    /**
     * One worker thread with an unbounded queue, so background jobs run one at a time in
     * submission order; executeLatest relies on this to drop jobs that have not started yet.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>()
    );

    private final Thread0HistoryRepository repository = Thread0HistoryRepository.getInstance();
    /**
     * loadDates and loadHistoryImage both increment this; a job compares its captured value before
     * working and before touching the UI, so only the most recent request takes effect.
     */
    private final AtomicInteger requestToken = new AtomicInteger(0);

    private ImageView historyView;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView subtitleView;
    private TextView statusView;
    private LinearLayout dateContainer;
    private HorizontalScrollView dateScrollView;
    private HistoryTimelineView historyTimeline;

    private double longitude = DEFAULT_LONGITUDE;
    private double latitude = DEFAULT_LATITUDE;
    private int requestedZoom = DEFAULT_ZOOM;
    /**
     * Zoom the displayed tile uses; it starts equal to requestedZoom and is replaced by whatever
     * zoom the repository selects in loadDates.
     */
    private int tileZoom = DEFAULT_ZOOM;
    private int tileX;
    private int tileY;

    private float tilePixelX = Float.NaN;
    private float tilePixelY = Float.NaN;

    private String locationSubtitle = "当前位置";

    /**
     * selectedDate is what the chips and timeline highlight; displayedDate is set only after that
     * date's bitmap is shown, so the two differ while a load is pending or after it failed.
     */
    private List<Thread0HistoryRepository.HistoryDate> historyDates = new ArrayList<>();
    private Thread0HistoryRepository.HistoryDate selectedDate;
    private Thread0HistoryRepository.HistoryDate displayedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_image);

        // Order matters: views must exist before parseIntent and bindHeader write to them, and the
        // tile index must be computed before loadDates passes tileX and tileY to the repository.
        initViews();
        parseIntent();
        bindHeader();
        computeCenterTile();
        loadDates();
    }

    private void initViews() {
        historyView = findViewById(R.id.iv_history);
        progressBar = findViewById(R.id.progressBar);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        statusView = findViewById(R.id.tv_status);
        dateContainer = findViewById(R.id.dateContainer);
        dateScrollView = findViewById(R.id.dateScrollView);
        historyTimeline = findViewById(R.id.historyTimeline);
        // Timeline taps use the same selectDate path as chip taps, which keeps the chip highlight,
        // the timeline and the image in step.
        historyTimeline.setOnDateSelectedListener(date -> selectDate(date, true));

        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> finish());
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Missing extras fall back to the defaults, and tileZoom is reset to the requested zoom
        // until the repository reports another one.
        longitude = getIntent().getDoubleExtra(EXTRA_LONGITUDE, DEFAULT_LONGITUDE);
        latitude = getIntent().getDoubleExtra(EXTRA_LATITUDE, DEFAULT_LATITUDE);
        requestedZoom = getIntent().getIntExtra(EXTRA_ZOOM, DEFAULT_ZOOM);
        tileZoom = requestedZoom;

        android.util.Log.i("HistoryImage", String.format(Locale.US,
                "history WGS84 lon=%.8f lat=%.8f GEE zoom=%d",
                longitude, latitude, requestedZoom));
    }

    private void bindHeader() {
        // A city name is preferred; an empty or missing city falls back to the province, and if
        // both are empty the subtitle uses the generic location label.
        String name = getIntent() != null ? getIntent().getStringExtra(EXTRA_CITY) : "";
        if (getIntent() != null && TextUtils.isEmpty(name)) {
            name = getIntent().getStringExtra(EXTRA_PROVINCE);
        }

        titleView.setText("历史影像");
        locationSubtitle = TextUtils.isEmpty(name) ? "当前位置" : name;
        subtitleView.setText(locationSubtitle);
        statusView.setText("正在获取历史影像可用日期...");
        // The date strip stays hidden until bindDateChips has dates to show.
        dateScrollView.setVisibility(View.INVISIBLE);
    }

    private void computeCenterTile() {
        computeGeeTileForZoom(requestedZoom);
    }

    /**
     * GEE 地理投影瓦片下标：经度和纬度都按 360 度映射到 2^z 的网格，
     *
     *   n = 2^z
     *   x = floor((lon + 180) / 360 * n)
     *   y = floor((lat + 180) / 360 * n)
     *
     * 最后把 y 翻转为 n - 1 - y。
     */
    private void computeGeeTileForZoom(int zoom) {
        // Clamping sends out-of-range coordinates to an edge tile instead of producing a negative
        // or overflowing index.
        double lon = Math.max(-180.0, Math.min(180.0, longitude));
        double lat = Math.max(-90.0, Math.min(90.0, latitude));

        // zoom must stay below 31 for the shift to yield a positive 2^z.
        int n = 1 << zoom;
        double scaled = n;

        double xf = (lon + 180.0) / 360.0 * scaled;
        // Latitude is scaled over 360 degrees like longitude, so -90..90 maps yf to n/4..3n/4; for
        // example z=2 and lat=45 give yf=225/360*4=2.5, ySouth=2 and tileY=4-1-2=1.
        double yf = (lat + 180.0) / 360.0 * scaled;

        // The clamp covers lon=180, where xf equals n exactly: z=2 gives xf=4, which is clamped to
        // x=3.
        int x = Math.max(0, Math.min(n - 1, (int) Math.floor(xf)));
        int ySouth = Math.max(0, Math.min(n - 1, (int) Math.floor(yf)));

        tileX = x;
        tileY = n - 1 - ySouth;

        // Pixel offsets are the fractional part times 256, and the y offset is taken before the
        // flip, so it is measured from the tile's southern edge; xf=2.5 gives 128, and the lon=180
        // case's raw 256 becomes 255.999.
        tilePixelX = clampTilePixel((float) ((xf - x) * 256.0));
        tilePixelY = clampTilePixel((float) ((yf - ySouth) * 256.0));

        android.util.Log.i("HistoryImage", String.format(Locale.US,
                "GEE geographic native x=%d y=%d z=%d pixel=%.2f,%.2f; WGS84 lon=%.8f lat=%.8f",
                tileX, tileY, zoom, tilePixelX, tilePixelY, longitude, latitude));
    }

    private void loadDates() {
        // The new token also makes any pending image load discard its result.
        final int token = requestToken.incrementAndGet();
        setLoading(true, "正在获取历史影像可用日期...");

        executor.execute(() -> {
            try {
                // Skips the repository call if a newer request was issued while this job waited in
                // the queue.
                if (token != requestToken.get()) {
                    return;
                }

                Thread0HistoryRepository.HistoryTileSelection selection =
                        repository.resolveBestTileSelection(this, tileX, tileY, requestedZoom);

                runOnUiThread(() -> {
                    if (isFinishing() || token != requestToken.get()) {
                        return;
                    }

                    // When the repository picked another zoom, tileX and tileY are recomputed
                    // before bindDateChips starts the image load, which reads them; tileZoom is
                    // also set before updateDateSummary prints it.
                    if (selection.zoom != requestedZoom) {
                        tileZoom = selection.zoom;
                        computeGeeTileForZoom(tileZoom);
                    } else {
                        tileZoom = selection.zoom;
                    }

                    bindDateChips(selection.dates);
                });

            } catch (Throwable t) {
                // A failed date query hides the date strip and timeline, and no retry handler is
                // attached.
                showBlockingError(token, "历史影像日期获取失败: " + safeMessage(t));
            }
        });
    }

    private void bindDateChips(List<Thread0HistoryRepository.HistoryDate> dates) {
        dateContainer.removeAllViews();

        // Null or empty dates clear the old list and timeline and stop the spinner, while the date
        // strip stays as it was.
        if (dates == null || dates.isEmpty()) {
            historyDates.clear();
            historyTimeline.setDates(null);
            historyTimeline.setVisibility(View.INVISIBLE);
            setLoading(false, "当前位置没有解析出可用日期");
            return;
        }

        historyDates = new ArrayList<>(dates);

        dateScrollView.setVisibility(View.VISIBLE);
        historyTimeline.setDates(dates);
        historyTimeline.setVisibility(View.VISIBLE);
        updateDateSummary(dates);

        for (Thread0HistoryRepository.HistoryDate date : dates) {
            TextView chip = buildDateChip(date);
            dateContainer.addView(chip);
        }

        // An earlier selection survives a refresh only if an equal HistoryDate is in the new list;
        // otherwise the first entry is chosen, which updateDateSummary treats as the latest.
        if (selectedDate == null || !dates.contains(selectedDate)) {
            selectedDate = dates.get(0);
        }

        // selectDate is told not to load and the load is started explicitly, so the image is
        // fetched even when the selection is unchanged and already shown, because the tile may
        // have changed.
        selectDate(selectedDate, false);
        loadHistoryImage(selectedDate);
    }

    private TextView buildDateChip(Thread0HistoryRepository.HistoryDate date) {
        TextView chip = new TextView(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // 右边距控制按钮之间的间隔
        params.setMargins(0, 0, dp(8), 0);
        chip.setLayoutParams(params);
        chip.setPadding(dp(14), dp(8), dp(14), dp(8));
        chip.setText(formatDate(date.date));
        // The HistoryDate tag is how the click handler, selectDateChip and scrollDateChipToCenter
        // find a chip's date.
        chip.setTag(date);
        chip.setTextColor(Color.WHITE);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        chip.setGravity(Gravity.CENTER);

        chip.setBackgroundResource(R.drawable.rounded_background_black_trans);

        chip.setOnClickListener(v -> selectDate((Thread0HistoryRepository.HistoryDate) v.getTag(), true));
        return chip;
    }

    private void selectDate(Thread0HistoryRepository.HistoryDate date, boolean loadImage) {
        if (date == null) {
            return;
        }

        boolean changed = !date.equals(selectedDate);
        selectedDate = date;

        selectDateChip(date);
        historyTimeline.setSelectedDate(date);
        scrollDateChipToCenter(date);

        // A load starts only for a new date, or for the current date if it was never displayed
        // (after a failed or superseded load); tapping the date already shown only re-highlights
        // it.
        if (loadImage && (changed || !date.equals(displayedDate))) {
            loadHistoryImage(date);
        }
    }

    // 让选中的日期位于顶部居中位置
    private void scrollDateChipToCenter(Thread0HistoryRepository.HistoryDate date) {
        // Posted so offsets are read after layout; chip left 400, width 100 and scroll width 300
        // give a target of 400-(300-100)/2=300, and negative targets become 0.
        dateScrollView.post(() -> {
            for (int i = 0; i < dateContainer.getChildCount(); i++) {
                View child = dateContainer.getChildAt(i);
                if (!date.equals(child.getTag())) continue;

                int target = child.getLeft()
                        - (dateScrollView.getWidth() - child.getWidth()) / 2;
                dateScrollView.smoothScrollTo(Math.max(0, target), 0);
                return;
            }
        });
    }

    private void selectDateChip(Thread0HistoryRepository.HistoryDate date) {
        int count = dateContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = dateContainer.getChildAt(i);
            if (child instanceof TextView) {
                TextView chip = (TextView) child;
                // Every chip is restyled, so the previous highlight is cleared and only chips
                // whose tag equals date look selected.
                boolean selected = date.equals(chip.getTag());
                chip.setTextColor(selected ? Color.BLACK : Color.WHITE);
                chip.setBackgroundResource(selected
                        ? R.drawable.bg_history_chip_selected
                        : R.drawable.rounded_background_black_trans);

            }
        }
    }

    private void loadHistoryImage(Thread0HistoryRepository.HistoryDate date) {
        final int token = requestToken.incrementAndGet();
        setLoading(true, "正在加载 " + formatDate(date.date) + " 历史影像...");

        // executeLatest removes queued jobs that have not started, so rapid taps leave at most the
        // running job plus this one.
        executeLatest(() -> {
            try {
                if (token != requestToken.get()) {
                    return;
                }

                // Tile fields are read when the job runs, not when it is queued.
                ImageTile tile = resolveImageTile();
                logHistoryTileRequest(date, tile);

                Bitmap bitmap = repository.loadCenterBitmap(
                        this,
                        tile.x,
                        tile.y,
                        tile.zoom,
                        date
                );

                runOnUiThread(() -> {
                    if (isFinishing() || token != requestToken.get()) {
                        return;
                    }

                    historyView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    historyView.setImageBitmap(bitmap);
                    // displayedDate changes only on success, which lets selectDate reload a date
                    // whose load failed.
                    displayedDate = date;
                    setLoading(false, buildLoadedStatus(date));
                });

            } catch (Throwable t) {
                showImageError(token, date, t);
            }
        });
    }

    private void logHistoryTileRequest(Thread0HistoryRepository.HistoryDate date, ImageTile tile) {
        android.util.Log.i("HistoryImage", String.format(Locale.US,
                "history native input date=%s version=%d x=%d y=%d z=%d; home WGS84 center lon=%.8f lat=%.8f",
                date.date,
                date.version,
                tile.x,
                tile.y,
                tile.zoom,
                longitude,
                latitude));
    }

    private void setLoading(boolean loading, String status) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        statusView.setText(status);
        // Removes any retry handler left by showImageError, so tapping the status text retries
        // only while the error is shown.
        statusView.setOnClickListener(null);
    }

    private void showBlockingError(int token, String message) {
        runOnUiThread(() -> {
            if (isFinishing() || token != requestToken.get()) {
                return;
            }

            progressBar.setVisibility(View.GONE);
            dateScrollView.setVisibility(View.INVISIBLE);
            historyTimeline.setVisibility(View.INVISIBLE);
            statusView.setText(message);
        });
    }

    private void executeLatest(Runnable task) {
        // Clearing the queue discards pending work but not the running job, which is left to its
        // token checks.
        executor.getQueue().clear();
        executor.execute(task);
    }

    private ImageTile resolveImageTile() {
        return new ImageTile(tileX, tileY, tileZoom);
    }

    private void showImageError(int token, Thread0HistoryRepository.HistoryDate date, Throwable t) {
        runOnUiThread(() -> {
            if (isFinishing() || token != requestToken.get()) {
                return;
            }

            progressBar.setVisibility(View.GONE);
            // Unlike showBlockingError, this keeps the date strip visible so the user can pick
            // another date.
            dateScrollView.setVisibility(View.VISIBLE);
            historyTimeline.setVisibility(View.VISIBLE);
            android.util.Log.w("HistoryImage", "history tile load failed for " + date.date, t);
            statusView.setText("历史影像加载失败，点击重试");
            statusView.setOnClickListener(v -> {
                // Retry reloads only if the failed date is still the selected one; a newer
                // selection already has its own load.
                if (date.equals(selectedDate)) {
                    loadHistoryImage(date);
                }
            });
        });
    }

    private void updateDateSummary(List<Thread0HistoryRepository.HistoryDate> dates) {
        // Needs a non-empty list; bindDateChips checks this before calling.
        String end = formatDate(dates.get(0).date);
        subtitleView.setText(locationSubtitle + " · 共 " + dates.size() + " 张");
        statusView.setText("已匹配历史影像范围，最新日期：" + end + "  缩放级别：" + tileZoom);
    }

    private String buildLoadedStatus(Thread0HistoryRepository.HistoryDate date) {
        String captureDate = formatCaptureDate(date.date);
        return "影像拍摄日期：" + captureDate;
    }

    private String formatCaptureDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }

        // An 8-character value is split 4/2/2 with slashes, so 20200315 becomes 2020/03/15; other
        // lengths go through formatDate.
        if (date.length() == 8) {
            return String.format(Locale.getDefault(), "%s/%s/%s",
                    date.substring(0, 4),
                    date.substring(4, 6),
                    date.substring(6, 8));
        }

        return formatDate(date);
    }

    private float clampTilePixel(float value) {
        // Non-finite input falls back to the tile centre at 128; other values are kept inside the
        // 256-pixel tile.
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return 128f;
        }

        return Math.max(0f, Math.min(255.999f, value));
    }

    private String safeMessage(Throwable t) {
        String message = t.getMessage();
        if (TextUtils.isEmpty(message)) {
            return t.getClass().getSimpleName();
        }

        return message;
    }

    private String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }

        // With dashes, 8 characters such as 20200315 give 2020-03-15 and 6 characters such as
        // 202003 give 2020-03; any other length is returned unchanged.
        if (date.length() == 8) {
            return String.format(Locale.getDefault(), "%s-%s-%s",
                    date.substring(0, 4),
                    date.substring(4, 6),
                    date.substring(6, 8));
        }

        if (date.length() == 6) {
            return String.format(Locale.getDefault(), "%s-%s",
                    date.substring(0, 4),
                    date.substring(4, 6));
        }

        return date;
    }

    private int dp(int value) {
        // Rounds the density-scaled value, so dp(8) is 16 pixels at density 2.0.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                getResources().getDisplayMetrics()
        ));
    }

    @Override
    protected void onDestroy() {
        // shutdownNow drops queued jobs and interrupts the running one; callbacks that still
        // arrive are ignored by their isFinishing checks.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Immutable snapshot of one request's tile coordinates, so the log line and the load use the
     * same values.
     */
    private static final class ImageTile {
        final int x;
        final int y;
        final int zoom;

        ImageTile(int x, int y, int zoom) {
            this.x = x;
            this.y = y;
            this.zoom = zoom;
        }
    }
}
