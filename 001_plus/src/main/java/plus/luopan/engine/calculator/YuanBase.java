/*
 * Immutable holder for a start year and the male and female base numbers, with value equality over
 * all three fields.
 */
package plus.luopan.engine.calculator;

/**
 * 上中下元所属基数数据
 */
public final class YuanBase {

    /**
     * 起算年份
     */
    public final int startYear;

    /**
     * 男命基数
     */
    public final int maleBase;

    /**
     * 女命基数
     */
    public final int femaleBase;

    public YuanBase(int startYear, int maleBase, int femaleBase) {
        this.startYear = startYear;
        this.maleBase = maleBase;
        this.femaleBase = femaleBase;
    }

    @Override
    public String toString() {
        return "YuanBase(startYear=" + this.startYear + ", maleBase=" + this.maleBase
                 + ", femaleBase=" + this.femaleBase + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(obj instanceof YuanBase)) return false;
        YuanBase o = (YuanBase) obj;
        if (this.startYear != o.startYear) return false;
        if (this.maleBase != o.maleBase) return false;
        return this.femaleBase == o.femaleBase;
    }

    /**
     * Combines the same three fields that equals compares, in declaration order with multiplier
     * 31. For (1, 2, 3): 1*31+2=33, then 33*31+3=1026.
     */
    public int hashCode() {
        int result = this.startYear;
        result = result * 31 + this.maleBase;
        result = result * 31 + this.femaleBase;
        return result;
    }
}
