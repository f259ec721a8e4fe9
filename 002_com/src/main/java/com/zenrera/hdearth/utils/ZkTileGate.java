/*
 * Checks whether a tile URL template works by fetching one sample tile asynchronously with OkHttp
 * and reporting the result through one of two callbacks. validate fills the template with the tile
 * covering a fixed point at zoom 8 and enqueues the request. The valid handler runs only if the
 * body decodes to a bitmap; network failures, HTTP errors, a missing body and undecodable data all
 * report invalid. A shared version counter lets only the newest validation report: validate and
 * invalidatePendingValidation both bump it, and stale results are dropped silently. Handlers run
 * on OkHttp's callback thread.
 */
package com.zenrera.hdearth.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ZkTileGate {

    private static final int SAMPLE_ZOOM = 8;
    private static final double SAMPLE_LNG = 116.39115672895484;
    private static final double SAMPLE_LAT = 39.90746692235956;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Generation number of the newest validation; a callback whose captured number no longer
     * matches stays silent.
     */
    private final AtomicInteger requestVersion = new AtomicInteger();
    private final Runnable tokenValidHandler;
    private final Runnable tokenInvalidHandler;

    public ZkTileGate(Runnable tokenValidHandler, Runnable tokenInvalidHandler) {
        this.tokenValidHandler = tokenValidHandler;
        this.tokenInvalidHandler = tokenInvalidHandler;
    }

    public void validate(String urlTemplate) {
        // Captured by the callback: two validate calls give versions 1 and 2, so the first
        // response sees 2 != 1 and is discarded.
        int version = requestVersion.incrementAndGet();
        String sampleUrl = buildTileUrl(urlTemplate, SAMPLE_LNG, SAMPLE_LAT, SAMPLE_ZOOM);
        Request request = new Request.Builder()
                .url(sampleUrl)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isCurrent(version)) {
                    reportInvalid();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stale responses are still closed so the connection is released.
                if (!isCurrent(version)) {
                    response.close();
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    reportInvalid();
                    return;
                }
                try (ResponseBody body = response.body()) {
                    byte[] bytes = body.bytes();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        if (isCurrent(version)) {
                            reportInvalid();
                        }
                        return;
                    }
                    // The bitmap serves only as a decode check, so its memory is freed
                    // immediately.
                    bitmap.recycle();
                    if (isCurrent(version)) {
                        reportValid();
                    }
                } catch (Exception e) {
                    if (isCurrent(version)) {
                        reportInvalid();
                    }
                }
            }
        });
    }

    /**
     * Any in-flight response then fails isCurrent and calls neither handler.
     */
    public void invalidatePendingValidation() {
        requestVersion.incrementAndGet();
    }

    private boolean isCurrent(int version) {
        return requestVersion.get() == version;
    }

    private void reportValid() {
        if (tokenValidHandler != null) {
            tokenValidHandler.run();
        }
    }

    private void reportInvalid() {
        if (tokenInvalidHandler != null) {
            tokenInvalidHandler.run();
        }
    }

    private static String buildTileUrl(String urlTemplate, double lng, double lat, int zoom) {
        // Web Mercator tile coordinates of the given point
        double scale = 1 << zoom;
        int x = (int) Math.floor((lng + 180.0) / 360.0 * scale);
        double latRad = Math.toRadians(lat);
        int y = (int) Math.floor((1.0 - Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI) / 2.0 * scale);
        return urlTemplate
                .replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y))
                .replace("{z}", String.valueOf(zoom));
    }
}
