/*
 * Wraps two shared Gson instances for converting objects to and from JSON: a default one, and one
 * that writes null fields, leaves HTML characters unescaped and formats dates with a fixed
 * pattern. Both are static final fields created when the class loads, before any method can run,
 * so declaring GSON_NULL below the methods that use it causes no problem.
 */
package com.garsaza.watermark.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Json转换工具类
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * The only constant; passing it to toJsonString selects the null-writing instance.
     */
    public enum GsonSerializerFeature {
        WriteMapNullValue
    }

    /**
     * javabean转string
     *
     * @param beanObject :javabean java的javaBean对象
     * @return Json字符串
     */

    public static String toJsonString(Object beanObject) {
        return GSON.toJson(beanObject);
    }

    /**
     * 重写javabean转string
     *
     * @param beanObject :javabean
     * @param gsonFeature：替换字段  .WriteMapNullValue 输出null字段
     * @return
     */

    public static String toJsonString(Object beanObject, GsonSerializerFeature gsonFeature) {
        // Any other value, including null, uses the default instance, which omits null fields.
        if (gsonFeature == GsonSerializerFeature.WriteMapNullValue) {
            return GSON_NULL.toJson(beanObject);
        } else {
            return GSON.toJson(beanObject);
        }
    }

    /**
     * Json转javabean
     * @param jsonStr 字符串
     * @param tClass ：javabean  javaBean 的对象或者相应类型
     * @param <T>
     * @return
     */
    public static <T> T strToJavaBean(String jsonStr, Class<T> tClass) {
        return GSON.fromJson(jsonStr, tClass);
    }

    /**
     * 字符串转List<Map<String, T>>
     * @param gsonString
     * @param <T>
     * @return
     */

    public static <T> List<Map<String, T>> strToListMaps(String gsonString) {
        List<Map<String, T>> maps;
        // The type token fixes the parse target as a list of string-to-string maps, whatever T the
        // caller names.
        maps = GSON.fromJson(gsonString, new TypeToken<List<Map<String, String>>>() {
        }.getType());
        return maps;
    }

    /**
     *
     * @param gsonString
     * @return
     */
    public static Map<String, Object> strToMaps(String gsonString) {
        Map<String, Object> maps;
        // With Object values, Gson's default handling turns nested objects into maps, arrays into
        // lists and every number into Double.
        maps = GSON.fromJson(gsonString, new TypeToken<Map<String, Object>>() {
        }.getType());
        return maps;
    }


    public static Gson getGson() {
        return GSON;
    }

    /**
     * enableComplexMapKeySerialization writes maps with non-primitive keys as arrays of key-value
     * pairs instead of using each key's toString.
     */
    private static final Gson GSON_NULL =new GsonBuilder().enableComplexMapKeySerialization()
            .serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .disableHtmlEscaping().create();

    public static Gson getWriteNullGson() {
        return GSON_NULL;
    }

    public static <T> T fromJson(String json, Type fType) {
        return GSON.fromJson(json, fType);
    }

}
