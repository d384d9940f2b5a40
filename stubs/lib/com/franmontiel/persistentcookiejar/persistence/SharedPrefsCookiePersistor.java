// Stands in for the persistent cookie jar library's SharedPrefsCookiePersistor: keeps each
// cookie in SharedPreferences as the url it came from and its Set-Cookie form.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public Map<String, Cookie> loadAll() {
        Map<String, Cookie> cookies = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String[] parts = ((String) entry.getValue()).split("\n", 2);
            Cookie cookie = Cookie.parse(HttpUrl.get(parts[0]), parts[1]);
            if (cookie != null) cookies.put(entry.getKey(), cookie);
        }
        return cookies;
    }

    public void save(String key, HttpUrl url, Cookie cookie) {
        prefs.edit().putString(key, url + "\n" + cookie).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
