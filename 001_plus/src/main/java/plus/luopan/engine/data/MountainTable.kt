/*
 * Holds a fixed text for each of the twenty-four mountains, and maps a mountain's element to the
 * element that controls it. mountainsByName is built once, when the object is first used, by
 * keying 24 MountainText entries on their mountain field; associateBy keeps list order, the 24
 * names are distinct, and a name not listed gives null. getControllingElement never reads that
 * map: it takes the element from RingBuilder.elementOf, so its result agrees with an entry's text
 * only where elementOf agrees with the element that text states.
 */
package plus.luopan.engine.data

/**
 * 二十四山赖公阳宅断语表。
 */
object MountainTable {

    /**
     * 每山的阳宅断语。
     * 通过名称 (中文汉字) 索引。
     */
    val mountainsByName: Map<String, MountainText> = listOf(
        MountainText(
            mountain = "壬",
            fullText = "赖公阳宅断\n壬属火，水方【寅申巳亥】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。午卯辰三方也不宜见凶物。"
        ),
        MountainText(
            mountain = "子",
            fullText = "赖公阳宅断\n子属火，水方【寅申巳亥】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。午忌烟囱，卯酉忌路冲，忌高峰或冲射。"
        ),
        MountainText(
            mountain = "癸",
            fullText = "赖公阳宅断\n癸属土，木方【乾坤艮巽】不宜有高楼电杆烟囱路冲等凶物，此四方以同卦地支论应期。卯方败一四七房，辰戌方不利老人。"
        ),
        MountainText(
            mountain = "丑",
            fullText = "赖公阳宅断\n丑属金，火方【子午卯酉甲丙庚壬】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。"
        ),
        MountainText(
            mountain = "艮",
            fullText = "赖公阳宅断\n艮属木，金方【辰戌丑未】不宜有高楼电杆烟囱路冲等凶物，有凶物则败二五八房，冲填合之年应祸。"
        ),
        MountainText(
            mountain = "寅",
            fullText = "赖公阳宅断\n寅属水，土方【乙辛丁癸】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。寅方凶物出癫狂，午方凶物败老人儿童。"
        ),
        MountainText(
            mountain = "甲",
            fullText = "赖公阳宅断\n甲属火，水方【寅申巳亥】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。戌乾亥方为天劫，有凶物出血光之灾。"
        ),
        MountainText(
            mountain = "卯",
            fullText = "赖公阳宅断\n卯属火，水方【寅申巳亥】不宜有高楼电杆烟囱路冲等凶物，败二房，寅血光，亥阴病，申疯癫，巳破财，流年应祸。"
        ),
        MountainText(
            mountain = "乙",
            fullText = "赖公阳宅断\n乙属土，木方【乾坤艮巽】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。寅申亥三方也不宜有凶物。"
        ),
        MountainText(
            mountain = "辰",
            fullText = "赖公阳宅断\n辰属金，火方【子午卯酉甲丙庚壬】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。酉卯巳方也不宜有凶物。"
        ),
        MountainText(
            mountain = "巽",
            fullText = "赖公阳宅断\n巽属木，金方【辰戌丑未】不宜有高楼电杆烟囱路冲等凶物。坎方犯刀伤，兑方有古树，出酒鬼，夫妻不和。"
        ),
        MountainText(
            mountain = "巳",
            fullText = "赖公阳宅断\n巳属水，土方【乙辛丁癸】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。坎方应在寅午戌年。酉方若有破屋庙宇，亥卯未年人口不安。"
        ),
        MountainText(
            mountain = "丙",
            fullText = "赖公阳宅断\n丙属火，水方【寅申巳亥】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。亥午申三方也不宜有凶物。"
        ),
        MountainText(
            mountain = "午",
            fullText = "赖公阳宅断\n午属火，水方【寅申巳亥】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。亥午申三方也不宜有凶物。"
        ),
        MountainText(
            mountain = "丁",
            fullText = "赖公阳宅断\n丁属土，木方【乾坤艮巽】不宜有高楼电杆烟囱路冲等凶物，此四方以卦中所偏向地支论应期，冲填合之应祸。"
        ),
        MountainText(
            mountain = "未",
            fullText = "赖公阳宅断\n未属金，火方【子午卯酉】不宜有高楼电杆烟囱路冲等凶物，卯酉辰方有凶物尤甚，冲填合之年应祸。"
        ),
        MountainText(
            mountain = "坤",
            fullText = "赖公阳宅断\n坤属木，金方【辰戌丑未】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸，主肝脾之疾。卯酉辰方也不宜见凶物。"
        ),
        MountainText(
            mountain = "申",
            fullText = "赖公阳宅断\n申属水，土方【乙辛丁癸】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸，败三房。卯酉方为桃花酒色之徒。"
        ),
        MountainText(
            mountain = "庚",
            fullText = "赖公阳宅断\n庚属火，水方【寅申巳亥】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。寅方凶物应在寅午戌年主血光，败长房。"
        ),
        MountainText(
            mountain = "酉",
            fullText = "赖公阳宅断\n酉属火，水方【寅申巳亥】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。酉辰巳方凶物主破财重病，巳方凶物败少儿，桃花劫。"
        ),
        MountainText(
            mountain = "辛",
            fullText = "赖公阳宅断\n辛属土，木方【乾坤艮巽】不宜有高楼电杆烟囱路冲等凶物，此四方以卦中所偏向地支论应期，冲填合之应祸。"
        ),
        MountainText(
            mountain = "戌",
            fullText = "赖公阳宅断\n戌属金，火方【子午卯酉】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。不利长房。"
        ),
        MountainText(
            mountain = "乾",
            fullText = "赖公阳宅断\n乾属木，金方【辰戌丑未】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。寅午亥三方也不宜见凶物，主败三房。"
        ),
        MountainText(
            mountain = "亥",
            fullText = "赖公阳宅断\n亥属水，土方【乙辛丁癸】不宜有高楼电杆烟囱路冲等凶物，冲填合之年应祸。午乙亥三方为煞，也不宜见凶物。"
        )
    ).associateBy { it.mountain }

