package com.velmeza.test;

import com.velmeza.oauth.BandiSSOAgent_copyright;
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
 * Same flow as OauthTest, but the agent also takes the id type for userInfo and accessToken.
 */
@WebServlet("/OauthTest2")
public class OauthTest2 extends HttpServlet {
	private static String ssoUri 		= System.getProperty("ssoUri", "http://203.0.113.10:9080/oauth2/token.do");		// OAuth인증주소
	private static String clientId 	= "해당 시스템의 클라이언트 아이디";													// SSO서버에 등록한 클라이언트 아이디
	private static String clientSecret 	= "해당 시스템의 클라이언트 시크릿";													// SSO서버에 등록한 클라이언트 시크릿
	private static String scope 		= "http://login.agency-a.example";										// SSO서버에 등록한 클라이언트 프로토콜(http|https) + 도메인
	private static String domain 		= ".vendor.example";													// Single Sign-on시 사용하는 쿠키 도메인
	/**
	 * The same type goes to both userInfo and accessToken and has to fit user_id below:
	 * "010-0000-0000" is in phone form, so it is "2".
	 */
	private static String type 			= "2";	// 사용자에게서 입력받는 아이디 형식 (1:아이디, 2:전화번호)

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		CookieManager cookieManager = new CookieManager();
		BandiSSOAgent_copyright agent = new BandiSSOAgent_copyright(ssoUri, clientId, clientSecret, scope);
		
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
				// Any code other than "0000" drops only the cookie; the session attribute is kept
				// until logout.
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
				HashMap<String, String> userInfo = agent.userInfo(access_token, client_ip, type);
				// Reached when the cookie token does not match the session copy or the session has
				// none.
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
			}
		}

		String user_id = "010-0000-0000";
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
		HashMap<String, String> login = agent.accessToken(user_id, user_pwd, type, client_ip);
		// "0000" and "VL-3130" both lead to issuing the cookie and session entry; every other code
		// is printed as a failure.
		if(!login.get("error").equals("0000") && !login.get("error").equals("VL-3130")){
			System.out.println("[login error] "+login.get("error"));
			System.out.println("[login error_message] "+login.get("error_message"));
		}else{
			// 토큰 쿠키 생성 및 세션처리
			cookieManager.create(domain, "access_token", login.get("access_token"), login.get("expires_in"), "/", response);
			// Stored so the next request can match it against the cookie and skip userInfo.
			httpSession.setAttribute("access_token", login.get("access_token"));
		}


		// 로그아웃처리시
		agent.logout(access_token, client_ip);			// 토큰 로그아웃 처리
		cookieManager.remove(domain, "access_token", "/", response);	// 토큰 쿠키 삭제
		httpSession.removeAttribute("access_token"); // 토큰세션 삭제
	}
}
