/*
 * Runs the sample servlets through service() with Spring mock requests, as a container would, and
 * checks the cookies they add and what they print to System.out. get and run leave the last
 * request and response in fields, so assertions after a call read that call's results.
 */
package com.velmeza.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmeza.oauth.BandiSSOAgent;
import com.velmeza.oauth.SsoStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Runs each sample flow as the container does, against the SSO stand-in. */
public class OauthFlowsTest {
	private MockHttpServletRequest request;
	private MockHttpServletResponse response;

	@BeforeClass
	public static void startStandIn() {
		// Loading SsoStandIn starts the server and sets the ssoUri system property before any
		// servlet is built.
		SsoStandIn.start();
	}

	// One GET, with the access_token cookie when token isn't null; returns what the flow printed.
	private String get(HttpServlet servlet, String token) throws Exception {
		request = new MockHttpServletRequest("GET", "/");
		if (token != null) {
			request.setCookies(new Cookie("access_token", token));
		}
		return run(servlet);
	}

	private String run(HttpServlet servlet) throws Exception {
		response = new MockHttpServletResponse();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured by swapping System.out, since the flows report their results there.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			servlet.service(request, response);
		} finally {
			// Restored in finally so that a failing flow doesn't leave System.out redirected for
			// later tests.
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	// Logs in; reads the issued token back with its cookie (still valid: the flow logs out the
	// cookie's token, none at first); sends it once more, now that the second request logged it out.
	private String loginThenUserInfo(HttpServlet servlet, String domain) throws Exception {
		get(servlet, null);
		// The first answer must add the one-hour token cookie first, then a zero-age cookie.
		Cookie created = response.getCookies()[0];
		assertEquals(domain, created.getDomain());
		assertEquals(3600, created.getMaxAge());
		assertEquals(0, response.getCookies()[1].getMaxAge());
		assertNull(request.getSession().getAttribute("access_token"));
		assertTrue(get(servlet, created.getValue()).contains("[user_id] admin"));
		return get(servlet, created.getValue());
	}

	@Test
	public void oauthTest() throws Exception {
		assertTrue(loginThenUserInfo(new OauthTest(), ".vendor.example").contains("[getUserInfo error] E-1003"));
	}

	@Test
	public void oauthTest2() throws Exception {
		assertTrue(loginThenUserInfo(new OauthTest2(), ".vendor.example").contains("[getUserInfo error] E-1003"));
	}

	@Test
	public void oauthTest3() throws Exception {
		BandiSSOAgent agent = new BandiSSOAgent(SsoStandIn.start(), "", "", "");
		request = new MockHttpServletRequest("GET", "/");
		// The refresh token comes from a direct login and reaches the flow as a request parameter;
		// the cookie the flow sets must carry a valid access token.
		request.setParameter("refresh_token", agent.accessToken("admin", "your_password", "127.0.0.1").get("refresh_token"));
		run(new OauthTest3());
		Cookie created = response.getCookies()[0];
		assertEquals(".agency-b.example", created.getDomain());
		assertEquals("0000", agent.tokenValid(created.getValue(), "127.0.0.1").get("error"));
	}

	@Test
	public void oauthTestLoginPipc() throws Exception {
		// On the third request this flow prints nothing and adds a zero-age cookie before a
		// one-hour one, the reverse of its first answer.
		assertEquals("", loginThenUserInfo(new OauthTest_Login_pipc(), ".agency-c.example"));
		assertEquals(0, response.getCookies()[0].getMaxAge());
		assertEquals(3600, response.getCookies()[1].getMaxAge());
	}
}
