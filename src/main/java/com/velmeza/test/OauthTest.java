package com.velmeza.test;

import com.velmeza.oauth.BandiSSOAgent;
import com.velmeza.oauth.CookieManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Sample SSO flow: reuse the access_token cookie if present, then log in, then log out. Each step
 * shows which result keys to read.
 */
@WebServlet("/OauthTest")
public class OauthTest extends HttpServlet {
	private static String ssoUri 		= System.getProperty("ssoUri", "http://auth.vendor.example:9080/oauth2/token.do");	// OAuth인증주소
	private static String clientId 	= "해당 시스템의 클라이언트 아이디";													// SSO서버에 등록한 클라이언트 아이디
	private static String clientSecret 	= "해당 시스템의 클라이언트 시크릿";													// SSO서버에 등록한 클라이언트 시크릿
	private static String scope 		= "http://login.agency-a.example";										// SSO서버에 등록한 클라이언트 프로토콜(http|https) + 도메인
	private static String domain 		= ".vendor.example";													// Single Sign-on시 사용하는 쿠키 도메인

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		CookieManager cookieManager = new CookieManager();
		BandiSSOAgent agent = new BandiSSOAgent(ssoUri, clientId, clientSecret, scope);

		String access_token = cookieManager.check("access_token", request);
		String client_ip = request.getRemoteAddr();
		HttpSession httpSession = request.getSession();

		// 로그인체크 및 세션처리
		if(access_token != null){
			// 1. 토큰로그인 처리
			if(access_token.equals(httpSession.getAttribute("access_token"))){
				// 1-1. 로컬세션과 토큰세션이 같을때
				
				// 토큰 세션 유효성체크
				/*
					return 값 HashMap
					error = 0000; 	// 유효함
				*/
				HashMap<String, String> tokenValid = agent.tokenValid(access_token, client_ip);
				// Any code other than "0000" fails the check. Only the cookie is removed; the
				// session attribute stays until logout.
				if(!tokenValid.get("error").equals("0000")){
					cookieManager.remove(domain, "access_token", "/", response);	// 토큰 쿠키 삭제
				}

			// 1-2. 토큰세션으로 로그인된 상태에서 세션처리가 되지 않았을때
			}else{

				// 사용자정보 가져오기
				/*
					return 값 HashMap
					error = 0000; 	// 성공
					error_message = 오류 메시지
				*/
				HashMap<String, String> userInfo = agent.userInfo(access_token, client_ip);
				// Reached when the cookie token differs from the one stored in the session,
				// including when the session holds none.
				if(userInfo.get("error").equals("0000")){
					// 로그인성공
					String[] keySet = userInfo.keySet().toArray(new String[0]);
					
					// keySet has one entry per map key, so this prints every returned field once.
					for(int i=0;i<userInfo.size();i++){
						System.out.println("["+keySet[i]+"] "+userInfo.get(keySet[i]));
					}

				}else{
					// 로그인 실패
					System.out.println("[getUserInfo error] "+userInfo.get("error"));
					System.out.println("[getUserInfo error_message] "+userInfo.get("error_message"));
				}
			}
		}

		String user_id = "010-0000-0000";
		String user_pwd = "your_password";
		// The password is URL-encoded before it is sent. This overload uses the platform default
		// charset.
		user_pwd = URLEncoder.encode(user_pwd);
		// 로그인처리
		/*
			return 값 HashMap
			error = 0000; 	// 성공
			error = 사유코드
			
			access_token = Access Token
			expires_in = 토큰의 만료시간
		*/
		HashMap<String, String> login = agent.accessToken(user_id, user_pwd, client_ip);
		// Both "0000" and "VL-3130" count as success and go on to store the issued token.
		if(!login.get("error").equals("0000") && !login.get("error").equals("VL-3130")){
			System.out.println("[login error] "+login.get("error"));
			System.out.println("[login error_message] "+login.get("error_message"));
		}else{
			// 토큰 쿠키 생성 및 세션처리
			cookieManager.create(domain, "access_token", login.get("access_token"), login.get("expires_in"), "/", response);
			// On the next request, the cookie is compared against this session copy to skip the
			// userInfo call.
			httpSession.setAttribute("access_token", login.get("access_token"));
		}


		// 로그아웃처리시
		agent.logout(access_token, client_ip);			// 토큰 로그아웃 처리
		// Logout uses the token read from the cookie at the start, not the one just issued, and it
		// is null when no cookie was found.
		cookieManager.remove(domain, "access_token", "/", response);	// 토큰 쿠키 삭제
		httpSession.removeAttribute("access_token"); // 토큰세션 삭제
	}
}
