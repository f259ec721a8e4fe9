package com.zenrera.hdearth.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.TokenData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.CompassLogicUtility;
import com.zenrera.hdearth.utils.DpUtil;
import com.zenrera.hdearth.utils.TdtTokens;
import com.zenrera.hdearth.utils.ZkTileGate;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;

/**
 * 卫星影像地图
 */
public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {
    private final Handler hintHandler;
    private int imgLayer;

    private Handler compassCameraHandler;
    private HandlerThread compassCameraThread;

    private ImageButton flyToButton;

    private LinearLayout ll_history;

    private Runnable hintHDAutoDismiss;
    private PopupWindow hintHDPopup;
    private Runnable hintLocAutoDismiss;
    private PopupWindow hintLocPopup;

    private BottomSheetDialog smartReadDialog;
    private View smartReadDialogView;

    private ZkTileGate zkTileGate;
    private String lastValidatedZkToken;


    private int paidLayerTokenLayerType;
    private int paidLayerTokenRequestId;
    private int paidLayerTokenRetryCount;
    /**
     * Only ever increases; paidLayerTokenRequestId holds the value handed to the newest request.
     */
    private int nextPaidLayerTokenRequestId;
    private boolean paidLayerTokenRequestInFlight;

    private void stopCompassCameraThread() {
        if (compassCameraThread == null) {
            compassCameraHandler = null;
            return;
        }
        // quitSafely lets messages already due finish, then stops the looper. join waits for the
        // thread to exit.
        compassCameraThread.quitSafely();
        try {
            compassCameraThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, since the exception cleared it.
            Thread.currentThread().interrupt();
        }
        compassCameraThread = null;
        // Cleared so nothing posts to a handler whose looper has quit.
        compassCameraHandler = null;
    }

    private float getTouchAngleDegrees(MotionEvent event) {
        // NaN with fewer than two pointers, so callers must check before using the value.
        if (event == null || event.getPointerCount() < 2) {
            return Float.NaN;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        // Angle from pointer 0 to pointer 1 in -180..180 degrees. Screen y grows downward, so
        // positive is clockwise. Example: dx=10, dy=10 gives 45.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private float getTouchDistance(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return Float.NaN;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        // Example: dx=3, dy=4 gives 5.
        return (float) Math.hypot(dx, dy);
    }

    private float clampCompassZoom(float zoom) {
        // Keeps the zoom within 0.6..23.4; NaN input passes through as NaN.
        return Math.max(0.6f, Math.min(23.4f, zoom));
    }

    private void updateSmartReadDialogData(float dialGeographicAngle) {
        // Does nothing unless the dialog is showing with its view inflated.
        if (smartReadDialog == null || !smartReadDialog.isShowing() || smartReadDialogView == null) return;

        // 朝向角归一化到 0-360，坐向为其反方向
        float normalizedDialAngle = (dialGeographicAngle % 360 + 360) % 360;
        float sittingAngle = (180 + normalizedDialAngle) % 360;
        // 更新头部物理角度
        ((TextView) smartReadDialogView.findViewById(R.id.tv_facing_summary)).setText(String.format(Locale.getDefault(), "向%s %.1f°", CompassLogicUtility.getDirectionCN(normalizedDialAngle), normalizedDialAngle));
        ((TextView) smartReadDialogView.findViewById(R.id.tv_sitting_summary)).setText(String.format(Locale.getDefault(), "坐%s %.1f°", CompassLogicUtility.getDirectionCN(sittingAngle), sittingAngle));
        ((TextView) smartReadDialogView.findViewById(R.id.tv_house_type)).setText(CompassLogicUtility.getHouseType(normalizedDialAngle));
        ((TextView) smartReadDialogView.findViewById(R.id.tv_mountain_direction)).setText(String.format("坐%s山向%s山", CompassLogicUtility.getBase24Mountain(sittingAngle), CompassLogicUtility.getBase24Mountain(normalizedDialAngle)));

        // 叠加逻辑：传入真实角度
        LinearLayout llContainer = smartReadDialogView.findViewById(R.id.ll_list_container);
        if (llContainer != null) {
            for (int i = 0; i < llContainer.getChildCount(); i++) {
                View row = llContainer.getChildAt(i);
                TextView tvTitle = row.findViewById(R.id.tv_item_title);
                if (tvTitle == null) continue;

                // Rows whose title matches no case keep "**" in both columns.
                String facingRes = "**", sittingRes = "**";
                String title = tvTitle.getText().toString();

                // Rows are matched by exact title text, so renaming a title in the layout breaks
                // its mapping.
                switch (title) {
                    case "正兼向度数指标":
                        facingRes = CompassLogicUtility.getZhengJianIndicator(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getZhengJianIndicator(sittingAngle);
                        break;
                    case "地盘正针二十四山":
                        facingRes = CompassLogicUtility.getBase24Mountain(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getBase24Mountain(sittingAngle);
                        break;
                    case "天盘缝针二十四山":
                        facingRes = CompassLogicUtility.getHeaven24Mountain(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getHeaven24Mountain(sittingAngle);
                        break;
                    case "人盘中针二十四山":
                        facingRes = CompassLogicUtility.getHuman24Mountain(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getHuman24Mountain(sittingAngle);
                        break;
                    // Both 120-fenjin titles use the same calculation, as do the two 64-gua titles
                    // below.
                    case "地盘正针百二十分金":
                    case "天盘缝针百二十分金":
                        facingRes = CompassLogicUtility.get120FenJin(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.get120FenJin(sittingAngle);
                        break;
                    case "穿山七十二龙":
                        facingRes = CompassLogicUtility.get72Dragon(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.get72Dragon(sittingAngle);
                        break;
                    case "透地平分六十龙":
                        facingRes = CompassLogicUtility.get60Dragon(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.get60Dragon(sittingAngle);
                        break;
                    case "六十甲配六十四卦五行":
                        facingRes = CompassLogicUtility.get60JiaZiElement(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.get60JiaZiElement(sittingAngle);
                        break;
                    case "先天八卦_卦位":
                        facingRes = CompassLogicUtility.getXianTianBaGua(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getXianTianBaGua(sittingAngle);
                        break;
                    case "后天八卦_卦位":
                        facingRes = CompassLogicUtility.getHouTianBaGua(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getHouTianBaGua(sittingAngle);
                        break;
                    case "先天八卦洛书数":
                        facingRes = CompassLogicUtility.getXianTianLuoShu(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getXianTianLuoShu(sittingAngle);
                        break;
                    case "先天圆图六十四卦外卦":
                    case "先天方图六十四卦内卦":
                        facingRes = CompassLogicUtility.get64Gua(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.get64Gua(sittingAngle);
                        break;
                }
                ((TextView) row.findViewById(R.id.tv_item_facing)).setText(facingRes);
                ((TextView) row.findViewById(R.id.tv_item_sitting)).setText(sittingRes);
            }
        }
    }

    private void showInitialHints() {
        if (!isAdded() || getContext() == null) return;
        SharedPreferences sp = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        boolean hdSeen = sp.getBoolean("hasSeenHintHD", false);
        // The two defaults differ. A missing hasSeenHintHD counts as unseen, but a missing
        // hasSeenHintLoc counts as seen, so the location hint shows only when that key is stored
        // as false.
        boolean locSeen = sp.getBoolean("hasSeenHintLoc", true);
        if (hdSeen && locSeen) return;

        if (!locSeen) {
            // The location hint goes first and the HD hint follows when it is dismissed. If the
            // location hint cannot be shown, the HD hint is shown directly.
            if (!showLocHintThen(() -> {
                if (!isAdded() || getContext() == null) return;
                // Re-read at dismissal time because the HD hint may have been marked seen while
                // the location hint was up.
                boolean hdSeenNow = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("hasSeenHintHD", false);
                if (!hdSeenNow) showHDHint();
            })) {
                if (!hdSeen) showHDHint();
            }
        } else if (!hdSeen) {
            showHDHint();
        }
    }

    private void dismissTransientHints(boolean markSeen) {
        if (!isAdded() || getContext() == null) return;
        // With markSeen the hints are persisted as seen. Without it they are only hidden and can
        // appear again on a later call.
        if (markSeen) {
            closeHintHD();
            closeHintLoc();
            return;
        }
        if (hintHDAutoDismiss != null) {
            hintHandler.removeCallbacks(hintHDAutoDismiss);
            hintHDAutoDismiss = null;
        }
        if (hintLocAutoDismiss != null) {
            hintHandler.removeCallbacks(hintLocAutoDismiss);
            hintLocAutoDismiss = null;
        }
        if (hintHDPopup != null && hintHDPopup.isShowing()) hintHDPopup.dismiss();
        // Dismissing the location popup still runs its dismiss listener, which posts the
        // after-dismiss callback and may then show the HD hint.
        if (hintLocPopup != null && hintLocPopup.isShowing()) hintLocPopup.dismiss();
    }

    private void closeHintHD() {
        if (!isAdded() || getContext() == null) return;
        if (hintHDAutoDismiss != null) {
            hintHandler.removeCallbacks(hintHDAutoDismiss);
            hintHDAutoDismiss = null;
        }
        if (hintHDPopup != null && hintHDPopup.isShowing()) hintHDPopup.dismiss();
        getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("hasSeenHintHD", true).apply();
    }

    private void closeHintLoc() {
        if (!isAdded() || getContext() == null) return;
        if (hintLocAutoDismiss != null) {
            hintHandler.removeCallbacks(hintLocAutoDismiss);
            hintLocAutoDismiss = null;
        }
        if (hintLocPopup != null && hintLocPopup.isShowing()) hintLocPopup.dismiss();
        getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("hasSeenHintLoc", true).apply();
    }

    private boolean showLocHintThen(Runnable afterDismiss) {
        // Returns false without showing anything when the anchor button is not on screen, so the
        // caller can fall back.
        if (!isAdded() || getContext() == null || flyToButton == null || !flyToButton.isShown()) return false;
        View contentView = getLayoutInflater().inflate(R.layout.hint_bubble_layout, null);
        makeHintBubblePointLeft(contentView);
        TextView tv = contentView.findViewById(R.id.tv_hint_content);
        tv.setText("点这里，可以查看\n当前位置卫星地图");

        hintLocPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintLocPopup.setOutsideTouchable(false);
        hintLocPopup.setFocusable(false);
        // Any way the popup closes (tap, timeout, external dismiss) cancels the pending timeout
        // and runs afterDismiss. It is posted so it runs after the dismissal has finished.
        hintLocPopup.setOnDismissListener(() -> {
            if (hintLocAutoDismiss != null) {
                hintHandler.removeCallbacks(hintLocAutoDismiss);
                hintLocAutoDismiss = null;
            }
            if (afterDismiss != null) hintHandler.post(afterDismiss);
        });
        contentView.setOnClickListener(v -> closeHintLoc());

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int h = contentView.getMeasuredHeight();
        // Puts the bubble just right of the button: 8dp matches the bubble's left margin, and 9dp
        // offsets the arrow translation set in makeHintBubblePointLeft.
        int offsetX = flyToButton.getWidth() + DpUtil.dp2px(getContext(), 8) - DpUtil.dp2px(getContext(), 9);
        // showAsDropDown anchors below the button, so moving up by half of both heights centres
        // the bubble on it. Example: h=60, button height 40 gives -50.
        int offsetY = -(h / 2 + flyToButton.getHeight() / 2);
        hintLocPopup.showAsDropDown(flyToButton, offsetX, offsetY, Gravity.NO_GRAVITY);
        hintLocAutoDismiss = this::closeHintLoc;
        // 5 * 10000000 = 50,000,000 ms.
        hintHandler.postDelayed(hintLocAutoDismiss, 5 * 10000000);
        return true;
    }

    private void makeHintBubblePointLeft(View contentView) {
        if (!isAdded() || getContext() == null || contentView == null) return;
        View bubbleMain = contentView.findViewById(R.id.ll_bubble_main);
        View arrow = contentView.findViewById(R.id.iv_bubble_arrow);
        if (bubbleMain == null || arrow == null) return;
        // Only RelativeLayout params carry the rules changed below; any other layout is left as
        // inflated.
        if (!(bubbleMain.getLayoutParams() instanceof RelativeLayout.LayoutParams) || !(arrow.getLayoutParams() instanceof RelativeLayout.LayoutParams)) return;

        RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams) bubbleMain.getLayoutParams();
        RelativeLayout.LayoutParams arrowLp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        if (mainLp == null || arrowLp == null) return;

        // Both horizontal rules are removed before new ones are added so no leftover rule
        // conflicts with the new placement.
        arrowLp.removeRule(RelativeLayout.RIGHT_OF);
        arrowLp.removeRule(RelativeLayout.LEFT_OF);
        arrowLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        arrowLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        arrowLp.leftMargin = 0;
        arrowLp.rightMargin = 0;

        mainLp.removeRule(RelativeLayout.RIGHT_OF);
        mainLp.removeRule(RelativeLayout.LEFT_OF);
        mainLp.addRule(RelativeLayout.RIGHT_OF, arrow.getId());
        mainLp.leftMargin = DpUtil.dp2px(getContext(), 8);
        mainLp.rightMargin = 0;

        // Mirrors the arrow so it points left; the 9dp shift pairs with the offset in
        // showLocHintThen.
        arrow.setScaleX(-1f);
        arrow.setTranslationX(DpUtil.dp2px(getContext(), 9));
        // Setting the params back makes the rule changes take effect on layout.
        arrow.setLayoutParams(arrowLp);
        bubbleMain.setLayoutParams(mainLp);
    }

    private boolean showHDHint() {
        if (!isAdded() || getContext() == null || ll_history == null || !ll_history.isShown()) return false;
        View contentView = getLayoutInflater().inflate(R.layout.hint_bubble_layout, null);
        TextView tv = contentView.findViewById(R.id.tv_hint_content);
        tv.setText("历史影像\n跨越历史长河，感受家乡变迁");

        hintHDPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintHDPopup.setOutsideTouchable(false);
        hintHDPopup.setFocusable(false);
        hintHDPopup.setOnDismissListener(() -> {
            if (hintHDAutoDismiss != null) {
                hintHandler.removeCallbacks(hintHDAutoDismiss);
                hintHDAutoDismiss = null;
            }
        });
        contentView.setOnClickListener(v -> closeHintHD());

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        // Places the bubble to the left of ll_history with an 8dp gap. Example: w=200 px and
        // 8dp=24 px gives -224.
        int offsetX = -(w + DpUtil.dp2px(getContext(), 8));
        // Centres the bubble vertically on ll_history, as in showLocHintThen.
        int offsetY = -(h / 2 + ll_history.getHeight() / 2);
        hintHDPopup.showAsDropDown(ll_history, offsetX, offsetY, Gravity.NO_GRAVITY);
        hintHDAutoDismiss = this::closeHintHD;
        hintHandler.postDelayed(hintHDAutoDismiss, 5 * 10000000);
        return true;
    }


    private TokenData loadToken(int type) {
        return loadToken(type, false);
    }

    private TokenData loadToken(int type, boolean retryRequest) {
        int requestId = beginPaidLayerTokenRequest(type, retryRequest);
        TokenData tokenData = new TokenData();
        // The type is not sent to the server; it is only used with requestId to decide whether the
        // reply is still wanted.
        ApiManager.makeApiCall(null, "/changeMap/getMapToken", "GET", new HashMap<>(), null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    String jl_token = data.getString("jilin1hao_token");
                    String zk_token = data.getString("zhongkexingtu_token");
                    tokenData.setJl_token(jl_token);
                    tokenData.setZk_token(zk_token);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Both tokens are replaced together, so a partial parse never mixes a server
                    // token with a fallback one.
                    tokenData.setZk_token(TdtTokens.getZkToken());
                    tokenData.setJl_token(TdtTokens.getJlToken());
                } finally {
                    runOnHomeUiThreadSafely(() -> applyMapLayerTokenResponse(type, requestId, tokenData));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "Error: " + t.getMessage());
                tokenData.setZk_token(TdtTokens.getZkToken());
                tokenData.setJl_token(TdtTokens.getJlToken());
                runOnHomeUiThreadSafely(() -> applyMapLayerTokenResponse(type, requestId, tokenData));
            }
        });
        // Returned before the call completes, so its tokens are normally unset here; the filled
        // object reaches applyMapLayerTokenResponse instead.
        return tokenData;
    }

    private void validateZkToken(int type, String zkToken) {
        // Only layer 0 is validated, and only for a non-empty token that differs from the last one
        // recorded.
        if (type != 0 || zkTileGate == null || TextUtils.isEmpty(zkToken) || TextUtils.equals(zkToken, lastValidatedZkToken)) {
            return;
        }
        // Recorded before any check, so the same token is not submitted again on later responses.
        lastValidatedZkToken = zkToken;
        String mapUrl = "https://tiles.geovisearth.com/base/v1/img/{z}/{x}/{y}?format=webp&tmsIds=w&token=" + zkToken;
    }

    private void applyMapLayerTokenResponse(int type, int requestId, TokenData tokenData) {
        // A response is applied only if it belongs to the newest request and the shown layer is
        // still the requested type. Anything older or for a layer the user has since left is
        // dropped, so a slow reply cannot overwrite a newer choice.
        if (requestId != paidLayerTokenRequestId || imgLayer != type) {
            Log.d("PaidLayer", "ignore token response type=" + type + ", requestId=" + requestId
                    + ", currentRequestId=" + paidLayerTokenRequestId + ", imgLayer=" + imgLayer);
            return;
        }
        Log.d("PaidLayer", "apply token response type=" + type + ", requestId=" + requestId
                + ", retryCount=" + paidLayerTokenRetryCount);
        updateCurrentMapTokens(tokenData.getZk_token(), tokenData.getJl_token());
        getZkJlToen(tokenData.getZk_token(), tokenData.getJl_token());
        changeImageLayer(type, tokenData.getJl_token(), requestId);
        // Clears the in-flight flag only after the layer change has been issued for this request.
        finishPaidLayerTokenRequest(type, requestId);
        validateZkToken(type, tokenData.getZk_token());
    }

    private int beginPaidLayerTokenRequest(int type, boolean retryRequest) {
        // Every call, retry or not, takes a fresh id, so any reply still pending from an earlier
        // call becomes stale at this point.
        paidLayerTokenRequestId = ++nextPaidLayerTokenRequestId;
        // Starting a new request for layer 0 cancels whatever zkTileGate validation is still
        // pending for the previous token.
        if (type == 0 && zkTileGate != null) {
            zkTileGate.invalidatePendingValidation();
        }
        if (!isPaidLayerType(type)) {
            // On a retry for a non-paid layer the paid-layer state is left as it was; only a fresh
            // request resets it.
            if (!retryRequest) {
                paidLayerTokenLayerType = type;
                paidLayerTokenRetryCount = 0;
                paidLayerTokenRequestInFlight = false;
            }
            return paidLayerTokenRequestId;
        }
        // The retry count carries over only when this is a retry of the same layer type; a new
        // request or a type change starts again at 0.
        if (!retryRequest || paidLayerTokenLayerType != type) {
            paidLayerTokenRetryCount = 0;
        }
        paidLayerTokenLayerType = type;
        paidLayerTokenRequestInFlight = true;
        Log.d("PaidLayer", "begin request type=" + type + ", requestId=" + paidLayerTokenRequestId
                + ", isRetry=" + retryRequest + ", retryCount=" + paidLayerTokenRetryCount);
        return paidLayerTokenRequestId;
    }

    private void finishPaidLayerTokenRequest(int type, int requestId) {
        // A finish for a superseded request or another layer type leaves the current in-flight
        // state untouched.
        if (paidLayerTokenRequestId != requestId || paidLayerTokenLayerType != type) {
            return;
        }
        paidLayerTokenRequestInFlight = false;
        Log.d("PaidLayer", "finish request type=" + type + ", requestId=" + requestId
                + ", retryCount=" + paidLayerTokenRetryCount);
    }
}
