/*
 * Turns a compass heading in degrees into Chinese geomancy labels and explanatory text, all read
 * from static tables. get24MountainInfo is the core: it normalizes the heading, shifts it by the
 * plate offset, rounds it to one of twenty-four 15° sectors, and reports that sector's bounds and
 * the heading's signed distance from its center. The plate-name getters, the zheng/jian indicator
 * and the dynamic description all build on that result. Name-keyed lookups turn a mountain name
 * back into its table index to read the parallel brief, trigram and group tables. The
 * eight-sector, dragon, fen jin, gua and jia zi methods slice the raw degrees directly, each with
 * its own divisor. No field is written after class loading, so calls need no order.
 */
package com.zenrera.hdearth.utils;

public class CompassLogicUtility {

    /**
     * Selects which of three plates a 24-mountain reading uses; get24MountainPlateOffset adds 0°
     * for EARTH, +7.5° for HUMAN and −7.5° for HEAVEN to the heading before the sector is chosen.
     */
    public enum MountainPlateType {
        EARTH,
        HUMAN,
        HEAVEN
    }

    /**
     * Immutable result of get24MountainInfo. normalizedDegrees is the input heading reduced to one
     * turn, and adjustedDegrees is that heading plus the plate offset. Start, center and end are
     * the chosen sector's bounds in unshifted degrees, so start can exceed end when the sector
     * crosses north: 子 on EARTH runs from 352.5 to 7.5.
     */
    public static final class MountainInfo {
        public final MountainPlateType plateType;
        public final int index;
        public final String mountain;
        public final String oppositeMountain;
        public final float normalizedDegrees;
        public final float adjustedDegrees;
        public final float startDegrees;
        public final float centerDegrees;
        public final float endDegrees;
        /**
         * Signed degrees from centerDegrees to the heading, positive on the clockwise side; inside
         * the sector it stays within about ±7.5.
         */
        public final float offsetFromCenter;
        /**
         * True when the heading is within 3° of the sector center, the same limit the dynamic
         * description uses for its upright band.
         */
        public final boolean isZheng;

        public MountainInfo(
                MountainPlateType plateType,
                int index,
                String mountain,
                String oppositeMountain,
                float normalizedDegrees,
                float adjustedDegrees,
                float startDegrees,
                float centerDegrees,
                float endDegrees,
                float offsetFromCenter,
                boolean isZheng
        ) {
            this.plateType = plateType;
            this.index = index;
            this.mountain = mountain;
            this.oppositeMountain = oppositeMountain;
            this.normalizedDegrees = normalizedDegrees;
            this.adjustedDegrees = adjustedDegrees;
            this.startDegrees = startDegrees;
            this.centerDegrees = centerDegrees;
            this.endDegrees = endDegrees;
            this.offsetFromCenter = offsetFromCenter;
            this.isZheng = isZheng;
        }
    }

    /**
     * Text record for one mountain built by get24MountainTheoryInfo; every field is empty for an
     * unknown name.
     */
    public static final class MountainTheoryInfo {
        public final String mountain;
        public final String fiveElement;
        public final String yinYang;
        public final String bagua;
        public final String baguaGroup;
        public final String summary;
        public final String detail;

        public MountainTheoryInfo(
                String mountain,
                String fiveElement,
                String yinYang,
                String bagua,
                String baguaGroup,
                String summary,
                String detail
        ) {
            this.mountain = mountain;
            this.fiveElement = fiveElement;
            this.yinYang = yinYang;
            this.bagua = bagua;
            this.baguaGroup = baguaGroup;
            this.summary = summary;
            this.detail = detail;
        }
    }

    /**
     * Twenty-four mountains clockwise from north, with index i centered at i*15° on the earth
     * plate and index+12 opposite it. The brief, group, trigram-name and detail tables below are
     * parallel to this one by index.
     */
    private static final String[] MOUNTAINS_24 = {
            "子", "癸", "丑", "艮", "寅", "甲", "卯", "乙", "辰", "巽", "巳", "丙",
            "午", "丁", "未", "坤", "申", "庚", "酉", "辛", "戌", "乾", "亥", "壬"
    };

