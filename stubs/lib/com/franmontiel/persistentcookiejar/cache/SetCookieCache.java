// Stands in for the persistent cookie jar library's SetCookieCache: the cookies in memory,
// keyed by domain, path and name.
package com.franmontiel.persistentcookiejar.cache;

import java.util.HashMap;

import okhttp3.Cookie;

public class SetCookieCache extends HashMap<String, Cookie> {
}
