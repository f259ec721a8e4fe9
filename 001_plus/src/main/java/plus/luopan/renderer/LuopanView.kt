package plus.luopan.renderer

/**
 * 罗盘视图；本模块只用到它的显示模式。
 */
class LuopanView {

    /** 静态盘或随朝向转动的动态盘 */
    enum class DisplayMode { STATIC, DYNAMIC }
}
