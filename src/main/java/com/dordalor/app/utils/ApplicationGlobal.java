/*
 * Holds the process-wide language and session id in static fields reached through Companion, and
 * sets both when the application starts. SessionStorage writes the session id here on login and
 * clears it on logout, so other code can read it without touching preferences.
 */
package com.dordalor.app.utils;

import android.app.Application;

import c.c.b.g;
import c.c.b.i;

import com.dordalor.app.R;
import com.dordalor.app.repository.prefs.SessionStorage;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ApplicationGlobal extends Application {
    public static final Companion Companion = new Companion(null);
    private static String language = "";
    private static String sessionId = "";

    public static final class Companion {
        private Companion() {
        }

        public Companion(g marker) {
            this();
        }

        public final String getSessionId() {
            return ApplicationGlobal.sessionId;
        }

        public final void setSessionId(String value) {
            i.b(value, "<set-?>");
            ApplicationGlobal.sessionId = value;
        }

        public final String getLanguage() {
            return ApplicationGlobal.language;
        }

        public final void setLanguage(String value) {
            i.b(value, "<set-?>");
            ApplicationGlobal.language = value;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // Sets the default font for Calligraphy-wrapped views to the path held in a string
        // resource.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.font_regular)).setFontAttrId(R.attr.fontPath).build());
        ApplicationGlobal.Companion companion = Companion;
        Locale locale = Locale.getDefault();
        i.a(locale, "Locale.getDefault()");
        String language = locale.getLanguage();
        i.a(language, "Locale.getDefault().language");
        // Only the language code is kept; for example, a device locale of en_US stores en.
        companion.setLanguage(language);
        // Restores the id saved by an earlier login, or an empty string when none exists.
        ApplicationGlobal.Companion.setSessionId(new SessionStorage(this).getSessionId());
    }
}
