package com.belmelio.homeroom_library;

import java.io.Serializable;
import java.net.HttpCookie;

/**
 * Holds the parts of an HttpCookie, which is not Serializable itself, so that UtilityMethods can
 * keep the session cookies in the preferences.
 */
class SerializableCookie implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final long max_age;
    private final int version;
    private final boolean secure;

    SerializableCookie(HttpCookie cookie) {
        name = cookie.getName();
        value = cookie.getValue();
        domain = cookie.getDomain();
        path = cookie.getPath();
        max_age = cookie.getMaxAge();
        version = cookie.getVersion();
        secure = cookie.getSecure();
    }

    HttpCookie getCookie() {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        cookie.setMaxAge(max_age);
        cookie.setVersion(version);
        cookie.setSecure(secure);
        return cookie;
    }
}
