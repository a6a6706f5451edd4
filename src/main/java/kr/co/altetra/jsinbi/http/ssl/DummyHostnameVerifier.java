package kr.co.altetra.jsinbi.http.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * host 이름 체크를 플랫폼 기본 HostnameVerifier 에 위임하는 HostnameVerifier
 */
public class DummyHostnameVerifier implements HostnameVerifier {

	/**
	 * Captured once when the class loads, so a default verifier set later through
	 * HttpsURLConnection is not used here.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	public DummyHostnameVerifier() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.net.ssl.HostnameVerifier#verify(java.lang.String,
	 * javax.net.ssl.SSLSession)
	 */
	public boolean verify(String hostname, SSLSession session) {
		// The decision is left entirely to that platform verifier.
		return PLATFORM_VERIFIER.verify(hostname, session);
	}
}
