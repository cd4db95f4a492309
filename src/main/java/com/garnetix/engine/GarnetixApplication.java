/*
 * Application subclass that records itself in a static field during onCreate, installs MultiDex as
 * soon as the base context is attached, and exposes static slots that other classes fill with the
 * platform and controller instances. Activities passed to addActivity are kept in a list so exit
 * can finish each one before the process is killed. A deprecated private helper copies a dex from
 * assets and inserts a new class loader above the app's own loader.
 */
package com.garnetix.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.garnetix.engine.controller.GarnetixController;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class GarnetixApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance called earlier returns null.
     */
    private static GarnetixApplication applicationInstance;
    public static  GarnetixPlatform    garnetixPlatformInstance;
    private static GarnetixController  garnetixControllerInstance;

    /**
     * Created in onCreate and never cleared, so every added activity stays strongly referenced
     * until exit.
     */
    private ArrayList<Activity> mList;

    public static GarnetixApplication getInstance() {
        return applicationInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //Engine initialization
        this.applicationInstance = this;
        mList = new ArrayList<>();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        //分包
        MultiDex.install(this);
    }

    @Deprecated
    private void dexTool() {
        File dataDir = new File(getFilesDir(), "dlibs");
        dataDir.mkdir();
        File libs = new File(dataDir, "libs.apk");
        File optFile = new File(dataDir, "opt");
        optFile.mkdir();

        try {
            InputStream is = getAssets().open("libs.dex");
            // The copy is skipped when the file's length equals the stream's available() count, so
            // an unchanged asset is not rewritten on every call.
            if (libs.length() != is.available()) {
                FileOutputStream fos = new FileOutputStream(libs);
                byte[] buffer = new byte[4096];
                int n;
                while (-1 != (n = is.read(buffer))) {
                    fos.write(buffer, 0, n);
                }
                fos.close();
            }
            is.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        ClassLoader old = this.getClassLoader();
        ApplicationInfo appInfo = this.getApplicationInfo();
        final String libPath = Build.VERSION.SDK_INT > 8 ? appInfo.nativeLibraryDir : "/data/data/" + appInfo.packageName + "/lib/";
        ClassLoader newLoader = new DexClassLoader(
                libs.getAbsolutePath(),
                optFile.getAbsolutePath(),
                libPath,
                old.getParent()
        );
        try {
            // 把旧的自动生成的 ClassLoader 的 parent 修改成我们自己的
            Field parent = ClassLoader.class.getDeclaredField("parent");
            parent.setAccessible(true);
            parent.set(old, newLoader);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized GarnetixController getGarnetixControllerInstance() {
        return garnetixControllerInstance;
    }

    public static void setGarnetixControllerInstance(GarnetixController controller) {
        garnetixControllerInstance = controller;
    }

    //add Activity
    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public void exit() {
        try {
            for (Activity activity : mList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the process ends even if finishing an activity throws.
            System.exit(0);
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
}