    /**
     * Eight 45° sectors clockwise from north, with index 0 covering 337.5° to 22.5°;
     * XIAN_TIAN_LUO_SHU holds the number for each entry at the same index.
     */
    private static final String[] XIAN_TIAN_BA_GUA = {
            "坤", "震", "离", "兑", "乾", "巽", "坎", "艮"
    };

    /**
     * Later-heaven trigrams in the same eight-sector order; HOUSE_TYPES is parallel to it.
     */
    private static final String[] HOU_TIAN_BA_GUA = {
            "坎", "艮", "震", "巽", "离", "坤", "兑", "乾"
    };

    private static final String[] HOUSE_TYPES = {
            "坎一宅", "艮八宅", "震三宅", "巽四宅", "离九宅", "坤二宅", "兑七宅", "乾六宅"
    };

    private static final int[] XIAN_TIAN_LUO_SHU = {1, 8, 3, 4, 9, 2, 7, 6};

    /**
     * Sixty stem-branch pairs in cycle order, chosen by 6° slices in get60JiaZiElement.
     */
    private static final String[] JIA_ZI_60 = {
            "甲子", "乙丑", "丙寅", "丁卯", "戊辰", "己巳", "庚午", "辛未", "壬申", "癸酉",
            "甲戌", "乙亥", "丙子", "丁丑", "戊寅", "己卯", "庚辰", "辛巳", "壬午", "癸未",
            "甲申", "乙酉", "丙戌", "丁亥", "戊子", "己丑", "庚寅", "辛卯", "壬辰", "癸巳",
            "甲午", "乙未", "丙申", "丁酉", "戊戌", "己亥", "庚子", "辛丑", "壬寅", "癸卯",
            "甲辰", "乙巳", "丙午", "丁未", "戊申", "己酉", "庚戌", "辛亥", "壬子", "癸丑",
            "甲寅", "乙卯", "丙辰", "丁巳", "戊午", "己未", "庚申", "辛酉", "壬戌", "癸亥"
    };

    private static final String[] MOUNTAIN_USER_BRIEFS = {
            "子山属正北位，读数居中时方向感最强，常作为北向基准。",
            "癸山仍属北方范围，较子山更偏向东北过渡，方向开始轻微偏移。",
            "丑山进入东北区域，属于北向过渡位，适合观察是否继续偏向艮位。",
            "艮山是东北核心位，方向稳定时会明显表现出东北向特征。",
            "寅山位于东北向东方过渡带，读数继续增大时会逐步转入东方范围。",
            "甲山属于东方范围的前段，常见于由东北转东的过渡状态。",
            "卯山属正东方位，读数居中时东向最明确。",
            "乙山仍属东方范围，较卯山更偏向东南过渡。",
            "辰山进入东南过渡区，适合判断是否即将切入巽位。",
            "巽山是东南核心位，方向稳定时东南向最明显。",
            "巳山位于东南向南方过渡带，继续转动会逐步靠近南向。",
            "丙山属于南方前段，是由东南转南的常见落点。",
            "午山属正南位，读数居中时南向最明确。",
            "丁山仍属南方范围，较午山更偏向西南过渡。",
            "未山进入西南过渡区，适合观察是否继续落向坤位。",
            "坤山是西南核心位，方向稳定时西南向最明显。",
            "申山位于西南向西方过渡带，继续转动会逐步靠近西向。",
            "庚山属于西方前段，是由西南转西的常见落点。",
            "酉山属正西位，读数居中时西向最明确。",
            "辛山仍属西方范围，较酉山更偏向西北过渡。",
            "戌山进入西北过渡区，适合判断是否即将切入乾位。",
            "乾山是西北核心位，方向稳定时西北向最明显。",
            "亥山位于西北向北方过渡带，继续转动会逐步回到北向。",
            "壬山属于北方前段，是由西北转北的常见落点。"
    };

