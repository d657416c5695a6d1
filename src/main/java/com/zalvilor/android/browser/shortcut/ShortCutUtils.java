/*
 * Creates a home-screen shortcut to BrowserActivity and remembers in private shared preferences
 * whether one was made. createShortcut builds an INSTALL_SHORTCUT broadcast and sends it only when
 * isShortcutExist finds no launcher favorites row with the same title, logging event 1 when sent
 * and 2 when skipped. The favorites content URI comes from scanning installed content providers
 * for a launcher READ_SETTINGS permission, then the default home package's own permission, then a
 * per-SDK default authority, and is cached in a static field. hasShortcutBeenCreated and
 * markShortcutCreated keep one flag for a first install and another for an updated install, the
 * latter tied to the package's last update time.
 */
package com.zalvilor.android.browser.shortcut;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.util.StringUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 供创建桌面快捷方式时调用此类的相关函数
 */
public class ShortCutUtils {
    private static final String SP_NAME = "SPACE_SHORTCUT_CONFIG_SP_NAME";
    private static final String FIRST_INSTALL_EXIST_KEY = "SHORTCUT_IN_FRIST_INSTALL_EXIST";
    private static final String APP_UPDATE_EXIST_KEY = "SHORTCUT_IN_APP_UPDATE_EXIST";
    private static final String APP_UPDATE_TIME_KEY = "SHORTCUT_APP_UPDATE_TIME";
    /**
     * Filled on the first existence check and reused for the life of the process;
     * getLauncherContentUri never returns an empty string, so it is computed only once.
     */
    private static String cachedUri;

