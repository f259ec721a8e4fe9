/*
 * Serves historical imagery for map tiles through one shared instance: per-tile lists of dated
 * image versions, and decoded bitmaps for one tile and date. ensureReady must run before any Gee
 * call; it moves old storage, initializes MMKV and Gee, and installs an authorization payload
 * taken from SharedPreferences or fetched over HTTP. Date lists come from an in-memory map, then a
 * 12-hour SharedPreferences copy of the raw JSON, then a Gee request with one auth refresh and
 * retry. Bitmaps come from a 16 MiB memory LruCache, then a 48 MiB file cache trimmed by
 * last-modified time, then Gee.
 */
package com.zenrera.hdearth.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.tencent.mmkv.MMKV;
import com.quadato.gee.Gee;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Thread0HistoryRepository {
    private static final String AUTH_URL = "https://hismap.quadato.com/history/geauth";
    private static final String[] HISTORY_URLS = {
            "https://hismap.quadato.com",
    };
    private static final String AUTH_TOKEN = "YOUR_HISTORY_AUTH_TOKEN";
    /**
     * Six hours, 21,600,000 ms; readCachedAuth ignores a stored payload older than this, so
     * ensureReady fetches a new one.
     */
    private static final long AUTH_CACHE_TTL_MS = 6 * 60 * 60 * 1000L;
    private static final String AUTH_PREFS = "thread0_history_auth";
    private static final String AUTH_VALUE = "payload";
    private static final String AUTH_TIME = "saved_at";
    /**
     * Accepts only keys that are a year from 1900 to 2099, optionally followed by two or four more
     * digits, e.g. "2015", "201507" or "20150723"; "1899" or "2015-07" do not match.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("(19|20)\\d{2}(?:\\d{2}(?:\\d{2})?)?");
    /**
     * Twelve hours; only the stored JSON expires, while the in-memory dateCache keeps its entries
     * for the life of the process.
     */
    private static final long DATE_CACHE_TTL_MS = 12 * 60 * 60 * 1000L;
    private static final String DATE_CACHE_PREFS = "thread0_history_dates";
    private static final String DATE_VALUE_PREFIX = "dates_";
    private static final String DATE_TIME_PREFIX = "dates_saved_";
    /**
     * 48 MiB, 50,331,648 bytes, the cap trimImageCache enforces across every file in the images
     * directory.
     */
    private static final long MAX_IMAGE_CACHE_BYTES = 48L * 1024L * 1024L;
    private static final int MAX_MEMORY_CACHE_BYTES = 16 * 1024 * 1024;
    private static final String TAG = "HistoryImage";

    /**
     * Created eagerly; all callers share its caches and the initialized flag.
     */
    private static final Thread0HistoryRepository INSTANCE = new Thread0HistoryRepository();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .writeTimeout(8, TimeUnit.SECONDS)
            .build();
    /**
     * Tile key to an already filtered date list; guarded by its own monitor, with no expiry or
     * size limit.
     */
    private final Map<String, List<HistoryDate>> dateCache = new HashMap<>();
    /**
     * Sized in bytes rather than entries: a 256x256 ARGB_8888 tile counts 262,144 bytes, so about
     * 64 such tiles fit in the 16 MiB budget before the least recently used are evicted.
     */
    private final LruCache<String, Bitmap> bitmapMemoryCache = new LruCache<String, Bitmap>(MAX_MEMORY_CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Set only at the very end of a successful ensureReady, so a failure part-way leaves it false
     * and the next call repeats the whole setup.
     */
    private volatile boolean initialized;

    public static Thread0HistoryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Runs once; synchronized so concurrent callers wait for a single run. Order matters:
     * migration must finish before storagePath is handed to MMKV and Gee, and the auth payload
     * must be in hand before Gee.setAuth. If both auth fetch attempts fail, the IOException
     * escapes and nothing is marked ready.
     */
    public synchronized void ensureReady(Context context) throws IOException {
        if (initialized) {
            return;
        }

        long start = SystemClock.elapsedRealtime();
        migrateLegacyCacheIfNeeded(context);
        String storagePath = getHistoryStorageDirectory(context).getAbsolutePath();
        String gsfDir = context.getFilesDir().getAbsolutePath();
        MMKV.initializeForHistory(gsfDir + "/mmkv", storagePath);
        String auth = readCachedAuth(context);
        // Used only for the timing log line below.
        boolean authFromCache = !TextUtils.isEmpty(auth);
        if (TextUtils.isEmpty(auth)) {
            auth = fetchAuthPayloadWithRetry();
            saveCachedAuth(context, auth);
        }
        Gee.initialize(storagePath, gsfDir, AUTH_URL, AUTH_TOKEN);
        Gee.setUrls(HISTORY_URLS);
        Gee.setAuth(auth);

        initialized = true;
        Log.i(TAG, "history initialize in " + (SystemClock.elapsedRealtime() - start) + "ms; auth=" + (authFromCache ? "cache" : "network"));
    }

    /**
     * Returns the dates for one tile with the newest removed, after making sure setup has run; see
     * getCachedDates for the lookup order.
     */
    public List<HistoryDate> loadDates(
            Context context,
            int savedTileX,
            int savedTileY,
            int savedZoom
    ) throws IOException {
        ensureReady(context);
        return getCachedDates(context, savedTileX, savedTileY, savedZoom);
    }

    /**
     * Does no search: the selection holds the requested coordinates unchanged, paired with the
     * same date list loadDates would return.
     */
    public HistoryTileSelection resolveBestTileSelection(
            Context context,
            int savedTileX,
            int savedTileY,
            int savedZoom
    ) throws IOException {
        ensureReady(context);
        return new HistoryTileSelection(
                savedTileX,
                savedTileY,
                savedZoom,
                getCachedDates(context, savedTileX, savedTileY, savedZoom)
        );
    }

    /**
     * Synchronized on the repository, so only one bitmap load, including its network fetch, runs
     * at a time, and it also blocks getCachedDates and ensureReady meanwhile. Looks in memory,
     * then on disk, then asks Gee; a hit from a lower level is copied into the memory cache.
     */
    public synchronized Bitmap loadCenterBitmap(
            Context context,
            int tileX,
            int tileY,
            int zoom,
            HistoryDate date
    ) throws IOException {
        long start = SystemClock.elapsedRealtime();
        ensureReady(context);
        String cacheName = buildImageCacheName(tileX, tileY, zoom, date);
        Bitmap memoryBitmap = bitmapMemoryCache.get(cacheName);
        // A recycled bitmap still in the LruCache counts as a miss and is replaced by the reload
        // below.
        if (memoryBitmap != null && !memoryBitmap.isRecycled()) {
            Log.i(TAG, "history image memory cache hit in " + (SystemClock.elapsedRealtime() - start) + "ms: " + cacheName);
            return memoryBitmap;
        }

        Bitmap cachedBitmap = readCachedBitmap(context, tileX, tileY, zoom, date);
        if (cachedBitmap != null) {
            bitmapMemoryCache.put(cacheName, cachedBitmap);
            Log.i(TAG, "history image disk cache hit in " + (SystemClock.elapsedRealtime() - start) + "ms: " + cacheName);
            return cachedBitmap;
        }

        try {
            Bitmap bitmap = fetchAndCacheBitmap(context, tileX, tileY, zoom, date);
            if (bitmap == null) {
                throw new IOException("Historical image could not be decoded");
            }
            bitmapMemoryCache.put(cacheName, bitmap);
            Log.i(TAG, "history image cold load in " + (SystemClock.elapsedRealtime() - start) + "ms: " + cacheName);
            return bitmap;
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new IOException("Historical image native request failed", e);
        }
    }

    /**
     * Bytes are written to disk only after they decode, so the file cache holds only data that
     * decoded once. Example: a 100-byte reply fails isUsableTile, decodeTile returns null, and the
     * IOException message ends in "(100B)".
     */
    private Bitmap fetchAndCacheBitmap(
            Context context,
            int tileX,
            int tileY,
            int zoom,
            HistoryDate date
    ) throws IOException {
        long fetchStart = SystemClock.elapsedRealtime();
        byte[] bytes = Gee.getSingleHistoryImageV(tileX, tileY, zoom, date.version, date.date);
        long fetchElapsed = SystemClock.elapsedRealtime() - fetchStart;
        long decodeStart = SystemClock.elapsedRealtime();
        Bitmap bitmap = decodeTile(bytes);
        long decodeElapsed = SystemClock.elapsedRealtime() - decodeStart;
        Log.i(TAG, String.format(Locale.US,
                "history tile native date=%s version=%d x=%d y=%d z=%d took=%dms bytes=%d decode=%dms",
                date.date, date.version, tileX, tileY, zoom, fetchElapsed, byteLength(bytes), decodeElapsed));
        if (bitmap != null) {
            cacheBitmapBytes(context, tileX, tileY, zoom, date, bytes);
            return bitmap;
        }
        throw new IOException(String.format(Locale.US,
                "Historical tile returned no decodable image (%dB)",
                byteLength(bytes)));
    }

    /**
     * Replies of 128 bytes or fewer are rejected before decoding; BitmapFactory also returns null
     * for data it cannot parse.
     */
    private Bitmap decodeTile(byte[] data) {
        if (!isUsableTile(data)) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private int byteLength(byte[] data) {
        return data == null ? 0 : data.length;
    }

    /**
     * Uses the same file name as cacheBitmapBytes. A successful read bumps the file's modification
     * time so trimImageCache treats it as recently used; a file that fails to decode is deleted so
     * the next load refetches it.
     */
    private Bitmap readCachedBitmap(
            Context context,
            int tileX,
            int tileY,
            int zoom,
            HistoryDate date
    ) {
        File cacheFile = new File(getImageCacheDirectory(context), buildImageCacheName(tileX, tileY, zoom, date));
        if (!cacheFile.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        if (bitmap != null) {
            cacheFile.setLastModified(System.currentTimeMillis());
            return bitmap;
        }
        cacheFile.delete();
        return null;
    }

    /**
     * Gives up quietly on any failure, because the caller already has the decoded bitmap and
     * returns it either way.
     */
    private void cacheBitmapBytes(
            Context context,
            int tileX,
            int tileY,
            int zoom,
            HistoryDate date,
            byte[] tileBytes
    ) {
        if (!isUsableTile(tileBytes)) {
            return;
        }

        File dir = getImageCacheDirectory(context);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }

        // Write to a temporary file first so a partial write never replaces a valid tile.
        File target = new File(dir, buildImageCacheName(tileX, tileY, zoom, date));
        // The temp file sits in the same directory, so renameTo only changes the name within one
        // directory.
        File temp = new File(dir, target.getName() + ".tmp");
        try (FileOutputStream outputStream = new FileOutputStream(temp, false)) {
            outputStream.write(tileBytes);
        } catch (IOException ignored) {
            temp.delete();
            return;
        }

        // Trimming runs only after a successful write, so the size cap is checked once per newly
        // stored tile.
        if (temp.renameTo(target)) {
            trimImageCache(dir);
        } else {
            temp.delete();
        }
    }

    private File getImageCacheDirectory(Context context) {
        return new File(getHistoryStorageDirectory(context), "images");
    }

    private File getHistoryStorageDirectory(Context context) {
        return new File(context.getFilesDir(), "thread0_history");
    }

    /**
     * Copies the old directory under the cache dir into the files dir. Once the new directory
     * exists, for any reason including a partial copy, later starts skip this; the old directory
     * is left in place.
     */
    private void migrateLegacyCacheIfNeeded(Context context) {
        File modernDir = getHistoryStorageDirectory(context);
        File legacyDir = new File(context.getCacheDir(), "thread0_history");
        if (modernDir.exists() || !legacyDir.isDirectory()) {
            return;
        }
        if (!copyDirectory(legacyDir, modernDir)) {
            Log.w(TAG, "history cache migration skipped");
        }
    }

    /**
     * Recursive copy that stops at the first failure and reports false; a directory whose listing
     * is null counts as success with nothing copied. Existing target files are overwritten.
     */
    private boolean copyDirectory(File source, File target) {
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs()) {
                return false;
            }
            File[] files = source.listFiles();
            if (files == null) {
                return true;
            }
            for (File child : files) {
                if (!copyDirectory(child, new File(target, child.getName()))) {
                    return false;
                }
            }
            return true;
        }

        try (FileInputStream inputStream = new FileInputStream(source);
             FileOutputStream outputStream = new FileOutputStream(target, false)) {
            byte[] buffer = new byte[32 * 1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Example: zoom 15, x 100, y 200, version 3, date "20150723" gives
     * "history_v3_15_100_200_3_20150723.img". Version and date are both in the name, so different
     * versions of one date never share a file.
     */
    private String buildImageCacheName(int tileX, int tileY, int zoom, HistoryDate date) {
        return String.format(Locale.US,
                "history_v3_%d_%d_%d_%d_%s.img",
                zoom,
                tileX,
                tileY,
                date.version,
                date.date);
    }

    /**
     * Sums the sizes in the image directory and, only when above 48 MiB, deletes oldest-modified
     * files first until the total fits. Example: 50 MiB made up of 1 MiB files deletes the two
     * oldest to reach 48 MiB. A file that fails to delete leaves the total unchanged and the loop
     * moves to the next.
     */
    private void trimImageCache(File dir) {
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        long total = 0L;
        for (File file : files) {
            total += file.length();
        }
        if (total <= MAX_IMAGE_CACHE_BYTES) {
            return;
        }

        // Evict least recently used files first.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (total <= MAX_IMAGE_CACHE_BYTES) {
                return;
            }
            long length = file.length();
            if (file.delete()) {
                total -= length;
            }
        }
    }

    /**
     * Lookup order is the memory map, then the SharedPreferences JSON if under 12 hours old, then
     * Gee. Every stored result has the newest date dropped by withoutNewestDate, so a tile with a
     * single date caches and returns an empty list.
     */
    private synchronized List<HistoryDate> getCachedDates(
            Context context,
            int tileX,
            int tileY,
            int zoom
    ) throws IOException {
        String cacheKey = buildTileKey(tileX, tileY, zoom);
        synchronized (dateCache) {
            List<HistoryDate> memory = dateCache.get(cacheKey);
            if (memory != null) {
                return memory;
            }
        }

        // A missing, expired, malformed or empty package all parse to an empty list and fall
        // through to the network.
        String cachedResponse = readCachedDatePackage(context, cacheKey);
        List<HistoryDate> cached = parseTimePackage(cachedResponse);
        if (!cached.isEmpty()) {
            List<HistoryDate> filtered = withoutNewestDate(cached);
            putDateCache(cacheKey, filtered);
            Log.i(TAG, "history date cache hit: " + cacheKey);
            return filtered;
        }

        List<HistoryDate> result = Collections.emptyList();
        IOException lastError = null;
        String response = null;

        try {
            response = requestTimePackage(tileX, tileY, zoom);
            result = parseTimePackage(response);
        } catch (IOException e) {
            lastError = e;
        }

        // Empty covers both a thrown request and a reply without usable dates; either way the auth
        // is refreshed once and the request repeated. If refreshAuth itself throws, that exception
        // propagates and the first error is dropped.
        if (result.isEmpty()) {
            Log.w(TAG, "history date package empty; refreshing auth and retrying: " + cacheKey);
            refreshAuth(context);
            try {
                response = requestTimePackage(tileX, tileY, zoom);
                result = parseTimePackage(response);
            } catch (IOException e) {
                if (lastError != null) {
                    // Keeps the first failure visible on the exception that is rethrown.
                    e.addSuppressed(lastError);
                }
                throw e;
            }
        }

        // The raw JSON, not the filtered list, is stored, so a later disk hit reparses and
        // refilters it the same way. An empty result after the retry is returned but not cached,
        // so the next call tries the network again.
        if (!result.isEmpty()) {
            List<HistoryDate> filtered = withoutNewestDate(result);
            putDateCache(cacheKey, filtered);
            saveCachedDatePackage(context, cacheKey, response);
            return filtered;
        }
        return Collections.emptyList();
    }

    /**
     * Gee.getTimePackage errors are rewrapped as IOException so the retry in getCachedDates
     * catches them; a null reply is returned as is and parses to an empty list.
     */
    private String requestTimePackage(int tileX, int tileY, int zoom) throws IOException {
        try {
            long start = SystemClock.elapsedRealtime();
            String response = Gee.getTimePackage(tileX, tileY, zoom);
            Log.i(TAG, String.format(Locale.US,
                    "history date native x=%d y=%d z=%d took=%dms chars=%d",
                    tileX, tileY, zoom, SystemClock.elapsedRealtime() - start,
                    response == null ? 0 : response.length()));
            return response;
        } catch (RuntimeException e) {
            throw new IOException("Historical date request failed", e);
        }
    }

    private void putDateCache(String cacheKey, List<HistoryDate> dates) {
        synchronized (dateCache) {
            dateCache.put(cacheKey, dates);
        }
    }

    /**
     * Example: zoom 15, x 100, y 200 gives "15_100_200", also the suffix of the SharedPreferences
     * keys "dates_15_100_200" and "dates_saved_15_100_200".
     */
    private String buildTileKey(int tileX, int tileY, int zoom) {
        return zoom + "_" + tileX + "_" + tileY;
    }

    /**
     * Shared by decoding and disk caching: null or 128 bytes or fewer counts as no image.
     */
    private boolean isUsableTile(byte[] data) {
        return data != null && data.length > 128;
    }

    /**
     * Posts AUTH_TOKEN as plain text to AUTH_URL and extracts the payload from a length-prefixed
     * binary reply. A non-2xx status, a missing body, fewer than 12 bytes or a length that
     * overruns the data each raise IOException.
     */
    private String fetchAuthPayload() throws IOException {
        long start = SystemClock.elapsedRealtime();
        RequestBody body = RequestBody.create(
                MediaType.parse("text/plain; charset=utf-8"),
                AUTH_TOKEN
        );
        Request request = new Request.Builder()
                .url(AUTH_URL)
                .post(body)
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("历史影像认证失败: " + response.code());
            }
            byte[] datagram = response.body().bytes();
            if (datagram.length < 12) {
                throw new IOException("历史影像认证数据异常");
            }

            // Bytes 4..7 hold the big-endian payload length; the ASCII payload starts at byte 8.
            ByteBuffer lenHeader = ByteBuffer.wrap(datagram, 4, 4);
            lenHeader.order(ByteOrder.BIG_ENDIAN);
            int payloadLen = lenHeader.getInt();
            // Example: a 20-byte reply declaring length 10 passes because 8 + 10 = 18 fits in 20;
            // a declared length of 13 would need 21 bytes and fails.
            if (payloadLen <= 0 || datagram.length < 8 + payloadLen) {
                throw new IOException("历史影像认证长度异常");
            }
            String value = new String(datagram, 8, payloadLen, StandardCharsets.US_ASCII);
            Log.i(TAG, "history auth request took " + (SystemClock.elapsedRealtime() - start) + "ms");
            return value;
        }
    }

    /**
     * Two back-to-back attempts with no delay; the second attempt's exception is the one thrown.
     */
    private String fetchAuthPayloadWithRetry() throws IOException {
        IOException lastError = null;
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                return fetchAuthPayload();
            } catch (IOException e) {
                lastError = e;
            }
        }
        throw lastError == null ? new IOException("Historical imagery authorization failed") : lastError;
    }

    /**
     * Updates Gee first, then the stored copy, which restarts the six-hour lifetime; nothing
     * changes if both fetches fail.
     */
    private synchronized void refreshAuth(Context context) throws IOException {
        String auth = fetchAuthPayloadWithRetry();
        Gee.setAuth(auth);
        saveCachedAuth(context, auth);
        Log.i(TAG, "history authorization refreshed");
    }

    /**
     * Returns null when nothing was saved (savedAt stays 0) or the entry is older than six hours,
     * whatever string is stored.
     */
    private String readCachedAuth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE);
        long savedAt = prefs.getLong(AUTH_TIME, 0L);
        if (savedAt <= 0L || System.currentTimeMillis() - savedAt > AUTH_CACHE_TTL_MS) {
            return null;
        }
        return prefs.getString(AUTH_VALUE, null);
    }

    /**
     * Null or empty payloads are skipped, so nothing is written and any earlier entry keeps its
     * old timestamp.
     */
    private void saveCachedAuth(Context context, String auth) {
        if (TextUtils.isEmpty(auth)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(AUTH_VALUE, auth)
                .putLong(AUTH_TIME, System.currentTimeMillis())
                .apply();
    }

    /**
     * Same expiry check as the auth cache, keyed per tile; saveCachedDatePackage writes the value
     * and its timestamp in one edit.
     */
    private String readCachedDatePackage(Context context, String cacheKey) {
        SharedPreferences prefs = context.getSharedPreferences(DATE_CACHE_PREFS, Context.MODE_PRIVATE);
        long savedAt = prefs.getLong(DATE_TIME_PREFIX + cacheKey, 0L);
        if (savedAt <= 0L || System.currentTimeMillis() - savedAt > DATE_CACHE_TTL_MS) {
            return null;
        }
        return prefs.getString(DATE_VALUE_PREFIX + cacheKey, null);
    }

    private void saveCachedDatePackage(Context context, String cacheKey, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(DATE_CACHE_PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(DATE_VALUE_PREFIX + cacheKey, value)
                .putLong(DATE_TIME_PREFIX + cacheKey, System.currentTimeMillis())
                .apply();
    }

    /**
     * Expects a JSON array of objects whose keys are dates and whose values are version numbers;
     * anything unparseable yields an empty list. Non-object elements and non-date keys are
     * skipped, values optInt cannot read as a non-negative int are dropped, and a date found in
     * several objects keeps the version from the later one.
     */
    private List<HistoryDate> parseTimePackage(String json) {
        if (TextUtils.isEmpty(json)) {
            return Collections.emptyList();
        }

        Map<String, Integer> versionByDate = new HashMap<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!DATE_PATTERN.matcher(key).matches()) {
                        continue;
                    }
                    int version = object.optInt(key, -1);
                    if (version >= 0) {
                        versionByDate.put(key, version);
                    }
                }
            }
        } catch (JSONException ignored) {
            return Collections.emptyList();
        }

        List<HistoryDate> result = new ArrayList<>(versionByDate.size());
        for (Map.Entry<String, Integer> entry : versionByDate.entrySet()) {
            result.add(new HistoryDate(entry.getKey(), entry.getValue()));
        }

        // Newest date first.
        Collections.sort(result, (left, right) -> right.date.compareTo(left.date));
        // Unmodifiable, so the same list object can sit in dateCache and be handed to callers.
        return Collections.unmodifiableList(result);
    }

    /**
     * Drops the first element, which after parseTimePackage's sort is the newest date; lists of
     * zero or one element become empty. The result is an unmodifiable copy rather than a view of
     * the input.
     */
    private List<HistoryDate> withoutNewestDate(List<HistoryDate> dates) {
        if (dates.size() <= 1) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<>(dates.subList(1, dates.size())));
    }

    /**
     * Immutable date and version pair; the constructor is private, so instances come only from
     * parseTimePackage. Equality and hash use both fields, so one date with two versions gives two
     * distinct values.
     */
    public static final class HistoryDate {
        public final String date;
        public final int version;

        private HistoryDate(String date, int version) {
            this.date = date;
            this.version = version;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof HistoryDate)) {
                return false;
            }
            HistoryDate that = (HistoryDate) o;
            return version == that.version && date.equals(that.date);
        }

        @Override
        public int hashCode() {
            int result = date.hashCode();
            result = 31 * result + version;
            return result;
        }
    }

    /**
     * Keeps the list reference it is given; from resolveBestTileSelection that is the unmodifiable
     * list from getCachedDates.
     */
    public static final class HistoryTileSelection {
        public final int tileX;
        public final int tileY;
        public final int zoom;
        public final List<HistoryDate> dates;

        public HistoryTileSelection(int tileX, int tileY, int zoom, List<HistoryDate> dates) {
            this.tileX = tileX;
            this.tileY = tileY;
            this.zoom = zoom;
            this.dates = dates;
        }
    }
}