    /**
     * The first and last entries both belong to 坎 because its three mountains 壬, 子 and 癸 straddle
     * the array's wrap at north.
     */
    private static final String[] BAGUA_GROUPS = {
            "坎三山", "坎三山", "艮三山", "艮三山", "艮三山", "震三山", "震三山", "震三山",
            "巽三山", "巽三山", "巽三山", "离三山", "离三山", "离三山", "坤三山", "坤三山", "坤三山",
            "兑三山", "兑三山", "兑三山", "乾三山", "乾三山", "乾三山", "坎三山"
    };

    private static final String[] BAGUA_NAMES = {
            "坎", "坎", "艮", "艮", "艮", "震", "震", "震", "巽", "巽", "巽", "离", "离", "离",
            "坤", "坤", "坤", "兑", "兑", "兑", "乾", "乾", "乾", "坎"
    };

    private static final String[] BAGUA_DETAILS = {
            "坎卦属水，主北方与流动之气，在二十四山里负责北方三山的统摄。",
            "坎卦属水，主北方与流动之气，在二十四山里负责北方三山的统摄。",
            "艮卦属土，主东北与止，常用于判断由北向东的转折区域。",
            "艮卦属土，主东北与止，常用于判断由北向东的转折区域。",
            "艮卦属土，主东北与止，常用于判断由北向东的转折区域。",
            "震卦属木，主东方与生发，方向感会逐步转入东方系统。",
            "震卦属木，主东方与生发，方向感会逐步转入东方系统。",
            "震卦属木，主东方与生发，方向感会逐步转入东方系统。",
            "巽卦属木，主东南与入，适合描述由东方向南方过渡的区域。",
            "巽卦属木，主东南与入，适合描述由东方向南方过渡的区域。",
            "巽卦属木，主东南与入，适合描述由东方向南方过渡的区域。",
            "离卦属火，主南方与明，方向落稳时南向特征最明显。",
            "离卦属火，主南方与明，方向落稳时南向特征最明显。",
            "离卦属火，主南方与明，方向落稳时南向特征最明显。",
            "坤卦属土，主西南与承载，常用于理解南向转西向的区域。",
            "坤卦属土，主西南与承载，常用于理解南向转西向的区域。",
            "坤卦属土，主西南与承载，常用于理解南向转西向的区域。",
            "兑卦属金，主西方与收敛，方向稳定时西向最为明确。",
            "兑卦属金，主西方与收敛，方向稳定时西向最为明确。",
            "兑卦属金，主西方与收敛，方向稳定时西向最为明确。",
            "乾卦属金，主西北与刚健，适合描述由西向北回转的区域。",
            "乾卦属金，主西北与刚健，适合描述由西向北回转的区域。",
            "乾卦属金，主西北与刚健，适合描述由西向北回转的区域。",
            "坎卦属水，主北方与流动之气，在二十四山里负责北方三山的统摄。"
    };

    /**
     * Mountain name at the heading on the EARTH plate; the HUMAN and HEAVEN variants below differ
     * only in plate.
     */
    public static String getBase24Mountain(float degrees) {
        return get24MountainInfo(degrees, MountainPlateType.EARTH).mountain;
    }

    public static String getHuman24Mountain(float degrees) {
        return get24MountainInfo(degrees, MountainPlateType.HUMAN).mountain;
    }

    public static String getHeaven24Mountain(float degrees) {
        return get24MountainInfo(degrees, MountainPlateType.HEAVEN).mountain;
    }

    /**
     * Returns a copy so callers cannot alter the shared table.
     */
    public static String[] get24Mountains() {
        return MOUNTAINS_24.clone();
    }

    /**
     * Returns the empty string for null or for a name not in MOUNTAINS_24.
     */
    public static String get24MountainBrief(String mountain) {
        int index = get24MountainNameIndex(mountain);
        if (index < 0) {
            return "";
        }
        return MOUNTAIN_USER_BRIEFS[index];
    }

