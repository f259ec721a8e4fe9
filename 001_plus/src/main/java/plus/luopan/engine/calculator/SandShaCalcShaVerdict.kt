package plus.luopan.engine.calculator

import android.graphics.Color

/**
 * 沙煞判定结果枚举。
 *
 * auspiciousLevel 为吉凶等级：正值为吉，负值为凶。
 *
 * 显示颜色：
 *   生  → 金橙
 *   旺  → 天蓝
 *   财  → 紫
 *   杀  → 赤
 *   泄  → 灰
 */
enum class SandShaCalcShaVerdict(
    val label: String,
    val color: Int,
    val auspiciousLevel: Int,
) {
    /**
     * Colours are parsed when the enum first loads. auspiciousLevel runs from -2 (SHA) to 2
     * (SHENG), and WANG and CAI share 1.
     */
    SHENG("生", Color.parseColor("#D4A843"), 2),
    WANG("旺", Color.parseColor("#4A90E2"), 1),
    CAI("财", Color.parseColor("#9B59B6"), 1),
    SHA("杀", Color.parseColor("#C41E3A"), -2),
    XIE("泄", Color.parseColor("#999999"), -1),
}
