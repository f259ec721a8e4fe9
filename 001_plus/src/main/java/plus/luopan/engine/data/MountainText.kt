/*
 * Pairs one mountain character with its full reading text.
 */
package plus.luopan.engine.data

/**
 * 山向解读文本。
 */
data class MountainText(
    val mountain: String,     // 山向字符
    val fullText: String      // 解读文本
) {
    /**
     * The output is labelled LaigongYangzhaiDuan.
     */
    override fun toString(): String =
        "LaigongYangzhaiDuan(mountain=$mountain, fullText=$fullText)"
}
