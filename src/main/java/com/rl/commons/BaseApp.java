package com.rl.commons;

import android.app.Application;
import android.widget.Toast;

/**
 * The application: keeps itself at hand for app-wide toasts.
 */
public class BaseApp extends Application {

    private static BaseApp sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static void showToast(int resId) {
        Toast.makeText(sInstance, resId, Toast.LENGTH_SHORT).show();
    }
}
