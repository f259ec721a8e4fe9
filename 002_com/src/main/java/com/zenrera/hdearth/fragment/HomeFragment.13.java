package com.zenrera.hdearth.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Compass24MountainActivity;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.activity.WebViewActivity;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.CompassLogicUtility;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.zenrera.hdearth.view.ProfessionalCompassView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Fragment that hosts the home screen and a compass mode. In compass mode the home overlays and
 * some activity views are hidden, and their earlier visibility is restored on exit.
 */
public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {

    private boolean isCompassMode = false;
    private View rootView;
    /**
     * Visibility of home views, keyed by view id, saved when compass mode hides them. It is
     * cleared after they are restored.
     */
    private final SparseIntArray preservedHomeVis;
    /**
     * Same as preservedHomeVis, but for views owned by the hosting activity.
     */
    private final SparseIntArray preservedActivityVis;
 
    // 罗盘相关
    private ImageView iv_compass_dial;
    private ImageView iv_compass_needle;
    private ProfessionalCompassView professionalCompassView;
    private TextView compassZoomValueView;
    private SeekBar compassZoomSeekBar;
    private double longitude_loc;
    private double latitude_loc;
    private String selectedCompassStyleKey;

    private float compassDialManualRotation = 0f;
    private BottomSheetDialog smartReadDialog;
    private View smartReadDialogView;
    private TextView tv_smart_read_1;
    private TextView tv_smart_read_2;

    private SharedPreferencesManager spm;

    /**
     * Returns true when the back press was used to leave compass mode, so the caller should not
     * handle it further.
     */
    public boolean closeCompassForBackPress() {
        if (isCompassMode) {
            toggleCompassMode();
            return true;
        }
        return false;
    }

    /**
     * Hides (enabled) or restores (disabled) the home and activity overlays. Views that are not
     * found are skipped. Disabling without a prior enable changes nothing, because nothing was
     * saved.
     */
    private void applyCompassUiMode(boolean enabled) {
        if (rootView == null) {
            return;
        }

        final int[] homeIds = new int[] {
                R.id.et_search,
                R.id.ll_top_choose, R.id.ll_prompt,
                R.id.ll_leftbottom_choose, R.id.ll_panor_center, R.id.ll_choose, R.id.recyclerView,
                R.id.rl_lefttop_choose, R.id.ll_topay, R.id.rl_rightbottom_choose, R.id.ll_capture_time,
                R.id.progressBar
        };

        for (int id : homeIds) {
            View v = rootView.findViewById(id);
            if (v == null) {
                continue;
            }
            if (enabled) {
                // Only the first enable saves a view's visibility. A second enable would otherwise
                // record GONE and lose the real state.
                if (preservedHomeVis.indexOfKey(id) < 0) {
                    preservedHomeVis.put(id, v.getVisibility());
                }
                v.setVisibility(View.GONE);
            } else {
                if (preservedHomeVis.indexOfKey(id) >= 0) {
                    v.setVisibility(preservedHomeVis.get(id));
                }
            }
        }
        // Cleared only after every view has been restored, so the next enable starts fresh.
        if (!enabled) {
            preservedHomeVis.clear();
        }

        if (getActivity() != null) {
            // Parallel to activityIds: entry i of both arrays must refer to the same view, so keep
            // their order in step.
            View[] activityViews = new View[] {
                    getActivity().findViewById(R.id.tabLayout_main),
                    getActivity().findViewById(R.id.fl_banner_container),
                    findActivityQualificationsView()
            };
            int[] activityIds = new int[] {
                    R.id.tabLayout_main,
                    R.id.fl_banner_container,
                    R.id.txt_qualifications
            };
            for (int i = 0; i < activityViews.length; i++) {
                View v = activityViews[i];
                int id = activityIds[i];
                if (v == null) {
                    continue;
                }
                if (enabled) {
                    if (preservedActivityVis.indexOfKey(id) < 0) {
                        preservedActivityVis.put(id, v.getVisibility());
                    }
                    v.setVisibility(View.GONE);
                } else {
                    if (preservedActivityVis.indexOfKey(id) >= 0) {
                        v.setVisibility(preservedActivityVis.get(id));
                    }
                }
            }
        }
        if (!enabled) {
            preservedActivityVis.clear();
        }
    }

    /**
     * Finds the activity's txt_qualifications view. The home layout can hold a view with the same
     * id, so that one is avoided when a sibling of the tab layout is found.
     */
    private View findActivityQualificationsView() {
        if (getActivity() == null) {
            return null;
        }
        View tabLayout = getActivity().findViewById(R.id.tabLayout_main);
        if (tabLayout != null && tabLayout.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) tabLayout.getParent();
            View inParent = parent.findViewById(R.id.txt_qualifications);
            View inHome = rootView != null ? rootView.findViewById(R.id.txt_qualifications) : null;
            // A plain findViewById may return the fragment's own copy. Only a different view is
            // taken directly.
            if (inParent != null && inParent != inHome) {
                return inParent;
            }
            // Otherwise look among the direct children of the tab layout's parent for the id.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child.getId() == R.id.txt_qualifications) {
                    return child;
                }
            }
            // Falls back to the first match, which may be the fragment's own view or null.
            return inParent;
        }
        // With no tab layout, or a parent that is not a ViewGroup, the whole activity is searched.
        return getActivity().findViewById(R.id.txt_qualifications);
    }

    /**
     * The order matters: styles are loaded before the saved key is read, and the toolbar is
     * rendered before the selected style is applied.
     */
    private void bindCompassToolbar(View view) {
        loadCustomCompassStyles();
        loadCompassRemoteStyles();
        selectedCompassStyleKey = loadSelectedCompassStyleKey();
        renderCompassStyleToolbar();
        applySelectedCompassStyle(selectedCompassStyleKey, false);

        ViewGroup tabSwitch = view.findViewById(R.id.ll_compass_tab_switch);
        ViewGroup tabDirection = view.findViewById(R.id.ll_compass_tab_direction);
        ViewGroup tabZoom = view.findViewById(R.id.ll_compass_tab_zoom);
        ViewGroup tabAlpha = view.findViewById(R.id.ll_compass_tab_alpha);
        ViewGroup tabLines = view.findViewById(R.id.ll_compass_tab_lines);
        HorizontalScrollView hsvStyles = view.findViewById(R.id.hsv_compass_styles);
        LinearLayout llZoom = view.findViewById(R.id.ll_compass_zoom);
        LinearLayout llAlpha = view.findViewById(R.id.ll_compass_alpha);
        View vSwitch = view.findViewById(R.id.v_compass_tab_switch);
        View vDirection = view.findViewById(R.id.v_compass_tab_direction);
        View vZoom = view.findViewById(R.id.v_compass_tab_zoom);
        View vAlpha = view.findViewById(R.id.v_compass_tab_alpha);
        View vLines = view.findViewById(R.id.v_compass_tab_lines);
        TextView tvSwitch = view.findViewById(R.id.tv_compass_tab_switch);
        TextView tvDirection = view.findViewById(R.id.tv_compass_tab_direction);
        TextView tvZoom = view.findViewById(R.id.tv_compass_tab_zoom);
        TextView tvAlpha = view.findViewById(R.id.tv_compass_tab_alpha);
        TextView tvLines = view.findViewById(R.id.tv_compass_tab_lines);
        SeekBar sbZoom = view.findViewById(R.id.sb_compass_zoom);
        TextView tvZoomValue = view.findViewById(R.id.tv_compass_zoom_value);
        compassZoomSeekBar = sbZoom;
        compassZoomValueView = tvZoomValue;
        SeekBar sbAlpha = view.findViewById(R.id.sb_compass_alpha);
        TextView tvAlphaValue = view.findViewById(R.id.tv_compass_alpha_value);

        // Each tab shows exactly one panel and highlights only itself. The switch, direction and
        // lines tabs all share the style strip.
        tabSwitch.setOnClickListener(v -> {
            hsvStyles.setVisibility(View.VISIBLE);
            llZoom.setVisibility(View.GONE);
            llAlpha.setVisibility(View.GONE);
            updateTabStyle(vSwitch, tvSwitch, true);
            updateTabStyle(vDirection, tvDirection, false);
            updateTabStyle(vZoom, tvZoom, false);
            updateTabStyle(vAlpha, tvAlpha, false);
            updateTabStyle(vLines, tvLines, false);
        });

        tabDirection.setOnClickListener(v -> {
            hsvStyles.setVisibility(View.VISIBLE);
            llZoom.setVisibility(View.GONE);
            llAlpha.setVisibility(View.GONE);
            updateTabStyle(vSwitch, tvSwitch, false);
            updateTabStyle(vDirection, tvDirection, true);
            updateTabStyle(vZoom, tvZoom, false);
            updateTabStyle(vAlpha, tvAlpha, false);
            updateTabStyle(vLines, tvLines, false);
        });

        tabZoom.setOnClickListener(v -> {
            hsvStyles.setVisibility(View.GONE);
            llZoom.setVisibility(View.VISIBLE);
            llAlpha.setVisibility(View.GONE);
            updateTabStyle(vSwitch, tvSwitch, false);
            updateTabStyle(vDirection, tvDirection, false);
            updateTabStyle(vZoom, tvZoom, true);
            updateTabStyle(vAlpha, tvAlpha, false);
            updateTabStyle(vLines, tvLines, false);
        });

        tabAlpha.setOnClickListener(v -> {
            hsvStyles.setVisibility(View.GONE);
            llZoom.setVisibility(View.GONE);
            llAlpha.setVisibility(View.VISIBLE);
            updateTabStyle(vSwitch, tvSwitch, false);
            updateTabStyle(vDirection, tvDirection, false);
            updateTabStyle(vZoom, tvZoom, false);
            updateTabStyle(vAlpha, tvAlpha, true);
            updateTabStyle(vLines, tvLines, false);
        });

        tabLines.setOnClickListener(v -> {
            hsvStyles.setVisibility(View.VISIBLE);
            llZoom.setVisibility(View.GONE);
            llAlpha.setVisibility(View.GONE);
            updateTabStyle(vSwitch, tvSwitch, false);
            updateTabStyle(vDirection, tvDirection, false);
            updateTabStyle(vZoom, tvZoom, false);
            updateTabStyle(vAlpha, tvAlpha, false);
            updateTabStyle(vLines, tvLines, true);
        });

        sbZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvZoomValue.setText(progress + "%");
                applyCompassZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvAlphaValue.setText(progress + "%");
                applyCompassAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Selected tabs show their underline in blue; the others hide it and use dark grey text.
     */
    private void updateTabStyle(View line, TextView text, boolean selected) {
        if (selected) {
            line.setVisibility(View.VISIBLE);
            text.setTextColor(0xFF2487FF);
        } else {
            line.setVisibility(View.GONE);
            text.setTextColor(0xFF2F2F2F);
        }
    }

    /**
     * Maps progress 0..100 to scale 1.0..2.0 on the dial, the drawn compass and the needle. For
     * example, 50 gives 1.5, and out-of-range input is clamped first, so 150 gives 2.0.
     */
    private void applyCompassZoom(int progress) {
        int safeProgress = Math.max(0, Math.min(100, progress));
        float scale = 1.0f + safeProgress / 100f;
        if (iv_compass_dial != null) {
            iv_compass_dial.setScaleX(scale);
            iv_compass_dial.setScaleY(scale);
        }
        if (professionalCompassView != null) {
            professionalCompassView.setScaleX(scale);
            professionalCompassView.setScaleY(scale);
        }
        if (iv_compass_needle != null) {
            iv_compass_needle.setScaleX(scale);
            iv_compass_needle.setScaleY(scale);
        }
        if (compassZoomValueView != null) {
            compassZoomValueView.setText(safeProgress + "%");
        }
        // Only writes back when the value differs. This stops the seek bar listener from calling
        // in again with the same value.
        if (compassZoomSeekBar != null && compassZoomSeekBar.getProgress() != safeProgress) {
            compassZoomSeekBar.setProgress(safeProgress);
        }
    }

    /**
     * Sends the current stored location to the 24-mountain page. Nothing starts when the fragment
     * is detached.
     */
    private void openCompass24MountainPage() {
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), Compass24MountainActivity.class);
        intent.putExtra("lng", longitude_loc);
        intent.putExtra("lat", latitude_loc);
        startActivity(intent);
    }

    /**
     * 展示风水全知晓列表（BottomSheetDialog + 静态数据 + 实时计算）
     */
    private void showSmartReadDialog() {
        // 初始化BottomSheetDialog
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialog_NoBackground);
        // Inflated with a null parent; the sheet window's size is set below instead.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_smart_read, null);
        dialog.setContentView(contentView);

        // 对话框宽度铺满，高度自适应内容
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT
            );
        }

        // 直接展开并禁止拖拽对话框
        View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // Skipping the collapsed state and disabling drag keeps the sheet fully open. It can
            // only be closed through the close button or a dismiss.
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setDraggable(false); // 禁止拖拽对话框
        }

        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dialog.dismiss();
            // Both the close button and the dismiss listener clear the stored dialog and reset the
            // text colours. The dismiss here also fires that listener.
            smartReadDialog = null;
            smartReadDialogView = null;

            // 空值检查
            if (tv_smart_read_1 != null) {
                tv_smart_read_1.setTextColor(Color.parseColor("#333333"));
            }
            if (tv_smart_read_2 != null) {
                tv_smart_read_2.setTextColor(Color.parseColor("#333333"));
            }
        });

        View blurMask = contentView.findViewById(R.id.view_blur_mask);
        View unlockContainer = contentView.findViewById(R.id.rl_unlock_container);
        TextView btnUnlock = contentView.findViewById(R.id.btn_unlock);
        LinearLayout llListContainer = contentView.findViewById(R.id.ll_list_container);

        // 判断是否为VIP
        boolean isVip = spm.getUserInfo().isVip();

        if (!isVip) {
            // 非VIP状态：显示模糊蒙层和解锁按钮
            blurMask.setVisibility(View.VISIBLE);
            unlockContainer.setVisibility(View.VISIBLE);

            // 应用毛玻璃效果 (Android 12+ 使用高斯模糊)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                llListContainer.setRenderEffect(RenderEffect.createBlurEffect(15f, 15f, Shader.TileMode.CLAMP));
            } else {
                // 低版本使用遮罩图片
                blurMask.setBackgroundResource(R.drawable.ic_mask_bg);
            }

            // 按钮缩放动效
            ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(Animation.INFINITE);
            scaleAnim.setRepeatMode(Animation.REVERSE);
            btnUnlock.startAnimation(scaleAnim);

            // 解锁按钮点击事件
            btnUnlock.setOnClickListener(v -> {
                // 跳转订阅页面
                 Intent intent = new Intent(getContext(), Membership2Activity.class);
                 intent.putExtra("type","vip");
                 intent.putExtra("showindex",2);
                 startActivity(intent);
                dialog.dismiss();
            });
        } else {
            // VIP状态：隐藏模糊
            blurMask.setVisibility(View.GONE);
            unlockContainer.setVisibility(View.GONE);
            // Clears any blur left on the list when the user is a VIP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                llListContainer.setRenderEffect(null);
            }
        }

        // Runs on every dismiss path, so the stored dialog and view references never outlive the
        // sheet.
        dialog.setOnDismissListener(dialogInterface -> {
            smartReadDialog = null;
            smartReadDialogView = null; // 清空视图引用

            // 关闭弹窗时恢复文字颜色
            if (tv_smart_read_1 != null) {
                tv_smart_read_1.setTextColor(Color.parseColor("#333333"));
            }

            if (tv_smart_read_2 != null) {
                tv_smart_read_2.setTextColor(Color.parseColor("#333333"));
            }

        });

        smartReadDialog = dialog;
        smartReadDialogView = contentView; // 保存视图引用


        // Normalises the manual rotation into 0..360, including negative values. For example, -30
        // gives 330 and 400 gives 40.
        float facing = (compassDialManualRotation % 360 + 360) % 360;
        // For example, facing 330 gives sitting 150, and facing 90 gives 270.
        float sitting = (facing + 180) % 360; // 坐向 = 朝向 + 180°


        // 动态添加列表项
        LinearLayout llListContainer1 = contentView.findViewById(R.id.ll_list_container);
        // Each title must match a case label below exactly. A title without a match shows "**".
        String[] titles = {
                "先天八卦_卦位",
                "后天八卦_卦位",
                "先天八卦洛书数",
                "地盘正针二十四山",
                "穿山七十二龙",
                "地盘正针百二十分金",
                "透地平分六十龙",
                "人盘中针二十四山",
                "天盘缝针二十四山",
                "先天圆图六十四卦外卦",
                "先天方图六十四卦内卦",
                "六十甲配六十四卦五行",
                "天盘缝针百二十分金",
                "正兼向度数指标"
        };

        for (String title : titles) {
            View itemView = getLayoutInflater().inflate(R.layout.item_smart_read, llListContainer1, false);
            TextView tvTitle = itemView.findViewById(R.id.tv_item_title);
            TextView tvFacing = itemView.findViewById(R.id.tv_item_facing);
            TextView tvSitting = itemView.findViewById(R.id.tv_item_sitting);
            tvTitle.setText(title);

            // 实时计算当前朝向/坐向的数据
            String facingValue = "**";
            String sittingValue = "**";
            switch (title) {
                case "先天八卦_卦位":
                    facingValue = CompassLogicUtility.getXianTianBaGua(facing);
                    sittingValue = CompassLogicUtility.getXianTianBaGua(sitting);
                    break;
                case "先天八卦洛书数":
                    facingValue = CompassLogicUtility.getXianTianLuoShu(facing);
                    sittingValue = CompassLogicUtility.getXianTianLuoShu(sitting);
                    break;
                case "后天八卦_卦位":
                    facingValue = CompassLogicUtility.getHouTianBaGua(facing);
                    sittingValue = CompassLogicUtility.getHouTianBaGua(sitting);
                    break;
                case "地盘正针二十四山":
                    facingValue = CompassLogicUtility.getBase24Mountain(facing);
                    sittingValue = CompassLogicUtility.getBase24Mountain(sitting);
                    break;
                case "穿山七十二龙":
                    facingValue = CompassLogicUtility.get72Dragon(facing);
                    sittingValue = CompassLogicUtility.get72Dragon(sitting);
                    break;
                case "地盘正针百二十分金":
                // Both 120-fen-jin rows use the same calculation.
                case "天盘缝针百二十分金":
                    facingValue = CompassLogicUtility.get120FenJin(facing);
                    sittingValue = CompassLogicUtility.get120FenJin(sitting);
                    break;
                case "透地平分六十龙":
                    facingValue = CompassLogicUtility.get60Dragon(facing);
                    sittingValue = CompassLogicUtility.get60Dragon(sitting);
                    break;
                case "人盘中针二十四山":
                    facingValue = CompassLogicUtility.getHuman24Mountain(facing);
                    sittingValue = CompassLogicUtility.getHuman24Mountain(sitting);
                    break;
                case "天盘缝针二十四山":
                    facingValue = CompassLogicUtility.getHeaven24Mountain(facing);
                    sittingValue = CompassLogicUtility.getHeaven24Mountain(sitting);
                    break;
                case "先天圆图六十四卦外卦":
                // Both 64-gua rows show the same get64Gua result.
                case "先天方图六十四卦内卦":
                    facingValue = CompassLogicUtility. get64Gua(facing);
                    sittingValue = CompassLogicUtility. get64Gua(sitting);
                    break;
                case "六十甲配六十四卦五行"://六十甲子的五行
                    facingValue = CompassLogicUtility.get60JiaZiElement(facing);
                    sittingValue = CompassLogicUtility.get60JiaZiElement(sitting);
                    break;
                case "正兼向度数指标":
                    facingValue = CompassLogicUtility.getZhengJianIndicator(facing);
                    sittingValue = CompassLogicUtility.getZhengJianIndicator(sitting);
                    break;
            }
            tvFacing.setText(facingValue);
            tvSitting.setText(sittingValue);

            itemView.setOnClickListener(v -> {
                // 跳转到WebViewActivity，加载对应的介绍HTML
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", title);
                // The title is also the asset file name, so renaming a title requires renaming its
                // HTML file.
                intent.putExtra("url", "file:///android_asset/compassIntroduce/" + title + ".html");
                startActivity(intent);
            });

            llListContainer1.addView(itemView);
        }

        // The sheet is shown, then refreshed with the same rotation that was used to build the
        // rows.
        dialog.show();
        updateSmartReadDialogData(compassDialManualRotation);
    }

    /**
     * Progress maps straight to view alpha with no clamping. For example, 40 gives 0.4, and 0
     * makes the compass invisible.
     */
    private void applyCompassAlpha(int progress) {
        float alpha = progress / 100f;
        if (iv_compass_dial != null) {
            iv_compass_dial.setAlpha(alpha);
        }
        if (professionalCompassView != null) {
            professionalCompassView.setAlpha(alpha);
        }
        if (iv_compass_needle != null) {
            iv_compass_needle.setAlpha(alpha);
        }
    }

    /**
     * Applies a built-in style by index, passing true where the initial bind passes false.
     */
    private void setCompassStyle(int styleIndex) {
        applySelectedCompassStyle(buildSystemCompassStyleKey(styleIndex), true);
    }
 
}
