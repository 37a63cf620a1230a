/*
 * Calls every BandiSSOAgent request over HTTP against the SSO server that SsoStandIn starts, and
 * checks the answer maps' error code and fields. Tokens live only on that server, so tests log in
 * first; login() returns a fresh access token for admin.
 */
package com.velmeza.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

public class BandiSSOAgentTest {
	private static final String IP = "127.0.0.1";
	/**
	 * Building either agent loads SsoStandIn, whose static block starts the server once per JVM;
	 * start() only returns the URI, so both agents share one server and its tokens.
	 */
	private BandiSSOAgent agent = new BandiSSOAgent(SsoStandIn.start(), "클라이언트 아이디", "시크릿", "http://login.agency-a.example");
	private BandiSSOAgent_copyright agentCopyright = new BandiSSOAgent_copyright(SsoStandIn.start(), "클라이언트 아이디", "시크릿", "http://login.agency-a.example");

	private String login() throws Exception {
		return agent.accessToken("admin", "your_password", IP).get("access_token");
	}

	@Test
	public void accessToken() throws Exception {
		// The three-argument overload sends an empty type, and with it the server must accept a
		// phone number as the username.
		HashMap<String, String> login = agent.accessToken("010-0000-0000", "your_password", IP);
		assertEquals("0000", login.get("error"));
		assertNotNull(login.get("access_token"));
		assertNotNull(login.get("refresh_token"));
		assertEquals("3600", login.get("expires_in"));
	}

	@Test
	public void accessTokenTakesThePasswordAsItsCallerEncodedIt() throws Exception {
		// Encoded by the caller as p%40ss+w0rd%261, the password's & and space can't break the
		// form; sent raw, the & would cut the password short.
		assertEquals("0000", agent.accessToken("tester", URLEncoder.encode("p@ss w0rd&1", StandardCharsets.UTF_8), IP).get("error"));
	}

	@Test
	public void tokenValid() throws Exception {
		assertEquals("0000", agent.tokenValid(login(), IP).get("error"));
	}

	@Test
	public void userInfo() throws Exception {
		HashMap<String, String> userInfo = agent.userInfo(login(), IP);
		assertEquals("0000", userInfo.get("error"));
		assertEquals("admin", userInfo.get("user_id"));
		assertEquals("010-0000-0000", userInfo.get("phone"));
	}

	@Test
	public void refreshToken() throws Exception {
		HashMap<String, String> login = agent.accessToken("admin", "your_password", IP);
		HashMap<String, String> refreshed = agent.refreshToken(login.get("refresh_token"), IP);
		assertEquals("0000", refreshed.get("error"));
		// A refresh must issue a new access token, and that token must already work for user_info.
		assertNotEquals(login.get("access_token"), refreshed.get("access_token"));
		assertEquals("admin", agent.userInfo(refreshed.get("access_token"), IP).get("user_id"));
	}

	@Test
	public void logout() throws Exception {
		String token = login();
		assertEquals("0000", agent.logout(token, IP).get("error"));
		assertNotEquals("0000", agent.tokenValid(token, IP).get("error"));
		assertNotEquals("0000", agent.userInfo(token, IP).get("error"));
	}

	@Test
	public void copyrightLogsInByTheIdType() throws Exception {
		HashMap<String, String> login = agentCopyright.accessToken("010-0000-0000", "your_password", "2", IP);
		assertEquals("0000", login.get("error"));
		assertEquals("admin", agentCopyright.userInfo(login.get("access_token"), IP, "2").get("user_id"));
		// Type "1" matches only ids and "2" only phone numbers, so each mismatched pair must fail.
		assertNotEquals("0000", agentCopyright.accessToken("010-0000-0000", "your_password", "1", IP).get("error"));
		assertNotEquals("0000", agentCopyright.accessToken("admin", "your_password", "2", IP).get("error"));
	}

	@Test
	public void errorsComeWithACodeAndMessage() throws Exception {
		// logout(null) sends an empty access_token, which must still give an error with a message.
		for (HashMap<String, String> answer : new HashMap[] {
				agent.accessToken("admin", "wrong", IP),
				agent.tokenValid("unknown", IP),
				agent.userInfo("unknown", IP),
				agent.refreshToken("unknown", IP),
				agent.logout(null, IP)}) {
			assertNotEquals("0000", answer.get("error"));
			assertNotEquals("", answer.get("error_message"));
		}
	}
}
