/*
 * Labels a palace entry with its direction text alone, ignoring every other field.
 */
package plus.luopan.engine.data

import plus.luopan.engine.calculator.XuanKongPalaceEntry

object FacPositionLabel : Function1<XuanKongPalaceEntry, CharSequence> {
    override fun invoke(it: XuanKongPalaceEntry): CharSequence = it.direction
}
