package com.velmeza.oauth;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Client of the OAuth2 SSO server. Each call POSTs a form to ssoUri and returns the JSON answer as
 * a map: error ("0000" on success) and error_message, and the call's own fields.
 */
public class BandiSSOAgent {
	private String ssoUri;
	private String clientId;
	private String clientSecret;
	private String scope;

	public BandiSSOAgent(String ssoUri, String clientId, String clientSecret, String scope) {
		this.ssoUri = ssoUri;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.scope = scope;
	}

	// 로그인: access_token, expires_in, refresh_token
	public HashMap<String, String> accessToken(String userId, String userPwd, String clientIp) throws IOException {
		return accessToken(userId, userPwd, null, clientIp);
	}

	// userPwd comes URL-encoded from the caller, so it goes into the form as it is.
	protected HashMap<String, String> accessToken(String userId, String userPwd, String type, String clientIp) throws IOException {
		return post("grant_type=password&username=" + encode(userId) + "&password=" + userPwd + "&type=" + encode(type), clientIp);
	}

	public HashMap<String, String> tokenValid(String accessToken, String clientIp) throws IOException {
		return post("grant_type=token_valid&access_token=" + encode(accessToken), clientIp);
	}

	public HashMap<String, String> userInfo(String accessToken, String clientIp) throws IOException {
		return userInfo(accessToken, clientIp, null);
	}

	protected HashMap<String, String> userInfo(String accessToken, String clientIp, String type) throws IOException {
		return post("grant_type=user_info&access_token=" + encode(accessToken) + "&type=" + encode(type), clientIp);
	}

	public HashMap<String, String> refreshToken(String refreshToken, String clientIp) throws IOException {
		return post("grant_type=refresh_token&refresh_token=" + encode(refreshToken), clientIp);
	}

	public HashMap<String, String> logout(String accessToken, String clientIp) throws IOException {
		return post("grant_type=logout&access_token=" + encode(accessToken), clientIp);
	}

	private HashMap<String, String> post(String form, String clientIp) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(ssoUri).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write((form + "&client_id=" + encode(clientId) + "&client_secret=" + encode(clientSecret)
					+ "&scope=" + encode(scope) + "&client_ip=" + encode(clientIp)).getBytes(StandardCharsets.UTF_8));
		}
		try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, new TypeToken<HashMap<String, String>>() {}.getType());
		}
	}

	// A null value (no token cookie yet) is sent empty.
	private static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
