/*
 * Holds four fixed groups of Formula entries as shared static lists, each entry built from a
 * string literal. Each group is declared with exactly eight entries. An entry's position in its
 * list is its index, so inserting or reordering entries shifts every later index. The lists are
 * created once when the class initialises, and every reader gets the same instances.
 */
package plus.luopan.engine.calculator;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * 字诀分组
 */
public abstract class DirectionTable {

    /**
     * CollectionsKt.listOf with several arguments returns a fixed-size list, so calling add or
     * remove on it throws UnsupportedOperationException. To change a group's size, declare a new
     * list.
     */
    public static final List<Formula> firstGroup = CollectionsKt.listOf(
            new Formula("\u5764\u9f99\u5b50\u5411\uff0c\u5409\u6c34\u5f52\u4e59"),
            new Formula("\u5b50\u9f99\u5764\u5411\uff0c\u5409\u6c34\u5f52\u4e59"),
            new Formula("\u8f9b\u9f99\u4e59\u5411\uff0c\u58ec\u6c34\u5f52\u5dfd"),
            new Formula("\u58ec\u9f99\u4e01\u5411\uff0c\u4e7e\u6c34\u5f52\u5dfd"),
            new Formula("\u58ec\u6c34\u5f52\u4e59\uff0c\u7acb\u5764\u7533\u5411"),
            new Formula("\u58ec\u6c34\u5f52\u4e59\uff0c\u7acb\u58ec\u5b50\u5411"),
            new Formula("\u4e59\u9f99\u5764\u5411\uff0c\u58ec\u6c34\u5f52\u4e01"),
            new Formula("\u4e59\u9f99\u58ec\u5411\uff0c\u5764\u6c34\u5f52\u7678")
    );

    /**
     * Has the same shape as firstGroup: eight entries in a fixed order, shared by every caller.
     */
    public static final List<Formula> secondGroup = CollectionsKt.listOf(
            new Formula("\u4e7e\u9f99\u536f\u5411\uff0c\u5409\u6c34\u5f52\u4e01"),
            new Formula("\u536f\u9f99\u4e7e\u5411\uff0c\u5409\u6c34\u5f52\u4e01"),
            new Formula("\u7678\u9f99\u4e01\u5411\uff0c\u7532\u6c34\u5f52\u826e"),
            new Formula("\u7532\u9f99\u8f9b\u5411\uff0c\u826e\u6c34\u5f52\u5764"),
            new Formula("\u7532\u6c34\u5f52\u4e01\uff0c\u7acb\u4e7e\u4ea5\u5411"),
            new Formula("\u7532\u6c34\u5f52\u4e01\uff0c\u7acb\u7532\u536f\u5411"),
            new Formula("\u4e01\u9f99\u4e7e\u5411\uff0c\u7532\u6c34\u5f52\u8f9b"),
            new Formula("\u4e01\u9f99\u7532\u5411\uff0c\u4e7e\u6c34\u5f52\u4e59")
    );

    /**
     * Like the other groups, this one is declared with eight entries, and its order is fixed at
     * declaration.
     */
    public static final List<Formula> thirdGroup = CollectionsKt.listOf(
            new Formula("\u826e\u9f99\u5348\u5411\uff0c\u5409\u6c34\u5f52\u8f9b"),
            new Formula("\u5348\u9f99\u826e\u5411\uff0c\u5409\u6c34\u5f52\u8f9b"),
            new Formula("\u4e59\u9f99\u8f9b\u5411\uff0c\u4e19\u6c34\u5f52\u4e7e"),
            new Formula("\u4e19\u9f99\u7678\u5411\uff0c\u4e7e\u6c34\u5f52\u826e"),
            new Formula("\u4e19\u6c34\u5f52\u8f9b\uff0c\u7acb\u826e\u5bc5\u5411"),
            new Formula("\u4e19\u6c34\u5f52\u8f9b\uff0c\u7acb\u4e19\u5348\u5411"),
            new Formula("\u8f9b\u9f99\u826e\u5411\uff0c\u4e19\u6c34\u5f52\u7678"),
            new Formula("\u8f9b\u9f99\u4e19\u5411\uff0c\u826e\u6c34\u5f52\u4e01")
    );

    /**
     * This is the last of the four groups. Callers read the field directly, so they all see this
     * single list rather than a copy.
     */
    public static final List<Formula> fourthGroup = CollectionsKt.listOf(
            new Formula("\u5dfd\u9f99\u9149\u5411\uff0c\u5409\u6c34\u5f52\u7678"),
            new Formula("\u9149\u9f99\u5dfd\u5411\uff0c\u5409\u6c34\u5f52\u7678"),
            new Formula("\u4e01\u9f99\u7678\u5411\uff0c\u5e9a\u6c34\u5f52\u826e"),
            new Formula("\u5e9a\u9f99\u4e59\u5411\uff0c\u826e\u6c34\u5f52\u4e01"),
            new Formula("\u5e9a\u6c34\u5f52\u7678\uff0c\u7acb\u5dfd\u5df3\u5411"),
            new Formula("\u5e9a\u6c34\u5f52\u7678\uff0c\u7acb\u5e9a\u9149\u5411"),
            new Formula("\u7678\u9f99\u5dfd\u5411\uff0c\u5e9a\u6c34\u5f52\u4e59"),
            new Formula("\u7678\u9f99\u5e9a\u5411\uff0c\u5dfd\u6c34\u5f52\u8f9b")
    );
}
