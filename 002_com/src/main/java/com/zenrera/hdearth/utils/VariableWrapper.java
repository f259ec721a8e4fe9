package com.zenrera.hdearth.utils;

/**
 * 可变的值容器，用于把一个值按引用传给方法。
 */
public class VariableWrapper<T> {
    private T value;

    public VariableWrapper(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
