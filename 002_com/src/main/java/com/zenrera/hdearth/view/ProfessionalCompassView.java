package com.zenrera.hdearth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.compass.dial.BaseRenderer;
import app.compass.dial.NineGridLayer;
import app.compass.dial.RingLayer;
import plus.luopan.engine.calculator.AuxStarCalculator;
import plus.luopan.engine.calculator.EightMansionsCalculator;
import plus.luopan.engine.calculator.PeriodCalc;
import plus.luopan.engine.data.LuopanData;
import plus.luopan.engine.data.RingBuilder;
import plus.luopan.engine.data.RingConfig;
import plus.luopan.engine.data.RingDataKtKt;
import plus.luopan.engine.data.RingSegment;
import plus.luopan.engine.data.ThemeJson;
import plus.luopan.renderer.LuopanThemes;
import plus.luopan.renderer.PaipanTheme;

/**
 * The home tab's professional compass: draws a compass_catalog.json template's rings, computed by
 * the luopan engine (001_plus) for the facing mountain under the current bearing, from the centre
 * outwards by the rings' weight. A numeric template id is the EngineRegistry id whose rule answers
 * the template's dynamic rings first; static rings are the engine's fixed reference rings.
 */
public class ProfessionalCompassView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private int engineId;
    private List<RingConfig> ringConfigs = new ArrayList<>();
    private PaipanTheme theme = LuopanThemes.INSTANCE.getBaseTheme();
    private float bearingDegrees;
    private String facing;
    private String sitting;
    /** Segments of each template ring, innermost first; read by the test. */
    final List<List<RingSegment>> rings = new ArrayList<>();
    /** The dial layer that draws a ring's chart in place of its segments, null where there is none. */
    private final List<BaseRenderer> layers = new ArrayList<>();

    public ProfessionalCompassView(Context context) {
        super(context);
        init();
    }

    public ProfessionalCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfessionalCompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        buildRings();
    }

    /**
     * ringConfigJson is the template's ringConfig array and themeJson its theme object; either may
     * be empty (no rings, the base theme).
     */
    public void setTemplate(String id, String name, String category, String ringConfigJson, String themeJson) {
        Gson gson = new Gson();
        try {
            engineId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            // No registered rule: every ring comes from the engine's own calcEngine table.
            engineId = 0;
        }
        ringConfigs = TextUtils.isEmpty(ringConfigJson) ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(gson.fromJson(ringConfigJson, RingConfig[].class)));
        ringConfigs.sort((a, b) -> Integer.compare(a.getWeight(), b.getWeight()));
        theme = TextUtils.isEmpty(themeJson) ? LuopanThemes.INSTANCE.getBaseTheme()
                : toPaipanTheme(gson.fromJson(themeJson, ThemeJson.class));
        buildRings();
    }

    public void setBearingDegrees(float bearingDegrees) {
        this.bearingDegrees = bearingDegrees;
        buildRings();
    }

    /** The facing mountain is the one under the bearing; the sitting mountain is opposite it. */
    private void buildRings() {
        facing = LuopanData.INSTANCE.findMountainByDegree(bearingDegrees).name;
        sitting = LuopanData.INSTANCE.findMountainByDegree(bearingDegrees + 180.0).name;
        rings.clear();
        layers.clear();
        for (RingConfig ring : ringConfigs) {
            rings.add(ring.isDynamic()
                    ? RingDataKtKt.buildRingItems(engineId, ring, sitting, facing,
                            new LinkedHashMap<>(), theme, (double) bearingDegrees)
                    : RingBuilder.INSTANCE.buildRing(ring.getRingTypeId(), theme));
            layers.add(ring.isDynamic() ? layerFor(ring.getCalcEngine(), sitting, facing) : null);
        }
        invalidate();
    }

    /**
     * The charts that app.compass.dial has a layer for, computed as the engine's own ring table does,
     * where every rule computes that ring from the same chart (the rules' nine_star rings take other
     * mountains, so their segments are drawn).
     */
    private static BaseRenderer layerFor(String calcEngine, String sitting, String facing) {
        if ("xuan_kong".equals(calcEngine)) {
            NineGridLayer layer = new NineGridLayer();
            // The period the xuan_kong ring takes when no period is given.
            layer.setGrid(PeriodCalc.INSTANCE.calculate(9, facing));
            return layer;
        } else if ("aux_star_water".equals(calcEngine)) {
            RingLayer layer = new RingLayer(0);
            layer.source = AuxStarCalculator.INSTANCE.buildAuxStarResult(sitting);
            return layer;
        } else if ("eight_mansions_zhai".equals(calcEngine)) {
            RingLayer layer = new RingLayer(1);
            layer.source = EightMansionsCalculator.INSTANCE.houseStarsFor(sitting);
            return layer;
        }
        return null;
    }

    /** Colours the theme JSON leaves out are taken from the engine's theme of the same id. */
    private static PaipanTheme toPaipanTheme(ThemeJson json) {
        PaipanTheme base = LuopanThemes.INSTANCE.findThemeById(json.getId());
        Map<LuopanData.Element, Integer> elementColors = new EnumMap<>(LuopanData.Element.class);
        elementColors.putAll(base.getElementColors());
        putColor(elementColors, LuopanData.Element.WATER, json.getColorWater());
        putColor(elementColors, LuopanData.Element.WOOD, json.getColorWood());
        putColor(elementColors, LuopanData.Element.FIRE, json.getColorFire());
        putColor(elementColors, LuopanData.Element.EARTH, json.getColorEarth());
        putColor(elementColors, LuopanData.Element.METAL, json.getColorMetal());
        return new PaipanTheme(json.getId(), json.getName(),
                color(json.getBackgroundColor(), base.getBackgroundColor()),
                color(json.getOuterRimColor(), base.getOuterRimColor()),
                color(json.getPrimaryTextColor(), base.getPrimaryTextColor()),
                color(json.getSecondaryTextColor(), base.getSecondaryTextColor()),
                color(json.getDividerColor(), base.getDividerColor()),
                color(json.getCardinalColor(), base.getCardinalColor()),
                color(json.getCenterColor(), base.getCenterColor()),
                color(json.getNeedleColor(), base.getNeedleColor()),
                elementColors, base.getResultColorMap(), base.getResultStyle());
    }

    private static void putColor(Map<LuopanData.Element, Integer> colors, LuopanData.Element element, String hex) {
        Integer parsed = hex == null ? null : LuopanThemes.INSTANCE.parseColorOrNull(hex);
        if (parsed != null) colors.put(element, parsed);
    }

    private static int color(String hex, int fallback) {
        Integer parsed = hex == null ? null : LuopanThemes.INSTANCE.parseColorOrNull(hex);
        return parsed == null ? fallback : parsed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0f) return;
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(theme.getBackgroundColor());
        canvas.drawCircle(0f, 0f, radius, fillPaint);
        fillPaint.setStyle(Paint.Style.STROKE);

        // The rings share the band between a centre disc of a quarter of the radius and the rim.
        // They are drawn from the rim inwards, as the dial layers paint over what lies inside them.
        float outer = radius * 0.97f;
        float centerRadius = radius * 0.25f;
        float ringWidth = rings.isEmpty() ? 0f : (outer - centerRadius) / rings.size();
        for (int i = rings.size() - 1; i >= 0; i--) {
            float ringInner = centerRadius + i * ringWidth;
            float ringOuter = ringInner + ringWidth;
            BaseRenderer layer = layers.get(i);
            if (layer != null) {
                layer.draw(canvas, ringOuter, ringInner, theme);
            } else {
                // The engine's fixed rings leave the ring's offset (tianpan/renpan) to the drawing.
                float offset = ringConfigs.get(i).isDynamic() ? 0f : ringConfigs.get(i).getOffsetDeg();
                canvas.save();
                canvas.rotate(offset);
                drawSegments(canvas, rings.get(i), ringOuter, ringInner);
                canvas.restore();
            }
            linePaint.setStrokeWidth(1f);
            linePaint.setColor(theme.getDividerColor());
            canvas.drawCircle(0f, 0f, ringInner, linePaint);
        }

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(theme.getCenterColor());
        canvas.drawCircle(0f, 0f, centerRadius, fillPaint);
        // The sitting and facing read upright while the view turns against the bearing.
        canvas.save();
        canvas.rotate(bearingDegrees);
        textPaint.setTextSize(centerRadius * 0.3f);
        textPaint.setColor(theme.getPrimaryTextColor());
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText("坐" + sitting + "向" + facing, 0f, textPaint.getTextSize() * 0.36f, textPaint);
        canvas.restore();
        linePaint.setStrokeWidth(radius * 0.02f);
        linePaint.setColor(theme.getOuterRimColor());
        canvas.drawCircle(0f, 0f, outer, linePaint);
        canvas.restore();
    }

    /** Each segment: its background arc, a divider at its start and its label across the middle. */
    private void drawSegments(Canvas canvas, List<RingSegment> segments, float outer, float inner) {
        float middle = (outer + inner) / 2f;
        arcRect.set(-middle, -middle, middle, middle);
        fillPaint.setStrokeWidth(outer - inner);
        linePaint.setStrokeWidth(1f);
        linePaint.setColor(theme.getDividerColor());
        for (RingSegment segment : segments) {
            fillPaint.setColor(segment.getBgColor() != null ? segment.getBgColor()
                    : BaseRenderer.withAlpha(segment.getColor(), segment.getBgAlpha()));
            canvas.drawArc(arcRect, BaseRenderer.toCompassAngle(segment.getStartDeg()),
                    (float) segment.getSpanDeg(), false, fillPaint);

            double startRad = Math.toRadians(segment.getStartDeg() - 90.0);
            canvas.drawLine((float) Math.cos(startRad) * inner, (float) Math.sin(startRad) * inner,
                    (float) Math.cos(startRad) * outer, (float) Math.sin(startRad) * outer, linePaint);

            String label = segment.getLabel();
            if (label.isEmpty()) continue;
            double centerDeg = segment.getStartDeg() + segment.getSpanDeg() / 2.0;
            double centerRad = Math.toRadians(centerDeg - 90.0);
            // The label fits both the ring's width and the segment's arc.
            float arcLength = (float) Math.toRadians(segment.getSpanDeg()) * middle;
            textPaint.setTextSize(Math.min((outer - inner) * 0.45f, arcLength * 0.9f / label.length()));
            textPaint.setColor(segment.getColor());
            textPaint.setTypeface(segment.isBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.save();
            canvas.translate((float) Math.cos(centerRad) * middle, (float) Math.sin(centerRad) * middle);
            canvas.rotate((float) centerDeg);
            canvas.drawText(label, 0f, textPaint.getTextSize() * 0.36f, textPaint);
            canvas.restore();
        }
    }
}
