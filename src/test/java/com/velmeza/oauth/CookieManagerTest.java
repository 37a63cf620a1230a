/*
 * Checks CookieManager with Spring's mock request and response: check must find a cookie only by
 * its exact name, and create then remove must add two cookies for the same domain, the second with
 * age 0.
 */
package com.velmeza.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CookieManagerTest {
	private CookieManager cookieManager = new CookieManager();

	@Test
	public void checkCreateAndRemove() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// A fresh mock request returns null from getCookies, which check must treat as no cookie.
		assertNull(cookieManager.check("access_token", request));
		request.setCookies(new Cookie("JSESSIONID", "x"));
		assertNull(cookieManager.check("access_token", request));
		request.setCookies(new Cookie("JSESSIONID", "x"), new Cookie("access_token", "t1"));
		assertEquals("t1", cookieManager.check("access_token", request));

		MockHttpServletResponse response = new MockHttpServletResponse();
		cookieManager.create(".vendor.example", "access_token", "t1", "3600", "/", response);
		cookieManager.remove(".vendor.example", "access_token", "/", response);
		// remove adds a second cookie rather than changing the first, so the response holds both
		// in call order.
		Cookie created = response.getCookies()[0];
		assertEquals("t1", created.getValue());
		assertEquals(".vendor.example", created.getDomain());
		assertEquals("/", created.getPath());
		assertEquals(3600, created.getMaxAge());
		Cookie removed = response.getCookies()[1];
		assertEquals("access_token", removed.getName());
		assertEquals(".vendor.example", removed.getDomain());
		assertEquals(0, removed.getMaxAge());
	}
}
