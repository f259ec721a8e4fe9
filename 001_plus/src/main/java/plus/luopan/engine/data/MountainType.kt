package plus.luopan.engine.data

/** 山的类别：天干、地支、四维卦 */
enum class MountainType { TIAN_GAN, DI_ZHI, SI_WEI_GUA }
