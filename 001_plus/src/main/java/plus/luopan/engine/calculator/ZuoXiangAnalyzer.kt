/*
 * Computes luopan direction analyses and an HTML report for a house orientation. The three
 * dispatch analyses share one path. A start mountain, optionally moved by an angular offset, gives
 * a gua whose three yao lines pack into a 3-bit value M. Each of LuopanData.MOUNTAINS is packed
 * the same way and XORed with M, and the result indexes an eight-entry order table that picks a
 * star from NINE_STARS. analyzeSitting instead resolves a house gua and repacks the eight-mansion
 * palaces from EightMansionsCalculator. buildReportHtml resolves the facing and sitting mountains,
 * then appends header, attributes, fen-jin verdict, san-he grouping, chang-sheng table and
 * nine-star summary, in that order, into one StringBuilder.
 */
package plus.luopan.engine.calculator

import plus.luopan.engine.calculator.ChangShengMountainCalc
import plus.luopan.engine.calculator.ChangShengMountainCalc as ChangShengCalc
import plus.luopan.engine.data.Gua
import plus.luopan.engine.data.LuopanData
import plus.luopan.engine.data.RingBuilder
import zuoxiang.ZuoXiangFormatter
import zuoxiang.ZuoXiangResult

/**
 * 座向法分析器：按卦爻派遣九星、取八宅宫位，并生成坐向报告 HTML。
 *
 *     - 派遣：首宫爻值 M，各山爻值 xor M → 派遣顺序表 → 九星
 *     - 偏移：先按角度偏移换算起始山名，再派遣
 */
object ZuoXiangAnalyzer {

    // ====================================================================
    // 基础工具函数
    // ====================================================================

    fun typeName(type: LuopanData.MountainType): String = when (type) {
        // The when covers each MountainType constant with no else branch, so adding a constant to
        // the enum stops this expression from compiling until a label is added.
        LuopanData.MountainType.TIAN_GAN -> "天干"
        LuopanData.MountainType.DI_ZHI -> "地支"
        LuopanData.MountainType.SI_WEI_GUA -> "四维卦"
    }

    // ====================================================================
    // 座向法核心
    // ====================================================================

    /**
     * 方向偏移 → 起始山名，再逐山派星。
     *
     * @param offset 角度偏移 (度)
     * @param startMountainName 基准山名
     * @return 首宫及各山派星结果
     */
    fun analyzeFacing(offset: Double, startMountainName: String): SectorResult {
        // A blank name fails fast with IllegalArgumentException before any lookup.
        require(startMountainName.isNotBlank()) { "startMountainName 不能为空" }
        // An offset of exactly zero skips the degree lookup, so the given name goes straight to
        // findBaguaByMountain without the findMountain check that nonzero offsets get.
        val actualStart = if (offset == 0.0) {
            startMountainName
        } else {
            val mc = LuopanData.findMountain(startMountainName)
                ?: throw IllegalArgumentException("未知山名: $startMountainName")
            // Adding 360 before % keeps small negative sums in range: centerDeg 0 with offset -10
            // gives (0 - 10 + 360) % 360 = 350. Kotlin's % keeps the dividend's sign, so an offset
            // below -360 leaves a negative degree here.
            val futureDeg = (mc.centerDeg + offset + 360.0) % 360.0
            LuopanData.findMountainByDegree(futureDeg).name
        }
        val startGua = LuopanData.findBaguaByMountain(actualStart)
        // M is the start gua's 3-bit yao value; XORing every mountain against it sends mountains
        // of the start's own gua to D = 0, which picks index 7 in every order table.
        val M = dispatchBits(startGua)
        val entries = LuopanData.MOUNTAINS.map { segGua ->
            val D = dispatchBits(LuopanData.findBaguaByMountain(segGua.name)) xor M
            // Entries follow the order of LuopanData.MOUNTAINS, not a rotation starting from the
            // start mountain.
            SegmentEntry(segGua.name, LuopanData.NINE_STARS[dispatchOrderA[D]])
        }
        return SectorResult(actualStart, startGua, entries)
    }

