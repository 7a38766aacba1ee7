/*
 * Persists the login session in a private SharedPreferences file and mirrors the session id into
 * ApplicationGlobal's in-memory copy. Objects are stored as Gson JSON strings and decoded again on
 * each read. All writes go through one editor created in the constructor and use apply, which
 * writes to disk asynchronously while later reads through the same preferences see the new values
 * at once.
 */
package com.dordalor.app.repository.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import c.c.b.g;
import c.c.b.i;

import com.google.gson.Gson;
import com.dordalor.app.repository.models.Interest;
import com.dordalor.app.repository.models.PojoUserLogin;
import com.dordalor.app.repository.models.UserProfile;
import com.dordalor.app.utils.ApplicationGlobal;

import java.util.ArrayList;
import java.util.List;

public final class SessionStorage {
    public static final Companion Companion = new Companion(null);
    private final SharedPreferences.Editor editor;
    private final SharedPreferences preferences;

    public static final class Companion {
        private Companion() {
        }

        public Companion(g marker) {
            this();
        }
    }

    public SessionStorage(Context context) {
        i.b(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("Event Spot", Context.MODE_PRIVATE);
        i.a(sharedPreferences, "context.getSharedPrefere…EFS_FILENAME, PREFS_MODE)");
        this.preferences = sharedPreferences;
        SharedPreferences.Editor edit = this.preferences.edit();
        i.a(edit, "mSharedPreferences.edit()");
        this.editor = edit;
    }

    // Uses loggedIn = true when bit 0 of mask is set
    public static void saveLogin$default(SessionStorage sessionStorage, boolean loggedIn, PojoUserLogin pojoUserLogin, int mask, Object marker) {
        if ((mask & 1) != 0) {
            loggedIn = true;
        }
        sessionStorage.saveLogin(loggedIn, pojoUserLogin);
    }

    public final void clear() {
        // The in-memory id is reset along with the file, so requests made after logout no longer
        // carry the old session.
        ApplicationGlobal.Companion.setSessionId("");
        this.editor.clear();
        this.editor.apply();
    }

    public final void saveUserProfile(UserProfile userProfile) {
        if (userProfile != null) {
            this.editor.putString("userProfile", new Gson().toJson(userProfile));
            this.editor.apply();
        }
    }

    /**
     * A false loggedIn skips the flag write instead of storing false, so an earlier true survives;
     * only clear resets it.
     */
    public final void saveLogin(boolean loggedIn, PojoUserLogin pojoUserLogin) {
        i.b(pojoUserLogin, "pojoUserLogin");
        ApplicationGlobal.Companion.setSessionId(pojoUserLogin.getSession_id());
        if (loggedIn) {
            this.editor.putBoolean("isLogined", loggedIn);
        }
        this.editor.putString("sessionId", pojoUserLogin.getSession_id());
        this.editor.putString("userProfile", new Gson().toJson(pojoUserLogin.getUser_profile()));
        this.editor.putString("interests", new Gson().toJson(pojoUserLogin.getInterests()));
        this.editor.apply();
    }

    public final boolean isLoggedIn() {
        return this.preferences.getBoolean("isLogined", false);
    }

    public final UserProfile getUserProfile() {
        // Before any profile is saved the stored value is empty and Gson returns null, so callers
        // must handle a null profile.
        return new Gson().fromJson(this.preferences.getString("userProfile", ""), UserProfile.class);
    }

    public final String getSessionId() {
        String string = this.preferences.getString("sessionId", "");
        i.a(string, "mSharedPreferences.getString(PREFS_SESSION_ID, \"\")");
        return string;
    }

    public final List<Interest> getInterests() {
        // Saved null interests serialize to the text null, and a missing key reads as empty; both
        // decode to null, which becomes a new empty list.
        List interests = new Gson().fromJson(this.preferences.getString("interests", ""), new InterestListTypeToken().getType());
        return interests == null ? new ArrayList<>() : interests;
    }
}