    /**
     * Builds every field from the name's index into the parallel tables; for 子 the summary reads
     * "子山 · 水 · 阳 · 归坎". An unknown or null name gives an all-empty record rather than null.
     */
    public static MountainTheoryInfo get24MountainTheoryInfo(String mountain) {
        int index = get24MountainNameIndex(mountain);
        if (index < 0) {
            return new MountainTheoryInfo("", "", "", "", "", "", "");
        }
        String mountainName = MOUNTAINS_24[index];
        String fiveElement = get24MountainFiveElementByIndex(index);
        String yinYang = get24MountainYinYangByIndex(index);
        String bagua = BAGUA_NAMES[index];
        String baguaGroup = BAGUA_GROUPS[index];
        String summary = String.format("%s山 · %s · %s · 归%s", mountainName, fiveElement, yinYang, bagua);
        String detail = String.format("%s属于%s，五行归%s，阴阳属性为%s。%s", mountainName, baguaGroup, fiveElement, yinYang, BAGUA_DETAILS[index]);
        return new MountainTheoryInfo(mountainName, fiveElement, yinYang, bagua, baguaGroup, summary, detail);
    }

    /**
     * A null plate is described as EARTH, matching the fallback in get24MountainInfo.
     */
    public static String get24MountainPlateDescription(MountainPlateType plateType) {
        if (plateType == null) {
            plateType = MountainPlateType.EARTH;
        }
        switch (plateType) {
            case HUMAN:
                return "人盘中针：在地盘基础上逆时针拨转 7.5°，常用于消砂判断。";
            case HEAVEN:
                return "天盘缝针：在地盘基础上顺时针拨转 7.5°，常用于纳水判断。";
            case EARTH:
            default:
                return "地盘正针：二十四山基准盘，每山 15°，用于立向定向。";
        }
    }

