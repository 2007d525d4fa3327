/*
 * Holds a session token in memory for the whole process; it is null until setToken is called and
 * is not persisted.
 */
package com.garsaza.watermark.manager;

import android.util.Log;

public class TokenManager {

    private String mToken;

    public static final class Holder {
        private final static TokenManager manager = new TokenManager();

        public static TokenManager getManager() {
            return manager;
        }

        private Holder() {
        }
    }

    public static TokenManager getInstance() {
        return TokenManager.Holder.getManager();
    }

    public String getToken() {
        // Logs only whether a token exists, never its value.
        Log.i("TokenManager", "mToken present = " + (mToken != null));
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
