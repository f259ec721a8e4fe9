/*
 * Shows a bottom sheet of ten on/off image toggles that members can flip. Each toggle's flag is
 * loaded from the "app_prefs" SharedPreferences, where a stored 0 means on and 1 (also the default
 * when the key is absent) means off. A click first calls ensureVip. If that passes, the handler
 * flips the flag, swaps the icon, posts one of a pair of negative codes to the activity-scoped
 * SharedViewModel and writes the new 0/1 back. A non-member is sent to Membership2Activity and the
 * toggle is only shown off; nothing is stored or posted in that case.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class OverlayDataBottomSheet extends BottomSheetDialogFragment {

    private ImageView closeButton;
    /**
     * Toggle icons found in onViewCreated; any may be null if the layout lacks its id, and both
     * setupClickListeners and updateSwitchIcon skip a null one.
     */
    private ImageView switch_sjzr_button;
    private ImageView switch_dzyj_button;
    private ImageView switch_gjhs_button;
    private ImageView switch_sqsm_button;
    private ImageView switch_fishing_button;
    private ImageView switch_rknl_button;
    private ImageView switch_gdyx_button;
    private ImageView switch_zhyy_button;
    private ImageView switch_xzzl_button;
    private ImageView switch_sczl_button;
    private SharedViewModel viewModel;

    /**
     * Per-toggle flags, false until onViewCreated reads preferences; after that each click flips
     * its flag so it matches the value last written, except when ensureVip fails.
     */
    private boolean sjzrEnabled = false;
    private boolean dzyjEnabled = false;
    private boolean gjhsEnabled = false;
    private boolean sqsmEnabled = false;
    private boolean fishEnabled = false;
    private boolean rknlEnabled = false;
    private boolean gdyxEnabled = false;
    private boolean zhyyEnabled = false;
    private boolean xzzlEnabled = false;
    private boolean sczlEnabled = false;
    /**
     * Read only by ensureVip to learn whether the current user is a VIP.
     */
    private SharedPreferencesManager spm;

    /**
     * Inflates without attaching (false) because the bottom sheet dialog places the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.overlay_bottom_sheet_layout, container, false);
    }

    /**
     * BottomSheetDialogFragment uses this style when it builds its dialog.
     */
    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化共享偏好管理器
        spm = new SharedPreferencesManager(getContext());
        // Initialize ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);

        // Find views
        switch_sjzr_button = view.findViewById(R.id.switch_sjzr_button);
        switch_dzyj_button = view.findViewById(R.id.switch_dzyj_button);
        switch_gjhs_button = view.findViewById(R.id.switch_gjhs_button);
        switch_sqsm_button = view.findViewById(R.id.switch_sqsm_button);
        switch_fishing_button = view.findViewById(R.id.switch_fishing_button);
        switch_rknl_button = view.findViewById(R.id.switch_rknl_button);
        switch_gdyx_button = view.findViewById(R.id.switch_gdyx_button);
        switch_zhyy_button = view.findViewById(R.id.switch_zhyy_button);
        switch_xzzl_button = view.findViewById(R.id.switch_xzzl_button);
        switch_sczl_button = view.findViewById(R.id.switch_sczl_button);
        closeButton = view.findViewById(R.id.btn_close);

        // Set click listeners
        setupClickListeners();

        // Initialize states based on saved preferences
        sjzrEnabled = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("sjzr_keys", 1) == 0;
        updateSwitchIcon(switch_sjzr_button, sjzrEnabled);

        dzyjEnabled = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("dzyj_keys", 1) == 0;
        updateSwitchIcon(switch_dzyj_button, dzyjEnabled);

        gjhsEnabled = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("gjhs_keys", 1) == 0;
        updateSwitchIcon(switch_gjhs_button, gjhsEnabled);

        sqsmEnabled = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("sqsm_keys", 1) == 0;
        updateSwitchIcon(switch_sqsm_button, sqsmEnabled);

        fishEnabled = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("fish_keys", 1) == 0;
        updateSwitchIcon(switch_fishing_button, fishEnabled);

        rknlEnabled = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("rknl_keys", 1) == 0;
        updateSwitchIcon(switch_rknl_button, rknlEnabled);

        gdyxEnabled = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("gdyx_keys", 1) == 0;
        updateSwitchIcon(switch_gdyx_button, gdyxEnabled);

        zhyyEnabled = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("zhyy_keys", 1) == 0;
        updateSwitchIcon(switch_zhyy_button, zhyyEnabled);

        xzzlEnabled = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("xzzl_keys", 1) == 0;
        updateSwitchIcon(switch_xzzl_button, xzzlEnabled);

        sczlEnabled = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("sczl_keys", 1) == 0;
        updateSwitchIcon(switch_sczl_button, sczlEnabled);
    }

    /**
     * Every handler follows one pattern with its own preference key and code pair. The "on" code
     * is always one above the "off" code: sjzr -30/-31, dzyj -32/-33, gjhs -34/-35, sqsm -36/-37,
     * fish -50/-51, rknl -52/-53, gdyx -54/-55, zhyy -56/-57, xzzl -58/-59, sczl -60/-61.
     */
    private void setupClickListeners() {
        // Dismisses the whole sheet; the toggle states are already stored on each click, so
        // nothing is saved here.
        closeButton.setOnClickListener(v -> dismiss());

        if (switch_sjzr_button != null) {
            switch_sjzr_button.setOnClickListener(v -> {
                // When the membership check fails, the flag and icon are forced off but neither
                // SharedPreferences nor the view model is touched. A stored 0 therefore survives,
                // and the toggle shows as on again the next time the sheet opens.
                if (!ensureVip()) { sjzrEnabled=false; updateSwitchIcon(switch_sjzr_button,false); return; }
                // Example: loaded as off (stored 1), a member's click sets true, shows the open
                // icon, posts -30 and stores 0; a second click posts -31 and stores 1.
                sjzrEnabled = !sjzrEnabled;
                updateSwitchIcon(switch_sjzr_button, sjzrEnabled);
                if (sjzrEnabled) {
                    // The view model is told before the preference write; apply() saves
                    // asynchronously, so the stored value may lag the posted code for a moment.
                    viewModel.selectItem(-30);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("sjzr_keys", 0).apply();
                } else {
                    viewModel.selectItem(-31);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("sjzr_keys", 1).apply();
                }
            });
        }

        if (switch_dzyj_button != null) {
            switch_dzyj_button.setOnClickListener(v -> {
                if (!ensureVip()) { dzyjEnabled=false; updateSwitchIcon(switch_dzyj_button,false); return; }
                dzyjEnabled = !dzyjEnabled;
                updateSwitchIcon(switch_dzyj_button, dzyjEnabled);
                if (dzyjEnabled) {
                    viewModel.selectItem(-32);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("dzyj_keys", 0).apply();
                } else {
                    viewModel.selectItem(-33);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("dzyj_keys", 1).apply();
                }
            });
        }

        if (switch_gjhs_button != null) {
            switch_gjhs_button.setOnClickListener(v -> {
                if (!ensureVip()) { gjhsEnabled=false; updateSwitchIcon(switch_gjhs_button,false); return; }
                gjhsEnabled = !gjhsEnabled;
                updateSwitchIcon(switch_gjhs_button, gjhsEnabled);
                if (gjhsEnabled) {
                    viewModel.selectItem(-34);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("gjhs_keys", 0).apply();
                } else {
                    viewModel.selectItem(-35);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("gjhs_keys", 1).apply();
                }
            });
        }

        if (switch_sqsm_button != null) {
            switch_sqsm_button.setOnClickListener(v -> {
                if (!ensureVip()) { sqsmEnabled=false; updateSwitchIcon(switch_sqsm_button,false); return; }
                sqsmEnabled = !sqsmEnabled;
                updateSwitchIcon(switch_sqsm_button, sqsmEnabled);
                if (sqsmEnabled) {
                    viewModel.selectItem(-36);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("sqsm_keys", 0).apply();
                } else {
                    viewModel.selectItem(-37);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("sqsm_keys", 1).apply();
                }
            });
        }

        // This toggle's flag, key and view name use "fish"/"fishing" rather than the four-letter
        // pattern, and its codes start at -50 rather than continuing from -37.
        if (switch_fishing_button != null) {
            switch_fishing_button.setOnClickListener(v -> {
                if (!ensureVip()) { fishEnabled=false; updateSwitchIcon(switch_fishing_button,false); return; }
                fishEnabled = !fishEnabled;
                updateSwitchIcon(switch_fishing_button, fishEnabled);
                if (fishEnabled) {
                    viewModel.selectItem(-50);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("fish_keys", 0).apply();
                } else {
                    viewModel.selectItem(-51);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("fish_keys", 1).apply();
                }
            });
        }

        if (switch_rknl_button != null) {
            switch_rknl_button.setOnClickListener(v -> {
                if (!ensureVip()) { rknlEnabled=false; updateSwitchIcon(switch_rknl_button,false); return; }
                rknlEnabled = !rknlEnabled;
                updateSwitchIcon(switch_rknl_button, rknlEnabled);
                if (rknlEnabled) {
                    viewModel.selectItem(-52);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("rknl_keys", 0).apply();
                } else {
                    viewModel.selectItem(-53);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("rknl_keys", 1).apply();
                }
            });
        }

        if (switch_gdyx_button != null) {
            switch_gdyx_button.setOnClickListener(v -> {
                if (!ensureVip()) { gdyxEnabled=false; updateSwitchIcon(switch_gdyx_button,false); return; }
                gdyxEnabled = !gdyxEnabled;
                updateSwitchIcon(switch_gdyx_button, gdyxEnabled);
                if (gdyxEnabled) {
                    viewModel.selectItem(-54);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("gdyx_keys", 0).apply();
                } else {
                    viewModel.selectItem(-55);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("gdyx_keys", 1).apply();
                }
            });
        }

        if (switch_zhyy_button != null) {
            switch_zhyy_button.setOnClickListener(v -> {
                if (!ensureVip()) { zhyyEnabled=false; updateSwitchIcon(switch_zhyy_button,false); return; }
                zhyyEnabled = !zhyyEnabled;
                updateSwitchIcon(switch_zhyy_button, zhyyEnabled);
                if (zhyyEnabled) {
                    viewModel.selectItem(-56);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("zhyy_keys", 0).apply();
                } else {
                    viewModel.selectItem(-57);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("zhyy_keys", 1).apply();
                }
            });
        }

        if (switch_xzzl_button != null) {
            switch_xzzl_button.setOnClickListener(v -> {
                if (!ensureVip()) { xzzlEnabled=false; updateSwitchIcon(switch_xzzl_button,false); return; }
                xzzlEnabled = !xzzlEnabled;
                updateSwitchIcon(switch_xzzl_button, xzzlEnabled);
                if (xzzlEnabled) {
                    viewModel.selectItem(-58);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("xzzl_keys", 0).apply();
                } else {
                    viewModel.selectItem(-59);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("xzzl_keys", 1).apply();
                }
            });
        }

        if (switch_sczl_button != null) {
            switch_sczl_button.setOnClickListener(v -> {
                if (!ensureVip()) { sczlEnabled=false; updateSwitchIcon(switch_sczl_button,false); return; }
                sczlEnabled = !sczlEnabled;
                updateSwitchIcon(switch_sczl_button, sczlEnabled);
                if (sczlEnabled) {
                    viewModel.selectItem(-60);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("sczl_keys", 0).apply();
                } else {
                    viewModel.selectItem(-61);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putInt("sczl_keys", 1).apply();
                }
            });
        }
    }

    /**
     * Returns true only when spm exists, getUserInfo() is non-null and isVip() is true.
     * getUserInfo() is called twice, and any exception from these calls is swallowed and counted
     * as not VIP. On every false result it starts Membership2Activity before returning, so the
     * caller's icon reset runs while that screen opens.
     */
    private boolean ensureVip() {
        try {
            if (spm != null && spm.getUserInfo() != null && spm.getUserInfo().isVip()) return true;
        } catch (Exception ignored) {}
        startActivity(new Intent(getContext(), Membership2Activity.class));
        return false;
    }

    /**
     * Maps the flag to the open or close drawable; a null button is ignored so toggles missing
     * from the layout do not throw.
     */
    private void updateSwitchIcon(ImageView switchButton, boolean isEnabled) {
        if (switchButton == null) return;
        switchButton.setImageResource(isEnabled ? 
            R.drawable.icon_switch_open : R.drawable.icon_switch_close);
    }
}