    /**
     * 由坐山确定宅卦，并取八宅各宫位。
     *
     * @param sittingMountainName 坐山名
     * @return 宅卦及宫位映射
     */
    fun analyzeSitting(sittingMountainName: String): SittingGuaResult {
        // A null from findBaguaNearMountain becomes an IllegalArgumentException naming the
        // mountain.
        val startGua = LuopanData.findBaguaNearMountain(sittingMountainName)
            ?: throw IllegalArgumentException("无法为山 $sittingMountainName 确定宅卦")
        val facingPalaces = EightMansionsCalculator.houseStarsFor(sittingMountainName)
        // Keys of the eight-mansion map are kept unchanged; only each value is repacked into a
        // PalaceEntry with its palace, direction and year star.
        val palaceEntries = facingPalaces.mapValues { (_, h) ->
            PalaceEntry(h.palace, h.direction, h.yearStar)
        }
        return SittingGuaResult(sittingMountainName, startGua, palaceEntries)
    }

    /**
     * 与 [analyzeFacing] 流程相同（无偏移），派遣顺序: [7,4,6,5,0,3,1,2]
     *
     * @param startMountainName 向首宫山名
     * @return 首宫及各山派星结果
     */
    fun analyzeAlternate(startMountainName: String): SectorGuaResult {
        require(startMountainName.isNotBlank()) { "startMountainName 不能为空" }
        // No offset step here: the given name is the start mountain. Stars come from
        // dispatchOrderB, which differs from dispatchOrderA only at D = 1, 3, 6 and 7.
        val startGua = LuopanData.findBaguaByMountain(startMountainName)
        val M = dispatchBitsB(startGua)
        val entries = LuopanData.MOUNTAINS.map { segGua ->
            val D = dispatchBitsB(LuopanData.findBaguaByMountain(segGua.name)) xor M
            SegmentEntry2(segGua.name, LuopanData.NINE_STARS[dispatchOrderB[D]])
        }
        return SectorGuaResult(startMountainName, startGua, entries)
    }

    /**
     * 与 [analyzeFacing] 流程相同，派遣顺序用 [dispatchOrderC]，封装为 EffectiveStartEntry 数据结构。
     * 支持偏移度 + startMountainName 组合。
     *
     * @param offset 角度偏移 (度)
     * @param startMountainName 基准山名
     * @return 有效首宫派遣结果
     */
    fun analyzeWithOffset(offset: Double, startMountainName: String): EffectiveStartResult {
        require(startMountainName.isNotBlank()) { "startMountainName 不能为空" }
        // Same offset resolution as analyzeFacing. dispatchBitsC packs bits identically and
        // dispatchOrderC holds the same values as dispatchOrderB, so stars differ from
        // analyzeAlternate only through the shifted start.
        val actualStart = if (offset == 0.0) {
            startMountainName
        } else {
            val mc = LuopanData.findMountain(startMountainName)
                ?: throw IllegalArgumentException("未知山名: $startMountainName")
            val futureDeg = (mc.centerDeg + offset + 360.0) % 360.0
            LuopanData.findMountainByDegree(futureDeg).name
        }
        val startGua = LuopanData.findBaguaByMountain(actualStart)
        val M = dispatchBitsC(startGua)
        val entries = LuopanData.MOUNTAINS.map { segGua ->
            val D = dispatchBitsC(LuopanData.findBaguaByMountain(segGua.name)) xor M
            EffectiveStartEntry(segGua.name, LuopanData.NINE_STARS[dispatchOrderC[D]])
        }
        return EffectiveStartResult(actualStart, startGua, entries)
    }

    // ====================================================================
    // 报告级 HTML 生成
    // ====================================================================

