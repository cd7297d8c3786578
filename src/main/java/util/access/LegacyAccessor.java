/*
 * Makes a reflected member accessible by calling setAccessible(true) on it directly.
 */
package util.access;

import java.lang.reflect.AccessibleObject;

public final class LegacyAccessor extends Accessor {

    @Override
    public void makeAccessible(final AccessibleObject object) {
        object.setAccessible(true);
    };

}
