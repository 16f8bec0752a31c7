/*
 * Maps resource names to integer ids, or to styleable attribute arrays, by reading fields of
 * generated resource classes through reflection. A static initializer loads the six nested classes
 * once. Each public getter rejects a null or empty name, then reads a public static field of the
 * matching class through a shared helper. Every lookup failure surfaces as
 * IllegalArgumentException.
 */
package com.taobao.top.android.tool.widgets;

import android.text.TextUtils;

import java.lang.reflect.Field;

public final class ResourceIds {

    private static Class idClass;

    private static Class layoutClass;

    private static Class drawableClass;

    private static Class styleableClass;

    private static Class animClass;

    private static Class stringClass;

    // Generated resource classes are resolved by name at runtime.
    static {

        // Loading stops at the first class that is not found, so that field and every field
        // assigned after it stay null. Later lookups against a null class end in the helper's
        // catch and throw IllegalArgumentException.
        try {
            idClass = Class.forName("com.taobao.top.android.R$id");
            layoutClass = Class.forName("com.taobao.top.android.R$layout");
            drawableClass = Class.forName("com.taobao.top.android.R$drawable");
            styleableClass = Class.forName("com.taobao.top.android.R$styleable");
            animClass = Class.forName("com.taobao.top.android.R$anim");
            stringClass = Class.forName("com.taobao.top.android.R$string");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * getInt(null) works because the field read is static. Any exception is rethrown as
     * IllegalArgumentException with the "can't access" message, and the original cause is dropped;
     * this covers a missing field, a non-int field or a null class.
     */
    private static int getResourceId(Class resourceClazz, String name) {

        int rtnVal = 0;
        try {
            Field field = resourceClazz.getField(name);
            if (null == field) {
                throw new IllegalArgumentException(name + " not found.");
            }
            rtnVal = field.getInt(null);
        } catch (Exception e) {
            throw new IllegalArgumentException(name + " can't access.");
        }

        return rtnVal;
    }

    public static int getId(String idName) {

        // TextUtils.isEmpty rejects both null and "", so the helper only receives non-empty names.
        if (TextUtils.isEmpty(idName)) {
            throw new IllegalArgumentException("id name must not empty.");
        }

        return getResourceId(idClass, idName);
    }

    public static int getLayout(String layoutName) {

        if (TextUtils.isEmpty(layoutName)) {
            throw new IllegalArgumentException("id name must not empty.");
        }

        return getResourceId(layoutClass, layoutName);
    }

    public static int getDrawable(String drawableName) {

        if (TextUtils.isEmpty(drawableName)) {
            throw new IllegalArgumentException("id name must not empty.");
        }

        return getResourceId(drawableClass, drawableName);
    }

    public static int getStyleable(String styleable) {

        if (TextUtils.isEmpty(styleable)) {
            throw new IllegalArgumentException("id name must not empty.");
        }

        return getResourceId(styleableClass, styleable);
    }

    /**
     * Returns the int[] stored in the field rather than a single int. A field of another type
     * fails the cast and is reported as IllegalArgumentException.
     */
    public static int[] getStyleableArray(String styleable) {
        if (TextUtils.isEmpty(styleable)) {
            throw new IllegalArgumentException("id name must not empty.");
        }

        int[] rtnVal = null;
        try {
            Field field = styleableClass.getField(styleable);
            if (null == field) {
                throw new IllegalArgumentException(styleable + " not found.");
            }
            rtnVal = ((int[]) field.get(null));
        } catch (Exception e) {
            throw new IllegalArgumentException(styleable + " can't access.");
        }

        return rtnVal;
    }

    public static int getAnim(String animName) {

        if (TextUtils.isEmpty(animName)) {
            throw new IllegalArgumentException("id name must not empty.");
        }

        return getResourceId(animClass, animName);
    }

    public static int getString(String strName) {

        if (TextUtils.isEmpty(strName)) {
            throw new IllegalArgumentException("id name must not empty.");
        }

        return getResourceId(stringClass, strName);
    }

}
