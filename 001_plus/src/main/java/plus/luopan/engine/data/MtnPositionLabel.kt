/*
 * Maps a palace entry to its direction string only, as a function object.
 */
package plus.luopan.engine.data

import plus.luopan.engine.calculator.XuanKongPalaceEntry

object MtnPositionLabel : Function1<XuanKongPalaceEntry, CharSequence> {
    override fun invoke(it: XuanKongPalaceEntry): CharSequence = it.direction
}
