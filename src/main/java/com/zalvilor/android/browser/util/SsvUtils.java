/*
 * Reads operator and device configuration through reflection: system properties via ReflectHelper,
 * a hidden SsvManager class and a flag file, plus one PlfUtils feature switch. The results steer
 * operator-specific behavior, and every lookup is logged with Logger.e. A failed reflective call
 * yields null, which the boolean checks treat as false and the string getters pass on to the
 * caller.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zalvilor.android.browser.reflection.ReflectHelper;
import com.zalvilor.android.browser.util.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SsvUtils {

    public static final String TAG = "SsvUtils";
    private static final String OPERATOR_TMO = "TMO";
    // idol3的设备，运营商信息在persist.sys.lang.mccmnc属性中。
    private static final String DEVICE_IDOL3 = "idol3";
    private static final String FEATURE_TMO_DIFF_MAINSUB_BRAND = "feature_tmo_browser_diff_mainsubbrand_on";

    public static boolean isSsvEnabled(Context context) {
        // The GID property alone is enough; ro.ssv.enabled is read only when it is off.
        if (hasGidFeature(context)) {
            return true;
        }
        Boolean cSsvEnabled = (Boolean) ReflectHelper.invokeStaticMethod("android.os.SystemProperties", "getBoolean",
                new Class[]{String.class, boolean.class}, new Object[]{"ro.ssv.enabled", false});
        Logger.e(TAG, "SsvUtils getSsvEnabled = " + cSsvEnabled);
        // A null result from a failed reflective call counts as disabled.
        if (cSsvEnabled != null && cSsvEnabled.booleanValue()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean shouldChangeApp(String cPkgName) {
        boolean cRet = false;
        try {
            Class<?> cSsvClz = Class.forName("android.os.SsvManager");
            // The no-argument constructor is fetched as declared and made accessible because it
            // need not be public. Any failure, including the class being absent on the device or a
            // null result failing to unbox, leaves the answer false.
            Constructor<?> cMng = cSsvClz.getDeclaredConstructor();
            cMng.setAccessible(true);
            Object cSsvMng = cMng.newInstance();
            Method cIsAppNeedChangeMethod = cSsvClz.getMethod("isAppNeedChange", String.class);
            cRet = (Boolean) cIsAppNeedChangeMethod.invoke(cSsvMng, cPkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e(TAG, "SsvUtils isAppNeedChange " + cPkgName + ",needChange =" + cRet);
        return cRet;
    }

    /**
     * Reads ro.gid.3apk.enabled; an absent property or a reflection failure gives false.
     */
    public static boolean hasGidFeature(Context context) {
        Boolean cSsvEnabled = (Boolean) ReflectHelper.invokeStaticMethod("android.os.SystemProperties", "getBoolean",
                new Class[]{String.class, boolean.class}, new Object[]{"ro.gid.3apk.enabled", false});
        Logger.e(TAG, "SsvUtils hasGIDFeature = " + cSsvEnabled);
        return cSsvEnabled != null && cSsvEnabled.booleanValue();
    }

    /**
     * Whether the Different Main Sub Brand feature is switched on.
     */
    public static boolean shouldApplyDiffMainSubBrand(Context context) {
        boolean isApply = false;
        // Depends only on the named PlfUtils feature; the log line appears only when it is on.
        if (PlfUtils.isFeatureEnabled(context, FEATURE_TMO_DIFF_MAINSUB_BRAND)) {
            Logger.e(TAG, "SsvUtils Apply Diff Main Sub brand");
            isApply = true;
        }
        return isApply;
    }

    /**
     * Returns the property's raw string, or null if reflection fails; the first log line records
     * the property name, not its value.
     */
    private static String getSystemProperty(String cPro) {
        Logger.e(TAG, "SsvUtils Lang mccmnc = " + cPro);
        String cMccMnc = (String) ReflectHelper.invokeStaticMethod("android.os.SystemProperties", "get",
                new Class[]{String.class}, new Object[]{cPro});
        Logger.e(TAG, "SsvUtils cMccMnc = " + cMccMnc);
        return cMccMnc;
    }

    public static String getOperatorMccMnc(Context context) {
        // A non-empty first line of the flag file takes priority and skips every property lookup.
        // Example: with no file, a device whose name lacks idol3 reporting "sim_lock" in
        // persist.sys.mcc.mnc and an empty language property, the SIM operator property becomes
        // the result. If all lookups fail, null is returned.
        String cMccMnc = readOperatorAppInstalledFlag();

        if (TextUtils.isEmpty(cMccMnc)) {
            if (Build.DEVICE != null && Build.DEVICE.toLowerCase().contains(DEVICE_IDOL3)) {
                cMccMnc = getSystemProperty("persist.sys.lang.mccmnc");
            } else {
                cMccMnc = getSystemProperty("persist.sys.mcc.mnc");
            }
            // A "sim_lock" value is not kept. The language property is read instead, and if that
            // is empty or "sim_lock" too the SIM operator property is tried next.
            if (cMccMnc != null && cMccMnc.equals("sim_lock")) {
                cMccMnc = getSystemProperty("persist.sys.lang.mccmnc");
            }
            if (TextUtils.isEmpty(cMccMnc) || cMccMnc.equals("sim_lock")) {
                cMccMnc = getSystemProperty("gsm.sim.operator.numeric");
            }
        }
        return cMccMnc;
    }

    public static String readOperatorAppInstalledFlag() {
        FileInputStream is;
        BufferedReader reader;
        String readOperatorFlag = null;

        try {
            is = new FileInputStream(new File("/data/GID/operator_app_installed_flag"));
            reader = new BufferedReader(new InputStreamReader(is));
            readOperatorFlag = reader.readLine();
            Logger.e(TAG, "getOperatorAppInstalledFlag = " + readOperatorFlag);

            is.close();
            reader.close();
        } catch (Exception e) {
            Logger.e(TAG, "The exception is = " + e.toString() + " and can't read gid1 value from type file.");
            e.printStackTrace();
        }

        return readOperatorFlag;
    }

    public static String getOperatorChoice(Context context) {
        String cOperator = (String) ReflectHelper.invokeStaticMethod("android.os.SystemProperties", "get",
                new Class[]{String.class}, new Object[]{"ro.ssv.operator.choose"});
        Logger.e(TAG, "SsvUtils operator = " + cOperator);
        return cOperator;
    }

    public static boolean isTmoOperator(Context context) {
        String temp = getOperatorChoice(context);

        // Exact, case-sensitive match against TMO; a null property gives false.
        return temp != null && temp.equals(OPERATOR_TMO);
    }

}
