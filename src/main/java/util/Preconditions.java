package util;

import com.google.gson.internal.$Gson$Preconditions;

/**
 * Argument checks for util.reflect.TypeToken; Gson's own $Gson$Preconditions does the work.
 */
public final class Preconditions {

    public static <T> T checkNotNull(T obj) {
        return $Gson$Preconditions.checkNotNull(obj);
    }
}