    /**
     * 取克制此山五行的五行 (火→水, 土→木, 金→火, 木→金, 水→土)。
     */
    fun getControllingElement(mountain: String): LuopanData.Element {
        // The element comes from elementOf, not from the text in mountainsByName, and is returned
        // as elementOf gives it even where an entry's text says otherwise. For 壬, whose entry says
        // 属火, a FIRE result gives WATER, matching the 水方 【寅申巳亥】 that entry names.
        val el = RingBuilder.elementOf(mountain)
        // The when has no else branch, so every Element value needs its own case here; adding a
        // value to Element stops this compiling until a case is added.
        return when (el) {
            // Fire is controlled by water; fire-element texts such as 子 and 卯 name the 水方 【寅申巳亥】.
            LuopanData.Element.FIRE  -> LuopanData.Element.WATER
            // Earth is controlled by wood; texts stating 属土, such as 癸 and 乙, name the 木方 【乾坤艮巽】.
            LuopanData.Element.EARTH -> LuopanData.Element.WOOD
            // Metal is controlled by fire; the 丑 and 辰 texts list the 火方 as 【子午卯酉甲丙庚壬】, while 未
            // and 戌 list only 【子午卯酉】.
            LuopanData.Element.METAL -> LuopanData.Element.FIRE
            // Wood is controlled by metal: if elementOf gives WOOD for 艮, the result METAL matches
            // its text's 金方 【辰戌丑未】.
            LuopanData.Element.WOOD  -> LuopanData.Element.METAL
            // Water is controlled by earth; the 寅, 巳, 申 and 亥 texts state 属水 and name the 土方
            // 【乙辛丁癸】.
            LuopanData.Element.WATER -> LuopanData.Element.EARTH
        }
    }
}
