// Stand-in for the OAuth2 SSO server (a sign-in service that can't be had here), not the real one.
// It answers the forms that com.velmeza.oauth.BandiSSOAgent posts, for the accounts in stubs/accounts.tsv,
// with random tokens kept in memory. Run from the project's root: java stubs/SsoServer.java [port] (9080 unless given)

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SsoServer {
	static final List<Map<String, String>> accounts = new ArrayList<>();
	static final Map<String, Map<String, String>> accessTokens = new HashMap<>();
	static final Map<String, Map<String, String>> refreshTokens = new HashMap<>();

	public static void main(String[] args) throws IOException {
		List<String> lines = Files.readAllLines(Path.of("stubs/accounts.tsv"));
		String[] names = lines.get(0).split("\t");
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split("\t");
			Map<String, String> account = new LinkedHashMap<>();
			for (int i = 0; i < names.length; i++) {
				account.put(names[i], values[i]);
			}
			accounts.add(account);
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
			StringBuilder json = new StringBuilder();
			for (Map.Entry<String, String> field : answer(form).entrySet()) {
				json.append(json.length() == 0 ? "{" : ",").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
			}
			byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("SSO stand-in on http://localhost:" + port + "/oauth2/token.do");
	}

	static Map<String, String> answer(Map<String, String> form) {
		String grantType = form.getOrDefault("grant_type", "");
		if (grantType.equals("password")) {
			// type "1": the user by id, "2": by phone number, none: by either
			String type = form.getOrDefault("type", "");
			String username = form.getOrDefault("username", "");
			for (Map<String, String> account : accounts) {
				boolean found = (!type.equals("2") && account.get("user_id").equals(username))
						|| (!type.equals("1") && account.get("phone").equals(username));
				if (found && account.get("password").equals(form.get("password"))) {
					return issue(account);
				}
			}
			return reply("E-1001", "wrong user id or password");
		}
		if (grantType.equals("refresh_token")) {
			Map<String, String> account = refreshTokens.get(form.getOrDefault("refresh_token", ""));
			return account == null ? reply("E-1002", "unknown refresh token") : issue(account);
		}
		String accessToken = form.getOrDefault("access_token", "");
		Map<String, String> account = accessTokens.get(accessToken);
		if (account == null) {
			return reply("E-1003", "unknown or logged out access token");
		}
		Map<String, String> result = reply("0000", "");
		if (grantType.equals("user_info")) {
			result.putAll(account);
			result.remove("password");
		} else if (grantType.equals("logout")) {
			accessTokens.remove(accessToken);
		} else if (!grantType.equals("token_valid")) {
			return reply("E-1004", "unknown grant_type " + grantType);
		}
		return result;
	}

	static Map<String, String> issue(Map<String, String> account) {
		Map<String, String> result = reply("0000", "");
		result.put("access_token", UUID.randomUUID().toString());
		result.put("refresh_token", UUID.randomUUID().toString());
		result.put("expires_in", "3600");
		accessTokens.put(result.get("access_token"), account);
		refreshTokens.put(result.get("refresh_token"), account);
		return result;
	}

	static Map<String, String> reply(String error, String message) {
		Map<String, String> result = new LinkedHashMap<>();
		result.put("error", error);
		result.put("error_message", message);
		return result;
	}

	static String quote(String value) {
		return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
