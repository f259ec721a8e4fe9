package app.lorneto.engine;

import java.util.List;

import plus.luopan.engine.data.RingConfig;

/**
 * 环数据提供接口
 */
public interface ItemProvider {

    /**
     * 获取指定环的数据条目
     *
     * @param ring 环数据
     * @param context 排盘上下文
     * @return 环体数据条目列表
     */
    List listEntries(RingConfig ring, PaipanContext context);

    /**
     * 返回此提供者的条目数量
     *
     * @return 条目数量
     */
    int getCount();
}
