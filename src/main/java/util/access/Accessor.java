/*
 * Chooses one Accessor once, when the class loads: LegacyAccessor for an SDK major version below
 * 9, ModernAccessor otherwise, shared through instance.
 */
package util.access;

import util.SdkVersion;

import java.lang.reflect.AccessibleObject;

public abstract class Accessor {

    public static final Accessor instance;

    static {
        instance = SdkVersion.getMajorVersion() < 9 ? new LegacyAccessor() : new ModernAccessor();
    }

    public static Accessor getInstance() {
        return instance;
    }

    public abstract void makeAccessible(final AccessibleObject object);
}
