/*
 * Decides whether a tile layer's URL template serves usable imagery by fetching one sample tile
 * asynchronously with OkHttp, decoding it and measuring how much of it is transparent. A sample
 * that fails to load, decode or pass the transparency test goes to the invalid path: a
 * TokenRequestHandler, else a Runnable, else the page's loadTdt2Layer() script. In checkAndLoad
 * and checkAndLoad2 a good sample reports the valid path and then runs changeImageLayer in the
 * WebView. The constructor fixes which callbacks exist. Callbacks run on OkHttp's callback thread,
 * while scripts are posted to the WebView.
 */
package com.zenrera.hdearth.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.smtt.sdk.WebView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Jl1TileGate {

    /**
     * Sample point and zoom for the probe tile; at zoom 8 this longitude gives column
     * floor((116.39 + 180) / 360 * 256) = floor(210.77) = 210.
     */
    private static final double SAMPLE_LNG = 116.39115672895484;
    private static final double SAMPLE_LAT = 39.90746692235956;
    private static final int SAMPLE_ZOOM = 8;
    /**
     * True makes buildTileUrl flip the row into bottom-up TMS numbering.
     */
    private static final boolean JL1_IS_TMS = true;
    /**
     * A sampled tile counts as blank when at least this share of its sampled pixels are
     * transparent.
     */
    private static final float TRANSPARENT_RATIO_THRESHOLD = 0.85f;
    /**
     * Alpha values from 0 through 16, out of 255, count as transparent.
     */
    private static final int ALPHA_THRESHOLD = 16;

    /**
     * Target of every script call; scripts are posted to it so they run on its thread rather than
     * on the network callback thread.
     */
    private final WebView webView;
    /**
     * Each instance builds its own client, and every probe request uses it.
     */
    private final OkHttpClient client;
    /**
     * The Runnable pair and the TokenRequestHandler pair are set by different constructors, so one
     * pair is always null.
     */
    private final Runnable tokenValidHandler;
    private final Runnable tokenInvalidHandler;
    private final TokenRequestHandler tokenValidRequestHandler;
    private final TokenRequestHandler tokenInvalidRequestHandler;

    /**
     * Callback form that also receives the requestId passed to checkAndLoad or checkAndLoad2, so a
     * caller can match results to requests.
     */
    public interface TokenRequestHandler {
        void onTokenResult(int requestId);
    }

    public Jl1TileGate(WebView webView, Runnable tokenValidHandler, Runnable tokenInvalidHandler) {
        this.client = new OkHttpClient();

        this.webView = webView;
        this.tokenValidHandler = tokenValidHandler;
        this.tokenInvalidHandler = tokenInvalidHandler;
        this.tokenValidRequestHandler = null;
        this.tokenInvalidRequestHandler = null;
    }

    /**
     * With no handlers, failures fall through to loadTdt2Layer() and successes only run
     * changeImageLayer.
     */
    public Jl1TileGate(WebView webView) {
        this(webView, (Runnable) null, (Runnable) null);
    }

    /**
     * The untyped null resolves to the Runnable constructor, so only the invalid-path Runnable is
     * set.
     */
    public Jl1TileGate(WebView webView, Runnable tokenInvalidHandler) {
        this(webView, null, tokenInvalidHandler);
    }

    /**
     * Resolves to the two-handler TokenRequestHandler constructor, leaving the valid-path handler
     * null.
     */
    public Jl1TileGate(WebView webView, TokenRequestHandler tokenInvalidRequestHandler) {
        this(webView, null, tokenInvalidRequestHandler);
    }

    public Jl1TileGate(WebView webView, TokenRequestHandler tokenValidRequestHandler, TokenRequestHandler tokenInvalidRequestHandler) {
        this.client = new OkHttpClient();

        this.webView = webView;
        this.tokenValidHandler = null;
        this.tokenInvalidHandler = null;
        this.tokenValidRequestHandler = tokenValidRequestHandler;
        this.tokenInvalidRequestHandler = tokenInvalidRequestHandler;
    }

    /**
     * Uses requestId 0.
     */
    public void checkAndLoad(String layerTileUrl, int databaseId, int demVipLevel) {
        checkAndLoad(layerTileUrl, databaseId, demVipLevel, 0);
    }

    /**
     * Success requires an HTTP 2xx response whose body decodes to a bitmap that stays under the
     * transparency threshold; only then are reportValidToken and loadPrimary called, in that
     * order.
     */
    public void checkAndLoad(String layerTileUrl, int databaseId, int demVipLevel, int requestId) {
        String sampleUrl = buildTileUrl(layerTileUrl, SAMPLE_LNG, SAMPLE_LAT, SAMPLE_ZOOM, JL1_IS_TMS);
        Request request = new Request.Builder()
                .url(sampleUrl)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures and timeouts count as an invalid probe.
                loadFallback(requestId);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every exit, including the early returns.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        loadFallback(requestId);
                        return;
                    }
                    // Reads the whole tile into memory; an IOException here is caught below and
                    // treated as a failed probe.
                    byte[] bytes = body.bytes();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_8888 keeps a full 8-bit alpha channel, so the alpha test reads real
                    // values.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    // decodeByteArray returns null for bytes that are not a decodable image, such
                    // as a text body served with a 2xx status.
                    if (bitmap == null) {
                        loadFallback(requestId);
                        return;
                    }
                    boolean isAbnormal = isMostlyTransparent(bitmap);
                    // Recycled right after measuring and before any branch, so the pixel memory is
                    // released on both outcomes.
                    bitmap.recycle();
                    if (isAbnormal) {
                        loadFallback(requestId);
                        return;
                    }
                    reportValidToken(requestId);
                    loadPrimary(databaseId, demVipLevel, requestId);
                } catch (Exception __) {
                    loadFallback(requestId);
                }
            }
        });
    }

    public void checkAndLoad2(String layerTileUrl, int databaseId, int demVipLevel) {
        checkAndLoad2(layerTileUrl, databaseId, demVipLevel, 0);
    }

    /**
     * Runs the same checks and success path as checkAndLoad, with failures routed through
     * loadFallback2.
     */
    public void checkAndLoad2(String layerTileUrl, int databaseId, int demVipLevel, int requestId) {
        String sampleUrl = buildTileUrl(layerTileUrl, SAMPLE_LNG, SAMPLE_LAT, SAMPLE_ZOOM, JL1_IS_TMS);
        Request request = new Request.Builder()
                .url(sampleUrl)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadFallback2(requestId);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        loadFallback2(requestId);
                        return;
                    }
                    byte[] bytes = body.bytes();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    if (bitmap == null) {
                        loadFallback2(requestId);
                        return;
                    }
                    boolean isAbnormal = isMostlyTransparent(bitmap);
                    bitmap.recycle();
                    if (isAbnormal) {
                        loadFallback2(requestId);
                        return;
                    }
                    reportValidToken(requestId);
                    loadPrimary(databaseId, demVipLevel, requestId);
                } catch (Exception __) {
                    loadFallback2(requestId);
                }
            }
        });
    }

    /**
     * Only failures produce a callback or script, always with requestId 0; a tile that passes
     * triggers neither reportValidToken nor loadPrimary.
     */
    public void validateTile(String layerTileUrl) {
        String sampleUrl = buildTileUrl(layerTileUrl, SAMPLE_LNG, SAMPLE_LAT, SAMPLE_ZOOM, JL1_IS_TMS);
        Request request = new Request.Builder()
                .url(sampleUrl)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadFallback();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        loadFallback();
                        return;
                    }
                    byte[] bytes = body.bytes();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    if (bitmap == null) {
                        loadFallback();
                        return;
                    }
                    boolean isAbnormal = isMostlyTransparent(bitmap);
                    bitmap.recycle();
                    if (isAbnormal) {
                        loadFallback();
                    }
                } catch (Exception __) {
                    loadFallback();
                }
            }
        });
    }

    /**
     * Locale.ROOT keeps the numbers as plain ASCII digits whatever the device locale, so the
     * script parses; for example, (3, 1, 7) yields changeImageLayer(3,1,7);.
     */
    private void loadPrimary(int databaseId, int demVipLevel, int requestId) {
        String js = String.format(java.util.Locale.ROOT, "changeImageLayer(%d,%d,%d);", databaseId, demVipLevel, requestId);
        webView.post(() -> webView.evaluateJavascript(js, null));
    }

    private void loadFallback() {
        loadFallback(0);
    }

    /**
     * The first non-null handler wins and the rest are skipped; the script fallback runs only when
     * the instance has no invalid-path handler at all.
     */
    private void loadFallback(int requestId) {
        if (tokenInvalidRequestHandler != null) {
            tokenInvalidRequestHandler.onTokenResult(requestId);
            return;
        }
        if (tokenInvalidHandler != null) {
            tokenInvalidHandler.run();
            return;
        }
        webView.post(() -> webView.evaluateJavascript("loadTdt2Layer()", null));
    }

    private void loadFallback2() {
        loadFallback2(0);
    }

    /**
     * Checks handlers in the same order as loadFallback.
     */
    private void loadFallback2(int requestId) {
        if (tokenInvalidRequestHandler != null) {
            tokenInvalidRequestHandler.onTokenResult(requestId);
            return;
        }
        if (tokenInvalidHandler != null) {
            tokenInvalidHandler.run();
            return;
        }
        webView.post(() -> webView.evaluateJavascript("loadTdt2Layer()", null));
    }

    private void reportValidToken() {
        reportValidToken(0);
    }

    /**
     * With neither valid-path handler set, nothing is reported here, and the caller still runs
     * loadPrimary.
     */
    private void reportValidToken(int requestId) {
        if (tokenValidRequestHandler != null) {
            tokenValidRequestHandler.onTokenResult(requestId);
            return;
        }
        if (tokenValidHandler != null) {
            tokenValidHandler.run();
        }
    }

    /**
     * Copies all pixels, then samples every 8th pixel on every 8th row. A 256x256 tile gives 32 x
     * 32 = 1024 samples, so 871 or more samples with alpha at most 16 (0.85 x 1024 = 870.4) make
     * it mostly transparent. A zero-sized bitmap returns false.
     */
    private static boolean isMostlyTransparent(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int step = 8;
        int total = 0;
        int transparent = 0;
        for (int y = 0; y < height; y += step) {
            int row = y * width;
            for (int x = 0; x < width; x += step) {
                int pixel = pixels[row + x];
                int alpha = (pixel >>> 24) & 0xFF;
                total++;
                if (alpha <= ALPHA_THRESHOLD) {
                    transparent++;
                }
            }
        }
        return total > 0 && transparent >= (total * TRANSPARENT_RATIO_THRESHOLD);
    }

    /**
     * Computes the tile from lon2tileX and lat2tileY and flips the row when isTms. It fills both
     * {x}/{y}/{z} and {TileCol}/{TileRow}/{TileMatrix} placeholders, so templates in either style
     * work, and any placeholder that is absent is left alone.
     */
    private static String buildTileUrl(String template, double lng, double lat, int z, boolean isTms) {
        int x = lon2tileX(lng, z);
        int y = lat2tileY(lat, z);
        if (isTms) {
            // At zoom 8 there are 256 rows, so a row of 100 becomes 255 - 100 = 155.
            y = (1 << z) - 1 - y;
        }
        return template
                .replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y))
                .replace("{z}", String.valueOf(z))
                .replace("{TileCol}", String.valueOf(x))
                .replace("{TileRow}", String.valueOf(y))
                .replace("{TileMatrix}", String.valueOf(z));
    }

    /**
     * Splits 360 degrees of longitude into 2^z columns, with 1 << z computing 2^z.
     */
    private static int lon2tileX(double lng, int z) {
        return (int) Math.floor((lng + 180.0) / 360.0 * (1 << z));
    }

    /**
     * Standard Web Mercator row formula: row 0 is the northern edge and rows grow southward,
     * before any TMS flip.
     */
    private static int lat2tileY(double lat, int z) {
        double rad = Math.toRadians(lat);
        return (int) Math.floor((1.0 - Math.log(Math.tan(rad) + 1.0 / Math.cos(rad)) / Math.PI) / 2.0 * (1 << z));
    }
}
