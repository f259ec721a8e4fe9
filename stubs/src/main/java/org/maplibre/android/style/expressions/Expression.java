// Stand-in for MapLibre Android's style Expression: an operator with its arguments, kept as given
// (the map stand-in evaluates "get" against a feature's properties).
package org.maplibre.android.style.expressions;

import java.util.Arrays;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    public Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    /** Reads the feature property named key. */
    public static Expression get(String key) {
        return new Expression("get", key);
    }

    public Object[] toArray() {
        Object[] array = new Object[arguments.length + 1];
        array[0] = operator;
        System.arraycopy(arguments, 0, array, 1, arguments.length);
        return array;
    }

    @Override
    public String toString() {
        return Arrays.toString(toArray());
    }
}
