/*
 * Builds a reflective string of an object's own instance fields, such as Point{x=1, s=null} for
 * fields x and s.
 */
package com.fennobex.comm.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 以字段列出对象：ClassName{a=1, b=x}
 */
public class BeanToStringUtil {

    public static String getToString(Object bean) {
        StringBuilder sb = new StringBuilder(bean.getClass().getSimpleName()).append('{');
        boolean first = true;
        // getDeclaredFields covers only the runtime class, so inherited fields are left out.
        // Static and synthetic fields are skipped, and setAccessible lets private fields be read.
        for (Field f : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                continue;
            }
            f.setAccessible(true);
            if (!first) {
                sb.append(", ");
            }
            first = false;
            try {
                sb.append(f.getName()).append('=').append(f.get(bean));
            } catch (IllegalAccessException e) {
                sb.append(f.getName()).append("=?");
            }
        }
        return sb.append('}').toString();
    }
}
