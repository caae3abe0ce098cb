/*
 * Keeps the running Application in a static field for code without a Context, and builds the
 * folder for compressed files in app-specific external storage.
 */
package com.batch.compression.media;

import android.app.Application;

import java.io.File;

public class App extends Application {

    private static App context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static App getContext() {
        return context;
    }

    /**
     * 压缩后文件的保存目录
     */
    public String getOutputDir() {
        File dir = new File(getExternalFilesDir(null), "output");
        // mkdirs returns false when the folder already exists, so calling this on every save is
        // harmless.
        dir.mkdirs();
        return dir.getPath();
    }
}
