package com.velmeza.test;

import com.velmeza.oauth.BandiSSOAgent;
import com.velmeza.oauth.CookieManager;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/OauthTest3")
public class OauthTest3 extends HttpServlet {
	private static String ssoUri 		= System.getProperty("ssoUri", "https://portal.agency-b.example/sso/oauth2/token.do");		// OAuth인증주소
	private static String clientId 	= "해당 시스템의 클라이언트 아이디";													// SSO서버에 등록한 클라이언트 아이디
	private static String clientSecret 	= "해당 시스템의 클라이언트 시크릿";													// SSO서버에 등록한 클라이언트 시크릿
	private static String scope 		= "http://portal.agency-b.example";										// SSO서버에 등록한 클라이언트 프로토콜(http|https) + 도메인
	private static String domain 		= ".agency-b.example";													// Single Sign-on시 사용하는 쿠키 도메인

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		CookieManager cookieManager = new CookieManager();
		BandiSSOAgent agent = new BandiSSOAgent(ssoUri, clientId, clientSecret, scope);
		
		// The refresh token comes from a request parameter, not a cookie.
		String refresh_token = request.getParameter("refresh_token");
		String client_ip = request.getRemoteAddr();
		// Called only so a session exists. getSession() creates one when none is present.
		request.getSession();

		// 로그인체크 및 세션처리
		if(refresh_token != null){
				// 리프레시토큰 재발급 처리
				/*
					return 값 HashMap
					error = 0000; 	// 성공
					error = 사유코드

					access_token = Access Token
					expires_in = 토큰의 만료시간
				*/
				
				HashMap<String, String> refreshToken = agent.refreshToken(refresh_token, client_ip);
				// On any code other than "0000" nothing else happens: no cookie and no user
				// lookup.
				if(refreshToken.get("error").equals("0000")){
					// 토큰 쿠키 생성
					cookieManager.create(domain, "access_token", refreshToken.get("access_token"), refreshToken.get("expires_in"), "/", response);

					// 사용자정보 가져오기
					/*
						return 값 HashMap
						error = 0000; 	// 성공
						user_id = 사용자 아이디
					*/
					HashMap<String, String> userInfo = agent.userInfo(refreshToken.get("access_token"), client_ip);
					if(userInfo.get("error").equals("0000")){
						// 로그인성공
						String user_id = userInfo.get("user_id");
						
					}

				}

		}
	}
}
