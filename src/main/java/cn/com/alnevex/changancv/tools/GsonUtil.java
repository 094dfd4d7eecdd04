/*
 * Wraps one shared Gson for parsing JSON into a class or a Type, and for writing objects back to
 * JSON. The Type overload keeps generic arguments such as a list's element type.
 */
package cn.com.alnevex.changancv.tools;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T parseJsonWithGson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T parseJsonWithGson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }
}
