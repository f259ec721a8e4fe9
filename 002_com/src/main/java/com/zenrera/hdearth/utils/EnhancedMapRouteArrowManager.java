/*
 * Places direction arrows along route lines on a MapLibre map through a SymbolManager.
 * drawArrowsSafely deletes the current arrows. After a 100 ms delay it splits each route into
 * segments between consecutive coordinates and puts currentDensity evenly spaced points on each
 * segment, each turned to that segment's bearing. It then creates one symbol per point. Created
 * symbols are kept in visibleArrows so that clearArrows and destroy can delete them later.
 * drawGeneration drops delayed draws that a newer request has replaced, and isDestroyed blocks all
 * drawing after destroy.
 */
package com.zenrera.hdearth.utils;

import android.os.Handler;
import android.util.Log;

import com.zenrera.hdearth.entity.RouteData;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.plugins.annotation.Symbol;
import org.maplibre.android.plugins.annotation.SymbolManager;
import org.maplibre.android.plugins.annotation.SymbolOptions;

public class EnhancedMapRouteArrowManager {
    private static final String TAG = "OptimizedArrowManager";
    private static final int MAX_ARROWS_PER_VIEWPORT = 50;
    
    private SymbolManager symbolManager;
    /**
     * Holds each symbol that createArrowSymbol made successfully, and is the only record
     * clearArrows uses to delete arrows.
     */
    private List<Symbol> visibleArrows = new ArrayList<>();
    private List<RouteData> cachedRoutes = new ArrayList<>();
    private boolean isDestroyed = false;
    private int currentDensity = 1; // 每个线段的箭头数量，范围 1-5
    /**
     * Raised on each drawArrowsSafely call. A delayed draw runs only if its captured value is
     * still current, so of three calls within 100 ms only the third draws.
     */
    private int drawGeneration = 0;
    
    /**
     * One arrow to place: a map position and a bearing in degrees clockwise from north, 0 to 360,
     * used as the icon rotation.
     */
    private static class ArrowPoint {
        LatLng position;
        double bearing;
        
        ArrowPoint(LatLng position, double bearing) {
            this.position = position;
            this.bearing = bearing;
        }
    }
    
    public EnhancedMapRouteArrowManager(SymbolManager symbolManager) {
        this.symbolManager = symbolManager;
    }
    
    /**
     * 清除已有箭头后延迟绘制新的箭头
     */
    public void drawArrowsSafely(List<RouteData> routes) {
        // Once destroy has run, this returns at once on every call, so a destroyed manager can't
        // be reused.
        if (isDestroyed) {
            Log.w(TAG, "Manager已被销毁，无法绘制箭头");
            return;
        }
        
        // 清除已有箭头
        clearArrows();
        
        // 缓存路线数据
        cachedRoutes = new ArrayList<>(routes);
        
        
        // 延迟100毫秒后绘制
        final int generation = ++drawGeneration;
        // The no-argument Handler posts to the calling thread's Looper. This has to be called on a
        // thread that has one, and the draw later runs on that same thread.
        new Handler().postDelayed(() -> {
            if (!isDestroyed && generation == drawGeneration) {
                drawArrowsInChunks(routes);
            }
        }, 100);
    }
    
    private void drawArrowsInChunks(List<RouteData> routes) {
        int totalArrows = 0;
        
        for (RouteData route : routes) {
            List<LatLng> coordinates = route.getCoordinates();
            // A route with no coordinates or a single point has no segment, so it gets no arrows.
            if (coordinates == null || coordinates.size() < 2) continue;
            
            List<ArrowPoint> arrowPoints = calculateVisibleArrowPoints(coordinates);
            
            // 限制每个路线的箭头数量
            int maxArrowsForRoute = Math.min(arrowPoints.size(), coordinates.size() * currentDensity);
            
            // With n coordinates the point list has (n - 1) × density entries, which is below the
            // cap of n × density, so every point is drawn. For example, 4 coordinates at density 2
            // give 3 segments and 6 points, and the cap is min(6, 8) = 6. The loop also stops once
            // isDestroyed is set.
            for (int i = 0; i < maxArrowsForRoute && !isDestroyed; i++) {
                ArrowPoint arrowPoint = arrowPoints.get(i);
                createArrowSymbol(arrowPoint);
                totalArrows++;
                
                // 每绘制10个箭头请求一次垃圾回收
                if (i % 10 == 0) {
                    System.gc();
                }
            }
            
            // The logged count includes symbols whose creation failed and was only logged in
            // createArrowSymbol.
            Log.d(TAG, "为路径 " + route.getId() + " 绘制了 " + maxArrowsForRoute + " 个箭头");
        }
        
        Log.i(TAG, "总共绘制了 " + totalArrows + " 个箭头");
    }
    
