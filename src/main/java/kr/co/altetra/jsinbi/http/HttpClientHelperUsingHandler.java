package kr.co.altetra.jsinbi.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import kr.co.altetra.jsinbi.http.ssl.SSLEnabledProtocol;
import kr.co.altetra.jsinbi.http.ssl.SSLProtocol;
import kr.co.altetra.jsinbi.http.util.StringUtil;
import kr.co.altetra.jsinbi.logging.AltetraLogger;
import kr.co.altetra.jsinbi.logging.LoggerIF;

/**
 * <p>HTTP 통신을 위해 사용하는 클래스입니다.</p>
 * <p>HTTPS 통신의 경우 별도로 SSL/TLS 프로토콜을 지정할 수 있습니다.</p>
 */
public class HttpClientHelperUsingHandler extends HttpClientHelper {
	private static final LoggerIF log = AltetraLogger.getInstance().getLogger(HttpClientHelperUsingHandler.class);

	public HttpClientHelperUsingHandler() {
		super();
	}
	/**
	 * 생성자
	 */
	public HttpClientHelperUsingHandler(SSLProtocol sslProtocol) {
		init(sslProtocol, sslEnabledProtocols);
	}

	/**
	 * 생성자 
	 * @param sslProtocol SSL 관련 Protocol 설정
	 * @param sslEnabledProtocols 사용할 SSL/TLS 프로토콜 목록
	 */
	public HttpClientHelperUsingHandler(SSLProtocol sslProtocol, SSLEnabledProtocol[] sslEnabledProtocols) {
		super(sslProtocol, sslEnabledProtocols);
	}

	/**
	 * 생성자 
	 * @param conn 연결 시도 최대 시간 (millisecond)
	 * @param read 외부 API응답 최대 대기 시간 (millisecond)
	 */
	public HttpClientHelperUsingHandler(int conn, int read) {
		super(conn, read);
	}

	/**
	 * 생성자 
	 * @param conn 연결 시도 최대 시간 (millisecond)
	 * @param read 외부 API응답 최대 대기 시간 (millisecond)
	 * @param sslProtocol SSL Protocol 설정
	 * @param sslEnabledProtocols 사용할 SSL/TLS 프로토콜 목록
	 */
	public HttpClientHelperUsingHandler(int conn, int read, SSLProtocol sslProtocol,
			SSLEnabledProtocol[] sslEnabledProtocols) {
		super(conn, read, sslProtocol, sslEnabledProtocols);
	}

