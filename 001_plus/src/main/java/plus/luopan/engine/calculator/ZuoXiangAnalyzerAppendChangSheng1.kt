/*
 * Renders an entry as HTML: highlighted bold shuangshan, then stageName in full-width brackets.
 */
package plus.luopan.engine.calculator

internal val zuoXiangAppendChangSheng1: (ChangShengEntry) -> CharSequence = { changSheng ->
    "<strong class='highlight'>${changSheng.shuangshan}</strong>（${changSheng.stageName}）"
}
