/*
 * Keeps fixed lookup data: a map from eight star names to a YearStarDescription with name, score,
 * meaning and house label, a set of four trigram names, and a helper that packs a Gua's first
 * three lines into a value from 0 to 7.
 */
package plus.luopan.engine.data;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

/**
 * FortuneTable - 八星吉凶查询表
 *
 * 以星名为键，提供值对象 YearStarDescription（星名、吉凶分值、说明、宅类）。
 */
public abstract class FortuneTable {

    /** 坎、离、震、巽 四卦 */
    public static final Set<String> groupSet = SetsKt.setOf("坎", "离", "震", "巽");

    static {
        SetsKt.setOf("乾", "坤", "兑", "艮");
    }

    /** 将卦的第 0、1、2 爻依次编码为 3 位掩码 */
    public static int toBitmask(Gua gua) {
        int mask = 0;
        List<Boolean> yaoLines = gua.yaoLines;
        if ((Boolean) yaoLines.get(0)) mask |= 1;
        if ((Boolean) yaoLines.get(1)) mask |= 2;
        if ((Boolean) yaoLines.get(2)) mask |= 4;
        return mask;
    }

    /**
     * Scores run from 3 for 生气 down to -3 for 五鬼 and 绝命. An unknown name returns null from get.
     */
    public static final Map<String, YearStarDescription> entryMap = MapsKt.mapOf(
            TuplesKt.to("生气", new YearStarDescription("生气", 3, "旺丁旺财、事业进取、子孙兴旺", "贵人旺运之宅")),
            TuplesKt.to("延年", new YearStarDescription("延年", 2, "长寿和睦、婚姻稳固、家道绵长", "婚姻养老之宅")),
            TuplesKt.to("天医", new YearStarDescription("天医", 2, "身体康健、祛病延年、贵人相助", "疗养康健之宅")),
            TuplesKt.to("伏位", new YearStarDescription("伏位", 1, "平稳安定、无大起落、守成之局", "守成安居之宅")),
            TuplesKt.to("祸害", new YearStarDescription("祸害", -1, "口舌是非、小人纠缠、钱财耗散", "口舌是非之宅")),
            TuplesKt.to("六煞", new YearStarDescription("六煞", -2, "桃花漏财、情感纠葛、男女不和", "情感婚姻不利之宅")),
            TuplesKt.to("五鬼", new YearStarDescription("五鬼", -3, "火灾盗贼、官非缠身、是非重重", "官非火盗之宅")),
            TuplesKt.to("绝命", new YearStarDescription("绝命", -3, "重病损财、家道中落、子嗣不利", "病财两伤之宅"))
    );
}
