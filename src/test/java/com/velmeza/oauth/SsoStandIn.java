package com.velmeza.oauth;

/**
 * Starts the SSO stand-in (stubs/SsoServer.java) once in the test JVM, on a port of its own, and
 * points the samples' ssoUri setting at it.
 */
public class SsoStandIn {
	private static final String URI = "http://localhost:19080/oauth2/token.do";

	static {
		System.setProperty("ssoUri", URI);
		try {
			Class.forName("SsoServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {"19080"});
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String start() {
		return URI;
	}
}
