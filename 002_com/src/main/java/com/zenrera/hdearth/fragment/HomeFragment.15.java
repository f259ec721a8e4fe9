package com.zenrera.hdearth.fragment;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.zenrera.hdearth.view.ProfessionalCompassView;
import com.bumptech.glide.Glide;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {

    private static final String PREFS_NAME = "app_prefs";
    private static final String COMPASS_CUSTOM_STYLES_KEY = "compass_custom_styles";
    private static final String COMPASS_SELECTED_STYLE_KEY = "compass_selected_style";
    private static final String COMPASS_SYSTEM_STYLE_PREFIX = "system:";
    private static final String COMPASS_CUSTOM_STYLE_PREFIX = "custom:";
    private static final String COMPASS_SIMPLE_STYLE_PREFIX = "simple:";
    private static final String COMPASS_PROFESSIONAL_STYLE_PREFIX = "professional:";
    private static final String COMPASS_LEVEL_PROFESSIONAL = "专业罗盘";
    private static final String COMPASS_TIANXIN_ON_COLOR = "#FFC107";
    private static final String COMPASS_TIANXIN_OFF_COLOR = "#D0D0D0";

    private boolean isCompassMode = false;
    private boolean isCompassTianxinLineEnabled = false;
    /**
     * 0 is automatic rotation from the sensor and 1 is manual rotation.
     */
    private int compassRotationMode = 0;
    /**
     * Indexes the three gesture labels and hints, so it must be 0, 1 or 2.
     */
    private int compassManualGestureMode = 0;
    
    private ImageView iv_compass_dial;
    private ImageView iv_compass_needle;
    private ImageView iv_compass_tianxin_icon;
    private ImageView iv_compass_rotation_mode_icon;
    private ImageView iv_compass_gesture_mode_icon;
    private TextView tv_compass_tianxin_label;
    private TextView tv_compass_rotation_mode_label;
    private TextView tv_compass_gesture_mode_label;
    private TextView tv_compass_gesture_hint;
    private ProfessionalCompassView professionalCompassView;
    private SharedPreferencesManager spm;
    private View v_compass_vertical;
    private View v_compass_horizontal;
    private View ll_compass_tianxin_control;
    private View ll_compass_rotation_mode_control;
    private View ll_compass_gesture_mode_control;

    private float mOrientation;
    /**
     * Degrees shared by the image dial and the professional view. Values set from the sensor are
     * in [0, 360).
     */
    private float compassDialManualRotation = 0f;
    private boolean isCompassCameraEnabled;

    private String selectedCompassStyleKey;

    /**
     * Index 0 is the fallback dial image everywhere, so this array must not be empty.
     */
    private final int[] compassStyleDrawables;
    private final String[] compassStyleLabels;

    private final List<CustomCompassStyleRecord> customCompassStyleRecords;
    private final List<RemoteCompassStyleRecord> simpleCompassStyleRecords;
    private final List<RemoteCompassStyleRecord> professionalCompassStyleRecords;

    /**
     * Keys take the form "system:N", "custom:id", "simple:id" or "professional:id". systemIndex is
     * -1 for every option that is not a system style.
     */
    private static final class CompassStyleOption {
        final String key;
        final String label;
        final int drawableResId;
        final String uriString;
        final boolean isSystem;
        final int systemIndex;
        final CustomCompassStyleRecord customRecord;

        CompassStyleOption(String key, String label, int drawableResId, String uriString, boolean isSystem, int systemIndex, CustomCompassStyleRecord customRecord) {
            this.key = key;
            this.label = label;
            this.drawableResId = drawableResId;
            this.uriString = uriString;
            this.isSystem = isSystem;
            this.systemIndex = systemIndex;
            this.customRecord = customRecord;
        }

        /**
         * Remote options also carry a URI, but they have no customRecord, so only user uploads
         * count here and only they can be deleted.
         */
        boolean isCustomUpload() {
            return !isSystem && customRecord != null && !android.text.TextUtils.isEmpty(uriString);
        }
    }

    private static final class CustomCompassStyleRecord {
        String id;
        String label;
        String uriString;
    }

    private static final class RemoteCompassStyleRecord {
        String id;
        String name;
        String category;
        String sourceUrl;
        String level;
        String ringConfigJson;
        String themeJson;
        boolean vip;
    }

    /**
     * takePersistableUriPermission throws SecurityException when the URI was not granted as
     * persistable. The style is still added and selected, so its image may stop loading after a
     * restart.
     */
    private void addCustomCompassStyle(Uri uri) {
        if (getContext() == null) {
            return;
        }
        try {
            requireContext().getContentResolver().takePersistableUriPermission(uri, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException ignored) {
        }

        CustomCompassStyleRecord record = new CustomCompassStyleRecord();
        // The id is the current time in milliseconds, and the selected key is built from it with
        // the custom prefix.
        record.id = String.valueOf(System.currentTimeMillis());
        record.label = buildNextCustomCompassLabel();
        record.uriString = uri.toString();
        customCompassStyleRecords.add(record);
        saveCustomCompassStyles();
        applySelectedCompassStyle(buildCustomCompassStyleKey(record.id), true);
        Toast.makeText(getContext(), "自定义罗盘已添加", Toast.LENGTH_SHORT).show();
    }

    private void confirmDeleteCustomCompassStyle(CompassStyleOption option) {
        if (!option.isCustomUpload() || option.customRecord == null || getContext() == null) {
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setMessage("删除这张自定义罗盘？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> deleteCustomCompassStyle(option.customRecord))
                .show();
    }

    /**
     * A failure to release the URI permission is ignored so that the record is still removed. If
     * the deleted style was selected, applying style 0 re-renders the toolbar and picker;
     * otherwise they are refreshed here.
     */
    private void deleteCustomCompassStyle(CustomCompassStyleRecord record) {
        if (getContext() == null) {
            return;
        }
        try {
            requireContext().getContentResolver().releasePersistableUriPermission(Uri.parse(record.uriString), android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ignored) {
        }
        customCompassStyleRecords.remove(record);
        saveCustomCompassStyles();

        if (TextUtils.equals(selectedCompassStyleKey, buildCustomCompassStyleKey(record.id))) {
            applySelectedCompassStyle(buildSystemCompassStyleKey(0), true);
        } else {
            renderCompassStyleToolbar();
            refreshCompassStylePickerDialog();
        }
        Toast.makeText(getContext(), "已删除自定义罗盘", Toast.LENGTH_SHORT).show();
    }

    private void applySelectedCompassStyle(String compassStyleKey, boolean persistSelection) {
        CompassStyleOption option = findCompassStyleOption(compassStyleKey);
        if (option == null) {
            option = buildSystemCompassStyleOption(0);
        }
        if (option == null || iv_compass_dial == null) {
            return;
        }

        RemoteCompassStyleRecord remoteStyleRecord = findRemoteCompassStyle(compassStyleKey);
        // The VIP check uses the requested key, not option.key. When persistSelection is true (a
        // user choice), open the membership screen and return, leaving the current style
        // unchanged. When it is false (restoring a saved choice), quietly fall back to system
        // style 0.
        if (remoteStyleRecord != null && remoteStyleRecord.vip && !spm.getUserInfo().isVip()) {
            if (persistSelection) {
                Intent intent = new Intent(getContext(), Membership2Activity.class);
                intent.putExtra("type", "vip");
                startActivity(intent);
                return;
            }
            option = buildSystemCompassStyleOption(0);
            if (option == null) {
                return;
            }
        }
        // Only system index 0 is free. Any higher system index needs VIP and follows the same
        // open-membership-or-fall-back rule as remote VIP styles.
        if (option.isSystem && option.systemIndex > 0 && !spm.getUserInfo().isVip()) {
            if (persistSelection) {
                Intent intent = new Intent(getContext(), Membership2Activity.class);
                intent.putExtra("type", "vip");
                startActivity(intent);
                return;
            }
            option = buildSystemCompassStyleOption(0);
            if (option == null) {
                return;
            }
        }
        selectedCompassStyleKey = option.key;
        if (persistSelection && getContext() != null) {
            getContext().getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                    .edit()
                    .putString(COMPASS_SELECTED_STYLE_KEY, selectedCompassStyleKey)
                    .apply();
        }

        // The style actually applied may have fallen back to the default one
        RemoteCompassStyleRecord selectedRemoteRecord = findRemoteCompassStyle(option.key);
        // The professional view is used only for keys with the professional prefix that still
        // resolve to a loaded record. A simple remote style is drawn as an image in
        // iv_compass_dial instead.
        boolean useProfessionalCompass = selectedRemoteRecord != null && option.key.startsWith(COMPASS_PROFESSIONAL_STYLE_PREFIX);
        if (professionalCompassView != null) {
            if (useProfessionalCompass) {
                professionalCompassView.setTemplate(
                        selectedRemoteRecord.id,
                        selectedRemoteRecord.name,
                        selectedRemoteRecord.category,
                        selectedRemoteRecord.ringConfigJson,
                        selectedRemoteRecord.themeJson
                );
                // Keep the professional view in step with the dial's bearing, rotation, scale and
                // alpha so that swapping between them does not visibly jump.
                professionalCompassView.setBearingDegrees(compassDialManualRotation);
                professionalCompassView.setRotation(-compassDialManualRotation);
                professionalCompassView.setScaleX(iv_compass_dial.getScaleX());
                professionalCompassView.setScaleY(iv_compass_dial.getScaleY());
                professionalCompassView.setAlpha(iv_compass_dial.getAlpha());
            }
            // In compass mode with the camera on, both the professional view and the image dial
            // are hidden. The two visibility expressions must stay complementary for every other
            // case.
            professionalCompassView.setVisibility(useProfessionalCompass && (!isCompassMode || !isCompassCameraEnabled) ? View.VISIBLE : View.GONE);
        }
        iv_compass_dial.setVisibility(useProfessionalCompass || (isCompassMode && isCompassCameraEnabled) ? View.GONE : View.VISIBLE);
        // Cancel any pending Glide load into the dial first. Otherwise an earlier URI load could
        // finish later and overwrite the resource set below.
        Glide.with(this).clear(iv_compass_dial);

        if (useProfessionalCompass) {
            iv_compass_dial.setImageResource(compassStyleDrawables[0]);
        } else if (option.isSystem) {
            iv_compass_dial.setImageResource(option.drawableResId);
        } else if (!TextUtils.isEmpty(option.uriString)) {
            Glide.with(this)
                    .load(Uri.parse(option.uriString))
                    .error(compassStyleDrawables[0])
                    .into(iv_compass_dial);
        } else {
            iv_compass_dial.setImageResource(compassStyleDrawables[0]);
        }

        setCompassDialBearing(compassDialManualRotation);
        renderCompassStyleToolbar();
        refreshCompassStylePickerDialog();
    }

    /**
     * An empty key or an unparsable system index gives system style 0. An out-of-range index or an
     * unknown custom or remote id gives null, and applySelectedCompassStyle then falls back to
     * style 0.
     */
    private CompassStyleOption findCompassStyleOption(String compassStyleKey) {
        if (TextUtils.isEmpty(compassStyleKey)) {
            return buildSystemCompassStyleOption(0);
        }
        if (compassStyleKey.startsWith(COMPASS_SYSTEM_STYLE_PREFIX)) {
            try {
                int index = Integer.parseInt(compassStyleKey.substring(COMPASS_SYSTEM_STYLE_PREFIX.length()));
                return buildSystemCompassStyleOption(index);
            } catch (NumberFormatException ignored) {
                return buildSystemCompassStyleOption(0);
            }
        }
        if (compassStyleKey.startsWith(COMPASS_CUSTOM_STYLE_PREFIX)) {
            String id = compassStyleKey.substring(COMPASS_CUSTOM_STYLE_PREFIX.length());
            for (CustomCompassStyleRecord record : customCompassStyleRecords) {
                if (TextUtils.equals(record.id, id)) {
                    return buildCustomCompassStyleOption(record);
                }
            }
        }
        RemoteCompassStyleRecord remoteRecord = findRemoteCompassStyle(compassStyleKey);
        if (remoteRecord != null) {
            return buildRemoteCompassStyleOption(remoteRecord);
        }
        return null;
    }

    private RemoteCompassStyleRecord findRemoteCompassStyle(String compassStyleKey) {
        if (TextUtils.isEmpty(compassStyleKey)) {
            return null;
        }
        List<RemoteCompassStyleRecord> targetList;
        if (compassStyleKey.startsWith(COMPASS_SIMPLE_STYLE_PREFIX)) {
            targetList = simpleCompassStyleRecords;
        } else if (compassStyleKey.startsWith(COMPASS_PROFESSIONAL_STYLE_PREFIX)) {
            targetList = professionalCompassStyleRecords;
        } else {
            return null;
        }
        // The id is everything after the first colon. For example, "professional:a:b" gives "a:b".
        String id = compassStyleKey.substring(compassStyleKey.indexOf(':') + 1);
        for (RemoteCompassStyleRecord record : targetList) {
            if (TextUtils.equals(record.id, id)) {
                return record;
            }
        }
        return null;
    }

    /**
     * The index must be valid for both the drawable and the label arrays. Otherwise this returns
     * null rather than throwing.
     */
    private CompassStyleOption buildSystemCompassStyleOption(int index) {
        if (index < 0 || index >= compassStyleDrawables.length || index >= compassStyleLabels.length) {
            return null;
        }
        return new CompassStyleOption(
                buildSystemCompassStyleKey(index),
                compassStyleLabels[index],
                compassStyleDrawables[index],
                null,
                true,
                index,
                null
        );
    }

    private CompassStyleOption buildCustomCompassStyleOption(CustomCompassStyleRecord record) {
        return new CompassStyleOption(
                buildCustomCompassStyleKey(record.id),
                record.label,
                0,
                record.uriString,
                false,
                -1,
                record
        );
    }

    private CompassStyleOption buildRemoteCompassStyleOption(RemoteCompassStyleRecord record) {
        // The prefix comes from level, not from the list that holds the record.
        // findRemoteCompassStyle looks only in the list matching the prefix, so a record is found
        // again only if its level agrees with its list.
        String prefix = COMPASS_LEVEL_PROFESSIONAL.equals(record.level)
                ? COMPASS_PROFESSIONAL_STYLE_PREFIX
                : COMPASS_SIMPLE_STYLE_PREFIX;
        return new CompassStyleOption(
                prefix + record.id,
                record.name,
                0,
                record.sourceUrl,
                false,
                -1,
                null
        );
    }

    /**
     * Clear the list first so that a reload never duplicates entries. Entries without an id or uri
     * are skipped. A missing label is numbered from the count of records already kept, so the
     * third kept entry gets index 2, shown as 3. Unparsable JSON leaves the list empty.
     */
    private void loadCustomCompassStyles() {
        customCompassStyleRecords.clear();
        if (getContext() == null) {
            return;
        }
        String serialized = getContext()
                .getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                .getString(COMPASS_CUSTOM_STYLES_KEY, "");
        if (TextUtils.isEmpty(serialized)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(serialized);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String id = item.optString("id");
                String label = item.optString("label");
                String uri = item.optString("uri");
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(uri)) {
                    continue;
                }
                CustomCompassStyleRecord record = new CustomCompassStyleRecord();
                record.id = id;
                record.label = TextUtils.isEmpty(label) ? buildFallbackCustomCompassLabel(customCompassStyleRecords.size()) : label;
                record.uriString = uri;
                customCompassStyleRecords.add(record);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Rewrite the whole list every time. apply() commits in the background, and deleted records
     * are dropped simply by being left out.
     */
    private void saveCustomCompassStyles() {
        if (getContext() == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (CustomCompassStyleRecord record : customCompassStyleRecords) {
            JSONObject item = new JSONObject();
            try {
                item.put("id", record.id);
                item.put("label", record.label);
                item.put("uri", record.uriString);
                array.put(item);
            } catch (JSONException ignored) {
            }
        }
        getContext()
                .getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                .edit()
                .putString(COMPASS_CUSTOM_STYLES_KEY, array.toString())
                .apply();
    }

    /**
     * Without a context or a stored value, system style 0 is the default.
     */
    private String loadSelectedCompassStyleKey() {
        if (getContext() == null) {
            return buildSystemCompassStyleKey(0);
        }
        return getContext()
                .getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                .getString(COMPASS_SELECTED_STYLE_KEY, buildSystemCompassStyleKey(0));
    }

    /**
     * Return the lowest-numbered fallback label that is not in use. With labels 1 and 3 taken,
     * this gives 2. The loop ends because the list is finite.
     */
    private String buildNextCustomCompassLabel() {
        int nextIndex = 1;
        while (true) {
            String candidate = buildFallbackCustomCompassLabel(nextIndex - 1);
            boolean exists = false;
            for (CustomCompassStyleRecord record : customCompassStyleRecords) {
                if (TextUtils.equals(record.label, candidate)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                return candidate;
            }
            nextIndex++;
        }
    }

    private String buildFallbackCustomCompassLabel(int sourceIndex) {
        return "自定义" + (sourceIndex + 1);
    }

    private String buildSystemCompassStyleKey(int index) {
        return COMPASS_SYSTEM_STYLE_PREFIX + index;
    }

    private String buildCustomCompassStyleKey(String id) {
        return COMPASS_CUSTOM_STYLE_PREFIX + id;
    }

    private android.graphics.drawable.GradientDrawable buildCompassStylePreviewBackground(boolean selected) {
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setColor(Color.parseColor("#FFFFFF"));
        background.setCornerRadius(dpToPx(10));
        background.setStroke(dpToPx(selected ? 2 : 1), Color.parseColor(selected ? "#2487FF" : "#E3E6EB"));
        return background;
    }

    private android.graphics.drawable.GradientDrawable buildCompassStylePreviewImageBackground() {
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setColor(Color.parseColor("#FFFFFF"));
        background.setCornerRadius(dpToPx(8));
        return background;
    }

    /**
     * Round to whole pixels. For example, 10 dp at density 2.75 gives 27.5, which rounds to 28.
     * Without resources, dp is used as px.
     */
    private int dpToPx(float dp) {
        if (getResources() == null) {
            return Math.round(dp);
        }
        return Math.round(android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        ));
    }
    // 根据方位角更新罗盘指针和表盘的方向
    private void updateCompassOverlay(float azimuthInDegrees) {
        if (!isCompassMode || iv_compass_dial == null) return;

        // Java % keeps the sign of the dividend, so add 360 before taking the modulo again. For
        // example, -30 becomes 330 and 725 becomes 5, so the result is always in [0, 360).
        float normalizedAzimuth = (azimuthInDegrees % 360 + 360) % 360;
        if (iv_compass_needle != null) {
            iv_compass_needle.setRotation(-normalizedAzimuth);
        }
        updateCompassModelNeedle(normalizedAzimuth);
        // Only automatic mode (0) lets the sensor drive the dial. In manual mode the dial keeps
        // the user's rotation, but the needle, pose and read-out still update on every call.
        if (compassRotationMode == 0) {
            compassDialManualRotation = normalizedAzimuth;
            setCompassDialBearing(compassDialManualRotation);
            updateCompassModelTransform();
        }
        updateCompassPoseAndFacing(compassDialManualRotation);
        updateSmartReadDialogData(compassDialManualRotation);
    }

    private void bindCompassRotationControls() {
        if (ll_compass_tianxin_control != null) {
            ll_compass_tianxin_control.setOnClickListener(v -> {
                isCompassTianxinLineEnabled = !isCompassTianxinLineEnabled;
                syncCompassRotationControls();
            });
        }
        if (ll_compass_rotation_mode_control != null) {
            ll_compass_rotation_mode_control.setOnClickListener(v -> {
                // Toggle between automatic (0) and manual (1). With the camera on, manual mode
                // forces gesture mode 1. Switching back to automatic re-applies the last sensor
                // azimuth at once instead of waiting for the next reading.
                compassRotationMode = compassRotationMode == 1 ? 0 : 1;
                if (isCompassCameraEnabled && compassRotationMode == 1) {
                    compassManualGestureMode = 1;
                }
                syncCompassRotationControls();
                if (compassRotationMode == 0) {
                    updateCompassOverlay(mOrientation);
                }
            });
        }
        if (ll_compass_gesture_mode_control != null) {
            ll_compass_gesture_mode_control.setOnClickListener(v -> {
                // In automatic mode the first tap only switches to manual rotation. With the
                // camera on, the gesture mode stays at 1. Otherwise each tap moves to the next
                // gesture mode.
                if (compassRotationMode == 0) {
                    compassRotationMode = 1;
                    if (isCompassCameraEnabled) {
                        compassManualGestureMode = 1;
                    }
                } else if (isCompassCameraEnabled) {
                    compassManualGestureMode = 1;
                } else {
                    compassManualGestureMode = getNextCompassGestureMode(compassManualGestureMode);
                }
                syncCompassRotationControls();
            });
        }
        syncCompassRotationControls();
    }

    private void syncCompassRotationControls() {
        boolean manualRotation = compassRotationMode == 1;
        if (v_compass_vertical != null) {
            v_compass_vertical.setVisibility(isCompassTianxinLineEnabled ? View.VISIBLE : View.GONE);
        }
        if (v_compass_horizontal != null) {
            v_compass_horizontal.setVisibility(isCompassTianxinLineEnabled ? View.VISIBLE : View.GONE);
        }
        int tianxinColor = Color.parseColor(isCompassTianxinLineEnabled ? COMPASS_TIANXIN_ON_COLOR : COMPASS_TIANXIN_OFF_COLOR);
        int modeColor = Color.parseColor(manualRotation ? "#35C125" : COMPASS_TIANXIN_ON_COLOR);
        int gestureColor = Color.parseColor(manualRotation ? COMPASS_TIANXIN_ON_COLOR : "#A6A6A6");
        if (iv_compass_tianxin_icon != null) {
            iv_compass_tianxin_icon.setColorFilter(tianxinColor);
        }
        if (tv_compass_tianxin_label != null) {
            tv_compass_tianxin_label.setTextColor(tianxinColor);
        }
        if (iv_compass_rotation_mode_icon != null) {
            iv_compass_rotation_mode_icon.setImageResource(manualRotation ? R.drawable.hand_icon : R.drawable.ic_compass_auto_rotation);
            iv_compass_rotation_mode_icon.setColorFilter(modeColor);
        }
        if (tv_compass_rotation_mode_label != null) {
            tv_compass_rotation_mode_label.setText(manualRotation ? "手动" : "自动");
            tv_compass_rotation_mode_label.setTextColor(modeColor);
        }
        String[] gestureLabels = new String[]{"单指同拨", "单指拨盘", "单指拨图"};
        String[] gestureHints = new String[]{"单指可同时旋转罗盘和地图", "单指可旋转罗盘", "单指可旋转地图"};
        // With the camera on, index 1 is always shown. compassManualGestureMode must stay in 0..2
        // to index the three-entry arrays.
        int gestureIndex = isCompassCameraEnabled ? 1 : compassManualGestureMode;
        if (iv_compass_gesture_mode_icon != null) {
            iv_compass_gesture_mode_icon.setColorFilter(gestureColor);
            iv_compass_gesture_mode_icon.setAlpha(manualRotation ? 255 : 150);
        }
        if (tv_compass_gesture_mode_label != null) {
            tv_compass_gesture_mode_label.setText(gestureLabels[gestureIndex]);
            tv_compass_gesture_mode_label.setTextColor(gestureColor);
        }
        if (tv_compass_gesture_hint != null) {
            tv_compass_gesture_hint.setText(manualRotation ? gestureHints[gestureIndex] : "罗盘随设备方向自动旋转");
            // The hint appears only in compass mode without the camera, even though its text is
            // updated in every state.
            tv_compass_gesture_hint.setVisibility(isCompassMode && !isCompassCameraEnabled ? View.VISIBLE : View.GONE);
        }
        if (ll_compass_tianxin_control != null) {
            ll_compass_tianxin_control.setContentDescription(isCompassTianxinLineEnabled ? "关闭天心线" : "开启天心线");
        }
        if (ll_compass_rotation_mode_control != null) {
            ll_compass_rotation_mode_control.setContentDescription(manualRotation ? "切换为自动旋转" : "切换为手动旋转");
        }
        if (ll_compass_gesture_mode_control != null) {
            ll_compass_gesture_mode_control.setContentDescription(manualRotation
                    ? (isCompassCameraEnabled ? gestureLabels[gestureIndex] : "切换单指拨动方式，当前" + gestureLabels[gestureIndex])
                    : "切换为手动旋转");
            // The gesture control is disabled only in manual mode with the camera on, because the
            // gesture mode is then fixed.
            ll_compass_gesture_mode_control.setClickable(!manualRotation || !isCompassCameraEnabled);
            ll_compass_gesture_mode_control.setEnabled(!manualRotation || !isCompassCameraEnabled);
        }
        syncCompassModelInteractionMode();
    }

}
