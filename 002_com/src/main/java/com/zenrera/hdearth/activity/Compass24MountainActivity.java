/*
 * Shows a live 24-mountain compass reading: heading sensor events are turned into a smoothed
 * azimuth, which drives the compass view and the text panels. onSensorChanged builds a rotation
 * matrix from a rotation-vector sensor when one exists, or else from raw accelerometer plus
 * magnetometer readings. It remaps that matrix to the screen rotation, adds magnetic declination
 * in true-north mode, smooths the angle over time and calls refreshReadings. refreshReadings also
 * runs when the north mode or the plate type changes. It reads the shared heading, plate type and
 * CompassLogicUtility lookups, and pushes text to both the panels and the interpretation dialog if
 * that dialog has been created.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.utils.CompassLogicUtility;
import com.zenrera.hdearth.utils.CompassLogicUtility.MountainInfo;
import com.zenrera.hdearth.utils.CompassLogicUtility.MountainPlateType;
import com.zenrera.hdearth.utils.CompassLogicUtility.MountainTheoryInfo;
import com.zenrera.hdearth.view.Compass24MountainView;

import java.util.Locale;

public class Compass24MountainActivity extends BaseActivity implements SensorEventListener {

    /**
     * Selects whether applyNorthMode adds declination (TRUE_NORTH) or returns the sensor azimuth
     * unchanged (MAGNETIC_NORTH).
     */
    private enum NorthMode {
        TRUE_NORTH,
        MAGNETIC_NORTH
    }

    private SensorManager sensorManager;
    private Sensor rotationVectorSensor;
    private Sensor geomagneticRotationVectorSensor;
    private Sensor accelerometerSensor;
    private Sensor magneticFieldSensor;

    /**
     * Row-major 3x3 matrix filled either from a rotation vector or from accelerometer plus
     * magnetometer; remapRotationMatrix copies or remaps it into adjustedRotationMatrix before the
     * orientation is read.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] adjustedRotationMatrix = new float[9];
    /**
     * Filled by SensorManager.getOrientation; only index 0, the azimuth in radians, is used.
     */
    private final float[] orientation = new float[3];
    private final float[] accelerometerReading = new float[3];
    private final float[] magnetometerReading = new float[3];
    /**
     * Set once each raw sensor has delivered a reading; the fallback path waits until both are
     * true so getRotationMatrix never sees an unfilled array.
     */
    private boolean hasAccelerometer = false;
    private boolean hasMagnetometer = false;
    /**
     * NaN means no heading has been computed yet, so the first event takes the raw azimuth instead
     * of blending toward it.
     */
    private float lastSmoothedHeading = Float.NaN;
    /**
     * Zero is the "no previous event" sentinel; it is not reset on pause, so the first event after
     * resume can see a long gap, which the 0.2 s cap then limits.
     */
    private long lastUpdateMs = 0L;

    private Compass24MountainView compass24MountainView;
    private TextView tvHeading;
    private TextView tvNorthMode;
    private TextView tvFacingMountain;
    private TextView tvSittingMountain;
    private TextView tvRange;
    private TextView tvOffset;
    private TextView tvPair;
    private TextView tvPlateDesc;
    private TextView tvTheorySummary;
    private TextView tvTheoryDetail;
    private TextView btnInterpret;
    private TextView btnEarthPlate;
    private TextView btnHumanPlate;
    private TextView btnHeavenPlate;

    private AlertDialog dynamicDescDialog;
    private TextView tvDialogTitle;
    private TextView tvDialogDesc;

    /**
     * Stay NaN when the launching intent has no coordinates, which makes getDeclinationDegrees
     * return 0 and true north equal magnetic north.
     */
    private double lng = Double.NaN;
    private double lat = Double.NaN;
    private NorthMode northMode = NorthMode.TRUE_NORTH;
    /**
     * Shared by the sensor path and the button handlers; it stays at 0 until the first sensor
     * event, so the initial refresh shows the reading for north.
     */
    private float currentHeadingDegrees = 0f;
    private MountainPlateType currentPlateType = MountainPlateType.EARTH;
    private String currentDynamicTitle = "动态解读";
    private String currentDynamicDescription = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_compass_24_mountain);

        Intent intent = getIntent();
        // NaN defaults let later code tell a missing extra apart from a real 0 degrees.
        lng = intent.getDoubleExtra("lng", Double.NaN);
        lat = intent.getDoubleExtra("lat", Double.NaN);

        compass24MountainView = findViewById(R.id.compass24MountainView);
        tvHeading = findViewById(R.id.tvHeading);
        tvNorthMode = findViewById(R.id.tvNorthMode);
        tvFacingMountain = findViewById(R.id.tvFacingMountain);
        tvSittingMountain = findViewById(R.id.tvSittingMountain);
        tvRange = findViewById(R.id.tvRange);
        tvOffset = findViewById(R.id.tvOffset);
        tvPair = findViewById(R.id.tvPair);
        tvPlateDesc = findViewById(R.id.tvPlateDesc);
        tvTheorySummary = findViewById(R.id.tvTheorySummary);
        tvTheoryDetail = findViewById(R.id.tvTheoryDetail);
        btnInterpret = findViewById(R.id.btnInterpret);
        btnEarthPlate = findViewById(R.id.btnEarthPlate);
        btnHumanPlate = findViewById(R.id.btnHumanPlate);
        btnHeavenPlate = findViewById(R.id.btnHeavenPlate);

        findViewById(R.id.btnClose).setOnClickListener(v -> finish());
        findViewById(R.id.btnGuide).setOnClickListener(v -> openCurrentGuide());
        btnInterpret.setOnClickListener(v -> showDynamicDescriptionDialog());
        // Toggling refreshes right away from the current heading, but the declination change only
        // reaches the heading on the next sensor event, through the smoothing.
        tvNorthMode.setOnClickListener(v -> {
            northMode = (northMode == NorthMode.TRUE_NORTH) ? NorthMode.MAGNETIC_NORTH : NorthMode.TRUE_NORTH;
            updateNorthModeText();
            refreshReadings();
        });
        btnEarthPlate.setOnClickListener(v -> switchPlateType(MountainPlateType.EARTH));
        btnHumanPlate.setOnClickListener(v -> switchPlateType(MountainPlateType.HUMAN));
        btnHeavenPlate.setOnClickListener(v -> switchPlateType(MountainPlateType.HEAVEN));

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            geomagneticRotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        updateNorthModeText();
        // Also marks the Earth button as selected and performs the first refreshReadings, so the
        // views are filled before any sensor data arrives.
        switchPlateType(MountainPlateType.EARTH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            // Sensor choice prefers the fused rotation vector, then the geomagnetic rotation
            // vector, and only then raw accelerometer plus magnetometer.
            if (rotationVectorSensor != null) {
                sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
            } else if (geomagneticRotationVectorSensor != null) {
                sensorManager.registerListener(this, geomagneticRotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
            } else {
                if (accelerometerSensor != null) {
                    sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
                }
                if (magneticFieldSensor != null) {
                    sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_GAME);
                }
            }

            // When a rotation-vector sensor exists, the raw sensors are still registered; their
            // events update the stored readings and flags, but the check in onSensorChanged
            // returns before they are used for the heading.
            if (rotationVectorSensor != null || geomagneticRotationVectorSensor != null) {
                if (accelerometerSensor != null) {
                    sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
                }
                if (magneticFieldSensor != null) {
                    sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_GAME);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            // Removes this listener from every sensor it was registered for, matching the several
            // registerListener calls in onResume.
            sensorManager.unregisterListener(this);
        }
        // The dialog is dismissed but kept, so showDynamicDescriptionDialog reuses the same
        // instance later.
        if (dynamicDescDialog != null && dynamicDescDialog.isShowing()) {
            dynamicDescDialog.dismiss();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();

        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Raw readings are copied out because event.values belongs to the event; only the
            // first three axis values are kept.
            System.arraycopy(event.values, 0, accelerometerReading, 0, accelerometerReading.length);
            hasAccelerometer = true;
        } else if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerReading, 0, magnetometerReading.length);
            hasMagnetometer = true;
        }

        if (sensorType == Sensor.TYPE_ROTATION_VECTOR || sensorType == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        } else {
            // Raw accelerometer/magnetometer data is only used when no rotation vector sensor exists
            if (rotationVectorSensor != null || geomagneticRotationVectorSensor != null || !hasAccelerometer || !hasMagnetometer) {
                return;
            }
            SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading);
        }

        remapRotationMatrix();
        SensorManager.getOrientation(adjustedRotationMatrix, orientation);
        // Azimuth comes out of getOrientation in the range -π..π radians, so it is converted to
        // degrees and folded into 0..360, for example -30° becomes 330°.
        float azimuthDegrees = normalize360((float) Math.toDegrees(orientation[0]));
        azimuthDegrees = applyNorthMode(azimuthDegrees);

        long nowUptimeMs = SystemClock.uptimeMillis();
        if (lastUpdateMs == 0L) {
            lastUpdateMs = nowUptimeMs;
        }
        // Elapsed time is capped at 0.2 s so a long pause does not make the smoothing jump
        // straight to the new value.
        float dtSeconds = (nowUptimeMs - lastUpdateMs) / 1000f;
        dtSeconds = Math.min(0.2f, dtSeconds);
        lastUpdateMs = nowUptimeMs;

        // Exponential smoothing of the heading, independent of the event rate
        float timeConstantSeconds = 0.12f;
        // With a 0.12 s time constant, a 20 ms gap gives alpha ≈ 1 - e^(-0.167) ≈ 0.15, and the
        // 0.2 s cap gives alpha ≈ 0.81; this keeps the response similar at any event rate.
        float alpha = 1f - (float) Math.exp(-dtSeconds / timeConstantSeconds);
        if (Float.isNaN(lastSmoothedHeading)) {
            lastSmoothedHeading = azimuthDegrees;
        } else {
            lastSmoothedHeading = lerpAngle(lastSmoothedHeading, azimuthDegrees, alpha);
        }
        azimuthDegrees = lastSmoothedHeading;
        currentHeadingDegrees = azimuthDegrees;
        refreshReadings();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Updates the selection state of all three plate buttons so exactly one appears selected, then
     * recomputes every reading for the new plate.
     */
    private void switchPlateType(MountainPlateType plateType) {
        currentPlateType = plateType;
        btnEarthPlate.setSelected(plateType == MountainPlateType.EARTH);
        btnHumanPlate.setSelected(plateType == MountainPlateType.HUMAN);
        btnHeavenPlate.setSelected(plateType == MountainPlateType.HEAVEN);
        refreshReadings();
    }

    private void refreshReadings() {
        MountainInfo facingMountain = CompassLogicUtility.get24MountainInfo(currentHeadingDegrees, currentPlateType);
        // The sitting mountain is the one opposite the facing direction; the sum is passed without
        // folding, for example a 350° heading passes 530°.
        MountainInfo sittingMountain = CompassLogicUtility.get24MountainInfo(currentHeadingDegrees + 180f, currentPlateType);
        MountainTheoryInfo theoryInfo = CompassLogicUtility.get24MountainTheoryInfo(facingMountain.mountain);

        compass24MountainView.setPlateType(currentPlateType);
        compass24MountainView.setHeadingDegrees(currentHeadingDegrees);

        // Rounding before the modulo keeps the display in 0..359, for example 359.6° rounds to 360
        // and shows as 0°.
        tvHeading.setText(String.format(Locale.getDefault(), "%d°  %s",
                Math.round(currentHeadingDegrees) % 360,
                CompassLogicUtility.getDirectionCN(currentHeadingDegrees)));
        tvFacingMountain.setText(String.format(Locale.getDefault(), "向山：%s", facingMountain.mountain));
        tvSittingMountain.setText(String.format(Locale.getDefault(), "坐山：%s", sittingMountain.mountain));
        tvPair.setText(String.format(Locale.getDefault(), "坐%s山向%s山", sittingMountain.mountain, facingMountain.mountain));
        tvRange.setText(String.format(Locale.getDefault(), "向山区间：%s - %s",
                formatDegrees(facingMountain.startDegrees),
                formatDegrees(facingMountain.endDegrees)));
        tvOffset.setText(String.format(Locale.getDefault(), "距中心：%s° · %s",
                formatSignedDegrees(facingMountain.offsetFromCenter),
                facingMountain.isZheng ? "正向" : "兼向"));
        tvPlateDesc.setText(CompassLogicUtility.get24MountainPlateDescription(currentPlateType));
        tvTheorySummary.setText(theoryInfo.summary);
        tvTheoryDetail.setText(theoryInfo.detail);
        // Title combines the facing mountain with the Chinese label for the current plate; it and
        // the description are cached so the dialog can show them when it is opened later.
        currentDynamicTitle = String.format(Locale.getDefault(), "%s山解读 · %s",
                facingMountain.mountain,
                currentPlateType == MountainPlateType.EARTH ? "地盘"
                        : currentPlateType == MountainPlateType.HUMAN ? "人盘" : "天盘");
        currentDynamicDescription = CompassLogicUtility.get24MountainDynamicDescription(facingMountain);
        // Runs on every refresh, so an open interpretation dialog follows the heading live.
        updateDynamicDescriptionDialog();
    }

    private void updateNorthModeText() {
        tvNorthMode.setText(northMode == NorthMode.TRUE_NORTH ? "真北" : "磁北");
    }

    /**
     * Falls back to ROTATION_0 while the decor view is not yet attached to a display.
     */
    private int getDisplayRotation() {
        android.view.Display display = null;
        View decor = getWindow().getDecorView();
        if (decor != null && decor.getDisplay() != null) {
            display = decor.getDisplay();
        }
        return display == null ? Surface.ROTATION_0 : display.getRotation();
    }

    // Remaps the device rotation matrix so the azimuth follows the current screen orientation
    private void remapRotationMatrix() {
        // Each case maps the device axes so azimuth is measured along the top of the screen as the
        // user sees it; without this, landscape use would be off by 90° or more.
        switch (getDisplayRotation()) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, adjustedRotationMatrix);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, adjustedRotationMatrix);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, adjustedRotationMatrix);
                break;
            case Surface.ROTATION_0:
            default:
                System.arraycopy(rotationMatrix, 0, adjustedRotationMatrix, 0, rotationMatrix.length);
                break;
        }
    }

    /**
     * Adds declination to the magnetic azimuth, for example a magnetic reading of 100° with a
     * declination of -5° gives a true heading of 95°.
     */
    private float applyNorthMode(float headingDegrees) {
        if (northMode == NorthMode.MAGNETIC_NORTH) {
            return headingDegrees;
        }
        return normalize360(headingDegrees + getDeclinationDegrees());
    }

    /**
     * GeomagneticField gives declination in degrees, positive east, for sea level at the current
     * time; any failure yields 0, so the heading stays magnetic.
     */
    private float getDeclinationDegrees() {
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return 0f;
        }
        try {
            GeomagneticField geomagneticField = new GeomagneticField(
                    (float) lat,
                    (float) lng,
                    0f,
                    System.currentTimeMillis());
            return geomagneticField.getDeclination();
        } catch (Exception ignored) {
            return 0f;
        }
    }

    /**
     * The title also names the asset HTML file, so changing one of these strings changes which
     * guide page is loaded.
     */
    private void openCurrentGuide() {
        String title;
        switch (currentPlateType) {
            case HUMAN:
                title = "人盘中针二十四山";
                break;
            case HEAVEN:
                title = "天盘缝针二十四山";
                break;
            case EARTH:
            default:
                title = "地盘正针二十四山";
                break;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", "file:///android_asset/compassIntroduce/" + title + ".html");
        startActivity(intent);
    }

    /**
     * Builds the dialog lazily on first use and caches its two text views, so
     * updateDynamicDescriptionDialog can only fill them from then on.
     */
    private void showDynamicDescriptionDialog() {
        if (dynamicDescDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_compass_dynamic_interpret, null, false);
            tvDialogTitle = view.findViewById(R.id.tvDialogTitle);
            tvDialogDesc = view.findViewById(R.id.tvDialogDesc);
            view.findViewById(R.id.btnDialogClose).setOnClickListener(v -> {
                if (dynamicDescDialog != null) {
                    dynamicDescDialog.dismiss();
                }
            });
            dynamicDescDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .create();
        } else {
            updateDynamicDescriptionDialog();
        }
        updateDynamicDescriptionDialog();
        // Window attributes are applied after show(), so the bottom placement, full width and
        // removal of the dim take effect on the window that is shown.
        dynamicDescDialog.show();
        if (dynamicDescDialog.getWindow() != null) {
            WindowManager.LayoutParams params = dynamicDescDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = android.view.Gravity.BOTTOM;
            params.y = getBottomDialogOffsetPx();
            params.dimAmount = 0f;
            dynamicDescDialog.getWindow().setAttributes(params);
            dynamicDescDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // A transparent window background lets the inflated layout's own background be the
            // only visible panel.
            dynamicDescDialog.getWindow().setBackgroundDrawable(
                    new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void updateDynamicDescriptionDialog() {
        // Does nothing until the dialog and its text views exist, so refreshReadings can call it
        // before the dialog is first opened.
        if (dynamicDescDialog == null || tvDialogTitle == null || tvDialogDesc == null) {
            return;
        }
        tvDialogTitle.setText(currentDynamicTitle);
        tvDialogDesc.setText(currentDynamicDescription);
    }

    /**
     * Lifts the bottom dialog above the navigation bar: it uses the live inset, or the framework
     * dimension when the inset is zero or unavailable, then adds an 8 dp gap; for example a 126 px
     * bar at density 2.75 gives 126 + 22 = 148 px.
     */
    private int getBottomDialogOffsetPx() {
        int bottomInsetPx = 0;
        View decor = getWindow().getDecorView();
        if (decor != null) {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decor);
            if (insets != null) {
                bottomInsetPx = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            }
        }
        if (bottomInsetPx <= 0) {
            int frameworkBottomInsetResId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (frameworkBottomInsetResId > 0) {
                bottomInsetPx = getResources().getDimensionPixelSize(frameworkBottomInsetResId);
            }
        }
        return bottomInsetPx + dpToPx(8f);
    }

    /**
     * Converts with the display density and rounds, for example 8 dp at density 3.0 gives 24 px.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Folds the value into 0..360 before formatting, so a range end of -7.5 shows as 352.5° and
     * 360 shows as 0.0°.
     */
    private String formatDegrees(float value) {
        return String.format(Locale.getDefault(), "%.1f°", normalize360(value));
    }

    /**
     * The plus flag always prints a sign, so 2.0 shows as "+2.0" and the user can tell which side
     * of the mountain centre the heading is on.
     */
    private String formatSignedDegrees(float value) {
        return String.format(Locale.getDefault(), "%+.1f", value);
    }

    private float lerpAngle(float fromDegrees, float toDegrees, float alpha) {
        // Gives the shortest signed difference in -180..180; adding 540 keeps the left operand
        // positive for inputs in 0..360. For example, going from 350 to 10 gives (200 % 360) - 180
        // = 20, so alpha 0.5 lands on 360, which folds to 0.
        float delta = (toDegrees - fromDegrees + 540f) % 360f - 180f;
        return normalize360(fromDegrees + delta * alpha);
    }

    /**
     * Java's % keeps the sign of the dividend, so negative remainders get 360 added, for example
     * -30 becomes 330 and 725 becomes 5.
     */
    private float normalize360(float value) {
        float result = value % 360f;
        if (result < 0f) {
            result += 360f;
        }
        return result;
    }
}
