/*
 * Both intercept overloads filter the URL and then call acquire, which blocks the calling thread
 * on a single lock until a token is available. After an initial burst of 50, concurrent matching
 * requests are released at up to 50 per second, while all other URLs pass straight through.
 */
package com.zenrera.hdearth.utils;

import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

/**
 * 对 ZK NICE 地图瓦片请求做全局共享的客户端限流（令牌桶）。
 * 其他 URL 不受影响。
 */
public final class ZkTileRateLimiter {

    private static final double TOKENS_PER_SECOND = 50.0;
    private static final double BUCKET_CAPACITY = 50.0;
    private static final double TOKEN_COST_PER_REQUEST = 1.0;

    private static final ZkTileRateLimiter INSTANCE = new ZkTileRateLimiter();

    private final Object lock = new Object();
    /**
     * The bucket starts full, so the first 50 requests pass without waiting.
     */
    private double tokens = BUCKET_CAPACITY;
    /**
     * Monotonic nanoTime keeps refills unaffected by wall-clock changes.
     */
    private long lastRefillNs = System.nanoTime();

    private ZkTileRateLimiter() {
    }

    public static ZkTileRateLimiter getInstance() {
        return INSTANCE;
    }

    /**
     * 判断 URL 是否为 NICE 地图瓦片请求。
     */
    public static boolean isZkImgUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Both substrings may appear anywhere in the URL, including the query string.
        return url.contains("geovisearth.com") && url.contains("/base/v1/img/");
    }

    /**
     * 命中 ZK 瓦片则阻塞获取令牌。
     * 始终返回 null（不拦截响应，只做节流）。
     */
    public WebResourceResponse intercept(WebResourceRequest request) {
        if (request == null || request.getUrl() == null) {
            return null;
        }
        String url = request.getUrl().toString();
        if (!isZkImgUrl(url)) {
            return null;
        }
        acquire();
        return null;
    }

    /**
     * Variant for callers that hold only the URL string, with the same match-then-throttle
     * behaviour.
     */
    public WebResourceResponse intercept(String url, Map<String, String> requestHeaders) {
        if (!isZkImgUrl(url)) {
            return null;
        }
        acquire();
        return null;
    }

    /**
     * 阻塞直到可消耗一枚令牌。
     */
    private void acquire() {
        // Refill is proportional to elapsed time: 10 ms adds 0.5 tokens, capped at 50.
        synchronized (lock) {
            long now = System.nanoTime();
            long elapsedNs = now - lastRefillNs;
            if (elapsedNs > 0) {
                tokens += elapsedNs / 1_000_000_000.0 * TOKENS_PER_SECOND;
                if (tokens > BUCKET_CAPACITY) {
                    tokens = BUCKET_CAPACITY;
                }
                lastRefillNs = now;
            }
            if (tokens >= TOKEN_COST_PER_REQUEST) {
                tokens -= TOKEN_COST_PER_REQUEST;
                return;
            }
            // With 0.3 tokens left, needed is 0.7, so waitNs = ceil(0.7 / 50 * 1e9) = 14,000,000,
            // giving a sleep of 14 ms and 0 ns.
            double needed = TOKEN_COST_PER_REQUEST - tokens;
            long waitNs = (long) Math.ceil(needed / TOKENS_PER_SECOND * 1_000_000_000.0);
            if (waitNs > 0) {
                long sleepMs = waitNs / 1_000_000L;
                int sleepNs = (int) (waitNs % 1_000_000L);
                try {
                    if (sleepMs >= 1 || sleepNs > 0) {
                        // Sleeping while holding the lock makes every other caller wait too, which
                        // serialises queued requests; on interrupt the flag is restored and the
                        // token is taken anyway.
                        Thread.sleep(Math.max(0L, sleepMs), Math.max(0, sleepNs));
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            now = System.nanoTime();
            elapsedNs = now - lastRefillNs;
            if (elapsedNs > 0) {
                tokens += elapsedNs / 1_000_000_000.0 * TOKENS_PER_SECOND;
                if (tokens > BUCKET_CAPACITY) {
                    tokens = BUCKET_CAPACITY;
                }
                lastRefillNs = now;
            }
            // After the second refill the bucket holds about one token; clamping at zero stops an
            // early wake-up or an interrupt from carrying a debt into the next call.
            tokens -= TOKEN_COST_PER_REQUEST;
            if (tokens < 0) {
                tokens = 0;
            }
        }
    }
}
