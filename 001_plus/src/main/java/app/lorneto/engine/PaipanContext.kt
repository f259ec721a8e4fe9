package app.lorneto.engine

import plus.luopan.renderer.PaipanTheme

/**
 * 排盘上下文 — 传给 ItemProvider
 */
data class PaipanContext(
    val sittingMountain: String,
    val facingMountain: String,
    val params: MutableMap<String, Any?>,
    val theme: PaipanTheme?,
    val facingBearingDeg: Double?
)
