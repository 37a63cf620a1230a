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

@WebServlet("/OauthTest_Login_pipc")
public class OauthTest_Login_pipc extends HttpServlet {
	private static String ssoUri 		= System.getProperty("ssoUri", "http://ip:9090/sso/oauth2/token.do");	// OAuth인증주소
	private static String clientId 	= "해당 시스템의 클라이언트 아이디";													// SSO서버에 등록한 클라이언트 아이디
	private static String clientSecret 	= "해당 시스템의 클라이언트 시크릿";													// SSO서버에 등록한 클라이언트 시크릿
	private static String scope 		= "http://login.agency-c.example";										// SSO서버에 등록한 클라이언트 프로토콜(http|https) + 도메인
	private static String domain 		= ".agency-c.example";													// Single Sign-on시 사용하는 쿠키 도메인

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		CookieManager cookieManager = new CookieManager();
		BandiSSOAgent agent = new BandiSSOAgent(ssoUri, clientId, clientSecret, scope);

		String access_token = cookieManager.check("access_token", request);
		String client_ip = request.getRemoteAddr();
		HttpSession httpSession = request.getSession();

		// 로그인체크 및 세션처리
		if(access_token != null){
			// 토큰 세션 유효성체크
			/*
				return 값 HashMap
				error = 0000; 	// 유효함
			*/
			HashMap<String, String> tokenValid = agent.tokenValid(access_token, client_ip);
			// Unlike OauthTest, the token is validated on every request, and there is no
			// comparison against a session copy.
			if(tokenValid.get("error").equals("0000")){
				// 사용자정보 가져오기
				/*
					return 값 HashMap
					error = 0000; 	// 성공
					error_message = 오류 메시지
				*/
				HashMap<String, String> userInfo = agent.userInfo(access_token, client_ip);
				
				// userInfo is only called after the token has passed tokenValid.
				if(userInfo.get("error").equals("0000")){
					// 로그인성공
					String[] keySet = userInfo.keySet().toArray(new String[0]);
					
					for(int i=0;i<userInfo.size();i++){
						System.out.println("["+keySet[i]+"] "+userInfo.get(keySet[i]));
					}

				}else{
					// 로그인 실패
					System.out.println("[getUserInfo error] "+userInfo.get("error"));
					System.out.println("[getUserInfo error_message] "+userInfo.get("error_message"));
				}
			} else {
				// For an invalid token only the cookie is removed. Nothing in the session is
				// touched.
				cookieManager.remove(domain, "access_token", "/", response);	// 토큰 쿠키 삭제
			}

		}
		
		String user_id = "admin";
		String user_pwd = "your_password";
		// URL-encoded with the platform default charset before being sent.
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
		// "0000" and "VL-3130" both count as success and set the cookie. Any other code is
		// printed.
		if(!login.get("error").equals("0000") && !login.get("error").equals("VL-3130")){
			System.out.println("[login error] "+login.get("error"));
			System.out.println("[login error_message] "+login.get("error_message"));
		}else{
			// Only the cookie is set here. No session attribute is written in this flow.
			cookieManager.create(domain, "access_token", login.get("access_token"), login.get("expires_in"), "/", response);

		}


		// 로그아웃처리시
		agent.logout(access_token, client_ip);			// 토큰 로그아웃 처리
		cookieManager.remove(domain, "access_token", "/", response);	// 토큰 쿠키 삭제
		// This flow never sets this attribute, so the removal has no effect unless something else
		// stored it.
		httpSession.removeAttribute("access_token"); // 토큰세션 삭제
	}
}
