package util;

import com.google.gson.internal.JavaVersion;

/**
 * The running Java's major version, for util.access.Accessor; Gson's JavaVersion reads it.
 */
public final class SdkVersion {

    public static int getMajorVersion() {
        return JavaVersion.getMajorJavaVersion();
    }
}