    /**
     * Picks one sentence by the absolute offset from center, then appends the mountain's brief. Up
     * to 1.5° reads as centered and up to 3° as still upright, the isZheng limit. Under 6° reads
     * as the jian zone on the reported side; anything beyond reports how many degrees remain to
     * the boundary.
     */
    public static String get24MountainDynamicDescription(MountainInfo info) {
        if (info == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        float offset = Math.abs(info.offsetFromCenter);
        String sideLabel = info.offsetFromCenter >= 0f ? "顺时针侧" : "逆时针侧";
        // A non-negative offset lies clockwise of center, so the neighbor is the next index;
        // otherwise index+23 steps back one with wrap, so 子 (0) gives 壬 (23).
        String adjacentMountain = info.offsetFromCenter >= 0f ? MOUNTAINS_24[(info.index + 1) % 24] : MOUNTAINS_24[(info.index + 23) % 24];
        if (offset <= 1.5f) {
            builder.append(String.format("当前几乎落在%s山中心，方向很正，读数比较稳定。", info.mountain));
        } else if (offset <= 3.0f) {
            builder.append(String.format("当前仍在%s山正向范围内，整体方向较稳，若想更取正可再微调 %.1f°。", info.mountain, offset));
        } else if (offset < 6.0f) {
            builder.append(String.format("当前处于%s山兼向区，已经向%s偏移，离中心约 %.1f°。", info.mountain, sideLabel, offset));
        } else {
            // Distance left to the border is 7.5 minus the offset, floored at 0; an offset of 6.5°
            // on 子 toward 癸 reports 1.0°.
            builder.append(String.format("当前已接近%s山与%s山交界，离换山大约还有 %.1f°，轻微转动就可能切换山位。", info.mountain, adjacentMountain, Math.max(0f, 7.5f - offset)));
        }
        builder.append(get24MountainBrief(info.mountain));
        return builder.toString();
    }

    /**
     * Null returns 0, the same value as EARTH.
     */
    public static float get24MountainPlateOffset(MountainPlateType plateType) {
        if (plateType == null) {
            return 0f;
        }
        switch (plateType) {
            case HUMAN:
                return 7.5f;
            case HEAVEN:
                return -7.5f;
            case EARTH:
            default:
                return 0f;
        }
    }

    /**
     * Example on HUMAN at 10°: adjusted is 17.5°, and 17.5/15 rounds to index 1 (癸). The center is
     * 15 − 7.5 = 7.5°, the bounds are 0° to 15°, and the offset is +2.5°, so isZheng is true.
     */
    public static MountainInfo get24MountainInfo(float degrees, MountainPlateType plateType) {
        // A null plate falls back to EARTH so every later step has an offset.
        if (plateType == null) {
            plateType = MountainPlateType.EARTH;
        }
        float normalized = normalize360(degrees);
        float plateOffset = get24MountainPlateOffset(plateType);
        // Normalize again because the shift can push the value past 360 or below 0.
        float adjustedDegrees = normalize360(normalized + plateOffset);
        // Shifting the heading by the plate offset has the same effect as moving every sector
        // center by the opposite amount.
        int index = get24MountainIndex(adjustedDegrees);
        // Undo the shift to express the sector center in the caller's unshifted degrees.
        float center = normalize360(index * 15f - plateOffset);
        float start = normalize360(center - 7.5f);
        float end = normalize360(center + 7.5f);
        // Measuring the shortest way keeps the offset small across north; a center of 0° with a
        // heading of 355° gives −5° rather than 355°.
        float offset = shortestSignedDelta(center, normalized);
        // (index + 12) % 24 is the mountain 180° across.
        return new MountainInfo(
                plateType,
                index,
                MOUNTAINS_24[index],
                MOUNTAINS_24[(index + 12) % 24],
                normalized,
                adjustedDegrees,
                start,
                center,
                end,
                offset,
                Math.abs(offset) <= 3.0f
        );
    }

    /**
     * Degrees are not normalized here. Adding 22.5 centers sector 0 on north, and % 360 folds
     * 337.5°–360° back into it, so 350° becomes 12.5 and index 0. getHouTianBaGua, getHouseType
     * and getXianTianLuoShu compute the same index.
     */
    public static String getXianTianBaGua(float degrees) {
        int index = (int) ((degrees + 22.5f) % 360.0f / 45.0f);
        return XIAN_TIAN_BA_GUA[index];
    }

    public static String getHouTianBaGua(float degrees) {
        int index = (int) ((degrees + 22.5f) % 360.0f / 45.0f);
        return HOU_TIAN_BA_GUA[index];
    }

    public static String getHouseType(float degrees) {
        int index = (int) ((degrees + 22.5f) % 360.0f / 45.0f);
        return HOUSE_TYPES[index];
    }

    /**
     * One dragon per 5°, numbered from 1: 47° gives 9 + 1 = 10.
     */
    public static String get72Dragon(float degrees) {
        int dragon = (int) (degrees / 5.0f) + 1;
        return "第" + dragon + "龙";
    }

    /**
     * One dragon per 6°, numbered from 1: 47° gives 7 + 1 = 8.
     */
    public static String get60Dragon(float degrees) {
        int dragon = (int) (degrees / 6.0f) + 1;
        return "第" + dragon + "龙";
    }

    /**
     * One fen jin per 3°, numbered from 1: 47° gives 15 + 1 = 16.
     */
    public static String get120FenJin(float degrees) {
        int fenJin = (int) (degrees / 3.0f) + 1;
        return fenJin + "分金";
    }

    /**
     * Uses the same eight-sector index as getXianTianBaGua, joining the trigram with its paired
     * number.
     */
    public static String getXianTianLuoShu(float degrees) {
        int index = (int) ((degrees + 22.5f) % 360.0f / 45.0f);
        return XIAN_TIAN_BA_GUA[index] + " " + XIAN_TIAN_LUO_SHU[index];
    }

    /**
     * 360 / 64 = 5.625° per gua, numbered from 1: 47° gives index 8 and the label 第9卦.
     */
    public static String get64Gua(float degrees) {
        int index = (int) (degrees / 5.625f);
        return "第" + (index + 1) + "卦";
    }

    /**
     * Uses 6° per pair, wrapped at 60: 47° gives index 7, 辛未, and its element position 7 / 2 % 15
     * = 3 picks 土.
     */
    public static String get60JiaZiElement(float degrees) {
        int index = (int) (degrees / 6.0f) % 60;
        String jiaZi = JIA_ZI_60[index];
        // The Na Yin element: one per pair, and the 30 pairs repeat after 15.
        String five = String.valueOf("金火木土金火水土金木水土火木水".charAt(index / 2 % 15));
        return jiaZi + "(" + five + ")";
    }

    public static String getZhengJianIndicator(float degrees) {
        return getZhengJianIndicator(degrees, MountainPlateType.EARTH);
    }

    /**
     * Delegates to get24MountainInfo, so the 3° upright band is measured within the sectors of the
     * given plate.
     */
    public static String getZhengJianIndicator(float degrees, MountainPlateType plateType) {
        MountainInfo info = get24MountainInfo(degrees, plateType);
        return info.isZheng ? "正向" : "兼向";
    }

    /**
     * Normalizes first, so negative or large headings work; the north band wraps from 337.5°
     * through 0° to 22.5°.
     */
    public static String getDirectionCN(float degrees) {
        degrees = normalize360(degrees);
        if (degrees >= 337.5f || degrees < 22.5f) return "北";
        if (degrees < 67.5f) return "东北";
        if (degrees < 112.5f) return "东";
        if (degrees < 157.5f) return "东南";
        if (degrees < 202.5f) return "南";
        if (degrees < 247.5f) return "西南";
        if (degrees < 292.5f) return "西";
        return "西北";
    }

    /**
     * Rounding rather than truncating centers sector i on i*15°. Values of 352.5° and above round
     * to 24, which % 24 folds back to 子, and a tie such as 7.5° rounds up to the next index.
     */
    private static int get24MountainIndex(float degrees) {
        return Math.round(degrees / 15.0f) % 24;
    }

    /**
     * Every one of the 24 names has a case here, so the empty default is not reached for an index
     * into MOUNTAINS_24.
     */
    private static String get24MountainFiveElementByIndex(int index) {
        switch (MOUNTAINS_24[index]) {
            case "坤":
            case "艮":
            case "丑":
            case "辰":
            case "戌":
            case "未":
                return "土";
            case "庚":
            case "辛":
            case "申":
            case "酉":
            case "乾":
                return "金";
            case "壬":
            case "子":
            case "亥":
            case "癸":
                return "水";
            case "丙":
            case "巳":
            case "午":
            case "丁":
                return "火";
            case "甲":
            case "寅":
            case "卯":
            case "乙":
            case "巽":
                return "木";
            default:
                return "";
        }
    }

    /**
     * The fourteen names listed are yang; any other name, including the remaining ten mountains,
     * is yin.
     */
    private static String get24MountainYinYangByIndex(int index) {
        switch (MOUNTAINS_24[index]) {
            case "甲":
            case "丙":
            case "庚":
            case "壬":
            case "子":
            case "寅":
            case "辰":
            case "午":
            case "申":
            case "戌":
            case "乾":
            case "艮":
            case "巽":
            case "坤":
                return "阳";
            default:
                return "阴";
        }
    }

    /**
     * Linear search by exact string match; null or no match returns -1, which callers treat as an
     * unknown name.
     */
    private static int get24MountainNameIndex(String mountain) {
        if (mountain == null) {
            return -1;
        }
        for (int i = 0; i < MOUNTAINS_24.length; i++) {
            if (mountain.equals(MOUNTAINS_24[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Java's float % keeps the dividend's sign, so a negative remainder gets 360 added: −30
     * becomes 330.
     */
    private static float normalize360(float degrees) {
        float value = degrees % 360.0f;
        if (value < 0.0f) {
            value += 360.0f;
        }
        return value;
    }

    // Signed angle from target to current, in the range [-180, 180).
    private static float shortestSignedDelta(float targetDegrees, float currentDegrees) {
        // For inputs within one turn, adding 540 keeps the dividend positive so % cannot go
        // negative, and subtracting 180 then recenters the result; a target of 15 with a current
        // of 7.5 gives 532.5 % 360 − 180 = −7.5.
        float delta = (currentDegrees - targetDegrees + 540.0f) % 360.0f - 180.0f;
        return delta;
    }
}
