/*
 * Registers the running Application as a static singleton in onCreate and caches whether the build
 * is debuggable. The static getters read that cached state, and getVersionCode uses the stored
 * instance to ask the package manager for the installed version code, so all of them rely on
 * onCreate having run first.
 */
package com.bralavel;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class BaseApplication extends Application {
    protected static BaseApplication instance;
    protected static boolean isDebuggable;


    /**
     * Called when the application is starting, before any other application objects have been
     * created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        BaseApplication.instance = this;

        ApplicationInfo appInfo = this.getApplicationInfo();
        // The bit test yields true only when the debuggable flag is set in the manifest-derived
        // flags.
        BaseApplication.isDebuggable = ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public static boolean isDebuggable() { return isDebuggable; }
    public static BaseApplication getInstance() { return BaseApplication.instance; }


    public static int getVersionCode() {
        PackageManager pm;

        // Stays -1 when the package lookup throws NameNotFoundException, which the empty catch
        // swallows.
        int versionCode = -1;
        // Is null until onCreate has run, in which case the next line throws.
        BaseApplication context = BaseApplication.getInstance();
        pm = context.getPackageManager();

        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException ex) {}

        return versionCode;
    }

}
