/*
 * Builds the twelve-stage 长生 table for a mountain. Each calc method first settles on a
 * five-element value and maps it through primaryBranchByElement to a start branch. It then walks
 * the twelve stageNames around the branches ring, forward or backward, pairing each stage with
 * that branch's RingBuilder.SHUANGSHAN sector and a JI/XIONG/PING rating. The methods differ only
 * in how the element is found and where the walk starts: calcChangSheng goes by WuxingSource,
 * calcFromFacing and calcFromSitting use the facing and sitting tables, and calcByElement takes
 * the element directly. A failed lookup yields a ChangShengResult with no entries, and the object
 * holds no mutable state.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.calculator.ChangShengMountainCalc as ChangShengCalc
import plus.luopan.engine.data.LuopanData
import plus.luopan.engine.data.RingBuilder

object ChangShengMountainCalc {

    /** 五行来源 */
    enum class WuxingSource {
        /**
         * Resolved in calcChangSheng through findElementByFacing when isFacing is set, else
         * through findElementByMountain; calcFromFacing, calcByElement and calcFromSitting always
         * report this source.
         */
        SIDA_JU,
        /**
         * Takes the element from pairElements, keyed by the name of the first SHUANGSHAN sector
         * whose name contains the mountain.
         */
        NAYIN,
        /**
         * Takes the element straight from LuopanData.findMountain.
         */
        ZHENG,
    }

    /** 长生吉凶分类 */
    enum class Auspiciousness {
        /**
         * Chosen per stage: JI for auspiciousStages, XIONG for inauspiciousStages, PING for the
         * remaining five (沐浴, 衰, 病, 胎, 养).
         */
        JI,
        XIONG,
        PING,
    }

    /**
     * Order matters: a stage's index i is both its step count from the start branch and the index
     * stored in its entry, so all twelve must stay in this sequence.
     */
    val stageNames = listOf("长生", "沐浴", "冠带", "临官", "帝旺", "衰", "病", "死", "墓", "绝", "胎", "养")

    val auspiciousStages = setOf("长生", "冠带", "临官", "帝旺")

    val inauspiciousStages = setOf("死", "墓", "绝")

    /**
     * Start branch of the walk per element; FIRE and EARTH share 寅, so they yield identical
     * tables. Their indices in branches are 申 8, 亥 11, 寅 2 and 巳 5.
     */
    val primaryBranchByElement = mapOf(
        LuopanData.Element.WATER to "申",
        LuopanData.Element.WOOD to "亥",
        LuopanData.Element.FIRE to "寅",
        LuopanData.Element.METAL to "巳",
        LuopanData.Element.EARTH to "寅"
    )

    /**
     * Maps each of the twelve stem and trigram mountains to the exact SHUANGSHAN sector name whose
     * element findElementByFacing reads; mountains not listed fall back to a containment match.
     */
    val mountainToBranchPair = mapOf(
        "壬" to "乾亥", "癸" to "壬子", "艮" to "癸丑",
        "甲" to "艮寅", "乙" to "甲卯", "巽" to "乙辰",
        "丙" to "巽巳", "丁" to "丙午", "坤" to "丁未",
        "庚" to "坤申", "辛" to "庚酉", "乾" to "辛戌"
    )

    /**
     * Ring of twelve branches starting at 子; every stage position is an index into this list taken
     * modulo 12.
     */
    val branches = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")

    /**
     * Element per sitting mountain for calcFromSitting, with 24 keys: the twelve branches plus
     * eight stems and four trigrams.
     */
    val branchElements = mapOf(
        "子" to LuopanData.Element.WATER, "卯" to LuopanData.Element.WOOD, "午" to LuopanData.Element.FIRE,
        "酉" to LuopanData.Element.METAL, "寅" to LuopanData.Element.WOOD, "巳" to LuopanData.Element.FIRE,
        "申" to LuopanData.Element.METAL, "亥" to LuopanData.Element.WATER, "丑" to LuopanData.Element.WOOD,
        "辰" to LuopanData.Element.FIRE, "未" to LuopanData.Element.METAL, "戌" to LuopanData.Element.WATER,
        "甲" to LuopanData.Element.WOOD, "乙" to LuopanData.Element.WOOD, "丙" to LuopanData.Element.FIRE,
        "丁" to LuopanData.Element.FIRE, "庚" to LuopanData.Element.METAL, "辛" to LuopanData.Element.METAL,
        "壬" to LuopanData.Element.WATER, "癸" to LuopanData.Element.WATER, "艮" to LuopanData.Element.WOOD,
        "巽" to LuopanData.Element.FIRE, "坤" to LuopanData.Element.METAL, "乾" to LuopanData.Element.WATER
    )

    /**
     * isFacing only affects SIDA_JU, where it selects the facing lookup; forward sets the walk
     * direction for every source, and both directions start from the start branch itself.
     */
    fun calcChangSheng(
        mountainName: String,
        source: ChangShengCalc.WuxingSource,
        forward: Boolean = true,
        isFacing: Boolean = false
    ): ChangShengResult {
        // A null element from any source ends the call with an empty entry list and no element.
        val element = when (source) {
            ChangShengCalc.WuxingSource.SIDA_JU -> if (isFacing) findElementByFacing(mountainName, null) else findElementByMountain(mountainName)
            ChangShengCalc.WuxingSource.ZHENG -> LuopanData.findMountain(mountainName)?.element
            ChangShengCalc.WuxingSource.NAYIN -> {
                val sector = RingBuilder.SHUANGSHAN.find { it.name.contains(mountainName) }
                sector?.let { pairElements[it.name] }
            }
        } ?: return ChangShengResult(mountainName, source, emptyList())

        val primaryBranch = primaryBranchByElement[element] ?: return ChangShengResult(mountainName, source, emptyList())
        val primaryIdx = branches.indexOf(primaryBranch)
        if (primaryIdx < 0) return ChangShengResult(mountainName, source, emptyList())

        val entries = mutableListOf<ChangShengEntry>()
        stageNames.forEachIndexed { i, stageName ->
            val branchIdx = if (forward) (primaryIdx + i) % 12 else (primaryIdx - i + 120) % 12
            val branch = branches[branchIdx]
            // If no sector has this dizhi, the entry falls back to the bare branch as its name and
            // 0.0 as its degree.
            val dizhi = RingBuilder.SHUANGSHAN.find { it.dizhi == branch }
            val auspiciousness = when {
                stageName in auspiciousStages -> ChangShengCalc.Auspiciousness.JI
                stageName in inauspiciousStages -> ChangShengCalc.Auspiciousness.XIONG
                else -> ChangShengCalc.Auspiciousness.PING
            }
            entries.add(ChangShengEntry(stageName, i, branch,
                dizhi?.name ?: branch,
                dizhi?.startDeg ?: 0.0,
                auspiciousness))
        }
        return ChangShengResult(mountainName, source, entries, element, forward)
    }

    /**
     * Always walks backward, but unlike calcChangSheng with forward=false it starts four branches
     * past the start branch.
     */
    fun calcFromFacing(facingMountainName: String): ChangShengResult
    {
        val element = findElementByFacing(facingMountainName, null)
            ?: return ChangShengResult(facingMountainName, ChangShengCalc.WuxingSource.SIDA_JU, emptyList())

        val primaryBranch = primaryBranchByElement[element]
            ?: return ChangShengResult(facingMountainName, ChangShengCalc.WuxingSource.SIDA_JU, emptyList())

        val primaryIdx = branches.indexOf(primaryBranch)
        if (primaryIdx < 0) {
            return ChangShengResult(facingMountainName, ChangShengCalc.WuxingSource.SIDA_JU, emptyList())
        }

        // 长生 = primaryIdx + 4, 然后逆行排列
        val changShengIdx = (primaryIdx + 4) % 12

        val entries = mutableListOf<ChangShengEntry>()
        stageNames.forEachIndexed { i, stageName ->
            val branchIdx = (changShengIdx - i + 120) % 12
            val branch = branches[branchIdx]
            val dizhi = RingBuilder.SHUANGSHAN.find { it.dizhi == branch }
            val auspiciousness = when {
                stageName in auspiciousStages -> ChangShengCalc.Auspiciousness.JI
                stageName in inauspiciousStages -> ChangShengCalc.Auspiciousness.XIONG
                else -> ChangShengCalc.Auspiciousness.PING
            }
            entries.add(ChangShengEntry(stageName, i, branch,
                dizhi?.name ?: branch,
                dizhi?.startDeg ?: 0.0,
                auspiciousness))
        }
        return ChangShengResult(facingMountainName, ChangShengCalc.WuxingSource.SIDA_JU, entries, element, forward = false)
    }

    /**
     * 从该五行的起始地支顺行排列十二长生
     */
    fun calcByElement(element: LuopanData.Element): ChangShengResult
    {
        // No mountain is involved, so every result here carries an empty mountain name and the
        // SIDA_JU source.
        val primaryBranch = primaryBranchByElement[element]
            ?: return ChangShengResult("", ChangShengCalc.WuxingSource.SIDA_JU, emptyList())
        val primaryIdx = branches.indexOf(primaryBranch)
        if (primaryIdx < 0) return ChangShengResult("", ChangShengCalc.WuxingSource.SIDA_JU, emptyList())

        val entries = mutableListOf<ChangShengEntry>()
        stageNames.forEachIndexed { i, stageName ->
            val branchIdx = (primaryIdx + i) % 12  // 顺行
            val branch = branches[branchIdx]
            val dizhi = RingBuilder.SHUANGSHAN.find { it.dizhi == branch }
            val auspiciousness = when {
                stageName in auspiciousStages -> ChangShengCalc.Auspiciousness.JI
                stageName in inauspiciousStages -> ChangShengCalc.Auspiciousness.XIONG
                else -> ChangShengCalc.Auspiciousness.PING
            }
            entries.add(ChangShengEntry(stageName, i, branch, dizhi?.name ?: branch, dizhi?.startDeg ?: 0.0,
                auspiciousness))
        }
        return ChangShengResult("", ChangShengCalc.WuxingSource.SIDA_JU, entries, element, forward = true)
    }

    fun calcFromSitting(sittingMountain: String, forward: Boolean): ChangShengResult {
        // The element comes from branchElements rather than SHUANGSHAN, so any of its 24 keys
        // works and any other name gives an empty result.
        val element = branchElements[sittingMountain] ?: return ChangShengResult(sittingMountain, ChangShengCalc.WuxingSource.SIDA_JU, emptyList())
        val primaryBranch = primaryBranchByElement[element] ?: return ChangShengResult(sittingMountain, ChangShengCalc.WuxingSource.SIDA_JU, emptyList())
        val primaryIdx = branches.indexOf(primaryBranch)
        if (primaryIdx < 0) {
            return ChangShengResult(sittingMountain, ChangShengCalc.WuxingSource.SIDA_JU, emptyList())
        }

        // Backward mirrors calcFromFacing by starting four past the start branch; e.g. WOOD: 亥 is
        // 11, so the walk starts at 3 (卯). Forward starts at the start branch, as calcByElement
        // does.
        val startIdx = if (forward) primaryIdx else (primaryIdx + 4) % 12

        val entries = mutableListOf<ChangShengEntry>()
        stageNames.forEachIndexed { i, stageName ->
            val branchIdx = if (forward) (startIdx + i) % 12 else (startIdx - i + 120) % 12
            val branch = branches[branchIdx]
            val dizhi = RingBuilder.SHUANGSHAN.find { it.dizhi == branch }
            val auspiciousness = when {
                stageName in auspiciousStages -> ChangShengCalc.Auspiciousness.JI
                stageName in inauspiciousStages -> ChangShengCalc.Auspiciousness.XIONG
                else -> ChangShengCalc.Auspiciousness.PING
            }
            entries.add(ChangShengEntry(stageName, i, branch,
                dizhi?.name ?: branch,
                dizhi?.startDeg ?: 0.0,
                auspiciousness))
        }
        return ChangShengResult(sittingMountain, ChangShengCalc.WuxingSource.SIDA_JU, entries, element, forward)
    }

    fun findElementByMountain(mountainName: String): LuopanData.Element? {
        // Returns the element of the first sector whose name contains the text, so a single
        // character such as a branch resolves to the pair that includes it.
        return RingBuilder.SHUANGSHAN.find { it.name.contains(mountainName) }?.element
    }

    fun findElementByFacing(facingMountainName: String, degree: Double?): LuopanData.Element? {
        // Listed mountains use the mapped pair's sector; e.g. 壬 reads the element of 乾亥, not of
        // the pair that contains 壬.
        val branchPair = mountainToBranchPair[facingMountainName]
        if (branchPair != null) {
            if (degree != null) {
                val mountain = LuopanData.findMountain(facingMountainName)
                // With a degree past the mountain's centerDeg, the mountain's own pair is used
                // instead; calcChangSheng and calcFromFacing pass null, so they always take the
                // mapped pair.
                if (mountain != null && degree > mountain.centerDeg) {
                    return findElementByMountain(facingMountainName)
                }
            }
            val sector = RingBuilder.SHUANGSHAN.find { it.name == branchPair }
            return sector?.element
        }
        return findElementByMountain(facingMountainName)
    }

    /**
     * Read only by the NAYIN source; a sector name that is not an exact key here yields null and
     * therefore an empty result.
     */
    val pairElements = mapOf(
        "壬子" to LuopanData.Element.WOOD, "癸丑" to LuopanData.Element.WOOD,
        "艮寅" to LuopanData.Element.FIRE, "甲卯" to LuopanData.Element.WATER,
        "乙辰" to LuopanData.Element.FIRE, "巽巳" to LuopanData.Element.EARTH,
        "丙午" to LuopanData.Element.WATER, "丁未" to LuopanData.Element.WATER,
        "坤申" to LuopanData.Element.EARTH, "庚酉" to LuopanData.Element.METAL,
        "辛戌" to LuopanData.Element.EARTH, "乾亥" to LuopanData.Element.METAL
    )
}
