package kr.co.altetra.jsinbi.http.ssl;

/**
 * javax.net.ssl.SSLContext 의 <code>getInstance</code> 에서 사용되는 프로콜 값
 */
public enum SSLProtocol {
	/**
	 * The value is the protocol name passed to SSLContext.getInstance.
	 */
	SSL("SSL"), TLS("TLS");

	private String value;

	/**
	 * Enum constructor
	 * @param value 
	 */
	SSLProtocol(String value) {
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
}