    /**
     * 生成阳宅报告 HTML。
     *
     *   - 基本属性表（向/坐山名/五行/阴阳/三元/分类）
     *   - 分金判定（正向/兼向/偏向 + 偏移度数）
     *   - 三合分局（长生位/帝旺位/墓库位）
     *   - 长生水法（顺排/逆排标签 + 合局/反局 + 12宫排列）
     *   - 九星飞泊概要（含吉凶配色）
     *
     * @param zxResult 坐向计算结果
     * @return HTML 字符串；向山或坐山未知时为空串
     */
    fun buildReportHtml(
        zxResult: ZuoXiangResult,
    ): String {
        // If either mountain name fails to resolve, an empty string is returned before anything is
        // appended.
        val f = LuopanData.findMountain(zxResult.facing.name) ?: return ""
        val s = LuopanData.findMountain(zxResult.sitting.name) ?: return ""
        // Names come from the resolved LuopanData records, while degrees come straight from
        // zxResult and are printed with one decimal.
        val fName = f.name; val sName = s.name; val fDeg = zxResult.facingDeg; val sDeg = zxResult.sittingDeg
        val sb = StringBuilder()

        // ── 0. 报头 ──
        sb.append("""
        <div style="text-align:center;padding:8px 0 16px">
          <div style="font-size:20px;font-weight:700;color:#1a1a1a">${ZuoXiangFormatter.title(zxResult)}</div>
          <div style="margin-top:6px;display:flex;justify-content:center;gap:16px;font-size:14px;color:#666">
            <span>向 <strong style="color:#C41E3A;font-size:16px">$fName</strong> ${"%.1f".format(fDeg)}°</span>
            <span style="color:#ddd">│</span>
            <span>坐 <strong style="color:#8B4513;font-size:16px">$sName</strong> ${"%.1f".format(sDeg)}°</span>
          </div>
        </div>
        """.trimIndent())

        // ── 1. 基本属性 ──
        val TY = setOf("子", "午", "卯", "酉", "乾", "坤", "艮", "巽")
        // Names in neither TY nor DY fall through to 人元龙 in the rows below.
        val DY = setOf("甲", "庚", "丙", "壬")
        sb.append("""
        <h2>一、坐向基本属性</h2>
        <table>
        <tr><th></th><th>向山</th><th>坐山</th></tr>
        <tr><td><strong>山名</strong></td>
            <td class="auspicious">$fName</td>
            <td>$sName</td></tr>
        <tr><td><strong>五行</strong></td>
            <td>${f.element.label}</td>
            <td>${s.element.label}</td></tr>
        <tr><td><strong>阴阳</strong></td>
            <td>${if (f.yin) "阴" else "阳"}</td>
            <td>${if (!s.yin) "阳" else "阴"}</td></tr>
        <tr><td><strong>三元龙</strong></td>
            <td>${if (TY.contains(fName)) "天元龙" else if (DY.contains(fName)) "地元龙" else "人元龙"}</td>
            <td>${if (TY.contains(sName)) "天元龙" else if (DY.contains(sName)) "地元龙" else "人元龙"}</td></tr>
        <tr><td><strong>分类</strong></td>
            <td>${typeName(f.mountainType)}</td>
            <td>${typeName(s.mountainType)}</td></tr>
        </table>
        """.trimIndent())

        // ── 2. 分金判定 ──
        ZuoXiangFormatter.normalizeDegree(fDeg, 0f)
        // FJ and YY are degree bounds on the distance from the mountain's center line: up to 1.5
        // is 正向, up to 4.5 is 兼向, and anything beyond is 偏向.
        val FJ = 1.5; val YY = 4.5
        val fenjinText: String? = run {
            val fmc = LuopanData.findMountain(fName) ?: return@run null
            var offset = fDeg - fmc.centerDeg
            // Wrapping into -180..180 measures the shorter way round: fDeg 358 against centerDeg 0
            // gives 358, then -2. absOff 2 then falls in the 兼向 band and is reported as 偏左.
            if (offset > 180.0) offset -= 360.0
            if (offset < -180.0) offset += 360.0
            val absOff = kotlin.math.abs(offset)
            when {
                absOff <= FJ -> "向山 <strong>$fName</strong> <strong class='highlight'>正向·大利分金</strong>，居山中线，坐向纯正"
                absOff <= YY -> "向山 <strong>$fName</strong> <em>兼向·小利分金</em>，${if (offset > 0) "偏右（顺时针）" else "偏左（逆时针）"} ${"%.1f".format(absOff)}°"
                else -> "向山 <strong>$fName</strong> <span class='inauspicious'>偏向·差错分金</span>，${if (offset > 0) "偏右" else "偏左"} ${"%.1f".format(absOff)}°，<strong>宜调整</strong>"
            }
        }
        // fenjinText is null only when fName fails to resolve again, and then the tip block is
        // left out.
        if (fenjinText != null) {
            sb.append("""
            <div class="tip">
              <strong>分金</strong>：$fenjinText
            </div>
            """.trimIndent())
        }

        // ── 3. 双山分局 ──
        val sdEntry = RingBuilder.SHUANGSHAN.firstOrNull { it.name.contains(fName) }
        // The first sector whose name contains fName wins, so the order of SHUANGSHAN decides which
        // sector is used. Any element other than the four listed makes both sdName and tri null,
        // and the section is omitted.
        if (sdEntry != null) {
            val sdName = when (sdEntry.element) {
                LuopanData.Element.WATER -> "水局（申子辰三合）"
                LuopanData.Element.WOOD  -> "木局（亥卯未三合）"
                LuopanData.Element.FIRE  -> "火局（寅午戌三合）"
                LuopanData.Element.METAL -> "金局（巳酉丑三合）"
                else -> null
            }
            val tri = when (sdEntry.element) {
                LuopanData.Element.WATER -> Triple("申", "子", "辰")
                LuopanData.Element.WOOD  -> Triple("亥", "卯", "未")
                LuopanData.Element.FIRE  -> Triple("寅", "午", "戌")
                LuopanData.Element.METAL -> Triple("巳", "酉", "丑")
                else -> null
            }
            if (sdName != null && tri != null) {
                // Section headings are fixed text, so when this block is skipped the report goes
                // from 一 straight to 三.
                sb.append("""
                <h2>二、三合分局</h2>
                <p>向山 <strong>$fName</strong> 属 <em>${sdEntry.name}</em> 双山，归入<strong class="highlight">$sdName</strong></p>

                <table>
                <tr><th>三合位</th><th>长生位</th><th>帝旺位</th><th>墓库位</th></tr>
                <tr>
                  <td class="auspicious">${tri.first} · ${tri.second} · ${tri.third}</td>
                  <td>${tri.first}</td>
                  <td>${tri.second}</td>
                  <td>${tri.third}</td>
                </tr>
                </table>
                """.trimIndent())
            }
        }

        // ── 4. 长生水法 ──
        val zhuData = ChangShengMountainCalc.calcChangSheng(fName, ChangShengCalc.WuxingSource.SIDA_JU)
        val zhuEntries = zhuData.entries
        // The chang-sheng section needs both a non-empty entry list and an element; otherwise it
        // is omitted entirely.
        if (zhuEntries.isNotEmpty() && zhuData.element != null) {
            val eleName = zhuData.element.label
            val forwardLabel = if (zhuData.forward) "阳干顺排" else "阴干逆排"
            // 推导合局 vs 反局
            val heJuList = zhuEntries.filter { it.auspicious == ChangShengCalc.Auspiciousness.JI }
            val faJuList = zhuEntries.filter { it.auspicious == ChangShengCalc.Auspiciousness.XIONG }
            val pingList = zhuEntries.filter { it.auspicious == ChangShengCalc.Auspiciousness.PING }

            sb.append("""
            <h2>三、长生水法</h2>
            <p>${eleName}局长生十二宫排布（$forwardLabel）：</p>

            <div class="tip">
              <strong>合局条件</strong>（水口宜在以下方位）：<br>
              ${heJuList.joinToString("、") { it.shuangshan }}
            </div>

            <div class="warn">
              <strong>反局条件</strong>（水口忌在以下方位）：<br>
              ${faJuList.joinToString("、") { it.shuangshan }}
            </div>

            <table>
            <tr><th>双山位</th><th>长生宫</th><th>吉凶</th></tr>
            """.trimIndent())
            // One row per entry, in the order calcChangSheng returns them. PING gets an empty
            // class, so it carries neither the auspicious nor the inauspicious style.
            for (e in zhuEntries) {
                val cls = when (e.auspicious) {
                    ChangShengCalc.Auspiciousness.JI -> "auspicious"
                    ChangShengCalc.Auspiciousness.XIONG -> "inauspicious"
                    ChangShengCalc.Auspiciousness.PING -> ""
                }
                val label = when (e.auspicious) {
                    ChangShengCalc.Auspiciousness.JI -> "✓ 吉"
                    ChangShengCalc.Auspiciousness.XIONG -> "✗ 凶"
                    ChangShengCalc.Auspiciousness.PING -> "— 平"
                }
                sb.append("<tr>" +
                    "<td>${e.shuangshan}</td>" +
                    "<td class='$cls'><strong>${e.stageName}</strong></td>" +
                    "<td class='$cls'>$label</td>" +
                    "</tr>")
            }
            sb.append("</table>")
        }

        // ── 5. 四、九星飞泊概要 ──
        try {
            // Any exception from here on is swallowed by the catch below. sb is not rolled back,
            // so a heading or rows already appended stay in the output and the closing </table>
            // may be absent.
            val ns = NineStarCalc.calculate(fName)
            val xx = ns.centerStar
            sb.append("""
            <h2>四、九星飞泊概要</h2>
            <p>向山 $fName，中宫入星：<strong class="gold">${xx.number}·${xx.name}</strong>
            （${if (ns.isForward) "阳山顺飞" else "阴山逆飞"}）</p>
            <table>
            <tr><th>方位</th><th>宫位</th><th>飞星</th><th>吉凶</th></tr>
            """.trimIndent())
            for (gua in LuopanData.BAGUA_LIST) {
                // palaceStars is looked up by each gua's luoshu number; a gua with no star there
                // produces no row.
                val star = ns.palaceStars[gua.luoshuNumber]
                if (star == null) continue
                val cls = if (star.isAuspicious) "auspicious" else "inauspicious"
                // Levels of 3 and up print 大吉 and -3 and below print 大凶; anything else not
                // matched, such as 0, prints 中. A level of 2, for example, prints 吉.
                val lvl = when {
                    star.auspiciousLevel >= 3 -> "大吉"
                    star.auspiciousLevel == 2 -> "吉"
                    star.auspiciousLevel == 1 -> "小吉"
                    star.auspiciousLevel == -1 -> "小凶"
                    star.auspiciousLevel == -2 -> "凶"
                    star.auspiciousLevel <= -3 -> "大凶"
                    else -> "中"
                }
                sb.append("<tr><td>${gua.direction}</td><td>${gua.name}宫</td>")
                sb.append("<td class='$cls'><strong>${star.name}</strong></td>")
                sb.append("<td class='$cls'>$lvl</td></tr>")
            }
            sb.append("</table>")
        } catch (e: Exception) { /* skip */ }

        // The footer is appended whether or not the nine-star section succeeded.
        sb.append("""
        <div class="divider"></div>
        <p style="text-align:center;color:#999;font-size:12px;margin-top:16px">
          以上分析基于当前坐向自动生成，仅供参考<br>
          实际勘察需结合现场形势综合判断
        </p>
        """.trimIndent())

        return sb.toString()
    }

