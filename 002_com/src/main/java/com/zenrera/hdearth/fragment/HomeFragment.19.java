package com.zenrera.hdearth.fragment;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.text.TextUtils;
import android.util.Log;
import androidx.fragment.app.Fragment;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.TdtTokens;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.tencent.smtt.sdk.WebView;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener  {
    private static final int MAX_TOKEN_RETRY_COUNT_3 = 3;
    private static final String PAID_LAYER_LOG_TAG = "PaidLayer";
    private static final String DISABLED_TOKEN_LOG_TAG = "HomeFragment";

    // Disabled token reporting
    private OkHttpClient client;
    private String lastReportedDisabledZkToken;
    private String lastReportedDisabledJlToken;
    private String currentZhongkexingtuToken;
    private String currentJilin1haoToken;
    private static final long ZK_TOKEN_REPEAT_CHECK_DELAY_MS = 2000L;
    private final DelayQueue<DisabledTokenDelayItem> disabledTokenDelayQueue = new DelayQueue<>();
    private final Set<String> disabledTokenPendingKeys = ConcurrentHashMap.newKeySet();
    private Thread disabledTokenWorkerThread;
    private volatile boolean disabledTokenWorkerRunning;
    private SharedPreferencesManager spm;

    private WebView webView;

    // Paid Layer & International Vip
    private int imgLayer;
    private int internationalJilinTokenRetryCount;
    private boolean internationalJilinTokenRequestInFlight;
    private int paidLayerTokenRetryCount;
    private int paidLayerTokenRequestId;
    private boolean paidLayerTokenRequestInFlight;
    private int paidLayerTokenLayerType;

    /**
     * The retry count resets only when the loaded source matches the shown layer, the tracked
     * layer type and the latest request id. Loads from older requests leave the count alone.
     */
    private void confirmPaidLayerTokenLoad(final int layerType, final int requestId) {
        final boolean matched = isPaidLayerType(layerType) && imgLayer == layerType
                && paidLayerTokenLayerType == layerType
                && paidLayerTokenRequestId == requestId;
        Log.d(PAID_LAYER_LOG_TAG, "map source loaded type=" + layerType
                + ", requestId=" + requestId
                + ", currentRequestId=" + paidLayerTokenRequestId
                + ", retryCount=" + paidLayerTokenRetryCount
                + ", requestInFlight=" + paidLayerTokenRequestInFlight
                + ", matched=" + matched);
        if (matched) {
            paidLayerTokenRetryCount = 0;
            Log.d(PAID_LAYER_LOG_TAG, "reset retryCount=0 after successful map source load, type="
                    + layerType + ", requestId=" + requestId);
        }
    }

    private void retryPaidLayerToken(final int layerType) {
        retryPaidLayerToken(layerType, null, 0, -1);
    }

    private void retryPaidLayerToken(final int layerType, final String dictCode) {
        retryPaidLayerToken(layerType, dictCode, 0, -1);
    }

    private void retryPaidLayerToken(final int layerType, final String dictCode,
            final int statusCode, final int requestId) {
        final int currentRequestId = requestId;
        // Ignores retries for non-paid layers, for a layer that is no longer shown, while a token
        // request is in flight, or for an outdated request id. The shorter overloads pass -1, so
        // they only get past this check when the current request id is also -1.
        if (!isPaidLayerType(layerType) || imgLayer != layerType || paidLayerTokenRequestInFlight
                || currentRequestId != paidLayerTokenRequestId) {
            Log.d(PAID_LAYER_LOG_TAG, "ignore retry type=" + layerType
                    + ", requestId=" + currentRequestId
                    + ", currentRequestId=" + paidLayerTokenRequestId
                    + ", retryCount=" + paidLayerTokenRetryCount
                    + ", imgLayer=" + imgLayer
                    + ", requestInFlight=" + paidLayerTokenRequestInFlight);
            return;
        }
        // A different paid layer type starts its own retry budget from zero.
        if (paidLayerTokenLayerType != layerType) {
            paidLayerTokenLayerType = layerType;
            paidLayerTokenRetryCount = 0;
        }
        // Reports the failing token before deciding between retry and fallback, so the fallback
        // path reports it too.
        reportDisabledTokenByDictCode(dictCode, statusCode);
        // Allows at most 3 retries. Calls that see counts 0, 1 and 2 raise the count to 1, 2 and
        // 3. The fourth call sees 3 and switches to the Arc layer. The count stays at 3, so later
        // failures keep falling back until confirmPaidLayerTokenLoad resets it.
        if (paidLayerTokenRetryCount >= MAX_TOKEN_RETRY_COUNT_3) {
            Log.w(PAID_LAYER_LOG_TAG, "Switch paid layer to Arc after token retries: type=" + layerType
                    + ", requestId=" + currentRequestId
                    + ", retryCount=" + paidLayerTokenRetryCount);
            webView.evaluateJavascript("loadZkLayerArc();", null);
            return;
        }
        paidLayerTokenRetryCount++;
        Log.w(PAID_LAYER_LOG_TAG, "retry paid layer type=" + layerType
                + ", requestId=" + currentRequestId
                + ", retryCount=" + paidLayerTokenRetryCount
                + "/" + MAX_TOKEN_RETRY_COUNT_3
                + ", statusCode=" + statusCode
                + ", dictCode=" + dictCode);
        loadToken(layerType, true);
    }

    private void syncInternationalVipLayer() {
        if (webView == null || spm == null || spm.getUserInfo() == null) {
            return;
        }
        // The VIP state is passed to JavaScript as 1 or 0.
        final int isVip = spm.getUserInfo().isVip() ? 1 : 0;
        webView.evaluateJavascript("setInternationalVipState(" + isVip + ");", null);
    }

    private void retryInternationalJilinToken() {
        retryInternationalJilinToken(null);
    }

    private void retryInternationalJilinToken(final String dictCode) {
        if (internationalJilinTokenRequestInFlight) {
            Log.d(PAID_LAYER_LOG_TAG, "ignore international Jilin retry: request in flight, retryCount="
                    + internationalJilinTokenRetryCount);
            return;
        }
        reportDisabledTokenByDictCode(dictCode, 0);
        // Same budget as paid layers: three refreshes, then the fallback on the fourth failure.
        if (internationalJilinTokenRetryCount >= MAX_TOKEN_RETRY_COUNT_3) {
            Log.w(PAID_LAYER_LOG_TAG, "switch international Jilin to fallback after retries: retryCount="
                    + internationalJilinTokenRetryCount);
            webView.evaluateJavascript("loadInternationalVipFallback();", null);
            return;
        }
        internationalJilinTokenRetryCount++;
        Log.w(PAID_LAYER_LOG_TAG, "retry international Jilin token: retryCount="
                + internationalJilinTokenRetryCount + "/" + MAX_TOKEN_RETRY_COUNT_3);
        // Blocks further retries until applyInternationalJilinToken runs.
        internationalJilinTokenRequestInFlight = true;
        refreshInternationalJilinToken();
    }

    private void refreshInternationalJilinToken() {
        ApiManager.makeApiCall(null, "/changeMap/getMapToken", "GET", new HashMap<>(), null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    final JSONObject data = new JSONObject(response).getJSONObject("data");
                    final String zkToken = data.getString("zhongkexingtu_token");
                    final String jlToken = data.getString("jilin1hao_token");
                    applyInternationalJilinToken(zkToken, jlToken);
                } catch (Exception e) {
                    Log.e("API", "Unable to refresh international Jilin token", e);
                    // Both the error path and the failure path still apply the TdtTokens values,
                    // so the in-flight flag is always cleared.
                    applyInternationalJilinToken(TdtTokens.getZkToken(), TdtTokens.getJlToken());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "International Jilin token refresh failed", t);
                applyInternationalJilinToken(TdtTokens.getZkToken(), TdtTokens.getJlToken());
            }
        });
    }

    private void applyInternationalJilinToken(String zkToken, String jlToken) {
        runOnHomeUiThreadSafely(() -> {
            // Stores the new tokens first, so later disabled-token reports and stale checks
            // compare against them.
            updateCurrentMapTokens(zkToken, jlToken);
            getZkJlToen(zkToken, jlToken);
            // The in-flight flag set before the request is cleared only here, which allows the
            // next retry.
            internationalJilinTokenRequestInFlight = false;
            webView.evaluateJavascript("refreshInternationalVipLayer();", null);
        });
    }

    private void loadTerrainsToken(){
        ApiManager.makeApiCall(null, "/changeMap/getMapToken", "GET", new HashMap<>(), null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject data = jsonResponse.getJSONObject("data");
                    String jlToken = data.getString("jilin1hao_token");
                    String zkToken = data.getString("zhongkexingtu_token");
                    getZkSginUrl(zkToken);
                    addTerrains();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "Error: " + t.getMessage());
            }
        });

    }

    private void updateCurrentMapTokens(final String zkToken, final String jlToken) {
        currentZhongkexingtuToken = zkToken;
        currentJilin1haoToken = jlToken;
    }

    private void reportDisabledTokenByDictCode(final String dictCode, final int statusCode) {
        // Only the two known dict codes are reported. Null or any other code is ignored.
        if ("zhongkexingtu_token".equals(dictCode)) {
            reportDisabledToken("zhongkexingtu_token", currentZhongkexingtuToken, statusCode);
        } else if ("jilin1hao_token".equals(dictCode)) {
            reportDisabledToken("jilin1hao_token", currentJilin1haoToken, statusCode);
        }
    }

    /**
     * JL tokens count as disabled for any status. ZK tokens count only for 429, 401 or 502.
     */
    private boolean isDisabledTokenReportableStatusCode(final String dictCode, final int statusCode) {
        if ("jilin1hao_token".equals(dictCode)) {
            return true;
        }
        return statusCode == 429 || statusCode == 401 || statusCode == 502;
    }

    /**
     * Queue item that becomes available delayMs after it is created, for example 2000 ms gives a
     * deadline of nanoTime + 2_000_000_000 ns. compareTo orders items by remaining delay, so the
     * earliest deadline is taken first.
     */
    private static final class DisabledTokenDelayItem implements Delayed {
        final String dictCode;
        final String token;
        final int statusCode;
        final long deadlineNs;

        DisabledTokenDelayItem(final String dictCode, final String token, final int statusCode, final long delayMs) {
            this.dictCode = dictCode;
            this.token = token;
            this.statusCode = statusCode;
            this.deadlineNs = System.nanoTime() + delayMs * 1_000_000L;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return unit.convert(deadlineNs - System.nanoTime(), TimeUnit.NANOSECONDS);
        }

        @Override
        public int compareTo(Delayed other) {
            return Long.compare(getDelay(TimeUnit.NANOSECONDS), other.getDelay(TimeUnit.NANOSECONDS));
        }
    }

    private static String disabledTokenPendingKey(final String dictCode, final String token) {
        return dictCode + "|" + token;
    }

    private void startDisabledTokenWorker() {
        // Starts at most one worker. Because stop clears both the flag and the thread reference, a
        // later report can start a new worker.
        if (disabledTokenWorkerRunning || disabledTokenWorkerThread != null) {
            return;
        }
        disabledTokenWorkerRunning = true;
        disabledTokenWorkerThread = new Thread(() -> {
            while (disabledTokenWorkerRunning && !Thread.interrupted()) {
                final DisabledTokenDelayItem item;
                try {
                    // The 1 s timeout makes the loop recheck disabledTokenWorkerRunning even when
                    // the queue stays empty.
                    item = disabledTokenDelayQueue.poll(1, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and ends the worker loop.
                    Thread.currentThread().interrupt();
                    break;
                }
                if (item == null) {
                    continue;
                }
                final String dictCode = item.dictCode;
                final String token = item.token;
                final int statusCode = item.statusCode;
                // The pending key is removed before the item is processed, so the same token can
                // be queued again while its check or report is still running. The duplicate guard
                // only covers items still waiting in the queue.
                disabledTokenPendingKeys.remove(disabledTokenPendingKey(dictCode, token));
                try {
                    processDisabledTokenItem(dictCode, token, statusCode);
                } catch (Throwable t) {
                    Log.e(DISABLED_TOKEN_LOG_TAG, "processDisabledTokenItem error for " + dictCode, t);
                }
            }
        }, "DisabledTokenWorker");
        // As a daemon, the worker does not keep the process alive.
        disabledTokenWorkerThread.setDaemon(true);
        disabledTokenWorkerThread.start();
    }

    /**
     * Clears the running flag and interrupts the worker. Queued and pending reports are dropped,
     * but an item the worker already took may still be processed.
     */
    private void stopDisabledTokenWorker() {
        disabledTokenWorkerRunning = false;
        if (disabledTokenWorkerThread != null) {
            disabledTokenWorkerThread.interrupt();
            disabledTokenWorkerThread = null;
        }
        clearPendingDisabledTokenReports();
    }

    private void clearPendingDisabledTokenReports() {
        disabledTokenPendingKeys.clear();
        disabledTokenDelayQueue.clear();
    }

    private void processDisabledTokenItem(final String dictCode, final String token, final int statusCode) {
        if ("zhongkexingtu_token".equals(dictCode)) {
            if (TextUtils.equals(lastReportedDisabledZkToken, token)) {
                return;
            }
            // A token that no longer matches the current one is skipped only after something has
            // already been reported for this dict code. Before that, it still goes through.
            if (!TextUtils.equals(token, currentZhongkexingtuToken) && lastReportedDisabledZkToken != null) {
                Log.w(DISABLED_TOKEN_LOG_TAG, "Skip stale ZK token report (token already swapped): "
                        + token.substring(0, Math.min(8, token.length())) + "...");
                return;
            }
        } else if ("jilin1hao_token".equals(dictCode)) {
            if (TextUtils.equals(lastReportedDisabledJlToken, token)) {
                return;
            }
            if (!TextUtils.equals(token, currentJilin1haoToken) && lastReportedDisabledJlToken != null) {
                Log.w(DISABLED_TOKEN_LOG_TAG, "Skip stale JL token report (token already swapped): "
                        + token.substring(0, Math.min(8, token.length())) + "...");
                return;
            }
            if (!isDisabledTokenReportableStatusCode(dictCode, statusCode)) {
                Log.w(DISABLED_TOKEN_LOG_TAG, "Skip disabled token report for " + dictCode + " (statusCode=" + statusCode + ")");
                return;
            }
        } else {
            return;
        }

        final String tokenForCheck = token;

        Boolean hit;
        if ("zhongkexingtu_token".equals(dictCode)) {
            // Validate the token with a HEAD request for a sample tile
            int code = 0;
            final String testUrl = "https://tiles3.geovisearth.com/base/v1/img/3/7/2?format=webp&tmsIds=w&token=" + tokenForCheck;
            // Falls back to a new client when none is set.
            final OkHttpClient httpClient = client != null ? client : new OkHttpClient();
            final Request request = new Request.Builder().url(testUrl).head().build();
            // The ZK token is checked again with a HEAD request about 2 s after it failed. Only
            // 429, 401 or 502 confirm it; any other code or a network error drops the report
            // without marking the token.
            try (Response response = httpClient.newCall(request).execute()) {
                code = response.code();
                hit = code == 429
                        || code == 401
                        || code == 502;
                System.out.println("Reported (worker) : code " + code + " , hit " + hit + " for token=" + tokenForCheck.substring(0, Math.min(8, tokenForCheck.length())) + "...");
                // Only report if the test confirms the token is disabled
                if (!hit) {
                    Log.w(DISABLED_TOKEN_LOG_TAG, "Token validation skipped for " + dictCode + " (original=" + statusCode + ", delayed=" + code + ")");
                    return;
                }
            } catch (IOException e) {
                Log.w(DISABLED_TOKEN_LOG_TAG, "Validate disabled token network failed for " + dictCode, e);
                return;
            }
        } else {
            hit = isDisabledTokenReportableStatusCode(dictCode, statusCode);
        }

        if (!Boolean.TRUE.equals(hit)) {
            return;
        }

        // The token is marked as reported before the POST, so new early-exit checks skip it while
        // the request runs. resetReportedDisabledToken clears the mark on failure so the token can
        // be reported again.
        if ("zhongkexingtu_token".equals(dictCode)) {
            lastReportedDisabledZkToken = token;
        } else {
            lastReportedDisabledJlToken = token;
        }

        final OkHttpClient httpClient = client != null ? client : new OkHttpClient();
        final FormBody body = new FormBody.Builder()
                .add("dictCode", dictCode)
                .add("token", token)
                .build();

        final Request request = new Request.Builder()
                .url("https://api.hdearth.example/changeMap/reportDisabledToken")
                .post(body)
                .build();

        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                resetReportedDisabledToken(dictCode, token);
                Log.e(DISABLED_TOKEN_LOG_TAG, "Disabled token report returned code " + response.code() + " for " + dictCode);
                return;
            }
            System.out.println("Reported disabled " + "token for " + dictCode + " , "
                    + token.substring(0, Math.min(8, token.length())) + "...");
        } catch (IOException e) {
            resetReportedDisabledToken(dictCode, token);
            Log.e(DISABLED_TOKEN_LOG_TAG, "Failed to report disabled token for " + dictCode, e);
        }
    }

    private void reportDisabledToken(final String dictCode, final String token, final int statusCode) {
        // Empty or null tokens are never queued, including a current token that has not been set
        // yet.
        if (TextUtils.isEmpty(dictCode) || TextUtils.isEmpty(token)) {
            return;
        }
        if (!("zhongkexingtu_token".equals(dictCode) || "jilin1hao_token".equals(dictCode))) {
            return;
        }
        // Early exit: check if this token has already been reported
        if ("zhongkexingtu_token".equals(dictCode)) {
            if (TextUtils.equals(token, lastReportedDisabledZkToken)) {
                return;
            }
        } else if ("jilin1hao_token".equals(dictCode)) {
            if (TextUtils.equals(token, lastReportedDisabledJlToken)) {
                return;
            }
            // JL tokens pass this check for every status code.
            if (!isDisabledTokenReportableStatusCode(dictCode, statusCode)) {
                Log.w(DISABLED_TOKEN_LOG_TAG, "Skip disabled token report for " + dictCode + " (statusCode=" + statusCode + ")");
                return;
            }
        }

        // Skip a token that is already queued
        final String pendingKey = disabledTokenPendingKey(dictCode, token);
        // Set.add returns false when the key is present, so a token already waiting in the queue
        // is not queued twice.
        if (!disabledTokenPendingKeys.add(pendingKey)) {
            return; // already queued, skip duplicate
        }

        // Queue the report for the worker thread
        final long delayMs;
        // ZK reports wait 2000 ms so the token can be checked again before reporting. JL reports
        // become available at once.
        if ("zhongkexingtu_token".equals(dictCode)) {
            delayMs = ZK_TOKEN_REPEAT_CHECK_DELAY_MS;
        } else {
            // JL tokens are reported without delay
            delayMs = 0L;
        }
        disabledTokenDelayQueue.offer(new DisabledTokenDelayItem(dictCode, token, statusCode, delayMs));
        System.out.println("Queued disabled token report for " + dictCode + " (statusCode=" + statusCode + ", delayMs=" + delayMs + ")");
        startDisabledTokenWorker();
    }

    private void resetReportedDisabledToken(final String dictCode, final String token) {
        // Clears the mark only if it still holds this token, so a newer token marked in the
        // meantime stays marked.
        if ("zhongkexingtu_token".equals(dictCode) && TextUtils.equals(token, lastReportedDisabledZkToken)) {
            lastReportedDisabledZkToken = null;
        } else if ("jilin1hao_token".equals(dictCode) && TextUtils.equals(token, lastReportedDisabledJlToken)) {
            lastReportedDisabledJlToken = null;
        }
    }

    private boolean isPaidLayerType(final int layerType) {
        // Only layer types 0 and 7 count as paid.
        return layerType == 0 || layerType == 7;
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0. Any other value restarts at 0.
     */
    private int getNextCompassGestureMode(final int gestureMode) {
        switch (gestureMode) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    private float normalizeCompassAngle(float angle) {
        // `%` keeps the sign of the angle, and one shift brings the result into [-180, 180]. For
        // example, 370 becomes 10, -190 becomes 170, and 540 becomes 180.
        float normalized = angle % 360f;
        if (normalized < -180f) {
            normalized += 360f;
        } else if (normalized > 180f) {
            normalized -= 360f;
        }
        return normalized;
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnDataPayListener {
        void onDataPay(int modelType, int satelliteType);
    }
}
