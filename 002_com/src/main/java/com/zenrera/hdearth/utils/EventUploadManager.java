/*
 * Records one-time analytics event ids for the first 24 hours after install, covering payment
 * popup and page actions and total foreground time. It keeps them in SharedPreferences and uploads
 * the pending ones as a comma-separated string through ApiManager. init has to run before
 * getInstance, and the host reports every activity start and stop so foreground time can add up.
 * An id enters the recorded set at most once, and since that set is never cleared here, it is
 * queued at most once; it stays pending until an upload that included it succeeds. A second
 * 24-hour window, started on first construction, counts payment page closes to decide when a
 * cheaper member offer and its dialog are shown.
 */
package com.zenrera.hdearth.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EventUploadManager {
    private static final String TAG = "EventUploadManager";
    private static final String PREF_NAME = "event_upload_cache";
    /**
     * Ids waiting for a successful upload, stored as sorted text such as 1,3,9.
     */
    private static final String KEY_PENDING_EVENT_IDS = "pending_event_ids";
    /**
     * Every id ever recorded. This set is what keeps an id from being queued again after its
     * upload cleared it from the pending set.
     */
    private static final String KEY_RECORDED_EVENT_IDS = "recorded_event_ids";
    private static final String KEY_PAY_PAGE_CLOSE_COUNT = "pay_page_close_count";
    /**
     * Stored once, on the first construction that finds no start time; later runs keep it.
     */
    private static final String KEY_CHEAP_MEMBER_WINDOW_START_TIME = "cheap_member_window_start_time";
    private static final String KEY_CHEAP_MEMBER_CLOSE_COUNT = "cheap_member_close_count";
    private static final String KEY_CHEAP_MEMBER_DIALOG_SHOWN = "cheap_member_dialog_shown";
    private static final String KEY_TOTAL_USAGE_MS = "total_usage_ms";
    /**
     * 24 hours, or 86,400,000 ms, shared by the install-based window and the cheap member window.
     */
    private static final long STRATEGY_WINDOW_MS = 24L * 60L * 60L * 1000L;

    /**
     * The numbers themselves are persisted and sent, so ids already stored on a device are read
     * back and uploaded by number.
     */
    public static final int EVENT_PAY_POPUP_SHOWN = 1;
    public static final int EVENT_PAY_POPUP_CANCEL = 2;
    public static final int EVENT_PAY_PAGE_STAY_OVER_20S = 3;
    public static final int EVENT_PAY_PAGE_CLOSE_FIRST = 4;
    public static final int EVENT_PAY_PAGE_CLOSE_SECOND = 5;
    public static final int EVENT_PAY_PAGE_CLOSE_THIRD = 6;
    public static final int EVENT_PAY_PAGE_CLOSE_FOURTH_OR_MORE = 7;
    public static final int EVENT_PAY_PAGE_QUICK_EXIT = 8;
    /**
     * The usage events act as thresholds, not exclusive ranges: 4 minutes of use records 9, 10 and
     * 11.
     */
    public static final int EVENT_USAGE_1_MIN = 9;
    public static final int EVENT_USAGE_1_TO_3_MIN = 10;
    public static final int EVENT_USAGE_3_TO_5_MIN = 11;
    public static final int EVENT_USAGE_5_TO_10_MIN = 12;
    public static final int EVENT_USAGE_10_MIN_PLUS = 13;

    /**
     * volatile so that the double-checked locking in init publishes a fully built instance to
     * other threads.
     */
    private static volatile EventUploadManager instance;

    private final Context appContext;
    private final SharedPreferences sharedPreferences;
    private Config config;
    /**
     * Counts started activities not yet stopped. Going from 0 to 1 starts a foreground session,
     * and going back to 0 ends it.
     */
    private int startedActivityCount = 0;
    private long foregroundStartTime = 0L;

    private EventUploadManager(Context context, Config config) {
        this.appContext = context.getApplicationContext();
        this.sharedPreferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.config = config;
        // Starts the cheap member window the first time ever, so shouldShowCheapMember has a start
        // time to measure from.
        ensureCheapMemberWindowStarted();
    }

    /**
     * The first call builds the instance. Every later call keeps the original context and only
     * replaces the config used by later uploads.
     */
    public static void init(Context context, Config config) {
        if (instance == null) {
            synchronized (EventUploadManager.class) {
                if (instance == null) {
                    instance = new EventUploadManager(context, config);
                    return;
                }
            }
        }
        instance.config = config;
    }

    /**
     * Throws until init has run.
     */
    public static EventUploadManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("EventUploadManager not initialized");
        }
        return instance;
    }

    public synchronized void onActivityStarted() {
        startedActivityCount += 1;
        if (startedActivityCount == 1) {
            foregroundStartTime = System.currentTimeMillis();
        }
    }

    public synchronized void onActivityStopped() {
        // A stop with no matching start resets the state and adds no time.
        if (startedActivityCount <= 0) {
            startedActivityCount = 0;
            foregroundStartTime = 0L;
            return;
        }
        startedActivityCount -= 1;
        if (startedActivityCount == 0) {
            long now = System.currentTimeMillis();
            if (foregroundStartTime > 0L) {
                // Negative spans from a clock change count as zero. A 150-second session adds
                // 150,000 ms to the stored total, which, with nothing stored before, records
                // events 9 and 10.
                long elapsed = Math.max(0L, now - foregroundStartTime);
                saveTotalUsageMs(getStoredTotalUsageMs() + elapsed);
                foregroundStartTime = 0L;
                // Usage events are only checked here at the end of a session, and before each
                // upload.
                updateUsageBucketEvent();
            }
        }
    }

    public synchronized void recordPayPopupShown() {
        recordPendingEvent(EVENT_PAY_POPUP_SHOWN);
    }

    public synchronized void recordPayPopupCancelled() {
        recordPendingEvent(EVENT_PAY_POPUP_CANCEL);
    }

    public synchronized void recordPayPageStayOver20Seconds() {
        recordPendingEvent(EVENT_PAY_PAGE_STAY_OVER_20S);
    }

    public synchronized void recordPayPageClosed(long stayDurationMs) {
        // A close under 5 seconds records the quick exit event as well as the close-number event
        // below, so a 3 s first close requests 8 and 4.
        if (stayDurationMs < 5000L) {
            recordPendingEvent(EVENT_PAY_PAGE_QUICK_EXIT);
        }

        // The close count is stored across sessions and never reset here.
        int closeCount = sharedPreferences.getInt(KEY_PAY_PAGE_CLOSE_COUNT, 0) + 1;
        sharedPreferences.edit().putInt(KEY_PAY_PAGE_CLOSE_COUNT, closeCount).apply();

        // Each branch goes through recordPendingEvent, so outside the install window nothing is
        // queued, yet the count above still grows. From the fourth close on, 7 is requested each
        // time but recorded once.
        if (closeCount == 1) {
            recordPendingEvent(EVENT_PAY_PAGE_CLOSE_FIRST);
        } else if (closeCount == 2) {
            recordPendingEvent(EVENT_PAY_PAGE_CLOSE_SECOND);
        } else if (closeCount == 3) {
            recordPendingEvent(EVENT_PAY_PAGE_CLOSE_THIRD);
        } else {
            recordPendingEvent(EVENT_PAY_PAGE_CLOSE_FOURTH_OR_MORE);
        }

        // This count follows the cheap member window, which can differ from the install window,
        // and stops growing after that window ends.
        if (isWithinCheapMemberWindow()) {
            int cheapCloseCount = sharedPreferences.getInt(KEY_CHEAP_MEMBER_CLOSE_COUNT, 0) + 1;
            sharedPreferences.edit().putInt(KEY_CHEAP_MEMBER_CLOSE_COUNT, cheapCloseCount).apply();
        }
    }

    public synchronized boolean shouldShowCheapMember(int threshold) {
        // A threshold of 0 or less never shows the offer. With threshold 3, three closes inside
        // the window give true; after the window ends it is false whatever the count.
        if (threshold <= 0 || !isWithinCheapMemberWindow()) {
            return false;
        }
        int cheapCloseCount = sharedPreferences.getInt(KEY_CHEAP_MEMBER_CLOSE_COUNT, 0);
        return cheapCloseCount >= threshold;
    }

    public synchronized boolean shouldShowCheapMemberDialog(int threshold) {
        // Adds the stored dialog flag, which markCheapMemberDialogShown sets and nothing here
        // clears. Once the flag is set the dialog is refused, while the offer itself can still
        // show.
        return shouldShowCheapMember(threshold) && !sharedPreferences.getBoolean(KEY_CHEAP_MEMBER_DIALOG_SHOWN, false);
    }

    public synchronized void markCheapMemberDialogShown() {
        sharedPreferences.edit().putBoolean(KEY_CHEAP_MEMBER_DIALOG_SHOWN, true).apply();
    }

    public synchronized long getCheapMemberWindowEndTime() {
        // The constructor stores a start time, so this is 24 hours after the first construction.
        return getCheapMemberWindowStartTime() + STRATEGY_WINDOW_MS;
    }

    public synchronized void uploadPendingEvents(String uid, String from) {
        System.out.println("uploadPendingEvents start");
        // Updates usage buckets first, so time from a session still in the foreground counts
        // before the ids are read.
        updateUsageBucketEvent();
        String eventIds = buildUploadEventIds();
        // Snapshot of the ids being sent. Success removes only these, so an id recorded while the
        // request is in flight stays pending.
        final Set<Integer> uploadedEventIds = readPendingEventSet();
        System.out.println("eventIds : " + eventIds);
        // If there is nothing to send or a required value is missing, no request is made and the
        // pending ids stay for a later call.
        if (TextUtils.isEmpty(eventIds) || TextUtils.isEmpty(uid)
                || TextUtils.isEmpty(from) || config == null) {
            return;
        }

        // The body looks like {"uid": ..., "eventIds": "1,3,9", "app": ..., "channel": "android"}.
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("eventIds", eventIds);
            // A null app from the Config leaves the key out, since JSONObject.put with a null
            // value removes the mapping.
            body.put("app", config.app);
            body.put("channel", config.channel);
        } catch (JSONException e) {
            Log.e(TAG, "build upload body failed", e);
            return;
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString());
        ApiManager.makeApiCall2(from, config.uploadPath, "POST", null, requestBody, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                System.out.println("eventIds response "+response);
                // Only the uploaded ids are removed from the pending ids. The recorded ids stay, so an
                // uploaded event is never queued again. On failure the pending ids are kept for the
                // next call.
                synchronized (EventUploadManager.this) {
                    // Rereads the stored set under the same lock instead of using an earlier copy,
                    // because other records may have changed it before the response came back.
                    Set<Integer> pendingEventIds = readPendingEventSet();
                    pendingEventIds.removeAll(uploadedEventIds);
                    savePendingEventSet(pendingEventIds);
                }
                Log.d(TAG, "upload success: " + eventIds);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "upload failed", throwable);
            }
        });
    }

    private void recordPendingEvent(int eventId) {
        // The gates run in order. Outside the install window nothing happens, an already recorded
        // id is dropped, and otherwise the id is added to both sets. Recording event 1 twice
        // queues it once.
        if (!isWithinStrategyWindow()) {
            return;
        }
        Set<Integer> recordedEventIds = readEventSet(KEY_RECORDED_EVENT_IDS);
        if (recordedEventIds.contains(eventId)) {
            return;
        }
        recordedEventIds.add(eventId);
        saveEventSet(KEY_RECORDED_EVENT_IDS, recordedEventIds);

        Set<Integer> pendingEventIds = readPendingEventSet();
        pendingEventIds.add(eventId);
        savePendingEventSet(pendingEventIds);
    }

    private boolean isWithinStrategyWindow() {
        long firstInstallTime = getFirstInstallTime();
        // If the install time can't be read it is 0 and the window is closed, so no event is
        // recorded. Exactly 24 hours still counts as inside here.
        return firstInstallTime > 0L && (System.currentTimeMillis() - firstInstallTime) <= STRATEGY_WINDOW_MS;
    }

    private long getFirstInstallTime() {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo;
            // API level 33 added the PackageInfoFlags overload; older devices take the int flags
            // form.
            if (Build.VERSION.SDK_INT >= 33) {
                packageInfo = packageManager.getPackageInfo(
                        appContext.getPackageName(),
                        PackageManager.PackageInfoFlags.of(0)
                );
            } else {
                packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            }
            return packageInfo.firstInstallTime;
        } catch (Exception e) {
            Log.e(TAG, "read firstInstallTime failed", e);
            return 0L;
        }
    }

    private void ensureCheapMemberWindowStarted() {
        // 0 means no start yet. The close count is zeroed together with the new start in one edit.
        if (getCheapMemberWindowStartTime() == 0L) {
            sharedPreferences.edit()
                    .putLong(KEY_CHEAP_MEMBER_WINDOW_START_TIME, System.currentTimeMillis())
                    .putInt(KEY_CHEAP_MEMBER_CLOSE_COUNT, 0)
                    .apply();
        }
    }

    private boolean isWithinCheapMemberWindow() {
        long startTime = getCheapMemberWindowStartTime();
        long now = System.currentTimeMillis();
        // The non-negative check rejects a start time in the future, such as after the clock was
        // set back. Unlike the install window, exactly 24 hours counts as outside.
        return startTime > 0L && (now - startTime) >= 0L && (now - startTime) < STRATEGY_WINDOW_MS;
    }

    private long getCheapMemberWindowStartTime() {
        return sharedPreferences.getLong(KEY_CHEAP_MEMBER_WINDOW_START_TIME, 0L);
    }

    /**
     * Both callers already hold this lock, and Java locks are reentrant, so synchronized here does
     * not block them.
     */
    private synchronized void updateUsageBucketEvent() {
        long totalUsageMs = getStoredTotalUsageMs();
        // Adds the time of a session still running without saving it; onActivityStopped saves it
        // when the session ends.
        if (startedActivityCount > 0 && foregroundStartTime > 0L) {
            totalUsageMs += Math.max(0L, System.currentTimeMillis() - foregroundStartTime);
        }
        if (!isWithinStrategyWindow()) {
            return;
        }

        // Any usage at all records 9, and each later check is inclusive. 6 minutes requests 9, 10,
        // 11 and 12, and exactly 10 minutes also requests 13.
        if (totalUsageMs > 0L) {
            recordPendingEvent(EVENT_USAGE_1_MIN);
        }
        if (totalUsageMs >= 60L * 1000L) {
            recordPendingEvent(EVENT_USAGE_1_TO_3_MIN);
        }
        if (totalUsageMs >= 3L * 60L * 1000L) {
            recordPendingEvent(EVENT_USAGE_3_TO_5_MIN);
        }
        if (totalUsageMs >= 5L * 60L * 1000L) {
            recordPendingEvent(EVENT_USAGE_5_TO_10_MIN);
        }
        if (totalUsageMs >= 10L * 60L * 1000L) {
            recordPendingEvent(EVENT_USAGE_10_MIN_PLUS);
        }
    }

    private long getStoredTotalUsageMs() {
        return sharedPreferences.getLong(KEY_TOTAL_USAGE_MS, 0L);
    }

    private void saveTotalUsageMs(long totalUsageMs) {
        sharedPreferences.edit().putLong(KEY_TOTAL_USAGE_MS, totalUsageMs).apply();
    }

    private Set<Integer> readPendingEventSet() {
        return readEventSet(KEY_PENDING_EVENT_IDS);
    }

    private Set<Integer> readEventSet(String key) {
        // Missing or empty text gives an empty set; blank or non-numeric entries are skipped.
        String cached = sharedPreferences.getString(key, "");
        // A LinkedHashSet drops duplicates and keeps the stored order.
        LinkedHashSet<Integer> eventIds = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(cached)) {
            for (String item : cached.split(",")) {
                if (!TextUtils.isEmpty(item)) {
                    try {
                        eventIds.add(Integer.parseInt(item.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return eventIds;
    }

    private void savePendingEventSet(Set<Integer> eventIds) {
        saveEventSet(KEY_PENDING_EVENT_IDS, eventIds);
    }

    private void saveEventSet(String key, Set<Integer> eventIds) {
        // Sorting gives a stable string, so {9, 1, 3} is saved as 1,3,9.
        List<Integer> sorted = new ArrayList<>(eventIds);
        Collections.sort(sorted);
        List<String> values = new ArrayList<>();
        for (Integer eventId : sorted) {
            values.add(String.valueOf(eventId));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next read here sees the new value.
        sharedPreferences.edit().putString(key, TextUtils.join(",", values)).apply();
    }

    private synchronized String buildUploadEventIds() {
        // Same format as saveEventSet. An empty result tells uploadPendingEvents there is nothing
        // to send.
        Set<Integer> eventIds = readPendingEventSet();
        if (eventIds.isEmpty()) {
            return "";
        }
        List<Integer> sorted = new ArrayList<>(eventIds);
        Collections.sort(sorted);
        List<String> values = new ArrayList<>();
        for (Integer eventId : sorted) {
            values.add(String.valueOf(eventId));
        }
        return TextUtils.join(",", values);
    }

    /**
     * Upload settings, fixed once built through Builder.
     */
    public static class Config {
        private final String app;
        private final String channel;
        private final String uploadPath;

        private Config(Builder builder) {
            this.app = builder.app;
            this.channel = builder.channel;
            this.uploadPath = builder.uploadPath;
        }

        public static class Builder {
            private String app;
            /**
             * Defaults are channel android and the upload path below. app has no default and stays
             * null unless set.
             */
            private String channel = "android";
            private String uploadPath = "/publicService/eventUpload/save";

            public Builder setApp(String app) {
                this.app = app;
                return this;
            }

            public Builder setChannel(String channel) {
                this.channel = channel;
                return this;
            }

            public Builder setUploadPath(String uploadPath) {
                this.uploadPath = uploadPath;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