    public static void createShortcut(Context context, int resId, int nameId) {
        try {
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            String appName = context.getResources().getString(nameId);
            Intent shortCut = new Intent(context, BrowserActivity.class);
            shortCut.setAction(Intent.ACTION_MAIN);
            shortCut.addCategory(Intent.CATEGORY_LAUNCHER);
            // Asks the launcher not to add a second shortcut with the same name.
            intent.putExtra("duplicate", false);

            Intent.ShortcutIconResource icon =
                    Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), resId);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCut);

            // The broadcast is skipped when the launcher already lists a shortcut titled with the
            // app name.
            if (!isShortcutExist(context, appName, shortCut)) {
                context.sendBroadcast(intent);
                OALogger.logShortcutEvent(1);
            } else {
                OALogger.logShortcutEvent(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null context or empty title, and also when the launcher query throws,
     * since the exception is only logged.
     */
    public static boolean isShortcutExist(Context context, String title, Intent tempIntent) {
        boolean isInstallShortcut = false;
        if (context == null || TextUtils.isEmpty(title))
            return false;
        if (TextUtils.isEmpty(cachedUri)) {
            cachedUri = getLauncherContentUri(context);
        }
        ContentResolver cr = context.getContentResolver();
        if (!TextUtils.isEmpty(cachedUri)) {
            Cursor c = null;
            try {
                c = cr.query(Uri.parse(cachedUri),
                        new String[]{"title", "iconResource"}, "title=? ",
                        new String[]{title}, null);
                // Any matching row counts, regardless of which intent or icon it points to.
                if (c != null && c.getCount() > 0) {
                    isInstallShortcut = true;
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                    c = null;
                }
            } catch (Exception e) {
                Log.e("isShortCutExist", e.getMessage());
            }
        }
        return isInstallShortcut;
    }

    public static String getLauncherAuthority(Context context) {
        // Looks for the stock launcher's read permission name.
        return findLauncherAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
    }

    /**
     * Returns the authority of the first provider, in installed-package order, whose read or write
     * permission equals the given name and whose read permission matches
     * ".*launcher.*READ_SETTINGS"; for example "com.android.launcher.permission.READ_SETTINGS"
     * matches. An empty permission, no match or any exception gives "".
     */
    public static String findLauncherAuthority(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> infos = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (infos == null) {
                return "";
            }
            for (PackageInfo info : infos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission)
                                || permission.equals(provider.writePermission)) {
                            String auth = provider.authority;
                            if (!StringUtil.isEmpty(auth)
                                    && Pattern.matches(".*launcher.*READ_SETTINGS", provider.readPermission)) {
                                return auth;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getHomePackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, 0);
        if (info != null && null != info.activityInfo) {
            // The "android" package is what the resolver returns when no single home app is set as
            // default, so that case is treated as no home package.
            if (info.activityInfo.packageName.equals("android")) {
                //There is no default Home
                return "";
            } else {
                return info.activityInfo.packageName;
            }
        }
        return "";
    }

    public static String getLauncherContentUri(Context context) {
        String launcherAuthority = getLauncherAuthority(context);
        if (launcherAuthority == null || launcherAuthority.trim().equals("")) {
            launcherAuthority = findLauncherAuthority(context,
                    getHomePackageName(context) + ".permission.READ_SETTINGS");
        }
        if (TextUtils.isEmpty(launcherAuthority)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
                launcherAuthority = "com.android.launcher.settings";
            else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT))
                launcherAuthority = "com.android.launcher2.settings";
            else {
                launcherAuthority = "com.android.launcher3.settings";
            }
        }
        return "content://" + launcherAuthority + "/favorites?notify=true";
    }

    /**
     * Returns -1 when the app's own package info cannot be read.
     */
    public static long getFirstInstallTime(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context);
          return   packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return  -1;
    }

    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return pm.getPackageInfo(context.getPackageName(),
                0);
    }
    /**
     * Same -1 fallback as getFirstInstallTime, but for the last update time.
     */
    public static long getLastUpdateTime(Context context){
         try {
             PackageInfo packageInfo = getPackageInfo(context);
             return  packageInfo.lastUpdateTime;
         } catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
         }
        return  -1;
    }

    /**
     * A package that was never updated has equal first-install and last-update times; if the
     * lookup fails the method still reports a first install.
     */
    public static boolean isFirstInstall(Context context)  {
        boolean isFirstInstall = true;
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            isFirstInstall = packageInfo.lastUpdateTime == packageInfo.firstInstallTime;
            return isFirstInstall;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isFirstInstall;
    }

    /**
     * On a first install only the first-install flag is consulted. After an update the flag counts
     * only while the stored time equals the current last update time, so every new update makes
     * this return false until markShortcutCreated runs again.
     */
    public static boolean hasShortcutBeenCreated(Context context) {
        boolean isExist = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (isFirstInstall(context)) {
            isExist = sharedPreferences.getBoolean(FIRST_INSTALL_EXIST_KEY, false);
        } else {
            //if app have been updated
            boolean appUpdateExist = sharedPreferences.getBoolean(APP_UPDATE_EXIST_KEY, false);
            // A missing stored time reads as -1, which matches only when getLastUpdateTime also
            // failed.
            long confirmTime = sharedPreferences.getLong(APP_UPDATE_TIME_KEY, -1);
            Log.e("browserdd",
                    confirmTime + "==" + getLastUpdateTime(context));
            if (appUpdateExist && confirmTime == getLastUpdateTime(context)) {
              isExist = true;
            }
        }
        return  isExist;
    }
    /**
     * Writes the flag that hasShortcutBeenCreated reads for the current install state, storing the
     * update time alongside it after an update; the return value is always false.
     */
    public static boolean  markShortcutCreated(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (!isFirstInstall(context)) {
            edit.putBoolean(APP_UPDATE_EXIST_KEY, true);
            edit.putLong(APP_UPDATE_TIME_KEY, getLastUpdateTime(context));
        } else {
            edit.putBoolean(FIRST_INSTALL_EXIST_KEY, true);
        }
        // apply writes asynchronously and exists from Gingerbread on; older releases fall back to
        // the synchronous commit.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            edit.apply();
        } else {
            edit.commit();
        }

        return false;
    }
}
