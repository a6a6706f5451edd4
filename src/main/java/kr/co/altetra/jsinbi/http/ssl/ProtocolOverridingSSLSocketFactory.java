/*
 * Wraps another SSLSocketFactory so that the sockets it hands out are limited to a fixed list of
 * protocol names. Each createSocket overload forwards its arguments unchanged to the delegate and
 * passes the result through overrideProtocols. Cipher-suite queries go straight to the delegate.
 * The protocol names are converted once in the constructor, and that one array is shared by every
 * socket created afterwards.
 */
package kr.co.altetra.jsinbi.http.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 생성하는 모든 소켓에 지정한 프로토콜 버젼만 사용하도록 설정하는 SSLSocketFactory
 */
public class ProtocolOverridingSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Does all the actual socket creation; this class only adjusts the enabled protocols on what
	 * it returns.
	 */
	private final SSLSocketFactory delegate;

	private final String[] enabledProtocols;

	/**
	 * 생성자
	 * 
	 * @param delegate 실제 소켓을 생성하는 SSLSocketFactory
	 * @param enabledProtocols 사용할 SSL/TLS 프로토콜 목록
	 */
	public ProtocolOverridingSSLSocketFactory(SSLSocketFactory delegate, SSLEnabledProtocol[] enabledProtocols) {
		this.delegate = delegate;
		// A null array throws NullPointerException here, and a null element throws it at the
		// value() call, so bad input fails at construction rather than at connect time.
		this.enabledProtocols = new String[enabledProtocols.length];
		for (int i = 0; i < enabledProtocols.length; i++) {
			this.enabledProtocols[i] = enabledProtocols[i].value();
		}
	}

	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	/**
	 * Layers TLS over an already connected socket; autoClose decides whether closing the returned
	 * socket also closes s.
	 */
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return overrideProtocols(delegate.createSocket(s, host, port, autoClose));
	}

	public Socket createSocket(String host, int port) throws IOException {
		return overrideProtocols(delegate.createSocket(host, port));
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return overrideProtocols(delegate.createSocket(host, port, localHost, localPort));
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return overrideProtocols(delegate.createSocket(host, port));
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return overrideProtocols(delegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * Sockets that are not SSLSocket instances are returned untouched, and the same array instance
	 * is handed to every SSLSocket.
	 */
	private Socket overrideProtocols(Socket socket) {
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
		}
		return socket;
	}
}
