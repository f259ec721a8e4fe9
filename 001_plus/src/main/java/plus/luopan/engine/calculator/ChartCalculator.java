/*
 * Classifies every mountain in LuopanData.MOUNTAINS as auspicious, inauspicious or neutral from
 * the star that NineStarCalc assigns it for the pointed mountain. The static calculate runs the
 * star calculation once, then walks the mountains in list order. It packs one DragonStarEntry per
 * mountain, each carrying the same magnetic deviation, into a DragonStarResult.
 */
package plus.luopan.engine.calculator;

import java.util.LinkedHashMap;
import java.util.Map;

import plus.luopan.engine.data.LuopanData;
import plus.luopan.engine.data.Mountain;
import plus.luopan.engine.data.NineStar;

/**
 * 龙星计算
 * 根据指针所指山计算龙星。
 */
public final class ChartCalculator {

    public static final ChartCalculator instance = new ChartCalculator();

    public static DragonStarResult calculate(String pointedMountain, float magneticDeviation) {
        NineStarResult nineStarResult = NineStarCalc.calculate(pointedMountain);

        // Entries keep the order of LuopanData.MOUNTAINS, and a repeated mountain name would
        // overwrite the earlier entry.
        Map<String, DragonStarEntry> entries = new LinkedHashMap<>();

        for (Mountain m : LuopanData.MOUNTAINS) {
            String mountainName = m.name;

            // 使用 NineStarResult 中已计算的星值，缺失时取五黄
            NineStar star = nineStarResult.mountainStars.get(mountainName);
            if (star == null) star = LuopanData.getNineStar(5);

            // 根据星曜 auspiciousLevel 判定吉凶
            DragonStarType starType;
            int lvl = star.auspiciousLevel;
            // Only the sign of auspiciousLevel matters: 2 gives AUSPICIOUS, -1 gives INAUSPICIOUS
            // and 0 gives NEUTRAL.
            if (lvl > 0) starType = DragonStarType.AUSPICIOUS;
            else if (lvl < 0) starType = DragonStarType.INAUSPICIOUS;
            else starType = DragonStarType.NEUTRAL;

            entries.put(m.name, new DragonStarEntry(
                    m.name,
                    star,
                    starType,
                    magneticDeviation
            ));
        }

        return new DragonStarResult(pointedMountain, magneticDeviation, entries);
    }
}
