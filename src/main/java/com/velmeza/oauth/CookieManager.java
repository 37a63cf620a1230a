package com.velmeza.oauth;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads, sets and drops the cookies that carry the SSO token.
 */
public class CookieManager {
	// The cookie's value, or null when the request has none of that name.
	public String check(String name, HttpServletRequest request) {
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	// expiresIn: the cookie's age in seconds
	public void create(String domain, String name, String value, String expiresIn, String path, HttpServletResponse response) {
		Cookie cookie = new Cookie(name, value);
		cookie.setDomain(domain);
		cookie.setPath(path);
		cookie.setMaxAge(Integer.parseInt(expiresIn));
		response.addCookie(cookie);
	}

	public void remove(String domain, String name, String path, HttpServletResponse response) {
		create(domain, name, "", "0", path, response);
	}
}
