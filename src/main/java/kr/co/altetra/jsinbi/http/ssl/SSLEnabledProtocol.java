package kr.co.altetra.jsinbi.http.ssl;

/**
 * javax.net.ssl.SSLContext 의 <code>createSSLEngine</code>, <code>createSSLEngine</code> 에서 사용되는 프로콜 버젼
 */
public enum SSLEnabledProtocol {
	TLSv1("TLSv1"), TLSv1_1("TLSv1.1"), TLSv1_2("TLSv1.2");
	private String value;

	/**
	 * Enum constructor
	 * 
	 * @param value
	 */
	SSLEnabledProtocol(String value) {
		this.value = value;
	}

	/**
	 * value 조회
	 * 
	 * @return value
	 */
	public String value() {
		return this.value;
	}

	/**
	 * JDK 에 맞는 버젼에 프로콜 버젼을 조회한다.
	 * 
	 * @return SSLEnabledProtocol[]
	 * @throws Exception
	 */
	public static SSLEnabledProtocol[] getCurrentVersionProtocols() throws Exception {
		SSLEnabledProtocol[] protocols = null;

		String version = System.getProperty("java.version");
		if (version == null) {
			throw new NullPointerException("unknown JDK version - " + version);
		}
		
		/**
		 * JDK 의 최소 버젼 체크
		 */
		int end = version.indexOf('.', 2);
		// Keeps up to the second dot, so "1.8.0_291" gives 1.8 and "11.0.2" gives 11.0; a version
		// with no dot from index 2, like "17", is parsed whole.
		float fversion = Float.valueOf(end < 0 ? version : version.substring(0, end));

		// Anything parsed as 1.7 or higher, including 9 and later, gets all three TLS versions.
		if (fversion >= 1.7f) {
			protocols = new SSLEnabledProtocol[] { TLSv1, TLSv1_1, TLSv1_2 };
		} else if (fversion==1.5f || fversion==1.6f) {
			protocols = new SSLEnabledProtocol[] { TLSv1 };
		} else {
			// Versions below 1.5, or between the listed ones, are rejected rather than given an
			// empty list.
			throw new UnsupportedClassVersionError("unsupported jdk version - " + version);
		}

		return protocols;
	}
}
