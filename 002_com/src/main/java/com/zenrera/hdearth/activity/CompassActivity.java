/*
 * Drives a compass screen: it turns orientation sensor events into a smoothed heading and tilt,
 * draws them on the dial view and heading text, and shows the coordinates passed in by the
 * launching intent. onResume picks one sensor source (rotation vector, then geomagnetic rotation
 * vector, then accelerometer plus magnetometer), and onPause unregisters it. Each event flows
 * through onSensorChanged, which remaps for screen rotation, converts to a 0–360 heading, adds
 * magnetic declination in true-north mode and applies time-based shortest-path smoothing before
 * updating the view. Altitude is fetched once from an elevation web service and folded into a
 * Location that feeds the VIP altitude and field-strength readouts. The north mode is stored in
 * private preferences and changed from a bottom-sheet dialog.
 */
package com.zenrera.hdearth.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.view.CompassDialView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompassActivity extends BaseActivity implements SensorEventListener {

    /**
     * Preference file and key shared by loadNorthMode and saveNorthMode; the stored value is the
     * string "mag" or "true".
     */
    private static final String PREFS_NAME = "compass_prefs";
    private static final String KEY_NORTH_MODE = "north_mode";
    private static final String KEY_HAS_SHOWN_TIP = "has_shown_tip";

    private enum NorthMode {
        TRUE_NORTH,
        MAGNETIC_NORTH
    }

    /**
     * Coordinates read once from the intent extras, defaulting to 0 when absent; they drive the
     * declination, the elevation query, the coordinate text and the extras passed to the
     * 24-mountain page.
     */
    private double lng, lat;

    private CompassDialView compassDialView;
    private TextView tvHeading;
    private TextView tvSubLocation;
    private ImageView btnClose;
    private ImageView btnSettings;
    private TextView btn24Mountain;

    // VIP UI
    private View vipInfoBar;
    private View llVipLocked;
    private View llVipInfo;
    private TextView tvAltitude;
    private TextView tvMagField;
    private View btnOpenVip;

    private SharedPreferencesManager spm;

    private SensorManager sensorManager;
    private Sensor rotationVectorSensor;
    private Sensor geomagneticRotationVectorSensor;
    private Sensor accelerometerSensor;
    private Sensor magneticFieldSensor;

    private Location lastLocation;

    /**
     * Read from preferences in onCreate and changed only by the settings sheet; applyNorthMode
     * reads it on every sensor event, so a switch takes effect on the next reading.
     */
    private NorthMode northMode = NorthMode.TRUE_NORTH;

    /**
     * 3x3 row-major matrices, the size that getRotationMatrix, getRotationMatrixFromVector and
     * remapCoordinateSystem fill; they are reused on every event to avoid allocation.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] adjustedRotationMatrix = new float[9];
    /**
     * Filled by getOrientation as azimuth, pitch and roll in radians.
     */
    private final float[] orientation = new float[3];

    // Fallback for devices without rotation-vector sensor
    private final float[] accelerometerReading = new float[3];
    private final float[] magnetometerReading = new float[3];
    /**
     * Set true once the first reading of each sensor has arrived; the fallback path computes no
     * heading until both are true, because a rotation matrix needs both vectors.
     */
    private boolean hasAccelerometer = false;
    private boolean hasMagnetometer = false;

    // Android reports heading in [-PI, PI]; we normalize into [0, 360)
    private float lastSmoothed = Float.NaN;

    // ---- Anti-jitter / smoothing ----
    // Time-based EMA on heading (shortest-path).
    private static final float SMOOTHING_TIME_CONSTANT_S = 0.12f;
    /**
     * Uptime of the previous sensor event in milliseconds; 0 marks that no event has been seen, so
     * the first event gets a dt of zero.
     */
    private long lastUpdateMs = 0L;

    private int currentAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    /**
     * Magnitude of the latest magnetometer vector; stays NaN unless the magnetic field sensor was
     * registered, which happens in the fallback path or for VIP users.
     */
    private float lastMagFieldUt = Float.NaN; // micro-tesla

    private boolean isTracking = false;
    /**
     * Heading at the moment tracking was switched on; the sweep shown on the dial is measured from
     * it.
     */
    private float trackStartHeading = 0f;

    /**
     * Elevation in metres from the web service; NaN until a successful response is parsed.
     */
    private double altitude = Double.NaN;

    /**
     * Filled with latitude then longitude, in that order, by fetchAltitudeAsync.
     */
    private static final String ELEVATION_API_TEMPLATE =
            "https://api.open-meteo.com/v1/elevation?latitude=%.6f&longitude=%.6f";

    /**
     * Sensors are not registered here; onResume does that, so that registration and onPause's
     * unregistration stay paired across every visible period.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_compass);

        Intent intent = getIntent();
        lng = intent.getDoubleExtra("lng", 0);
        lat = intent.getDoubleExtra("lat", 0);

        compassDialView = findViewById(R.id.compassDialView);
        tvHeading = findViewById(R.id.tvHeading);
        tvSubLocation = findViewById(R.id.tvSubLocation);
        btnClose = findViewById(R.id.btnClose);
        btnSettings = findViewById(R.id.btnSettings);
        btn24Mountain = findViewById(R.id.btn24Mountain);

        vipInfoBar = findViewById(R.id.vipInfoBar);
        llVipLocked = findViewById(R.id.llVipLocked);
        llVipInfo = findViewById(R.id.llVipInfo);

        tvAltitude = findViewById(R.id.tvAltitude);
        tvMagField = findViewById(R.id.tvMagField);
        btnOpenVip = findViewById(R.id.btnOpenVip);
        spm = new SharedPreferencesManager(this);
        applyVipInfoBarStyle();

        if (btnOpenVip != null) {
            btnOpenVip.setOnClickListener(v -> startActivity(new Intent(CompassActivity.this, Membership2Activity.class)));
        }

        btnClose.setOnClickListener(v -> finish());
        btnSettings.setOnClickListener(v -> showSettingsSheet());
        btn24Mountain.setOnClickListener(v -> open24MountainPage());

        // Each tap toggles tracking. Starting records the dial's current heading as the origin and
        // resets the sweep to 0; stopping only hides the tracking drawing, and the stale origin is
        // replaced on the next start.
        compassDialView.setOnClickListener(v -> {
            isTracking = !isTracking;
            if (isTracking) {
                trackStartHeading = compassDialView.getHeadingDegrees();
                compassDialView.setTracking(true);
                compassDialView.setTrackStartHeadingDegrees(trackStartHeading);
                compassDialView.setTrackSweepDegrees(0f);
            } else {
                compassDialView.setTracking(false);
            }
        });

        // Only looks up sensors; a null entry means the device lacks that type, and onResume uses
        // these nulls to choose the source.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            // When ROTATION_VECTOR is missing, fall back to GEOMAGNETIC_ROTATION_VECTOR.
            geomagneticRotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        northMode = loadNorthMode();

        // Shows the intent coordinates right away; fetchAltitudeAsync calls refreshLocationText
        // again if an elevation arrives, which adds altitude to the readout.
        refreshLocationText();
        fetchAltitudeAsync();

        // Sets locked or unlocked VIP panels before the first sensor event; onResume repeats this
        // so a change in membership made on another screen shows on return.
        refreshVipUiState();
        showCompassTipIfNeeded();
    }

    private void showCompassTipIfNeeded() {
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The flag lives on a shared static holder, so clearing it before showing limits the tip
        // to one display until other code sets the flag again.
        if(GlobalConstants.isShowCompassTipIfNeeded){
            GlobalConstants.isShowCompassTipIfNeeded = false;
            showCompassTipDialog();
        }
    }

    private void showCompassTipDialog() {
        // A full-screen theme with a transparent window background lets the tip layout draw its
        // own backdrop over the compass.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_compass_tip);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.findViewById(R.id.btnGotIt).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshVipUiState();

        if (sensorManager != null) {
            // Only one heading source is registered, in order of preference. With a
            // rotation-vector source, the magnetic field sensor is added only for VIP users,
            // solely to feed the field-strength readout; onSensorChanged ignores its values for
            // the heading.
            if (rotationVectorSensor != null) {
                sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
                if (isVipUser() && magneticFieldSensor != null) {
                    sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_GAME);
                }
            } else if (geomagneticRotationVectorSensor != null) {
                sensorManager.registerListener(this, geomagneticRotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
                if (isVipUser() && magneticFieldSensor != null) {
                    sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_GAME);
                }
            } else {
                // Fallback: accelerometer + magnetometer.
                if (accelerometerSensor != null) {
                    // In the fallback each sensor is registered if present; if either is missing,
                    // hasAccelerometer or hasMagnetometer never becomes true and the heading never
                    // updates.
                    sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
                }
                if (magneticFieldSensor != null) {
                    sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_GAME);
                }
            }
        }

        refreshLocationText();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            // Unregisters every sensor attached to this listener, whichever branch of onResume
            // registered them.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        // Raw readings are copied first, whatever the source, so the magnetometer magnitude stays
        // current even when a rotation-vector sensor provides the heading.
        if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerReading, 0, magnetometerReading.length);
            hasMagnetometer = true;

            float x = magnetometerReading[0];
            float y = magnetometerReading[1];
            float z = magnetometerReading[2];
            // Euclidean length of the field vector in microtesla; for example, (30, 0, -40) gives
            // 50.
            lastMagFieldUt = (float) Math.sqrt(x * x + y * y + z * z);
            updateVipReadouts();
        } else if (type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerReading, 0, accelerometerReading.length);
            hasAccelerometer = true;
        }

        // Accelerometer and magnetometer events only produce a heading when neither
        // rotation-vector sensor exists; otherwise they stop here after updating the readings
        // above.
        if (type != Sensor.TYPE_ROTATION_VECTOR && type != Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) {
            if (rotationVectorSensor != null || geomagneticRotationVectorSensor != null) {
                return;
            }
            if (!hasAccelerometer || !hasMagnetometer) {
                return;
            }
            SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading);
        } else {
            // Rotation-vector events carry orientation directly as a quaternion, so no
            // accelerometer or magnetometer data is needed.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        }

        // Apply display rotation so roll/pitch axes stay correct
        int rotation = getDisplayRotation();
        // Remaps device axes to screen axes for the current display rotation, so the azimuth
        // follows the top of the screen rather than the top of the device.
        switch (rotation) {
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

        // orientation[0] comes back in [-π, π], with negative values west of north.
        SensorManager.getOrientation(adjustedRotationMatrix, orientation);

        float azimuthRad = orientation[0];
        float pitchRad = orientation[1];
        float rollRad = orientation[2];

        float rawHeading = (float) Math.toDegrees(azimuthRad);
        // Maps the azimuth into [0, 360); for example, -30° becomes 330°.
        rawHeading = normalize360(rawHeading);

        // Apply magnetic/true north mode
        rawHeading = applyNorthMode(rawHeading);

        // Smooth (shortest path + dt-aware EMA)
        long nowMs = android.os.SystemClock.uptimeMillis();
        // On the first event dt is 0 and alpha is 0, but lastSmoothed is NaN, so the raw heading
        // is used directly.
        if (lastUpdateMs == 0L) lastUpdateMs = nowMs;
        // The 0.2 s cap also covers the gap after a pause and resume, since lastUpdateMs keeps the
        // time of the last event before the pause.
        float dtSeconds = Math.min(0.2f, (nowMs - lastUpdateMs) / 1000f); // cap dt to avoid big jumps
        lastUpdateMs = nowMs;

        // Time-constant EMA weight. At about 60 Hz, dt = 0.016 s gives alpha = 1 - e^(-0.133) ≈
        // 0.125. At the 0.2 s cap, alpha ≈ 0.81, so slow event rates still converge quickly.
        float alpha = 1f - (float) Math.exp(-dtSeconds / SMOOTHING_TIME_CONSTANT_S);
        float smoothed = rawHeading;
        // Blending along the shortest arc keeps the heading from sweeping the long way round at
        // north; 350° toward 10° moves through 0°, not through 180°.
        if (!Float.isNaN(lastSmoothed)) {
            smoothed = lerpAngle(lastSmoothed, rawHeading, alpha);
        }
        lastSmoothed = smoothed;

        // Bubble normalized tilt [-1..1]
        float maxTilt = (float) Math.toRadians(35);
        // Roll and pitch are scaled so a 35° tilt reaches the dial's edge; 17.5° of roll gives
        // 0.5, and anything past 35° is clamped to ±1.
        float bubbleX = clamp(rollRad / maxTilt, -1f, 1f);
        float bubbleY = clamp(pitchRad / maxTilt, -1f, 1f);

        compassDialView.setHeadingDegrees(smoothed);
        compassDialView.setTiltNormalized(bubbleX, bubbleY);

        // Rounding 359.6 gives 360, and the modulo turns it into 0, so the text never shows 360.
        int displayDegree = Math.round(smoothed) % 360;
        String dirCn = directionCN(smoothed);
        tvHeading.setText(String.format(Locale.getDefault(), "%d°  %s", displayDegree, dirCn));

        if (isTracking) {
            // Signed sweep in [-180, 180). Starting at 10° and now at 200°, (200 - 10 + 540) % 360
            // - 180 = -170, so a turn past 180° reads as the shorter turn the other way.
            float sweep = shortestSignedDelta(trackStartHeading, smoothed);
            compassDialView.setTrackSweepDegrees(sweep);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        currentAccuracy = accuracy;
    }

    /**
     * Falls back to the natural orientation when the window has no display attached yet.
     */
    private int getDisplayRotation() {
        View decor = getWindow().getDecorView();
        if (decor != null && decor.getDisplay() != null) {
            return decor.getDisplay().getRotation();
        }
        return Surface.ROTATION_0;
    }

    /**
     * Builds a Location from the intent coordinates. Altitude is set only once the web value is
     * known, so hasAltitude stays false until then and the altitude readout shows its placeholder.
     */
    private void refreshLocationText() {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLongitude(lng);
        loc.setLatitude(lat);
        if (!Double.isNaN(altitude)) {
            loc.setAltitude(altitude);
        }
        updateLocationData(loc);
    }

    /**
     * Stores the location for updateVipReadouts; the coordinate text is formatted from the lng and
     * lat fields, not from the location argument.
     */
    private void updateLocationData(Location location) {
        lastLocation = location;
        String text = String.format(
                Locale.getDefault(),
                "东经 %.6f°   北纬 %.6f°",
                lng, lat
        );
        tvSubLocation.setText(text);
        updateVipReadouts();
    }

    private void fetchAltitudeAsync() {
        // Locale.US keeps a '.' decimal separator in the query, which locales with a decimal comma
        // would otherwise change.
        final String url = String.format(Locale.US, ELEVATION_API_TEMPLATE, lat, lng);
        NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
            @Override
            public void onSuccess(String json) {
                // A missing or unparsable elevation leaves altitude as NaN and the readouts
                // unchanged.
                Double alt = parseAltitudeFromResponse(json);
                if (alt == null) return;
                altitude = alt;
                refreshLocationText();
            }

            @Override
            public void onFailure(String error) {
                // Silent failure
            }
        }, url);
    }

    /**
     * Expects an object whose "elevation" array holds a number first; {"elevation":[123.0]} yields
     * 123.0. A missing key, empty array, JSON null, non-numeric entry or malformed text all give
     * null.
     */
    private Double parseAltitudeFromResponse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray elevationArr = obj.optJSONArray("elevation");
            if (elevationArr == null || elevationArr.length() == 0 || elevationArr.isNull(0)) {
                return null;
            }
            double e = elevationArr.optDouble(0, Double.NaN);
            if (Double.isNaN(e)) return null;
            return e;
        } catch (Exception ignored) {
            return null;
        }
    }

    private void requestSingleLocationUpdate() {
        // Best-effort single location fix. If permission is missing, silently skip.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (lm == null) return;

        try {
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    updateLocationData(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            try {
                lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, null);
            } catch (Exception first) {
                lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Magnetic mode returns the sensor heading unchanged; true-north mode adds declination,
     * positive east. For example, 358° plus 4° gives 362°, which normalizes to 2°.
     */
    private float applyNorthMode(float headingDeg) {
        if (northMode == NorthMode.MAGNETIC_NORTH) return headingDeg;

        float declination = getDeclinationDegrees();
        float trueHeading = headingDeg + declination;
        return normalize360(trueHeading);
    }

    /**
     * Declination is computed from the intent coordinates, the fetched altitude (0 while unknown)
     * and the current time, on every sensor event; any exception gives 0, which makes true-north
     * mode read the same as magnetic.
     */
    private float getDeclinationDegrees() {
        try {
            float alt = Double.isNaN(altitude) ? 0f : (float) altitude;
            GeomagneticField gf = new GeomagneticField((float) lat, (float) lng, alt, System.currentTimeMillis());
            return gf.getDeclination();
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * Opens a settings sheet that shows the current north mode and saves any change to it at once.
     */
    private void showSettingsSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog_NoBackground);
        View sheet = getLayoutInflater().inflate(R.layout.dialog_compass_settings, null);
        sheet.setBackgroundResource(R.drawable.bg_bottomsheet_round);
        dialog.setContentView(sheet);

        // 让底部弹窗默认“完全展开”
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        // Skipping the collapsed state with a peek height of 0 means the sheet is either fully
        // expanded or hidden.
        dialog.getBehavior().setSkipCollapsed(true);
        dialog.getBehavior().setPeekHeight(0);

        // 透明窗口背景让顶部圆角生效，宽度铺满、高度自适应
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        View close = sheet.findViewById(R.id.btnCloseSheet);
        RadioGroup toggle = sheet.findViewById(R.id.toggleNorthMode);
        RadioButton btnTrue = sheet.findViewById(R.id.btnTrueNorth);
        RadioButton btnMag = sheet.findViewById(R.id.btnMagNorth);

        // init state
        if (northMode == NorthMode.TRUE_NORTH) {
            // The initial check is made before the listener is attached, so opening the sheet does
            // not trigger a save.
            toggle.check(R.id.btnTrueNorth);
        } else {
            toggle.check(R.id.btnMagNorth);
        }

        toggle.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.btnTrueNorth) {
                northMode = NorthMode.TRUE_NORTH;
            } else if (checkedId == R.id.btnMagNorth) {
                northMode = NorthMode.MAGNETIC_NORTH;
            }
            saveNorthMode(northMode);
            // Rewrites the location text and readouts; the heading itself picks up the new mode on
            // the next sensor event.
            refreshLocationText();
        });

        close.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Passes the same coordinates on under the same extra keys this activity reads.
     */
    private void open24MountainPage() {
        Intent intent = new Intent(CompassActivity.this, Compass24MountainActivity.class);
        intent.putExtra("lng", lng);
        intent.putExtra("lat", lat);
        startActivity(intent);
    }

    private NorthMode loadNorthMode() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String val = prefs.getString(KEY_NORTH_MODE, "true");
        // Anything other than "mag", including a missing value, loads as true north.
        return "mag".equals(val) ? NorthMode.MAGNETIC_NORTH : NorthMode.TRUE_NORTH;
    }

    private void saveNorthMode(NorthMode mode) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_NORTH_MODE, mode == NorthMode.MAGNETIC_NORTH ? "mag" : "true").apply();
    }

    private Location getBestLastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (lm == null) return null;

        Location gps = null;
        Location net = null;
        try {
            gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        try {
            net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        if (gps == null) return net;
        if (net == null) return gps;
        return gps.getTime() < net.getTime() ? net : gps;
    }

    /**
     * Java's % keeps the sign of the dividend, hence the correction: -30 % 360 is -30, then +360
     * gives 330; 725 gives 5.
     */
    private static float normalize360(float deg) {
        float out = deg % 360f;
        if (out < 0f) out += 360f;
        return out;
    }

    private static float shortestSignedDelta(float fromDeg, float toDeg) {
        // returns in [-180, 180)
        float delta = (toDeg - fromDeg + 540f) % 360f - 180f;
        // For inputs in [0, 360), the sum before the modulo lies in (180, 900), so it is positive
        // and the result stays in [-180, 180). For example, 350 to 10 gives +20, and 10 to 350
        // gives -20.
        return delta;
    }

    /**
     * Moves a fraction t along the shortest arc; 350° toward 10° with t = 0.5 gives 360°, which
     * normalizes to 0°.
     */
    private static float lerpAngle(float fromDeg, float toDeg, float t) {
        float delta = shortestSignedDelta(fromDeg, toDeg);
        return normalize360(fromDeg + delta * t);
    }

    /**
     * Splits the circle into eight 45° sectors centred on 0°, 45°, 90° and so on. Each lower bound
     * is inclusive in the next sector, so 22.5° already belongs to the second sector.
     */
    private static String directionCN(float headingDeg) {
        float d = normalize360(headingDeg);
        if (d >= 337.5f || d < 22.5f) return "北";
        if (d < 67.5f) return "东北";
        if (d < 112.5f) return "东";
        if (d < 157.5f) return "东南";
        if (d < 202.5f) return "南";
        if (d < 247.5f) return "西南";
        if (d < 292.5f) return "西";
        return "西北";
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Builds the rounded-corner background in code; the radius is converted from 18 dp to pixels
     * for the screen density.
     */
    private void applyVipInfoBarStyle() {
        if (vipInfoBar == null) return;
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(Color.parseColor("#2B2B2B"));
        bg.setCornerRadius(dpToPx(18));
        vipInfoBar.setBackground(bg);
    }

    private int dpToPx(float dp) {
        float d = getResources().getDisplayMetrics().density;
        // Rounds to whole pixels; at density 2.75, 18 dp is 49.5, which becomes 50.
        return Math.round(dp * d);
    }

    /**
     * False whenever the preferences manager or its user info is missing, so callers can treat an
     * unknown user as not VIP.
     */
    private boolean isVipUser() {
        return spm != null && spm.getUserInfo() != null && spm.getUserInfo().isVip();
    }

    /**
     * Exactly one of the locked and info panels is visible. Either may be absent from the layout,
     * hence the null checks.
     */
    private void refreshVipUiState() {
        boolean vip = isVipUser();

        if (llVipLocked != null) {
            llVipLocked.setVisibility(vip ? View.GONE : View.VISIBLE);
        }
        if (llVipInfo != null) {
            llVipInfo.setVisibility(vip ? View.VISIBLE : View.GONE);
        }

        updateVipReadouts();
    }

    private void updateVipReadouts() {
        // Non-VIP users never have the readouts written, which is why the magnetometer and
        // location paths can call this freely.
        if (!isVipUser()) return;

        // 海拔：使用当前位置自带的 altitude；没有则显示空值
        if (tvAltitude != null) {
            // Altitude comes only from lastLocation, rounded to whole metres; the placeholder
            // shows until the elevation fetch succeeds.
            if (lastLocation != null && lastLocation.hasAltitude()) {
                tvAltitude.setText(String.format(Locale.getDefault(), "海拔 %.0f m", lastLocation.getAltitude()));
            } else {
                tvAltitude.setText("海拔 — m");
            }
        }

        // 磁场强度：来自磁力计，单位 μT
        if (tvMagField != null) {
            // A NaN or zero magnitude means no magnetometer reading yet, so the placeholder is
            // shown instead.
            if (!Float.isNaN(lastMagFieldUt) && lastMagFieldUt > 0f) {
                tvMagField.setText(String.format(Locale.getDefault(), "磁场 %.1f μT", lastMagFieldUt));
            } else {
                tvMagField.setText("磁场 — μT");
            }
        }
    }
}
