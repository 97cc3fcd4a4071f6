/*
 * Reads the app's version from the package manager and applies the display language chosen in
 * AppSettings to a context's resources. setLocale maps the stored code to a Locale, mirrors the
 * code into AppState and then updates the resources configuration.
 */
package com.daltalix.tenstherapy.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class AppUtils {

    public static String getVersionName(Context context) {
        // This value is returned if the package lookup throws; getVersionCode uses 0 the same way.
        String versionName = "1.0";
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 切换语言
     */
    public static void setLocale(Context context) {
        // AppSettings.getLanguage defaults to en_US, so English is chosen when nothing is stored.
        String lang = AppSettings.getLanguage();
        Locale l = null;
        if (TextUtils.equals(lang, "en_US")) {
            AppState.getInstance().setLanguage("en_US");
            l = Locale.ENGLISH;
        } else if (TextUtils.equals(lang, "zh_CN")) {
            AppState.getInstance().setLanguage("zh_CN");
            l = Locale.SIMPLIFIED_CHINESE;
        } else if (TextUtils.equals(lang, "pt_rPT")) {
            AppState.getInstance().setLanguage("pt_rPT");
            l = new Locale("pt", "PT");
        } else {
            AppState.getInstance().setLanguage("zh_CN");
            l = Locale.SIMPLIFIED_CHINESE;
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        configuration.locale = l;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // apply locale
            configuration.setLocale(l);
            context.createConfigurationContext(configuration);
        }

        // Writes the locale into the passed context's resources, so strings loaded from them
        // afterwards use the new language.
        resources.updateConfiguration(configuration, dm);
    }
}
