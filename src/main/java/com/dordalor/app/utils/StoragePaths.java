/*
 * Computes the app's external-storage folders once at class load; for example, with a storage root
 * of /storage/emulated/0 the photos path is /storage/emulated/0/Event Spot/User/Photos/.
 */
package com.dordalor.app.utils;

import android.os.Environment;

public final class StoragePaths {
    public static final StoragePaths INSTANCE = new StoragePaths();
    private static final String appDirectory;
    private static final String photosDirectory;

    private StoragePaths() {
    }

    static {
        StringBuilder appPath = new StringBuilder();
        appPath.append(Environment.getExternalStorageDirectory().toString());
        appPath.append("/Event Spot");
        appDirectory = appPath.toString();
        StringBuilder photosPath = new StringBuilder();
        photosPath.append(appDirectory);
        // The trailing slash lets callers append a file name directly.
        photosPath.append("/User/Photos/");
        photosDirectory = photosPath.toString();
    }

    public final String getPhotosDirectory() {
        return photosDirectory;
    }
}
