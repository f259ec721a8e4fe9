package com.zenrera.hdearth.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements
        CesiumJavaScriptInterface.OnBillboardClickListener,
        PermissionExplanationDialogFragment.PermissionExplanationListener,
        LocationListener,
        SensorEventListener {
    private static final int COMPASS_PICKER_MODE_CUSTOM = 0;
    private static final int COMPASS_PICKER_MODE_SIMPLE = 1;
    private static final int COMPASS_PICKER_MODE_PROFESSIONAL = 2;


    private BottomSheetDialog compassStylePickerDialog;
    private ActivityResultLauncher<String[]> customCompassImagePickerLauncher;
    private LinearLayout ll_compass_style_container;
    private SharedPreferencesManager spm;
    private final int[] compassStyleDrawables;

    private String selectedCompassStyleKey;
    private final List<CustomCompassStyleRecord> customCompassStyleRecords;
    private final List<RemoteCompassStyleRecord> simpleCompassStyleRecords;
    private final List<RemoteCompassStyleRecord> professionalCompassStyleRecords;
    private int compassStylePickerMode;
    private String selectedSimpleCompassCategory;
    private String selectedProfessionalCompassCategory;


    /**
     * The toolbar shows the add button, then system styles, then uploads, and no catalog styles.
     * It does nothing before the view or context exists.
     */
    private void renderCompassStyleToolbar() {
        if (ll_compass_style_container == null || getContext() == null) return;
        ll_compass_style_container.removeAllViews();
        addCompassStyleItemView(ll_compass_style_container, null, false, false, true);
        for (int index = 0; index < compassStyleDrawables.length; index++) {
            addCompassStyleItemView(ll_compass_style_container, buildSystemCompassStyleOption(index), false, false, false);
        }
        for (CustomCompassStyleRecord record : customCompassStyleRecords) {
            addCompassStyleItemView(ll_compass_style_container, buildCustomCompassStyleOption(record), false, false, false);
        }
    }

    private void addCompassStyleItemView(ViewGroup container, @Nullable CompassStyleOption option, boolean inDialog, boolean allowDelete, boolean isAddButton) {
        View itemView = getLayoutInflater().inflate(R.layout.item_compass_style_option, container, false);
        FrameLayout previewContainer = itemView.findViewById(R.id.fl_compass_style_preview);
        ImageView imageView = itemView.findViewById(R.id.iv_compass_style_preview);
        imageView.setBackground(buildCompassStylePreviewImageBackground());
        // This clips the image to the outline of its background, so the preview follows that
        // background's rounded shape.
        imageView.setClipToOutline(true);
        TextView tvAdd = itemView.findViewById(R.id.tv_compass_style_add);
        TextView tvLabel = itemView.findViewById(R.id.tv_compass_style_label);
        ImageView ivDelete = itemView.findViewById(R.id.iv_compass_style_delete);
        ViewGroup.LayoutParams baseParams = itemView.getLayoutParams();
        if (baseParams == null) {
            baseParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Only the linear toolbar branch uses this width. Grid cards size to their column.
        int cardWidth = dpToPx(inDialog ? 76f : 90f);
        if (container instanceof GridLayout) {
            // Four columns across the screen width
            int gridHorizontalPadding = dpToPx(32f);
            int gap = dpToPx(6f);
            // Worked example: a 1080px screen at density 3 has 96px of padding and 18px gaps. That
            // leaves 1080 - 96 - 54 = 930px, so each of four columns is 232px.
            int availableWidth = getResources().getDisplayMetrics().widthPixels - gridHorizontalPadding - gap * 3;
            // Columns never shrink below 68dp. On a very narrow screen the four columns plus gaps
            // can then exceed the width.
            int columnWidth = Math.max(dpToPx(68f), availableWidth / 4);
            // The count is read before this item is added, so it is this item's own position.
            // Every fourth item (column index 3) ends a row and gets no right margin, which lets
            // four columns and three gaps fit the width.
            int columnIndex = container.getChildCount() % 4;
            // The inflated params are reused when they are already grid params. Otherwise new ones
            // are created.
            GridLayout.LayoutParams gridParams = baseParams instanceof GridLayout.LayoutParams
                    ? (GridLayout.LayoutParams) baseParams
                    : new GridLayout.LayoutParams();
            gridParams.width = columnWidth;
            gridParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridParams.setMargins(0, 0, columnIndex == 3 ? 0 : gap, dpToPx(12f));
            itemView.setLayoutParams(gridParams);
        } else {
            LinearLayout.LayoutParams linearParams = baseParams instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) baseParams
                    : new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.width = cardWidth;
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            linearParams.rightMargin = dpToPx(2f);
            itemView.setLayoutParams(linearParams);
        }
        // Dialog labels are fixed at two lines so cards in a grid row line up. Toolbar labels use
        // one line and are cut off with an ellipsis.
        tvLabel.setMaxLines(inDialog ? 2 : 1);
        tvLabel.setMinLines(inDialog ? 2 : 1);
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, inDialog ? 10f : 11f);
        tvLabel.setEllipsize(inDialog ? null : TextUtils.TruncateAt.END);
        tvLabel.setTextColor(Color.parseColor(inDialog ? "#FFFFFF" : "#404040"));

        // The add button never counts as selected because its option is null.
        boolean isSelected = option != null && TextUtils.equals(option.key, selectedCompassStyleKey);
        if (isAddButton) {
            imageView.setVisibility(View.GONE);
            tvAdd.setVisibility(View.VISIBLE);
            tvAdd.setBackground(buildCompassStylePreviewBackground(false));
            tvLabel.setText(inDialog ? "自定义" : "更多");
            tvLabel.setTextColor(Color.parseColor(inDialog ? "#FFFFFF" : "#404040"));
            tvLabel.setTypeface(null, android.graphics.Typeface.BOLD);
            ivDelete.setVisibility(View.GONE);
            itemView.setOnClickListener(v -> {
                // Both add buttons require VIP. The toolbar's add button opens the picker dialog,
                // while the dialog's add button opens the image picker. Other users are sent to
                // the membership screen.
                if (spm.getUserInfo().isVip()) {
                    if (inDialog) launchCustomCompassPicker();
                    else showCompassStylePickerDialog();
                } else {
                    startActivity(new Intent(getContext(), Membership2Activity.class));
                }
            });
            container.addView(itemView);
            return;
        }

        // A non-add card with no option adds nothing to the container.
        if (option == null) return;

        imageView.setVisibility(View.VISIBLE);
        tvAdd.setVisibility(View.GONE);
        tvLabel.setText(option.label);
        tvLabel.setTextColor(isSelected ? Color.parseColor("#2487FF") : Color.parseColor(inDialog ? "#FFFFFF" : "#404040"));
        tvLabel.setTypeface(null, isSelected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        // A selected card gets a 2dp ring from its padding, compared with 1dp otherwise.
        int previewPadding = dpToPx(isSelected ? 2f : 1f);
        previewContainer.setPadding(previewPadding, previewPadding, previewPadding, previewPadding);
        previewContainer.setBackground(buildCompassStylePreviewBackground(isSelected));
        // System and catalog cards in the dialog also pass allowDelete. Even so, only
        // user-uploaded styles show the delete icon.
        ivDelete.setVisibility(allowDelete && option.isCustomUpload() ? View.VISIBLE : View.GONE);

        // Any pending Glide request on this view is cancelled first, so a late load cannot replace
        // the image set below.
        Glide.with(HomeFragment.this).clear(imageView);
        if (option.isSystem) {
            imageView.setImageResource(option.drawableResId);
        } else if (!TextUtils.isEmpty(option.uriString)) {
            Glide.with(HomeFragment.this)
                    .load(Uri.parse(option.uriString))
                    .error(compassStyleDrawables[0])
                    .into(imageView);
        } else {
            imageView.setImageResource(compassStyleDrawables[0]);
        }

        itemView.setOnClickListener(v -> {
            applySelectedCompassStyle(option.key, true);
            // In the dialog, allowDelete is true for every card except the add button, so any
            // selection there closes the sheet. Toolbar cards pass false and leave the dialog
            // alone.
            if (allowDelete && compassStylePickerDialog != null) {
                compassStylePickerDialog.dismiss();
            }
        });
        ivDelete.setOnClickListener(v -> confirmDeleteCustomCompassStyle(option));
        container.addView(itemView);
    }

    private void showCompassStylePickerDialog() {
        if (!isAdded()) return;
        // A dialog that is already open is re-rendered in place, so a second sheet is never
        // stacked on top of it.
        if (compassStylePickerDialog != null && compassStylePickerDialog.isShowing()) {
            refreshCompassStylePickerDialog();
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialog_NoBackground);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_compass_style_picker, null);
        dialog.setContentView(contentView);
        // This must be assigned before the refresh, because the refresh looks up every view
        // through this field. If the field is still null, the refresh returns without rendering
        // anything.
        compassStylePickerDialog = dialog;
        refreshCompassStylePickerDialog();
        dialog.setOnDismissListener(d -> {
            // The identity check stops a dismissed older dialog from clearing the field while a
            // newer dialog is showing.
            if (compassStylePickerDialog == dialog) {
                compassStylePickerDialog = null;
            }
        });
        dialog.setOnShowListener(d -> {
            View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                // Skipping the collapsed state means a downward drag dismisses the sheet instead
                // of leaving it half-open.
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        });
        dialog.show();
    }

    /**
     * This rebuilds the whole dialog body. Tab and chip clicks change state and call it again
     * rather than updating views in place.
     */
    private void refreshCompassStylePickerDialog() {
        if (compassStylePickerDialog == null) return;
        View customTab = compassStylePickerDialog.findViewById(R.id.tv_compass_picker_mode_custom);
        View simpleTab = compassStylePickerDialog.findViewById(R.id.tv_compass_picker_mode_simple);
        View professionalTab = compassStylePickerDialog.findViewById(R.id.tv_compass_picker_mode_professional);
        View modesBar = compassStylePickerDialog.findViewById(R.id.ll_compass_picker_modes);
        HorizontalScrollView categoryScroll = compassStylePickerDialog.findViewById(R.id.hsv_compass_picker_categories);
        ViewGroup categoryContainer = compassStylePickerDialog.findViewById(R.id.ll_compass_picker_categories);
        ViewGroup previewContainer = compassStylePickerDialog.findViewById(R.id.ll_compass_style_dialog_container);
        // The preview and category containers are required. The mode bar and tabs are optional and
        // skipped when absent.
        if (previewContainer == null || categoryScroll == null || categoryContainer == null) return;

        GradientDrawable modeBarBg = new GradientDrawable();
        modeBarBg.setColor(Color.parseColor("#22FFFFFF"));
        modeBarBg.setCornerRadius(dpToPx(11f));
        if (modesBar != null) {
            modesBar.setBackground(modeBarBg);
        }
        setCompassPickerModeButton(customTab, compassStylePickerMode == COMPASS_PICKER_MODE_CUSTOM);
        setCompassPickerModeButton(simpleTab, compassStylePickerMode == COMPASS_PICKER_MODE_SIMPLE);
        setCompassPickerModeButton(professionalTab, compassStylePickerMode == COMPASS_PICKER_MODE_PROFESSIONAL);

        // Listeners are set again on each refresh, replacing the previous ones.
        if (customTab != null) {
            customTab.setOnClickListener(v -> {
                compassStylePickerMode = COMPASS_PICKER_MODE_CUSTOM;
                refreshCompassStylePickerDialog();
            });
        }
        if (simpleTab != null) {
            simpleTab.setOnClickListener(v -> {
                compassStylePickerMode = COMPASS_PICKER_MODE_SIMPLE;
                refreshCompassStylePickerDialog();
            });
        }
        if (professionalTab != null) {
            professionalTab.setOnClickListener(v -> {
                compassStylePickerMode = COMPASS_PICKER_MODE_PROFESSIONAL;
                refreshCompassStylePickerDialog();
            });
        }

        previewContainer.removeAllViews();
        categoryContainer.removeAllViews();
        if (compassStylePickerMode == COMPASS_PICKER_MODE_CUSTOM) {
            categoryScroll.setVisibility(View.GONE);
            // The custom tab lists the add button first, then system styles, then uploads,
            // matching the toolbar order.
            addCompassStyleItemView(previewContainer, null, true, false, true);
            for (int i = 0; i < compassStyleDrawables.length; i++) {
                addCompassStyleItemView(previewContainer, buildSystemCompassStyleOption(i), true, true, false);
            }
            for (CustomCompassStyleRecord record : customCompassStyleRecords) {
                addCompassStyleItemView(previewContainer, buildCustomCompassStyleOption(record), true, true, false);
            }
            return;
        }

        categoryScroll.setVisibility(View.VISIBLE);
        // Any mode other than simple reads the professional list.
        List<RemoteCompassStyleRecord> sourceRecords = compassStylePickerMode == COMPASS_PICKER_MODE_SIMPLE
                ? simpleCompassStyleRecords
                : professionalCompassStyleRecords;
        String selectedCategory = compassStylePickerMode == COMPASS_PICKER_MODE_SIMPLE
                ? selectedSimpleCompassCategory
                : selectedProfessionalCompassCategory;
        List<String> categories = getRemoteCompassCategories(sourceRecords);
        if (compassStylePickerMode == COMPASS_PICKER_MODE_PROFESSIONAL) {
            categories = orderProfessionalCompassCategories(categories);
        }
        // If the stored category is missing from the current list (for example, still unset), the
        // first category is used and stored for this mode. Each mode keeps its own choice, so
        // switching tabs restores it. With no categories, nothing is selected and no cards render.
        if (!categories.contains(selectedCategory) && !categories.isEmpty()) {
            selectedCategory = categories.get(0);
            if (compassStylePickerMode == COMPASS_PICKER_MODE_SIMPLE) {
                selectedSimpleCompassCategory = selectedCategory;
            } else {
                selectedProfessionalCompassCategory = selectedCategory;
            }
        }
        renderCompassPickerCategories(categoryContainer, categories, selectedCategory);
        // Cards keep catalog order within the selected category.
        for (RemoteCompassStyleRecord record : sourceRecords) {
            if (TextUtils.equals(record.category, selectedCategory)) {
                addCompassStyleItemView(previewContainer, buildRemoteCompassStyleOption(record), true, true, false);
            }
        }
    }

    private void setCompassPickerModeButton(@Nullable View view, boolean selected) {
        if (!(view instanceof TextView)) return;
        TextView tv = (TextView) view;
        if (selected) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dpToPx(7f));
            bg.setColor(Color.parseColor("#FFFFFFFF"));
            tv.setBackground(bg);
        } else {
            tv.setBackgroundColor(Color.TRANSPARENT);
        }
        tv.setTextColor(Color.parseColor(selected ? "#2487FF" : "#CCFFFFFF"));
        tv.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }

    private void renderCompassPickerCategories(ViewGroup container, List<String> categories, String selectedCategory) {
        for (String category : categories) {
            // requireContext throws once the fragment is detached. This method runs only from a
            // dialog refresh.
            TextView chip = new TextView(requireContext());
            chip.setText(category);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dpToPx(12f), dpToPx(7f), dpToPx(12f), dpToPx(7f));
            boolean selected = TextUtils.equals(category, selectedCategory);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dpToPx(14f));
            bg.setColor(Color.parseColor(selected ? "#FFFFFFFF" : "#33FFFFFF"));
            chip.setBackground(bg);
            chip.setTextColor(Color.parseColor(selected ? "#2487FF" : "#FFFFFF"));
            chip.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.rightMargin = dpToPx(8f);
            chip.setLayoutParams(params);
            chip.setOnClickListener(v -> {
                if (compassStylePickerMode == COMPASS_PICKER_MODE_SIMPLE) {
                    selectedSimpleCompassCategory = category;
                } else {
                    selectedProfessionalCompassCategory = category;
                }
                refreshCompassStylePickerDialog();
            });
            container.addView(chip);
        }
    }

    /**
     * Categories are deduplicated in first-seen order. Records with an empty category get no chip,
     * and they only appear if the selected category also equals the empty string.
     */
    private List<String> getRemoteCompassCategories(List<RemoteCompassStyleRecord> records) {
        List<String> categories = new ArrayList<>();
        for (RemoteCompassStyleRecord record : records) {
            if (!TextUtils.isEmpty(record.category) && !categories.contains(record.category)) {
                categories.add(record.category);
            }
        }
        return categories;
    }

    private List<String> orderProfessionalCompassCategories(List<String> categories) {
        // Known categories first in this order, the rest keep their catalog order
        String[] order = new String[]{"排山掌诀", "九星系列", "三合系列", "水法盘", "辅星水法", "其他"};
        List<String> ordered = new ArrayList<>();
        for (String category : order) {
            if (categories.contains(category)) {
                ordered.add(category);
            }
        }
        for (String category : categories) {
            if (!ordered.contains(category)) {
                ordered.add(category);
            }
        }
        return ordered;
    }

    /**
     * Both lists are cleared first so a reload cannot duplicate entries. If the asset cannot be
     * read or parsed, the lists stay empty and the failure is only logged.
     */
    private void loadCompassRemoteStyles() {
        simpleCompassStyleRecords.clear();
        professionalCompassStyleRecords.clear();
        try (InputStream inputStream = requireContext().getAssets().open("compass_catalog.json");
             java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // The bytes are decoded explicitly as UTF-8 rather than with the platform default
            // charset.
            JSONObject root = new JSONObject(outputStream.toString("UTF-8"));
            // A missing "simple" or "professional" array yields null and is skipped.
            parseRemoteCompassStyles(root.optJSONArray("simple"), "简易罗盘", simpleCompassStyleRecords);
            parseRemoteCompassStyles(root.optJSONArray("professional"), "专业罗盘", professionalCompassStyleRecords);
        } catch (Exception e) {
            Log.w("HomeFragment", "Failed to load compass catalog", e);
        }
    }

    private void parseRemoteCompassStyles(@Nullable JSONArray categories, String level, List<RemoteCompassStyleRecord> target) {
        if (categories == null) return;
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            if (category == null) continue;
            String categoryName = category.optString("name");
            JSONArray items = category.optJSONArray("items");
            if (items == null) continue;
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.optJSONObject(j);
                if (item == null) continue;
                String sourceUrl = item.optString("sourceUrl");
                String id = item.optString("id");
                String name = item.optString("name");
                // An item is dropped unless it has an id, a name and an http(s) source URL.
                // optString returns "" for missing keys, so an absent URL fails the prefix test.
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)
                        || !(sourceUrl.startsWith("https://") || sourceUrl.startsWith("http://"))) {
                    continue;
                }
                RemoteCompassStyleRecord record = new RemoteCompassStyleRecord();
                record.level = level;
                record.id = id;
                record.category = categoryName;
                record.name = name;
                record.sourceUrl = sourceUrl;
                JSONArray ringConfig = item.optJSONArray("ringConfig");
                JSONObject theme = item.optJSONObject("theme");
                // An absent ring config or theme is stored as an empty string, never null.
                record.ringConfigJson = ringConfig == null ? "" : ringConfig.toString();
                record.themeJson = theme == null ? "" : theme.toString();
                // vip defaults to false when the key is missing.
                record.vip = item.optBoolean("vip", false);
                target.add(record);
            }
        }
    }

    private void launchCustomCompassPicker() {
        // If the launcher is null, the call does nothing and gives no feedback.
        if (customCompassImagePickerLauncher != null) {
            customCompassImagePickerLauncher.launch(new String[]{"image/*"});
        }
    }

    /**
     * This is a display model shared by system, uploaded and catalog styles. Its key is matched
     * against selectedCompassStyleKey to mark the selected card.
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
         * A style counts as an upload only when it is not a system style, has a custom record and
         * has a non-empty URI.
         */
        boolean isCustomUpload() {
            return !isSystem && customRecord != null && !TextUtils.isEmpty(uriString);
        }
    }

    private static final class CustomCompassStyleRecord {
        String id;
        String label;
        String uriString;
    }

    private static final class RemoteCompassStyleRecord {
        String level;
        String id;
        String category;
        String name;
        String sourceUrl;
        String ringConfigJson;
        String themeJson;
        boolean vip;
    }

}