	@Override
	protected void executeHttpGET(String url, String params, String loggingKey)
			throws SocketTimeoutException, MalformedURLException, IOException, Exception {

		// Close 대상 
		InputStreamReader isr = null;
		BufferedReader in = null;
		
		StringBuffer sb = new StringBuffer();
		
		HttpURLConnection http = null;
		try {
			log.debug("Execute Get Method: " + loggingKey + ", URL:, " + url + ", Query: " + params);

			// -- URL 객체를 생성하고 null 핸들러와 프로토콜별 핸들러를 설정한다
			URL requestURL = null;
			if (url.startsWith("https")){
				// Passing an explicit handler makes URL use the JDK's own http or https handler
				// instead of looking one up by scheme. The check is case-sensitive, and params
				// (unless null) follows a "?", so url should carry no query string of its own.
				requestURL = new URL(null,params == null ? url : url + "?" + params, new sun.net.www.protocol.https.Handler());
			} else{
				requestURL = new URL(null,params == null ? url : url + "?" + params, new sun.net.www.protocol.http.Handler());
			}

			// -- 프로토콜 확인
			if (requestURL.getProtocol() == null) {
				throw new MalformedURLException("unknown protocol");
			}

			// -- https 프로토콜인 경우 SSL 소켓 팩토리와 호스트명 검증기 설정
			URLConnection urlConnection = requestURL.openConnection();
			// The cast holds only because the https handler was chosen above for the same prefix.
			// The inherited socket factory and hostname verifier replace the connection defaults.
			if (requestURL.getProtocol().equals("https")) {
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
				((HttpsURLConnection) urlConnection).setHostnameVerifier(hostname);
			}

			http = (HttpURLConnection) urlConnection;

			// Request properties must be set before the connection opens, and getResponseCode
			// below is what opens it.
			if (propertyMap.size() > 0) {
				Iterator<String> iter = propertyMap.keySet().iterator();
				
				while (iter.hasNext()) {
					String key = iter.next();
					String value = propertyMap.get(key);
					
					http.setRequestProperty(key, value);
				}
			}

			// Timeouts take effect only if set before getResponseCode connects.
			http.setConnectTimeout(getConnTimeout());
			http.setReadTimeout(getReadTimeout());

			InputStream is = null;
			
			// Only a 4xx/5xx status is read from the error stream; 201, 204 and the like are read normally.
			if (http.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
				is = http.getErrorStream();
			} else {
				is = http.getInputStream();
			}
			
			// If the configured charset name is rejected, the body is decoded with the platform
			// default charset rather than failing.
			if (StringUtil.isNotNull(getResponseCharset())) {
				try {
					isr = new InputStreamReader(is, getResponseCharset());
				} catch (Exception e) {
					e.printStackTrace();
					isr = new InputStreamReader(is);
				}
			} else {
				isr = new InputStreamReader(is);
			}

			in = new BufferedReader(isr);
			String decodedString;
			// readLine drops line terminators. Without isLeaveNewLineInResponse, "a\nb" becomes
			// "ab". With it, every line, including the last, gets line.separator appended.
			while ((decodedString = in.readLine()) != null) {
				sb.append(decodedString);
				
				if (isLeaveNewLineInResponse) sb.append(System.getProperty("line.separator"));
			}
			
			// -- Http Header 처리
			Map<String, List<String>> map = http.getHeaderFields();
			
			Set<Map.Entry<String, List<String>>> set = map.entrySet();
			
			Iterator<Map.Entry<String, List<String>>> it = set.iterator();
			
			while(it.hasNext()) {
				Map.Entry<String, List<String>> ent = it.next();
				
				// getHeaderFields returns the status line under a null key, so it is stored as
				// "Status".
				if (StringUtil.isNull(ent.getKey())) {
					responseHeader.put("Status", getListString(ent.getValue()));
				} else {
					responseHeader.put(ent.getKey(), getListString(ent.getValue()));
				}
			}
			
			setHttpStatusCode(http.getResponseCode());
			setHttpStatusMessage(http.getResponseMessage());
			setResponseBody(sb.toString());
			
			log.debug(loggingKey + ", Status: " + getHttpStatusCode() + ", Result: " + getResponseBody());
		} finally {
			// Runs on success and on failure. The reader is closed before the connection is
			// released.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (http != null) {
				http.disconnect();
			}
		}
	}

	@Override
	protected void executeHttpPOST(String url, String params, String loggingKey)
			throws SocketTimeoutException, MalformedURLException, IOException, Exception {
		// Close 대상 
		InputStreamReader isr = null;
		BufferedReader in = null;
		
		StringBuffer sb = new StringBuffer();
		
		OutputStreamWriter out = null;
		
		HttpURLConnection http = null;
		try {
			log.debug("Execute Post Method: " + loggingKey + ", URL:, " + url + ", Query: " + params);
			// -- URL 객체를 생성하고 null 핸들러와 프로토콜별 핸들러를 설정한다
			URL requestURL = null;

			// params go in the request body only, so the URL is used as given.
			if (url.startsWith("https")){
				requestURL = new URL(null,url, new sun.net.www.protocol.https.Handler());
			} else{
				requestURL = new URL(null,url, new sun.net.www.protocol.http.Handler());
			}

			// -- https 프로토콜인 경우 SSL 소켓 팩토리와 호스트명 검증기 설정
			URLConnection urlConnection = requestURL.openConnection();
			if (requestURL.getProtocol().equals("https")) {
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
				((HttpsURLConnection) urlConnection).setHostnameVerifier(hostname);
			}

			http = (HttpURLConnection) urlConnection;
			http.setConnectTimeout(getConnTimeout());
			http.setReadTimeout(getReadTimeout());
			// setDoOutput must precede getOutputStream, which turns the default GET request into a
			// POST.
			http.setDoOutput(true);
			
			if (propertyMap.size() > 0) {
				Iterator<String> iter = propertyMap.keySet().iterator();

				while (iter.hasNext()) {
					String key = iter.next();
					String value = propertyMap.get(key);

					http.setRequestProperty(key, value);
				}
			}

			// params is written as the body using the platform default charset.
			out = new OutputStreamWriter(http.getOutputStream());
			out.write(params);
			out.flush();

			InputStream is = null;
			
			if (http.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
				is = http.getErrorStream();
			} else {
				is = http.getInputStream();
			}
			
			if (StringUtil.isNotNull(getResponseCharset())) {
				try {
					isr = new InputStreamReader(is, getResponseCharset());
				} catch (Exception e) {
					e.printStackTrace();
					isr = new InputStreamReader(is);
				}
			} else {
				isr = new InputStreamReader(is);
			}

			in = new BufferedReader(isr);
			String decodedString;
			while ((decodedString = in.readLine()) != null) {
				sb.append(decodedString);
				
				if (isLeaveNewLineInResponse) sb.append(System.getProperty("line.separator"));
			}
			
			// -- Http Header 처리
			Map<String, List<String>> map = http.getHeaderFields();
			
			Set<Map.Entry<String, List<String>>> set = map.entrySet();
			
			Iterator<Map.Entry<String, List<String>>> it = set.iterator();
			
			while(it.hasNext()) {
				Map.Entry<String, List<String>> ent = it.next();
				
				if (StringUtil.isNull(ent.getKey())) {
					responseHeader.put("Status", getListString(ent.getValue()));
				} else {
					responseHeader.put(ent.getKey(), getListString(ent.getValue()));
				}
			}
			
			setHttpStatusCode(http.getResponseCode());
			setHttpStatusMessage(http.getResponseMessage());
			setResponseBody(sb.toString());
			
			log.debug(loggingKey + ", Status: " + getHttpStatusCode() + ", Result: " + getResponseBody());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (http != null) {
				http.disconnect();
			}
		}
	}
	
	@Override
	public String toString() {
		// Includes the full response body and headers, so the output can be large.
		return "HttpClientHelper ["
				+ "connTimeout=" + connTimeout + ", "
				+ "readTimeout=" + readTimeout + ", "
				+ "urlEncodingCharset=" + urlEncodingCharset + ", "
				+ "responseBodyCharset=" + responseBodyCharset + ", "
				+ "isLeaveNewLineInResponse=" + isLeaveNewLineInResponse + ", "
				+ "httpStatusCode=" + httpStatusCode + ", "
				+ "httpStatusMessage=" + httpStatusMessage + ", "
				+ "responseBody=" + responseBody + ", "
				+ "responseHeader=" + responseHeader + ", "
				+ "propertyMap=" + propertyMap + ", "
				+ "sslProtocol=" + sslProtocol + ", "
				+ "sslEnabledProtocols=" + Arrays.toString(sslEnabledProtocols) + "]";
	}
}
