/*
 * Labels a palace entry with its star's catalog white-black name, "·", then its direction.
 */
package plus.luopan.engine.data

import plus.luopan.engine.calculator.ZibaiPalaceEntry

object InauspiciousStarLabel : Function1<ZibaiPalaceEntry, CharSequence> {
    /**
     * The "!!" throws if the star is missing from StarCatalog.
     */
    override fun invoke(it: ZibaiPalaceEntry): CharSequence = StarCatalog.stars[it.star]!!.whiteBlackName + "·" + it.direction
}
