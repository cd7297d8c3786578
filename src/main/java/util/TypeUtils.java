/*
 * Each method passes its argument straight to the matching $Gson$Types method and returns that
 * result unchanged; the class keeps no state.
 */
package util;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/**
 * Type helpers for util.reflect.TypeToken; Gson's own $Gson$Types does the work.
 */
public final class TypeUtils {

    public static Type canonicalize(Type type) {
        return $Gson$Types.canonicalize(type);
    }

    public static Class<?> rawTypeOf(Type type) {
        return $Gson$Types.getRawType(type);
    }

    public static boolean typesEqual(Type a, Type b) {
        return $Gson$Types.equals(a, b);
    }

    public static String typeToString(Type type) {
        return $Gson$Types.typeToString(type);
    }
}
