/*
 * Holds one process-wide map from each provider's getCount() value to that provider, and
 * registerAll fills it with the built-in rule objects. register stores each provider under
 * engine.getCount(), so a later provider with an equal key replaces the earlier one. The keys of
 * the rules shown here are all distinct. providers returns the same map that register writes,
 * typed read-only, so it stays empty until registerAll or register has run.
 */
package app.lorneto.engine

import app.lorneto.rules.AuxStarRule
import app.lorneto.rules.ChangShengXiangRule
import app.lorneto.rules.ChangShengZhengRule
import app.lorneto.rules.EightMansionsRule
import app.lorneto.rules.LongShuiRule
import app.lorneto.rules.MixedStarRule
import app.lorneto.rules.MultiStarRule
import app.lorneto.rules.NineStarRule
import app.lorneto.rules.RotaryRule
import app.lorneto.rules.SanheChangshengRule
import app.lorneto.rules.SanheShuifaMubuRule
import app.lorneto.rules.SandWaterRule
import app.lorneto.rules.SidaShuikouRule
import app.lorneto.rules.SidaXiangfaYangRule
import app.lorneto.rules.SidaXiangfaYinRule
import app.lorneto.rules.XuanKongFanGuaRule
import app.lorneto.rules.XuanKongRule

/**
 * 引擎注册表 — 管理 id → ItemProvider 的映射
 *
 * 新增引擎只需：① 实现 ItemProvider ② 在本注册表注册一行。
 */

object EngineRegistry {

    private val engines = mutableMapOf<Int, ItemProvider>()

    /** 已注册的引擎，按 getCount() 查找 */
    val providers: Map<Int, ItemProvider> get() = engines

    /**
     * The volatile flag and the synchronized methods together make registerAll a one-time step,
     * even when several threads call it.
     */
    @Volatile
    private var initialized = false

    /**
     * 注册所有内置排盘引擎（仅执行一次，重复调用为空操作）
     */
    @Synchronized
    fun registerAll() {
        if (initialized) return
        initialized = true
        register(NineStarRule)
        register(SidaShuikouRule)
        register(SanheChangshengRule)
        register(LongShuiRule)
        register(SanheShuifaMubuRule)
        register(MultiStarRule)
        register(MixedStarRule)
        register(RotaryRule)
        register(XuanKongFanGuaRule)
        register(EightMansionsRule)
        register(XuanKongRule)
        register(AuxStarRule)
        register(SandWaterRule)
        register(ChangShengXiangRule)
        register(ChangShengZhengRule)
        register(SidaXiangfaYangRule)
        register(SidaXiangfaYinRule)
    }

    /**
     * 注册一个引擎
     */
    @Synchronized
    fun register(engine: ItemProvider) {
        engines[engine.getCount()] = engine
    }
}