    // ====================================================================
    // 爻位派遣索引提取
    // ====================================================================

    /** Gua → 3 位爻值: yaoLines[0](bit0) | yaoLines[1](bit1) | yaoLines[2](bit2) */
    fun dispatchBits(gua: Gua): Int {
        // Bit i is set when yaoLines[i] is true: [true, false, true] packs to 1 | 4 = 5. Only the
        // first three entries are read, and fewer than three throws.
        val y = gua.yaoLines
        var M = 0
        if (y[0]) M = M or 1
        if (y[1]) M = M or 2
        if (y[2]) M = M or 4
        return M
    }

    // ====================================================================
    // 派遣顺序表（爻值异或结果 → 九星索引）
    // ====================================================================

    /** [analyzeFacing] 的派遣顺序 */
    val dispatchOrderA = intArrayOf(7, 2, 6, 1, 0, 3, 4, 5)

    /** [analyzeAlternate] 的派遣顺序 */
    val dispatchOrderB = intArrayOf(7, 4, 6, 5, 0, 3, 1, 2)

    /** [analyzeWithOffset] 的派遣顺序（同B） */
    val dispatchOrderC = intArrayOf(7, 4, 6, 5, 0, 3, 1, 2)

    /** 同 [dispatchBits]，供 [analyzeAlternate] 使用 */
    fun dispatchBitsB(gua: Gua): Int {
        // Packs bits exactly as dispatchBits does, so the two always agree on the same gua.
        val y = gua.yaoLines
        var M = 0
        if (y[0]) M = M or 1
        if (y[1]) M = M or 2
        if (y[2]) M = M or 4
        return M
    }

    /** 同 [dispatchBits]，供 [analyzeWithOffset] 使用 */
    fun dispatchBitsC(gua: Gua): Int {
        // Same packing as dispatchBits; only the order table used with it in analyzeWithOffset
        // differs.
        val y = gua.yaoLines
        var M = 0
        if (y[0]) M = M or 1
        if (y[1]) M = M or 2
        if (y[2]) M = M or 4
        return M
    }

}
