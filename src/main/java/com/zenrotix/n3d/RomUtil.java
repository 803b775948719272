/*
 * Each check passes when either a non-empty vendor system property or a case-insensitive match of
 * Build.MANUFACTURER is found; properties are read by reflection on the hidden SystemProperties
 * class.
 */
package com.zenrotix.n3d;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells which vendor ROM runs, from the ROM's own system property or the build's manufacturer.
 */
public class RomUtil {

    public static boolean isEmui() {
        return isRom("ro.build.version.emui", "HUAWEI");
    }

    public static boolean isMiui() {
        return isRom("ro.miui.ui.version.name", "Xiaomi");
    }

    public static boolean isOppo() {
        return isRom("ro.build.version.opporom", "OPPO");
    }

    public static boolean isVivo() {
        return isRom("ro.vivo.os.version", "vivo");
    }

    /**
     * Either signal is enough, so a matching manufacturer with no property still counts.
     */
    private static boolean isRom(String property, String manufacturer) {
        return !TextUtils.isEmpty(getProperty(property)) || manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Any reflection failure gives "", which isRom treats as the property being absent.
     */
    private static String getProperty(String name) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            // The static get is invoked with the class object as its ignored receiver, and "" is
            // the default for unset properties.
            return (String) get.invoke(systemProperties, name, "");
        } catch (Exception e) {
            return "";
        }
    }
}
