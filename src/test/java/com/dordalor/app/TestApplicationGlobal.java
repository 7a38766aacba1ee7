package com.dordalor.app;

import android.arch.lifecycle.ViewModelProvider;

import com.dordalor.app.utils.ApplicationGlobal;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

/**
 * The host's part. Robolectric has no native library dir, so SoLoader runs in test mode before the
 * app's own onCreate starts Fresco. Each test gets a new Application in the same class loader, so the
 * view model factory that the lifecycle library keeps for the first Application is dropped.
 */
public class TestApplicationGlobal extends ApplicationGlobal {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
