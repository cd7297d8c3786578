package util.access;

import com.google.gson.internal.reflect.ReflectionAccessor;

import java.lang.reflect.AccessibleObject;

/**
 * For Java 9 and later: Gson's ReflectionAccessor opens the member.
 */
public final class ModernAccessor extends Accessor {

    @Override
    public void makeAccessible(final AccessibleObject object) {
        ReflectionAccessor.getInstance().makeAccessible(object);
    }
}
