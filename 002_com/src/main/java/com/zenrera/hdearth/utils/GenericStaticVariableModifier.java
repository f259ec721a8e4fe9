/*
 * Changes a public static field of the given class through reflection and prints the result. A
 * boolean is flipped, an int grows by one, a String gets _modified appended, and other types are
 * left as they are.
 */
package com.zenrera.hdearth.utils;

import java.lang.reflect.Field;

public class GenericStaticVariableModifier {
    /**
     * getField finds only public fields, including inherited ones. A missing name throws
     * NoSuchFieldException, and a null String becomes null_modified.
     */
    public static void modifyStaticVariable(Class<?> clazz, String variableName)
            throws NoSuchFieldException, IllegalAccessException {
        // 获取静态字段
        Field field = clazz.getField(variableName);

        // 获取字段类型
        Class<?> fieldType = field.getType();

        // 获取静态变量的值
        Object currentValue = field.get(null);

        // 根据类型进行修改
        if (fieldType == boolean.class) {
            // 如果是boolean类型，取反
            field.set(null, !(Boolean) currentValue);
        } else if (fieldType == int.class) {
            // 如果是int类型，加1
            field.set(null, (Integer) currentValue + 1);
        } else if (fieldType == String.class) {
            // 如果是String类型，添加后缀
            field.set(null, currentValue + "_modified");
        }

        // 打印修改后的值
        System.out.println("修改后的 " + variableName + " 值为: " + field.get(null));
    }
}
