/*
 * Overrides BandiSSOAgent's two protected overloads that take the id type only to make them
 * public; each passes every argument unchanged to the parent, which sends a null type as an empty
 * form field.
 */
package com.velmeza.oauth;

import java.io.IOException;
import java.util.HashMap;

/**
 * BandiSSOAgent that also sends the type of the user's id: "1" id, "2" phone number.
 */
public class BandiSSOAgent_copyright extends BandiSSOAgent {
	public BandiSSOAgent_copyright(String ssoUri, String clientId, String clientSecret, String scope) {
		super(ssoUri, clientId, clientSecret, scope);
	}

	@Override
	public HashMap<String, String> accessToken(String userId, String userPwd, String type, String clientIp) throws IOException {
		return super.accessToken(userId, userPwd, type, clientIp);
	}

	@Override
	public HashMap<String, String> userInfo(String accessToken, String clientIp, String type) throws IOException {
		return super.userInfo(accessToken, clientIp, type);
	}
}
