package com.zalvilor.android.browser.util;

import java.lang.reflect.Array;

/**
 *  数组工具类
 */
public class ArrayUtils {

    public static <T> T[] newArrayLike(Class<T[]> arrayType, int capacity) {
        return (T[]) Array.newInstance(arrayType.getComponentType(), capacity);
    }

    /**
     * 创建泛型数组示例。
     * @param clazz 数组元素类型
     * @param length 数组长度
     * @param <T> 泛型参数
     * @return 泛型数组
     */
    public static <T> T[] newArrayOf(Class<T> clazz, int length) {
        return (T[]) Array.newInstance(clazz, length);
    }

    /**
     * 判断数组是否为空
     * @param arrays 数组
     * @param <T> 数组类型
     * @return 数组为 null 或长度为 0 时返回 true
     */
    public static <T> boolean isEmpty(T[] arrays) {
        return (arrays == null) || (arrays.length == 0);
    }

    /**
     * 数组长度
     * @param arrays 数组
     * @param <T> 数组类型
     * @return 数组长度，数组为 null 时返回 0
     */
    public static <T> int lengthOf(T[] arrays) {
        return (arrays == null) ? 0 : arrays.length;
    }

    /**
     * 使用示例
     * @param ss2 未使用
     */
    public static void exerciseArrays(String[] ss2) {
        String[] strings = ArrayUtils.newArrayLike(String[].class, 10);
        strings = ArrayUtils.newArrayOf(String.class, 10);
    }
}
