/*
 * Renders shuangshan in plain bold HTML, then stageName in full-width brackets.
 */
package plus.luopan.engine.calculator

internal val zuoXiangAppendChangSheng2: (ChangShengEntry) -> CharSequence = { changSheng ->
    "<strong>${changSheng.shuangshan}</strong>（${changSheng.stageName}）"
}