    private List<ArrowPoint> calculateVisibleArrowPoints(List<LatLng> coordinates) {
        List<ArrowPoint> arrowPoints = new ArrayList<>();
        
        for (int i = 1; i < coordinates.size(); i++) {
            LatLng start = coordinates.get(i - 1);
            LatLng end = coordinates.get(i);
            
            // 根据密度设置确定每个线段的箭头数量
            int arrowsPerSegment = Math.max(1, currentDensity);
            
            for (int j = 0; j < arrowsPerSegment; j++) {
                // Points split the segment into arrowsPerSegment + 1 equal parts and never sit on
                // its ends, so neighboring segments never stack arrows on a shared vertex. Density
                // 1 gives 0.5, and density 3 gives 0.25, 0.5 and 0.75.
                double fraction = (j + 1.0) / (arrowsPerSegment + 1.0);
                LatLng arrowPosition = interpolate(start, end, fraction);
                double bearing = calculateBearing(start, end);
                
                arrowPoints.add(new ArrowPoint(arrowPosition, bearing));
            }
        }
        
        return arrowPoints;
    }
    
    private void createArrowSymbol(ArrowPoint arrowPoint) {
        try {
            // The icon is looked up by the name arrow_icon in the map style, so that image has to
            // be added to the style for the arrows to appear. Rotation is in degrees clockwise,
            // matching calculateBearing.
            SymbolOptions symbolOptions = new SymbolOptions()
                .withLatLng(arrowPoint.position)
                .withIconImage("arrow_icon")
                .withIconRotate((float) arrowPoint.bearing)
                .withIconSize(0.7f)
                .withIconOpacity(0.9f);
                
            Symbol symbol = symbolManager.create(symbolOptions);
            visibleArrows.add(symbol);
            
        } catch (Exception e) {
            // A failed creation is logged and skipped: the symbol is not added to visibleArrows
            // and drawing goes on.
            Log.e(TAG, "创建箭头符号失败: " + e.getMessage());
        }
    }
    
    /**
     * 安全地清除所有箭头
     */
    public void clearArrows() {
        // Each symbol is deleted on its own, so one failure doesn't stop the rest, and the list is
        // emptied afterwards whatever happened.
        for (Symbol symbol : visibleArrows) {
            try {
                symbolManager.delete(symbol);
            } catch (Exception e) {
                Log.w(TAG, "清除箭头时出现异常: " + e.getMessage());
            }
        }
        visibleArrows.clear();
        System.gc(); // 建议垃圾回收
    }
    
    /**
     * 设置箭头密度等级
     * @param level 密度等级，限制在 1-5 之间
     */
    public void setDensity(int level) {
        // Clamps to 1..5, so 0 becomes 1 and 8 becomes 5. It changes only later draws, not arrows
        // already on the map.
        currentDensity = Math.max(1, Math.min(5, level));
    }
    
    /**
     * 销毁管理器，释放所有资源
     */
    public void destroy() {
        // The flag is set first so that a draw still waiting in the Handler sees it and does
        // nothing.
        isDestroyed = true;
        clearArrows();
        cachedRoutes.clear();
    }
    
    // 辅助方法
    private LatLng interpolate(LatLng start, LatLng end, double fraction) {
        // Plain linear interpolation of latitude and longitude degrees, not a point along the
        // great circle.
        double lat = start.getLatitude() + (end.getLatitude() - start.getLatitude()) * fraction;
        double lng = start.getLongitude() + (end.getLongitude() - start.getLongitude()) * fraction;
        return new LatLng(lat, lng);
    }
    
    private double calculateBearing(LatLng start, LatLng end) {
        double startLat = Math.toRadians(start.getLatitude());
        double startLng = Math.toRadians(start.getLongitude());
        double endLat = Math.toRadians(end.getLatitude());
        double endLng = Math.toRadians(end.getLongitude());
        
        double dLng = endLng - startLng;
        
        // Initial great-circle bearing from start to end. Going from (0, 0) to (0, 1) gives y =
        // sin(1°) and x = 0, so atan2 returns 90, due east.
        double y = Math.sin(dLng) * Math.cos(endLat);
        double x = Math.cos(startLat) * Math.sin(endLat) - 
                   Math.sin(startLat) * Math.cos(endLat) * Math.cos(dLng);
        
        double bearing = Math.toDegrees(Math.atan2(y, x));
        // atan2 yields -180 to 180. Adding 360 and taking the remainder maps it to 0 to 360, so
        // -90 (west) becomes 270.
        return (bearing + 360) % 360;
    }
}
