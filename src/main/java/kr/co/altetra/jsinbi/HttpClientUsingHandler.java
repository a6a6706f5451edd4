package kr.co.altetra.jsinbi;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import kr.co.altetra.jsinbi.http.HttpClientHelperUsingHandler;
import kr.co.altetra.jsinbi.http.util.StringUtil;
import kr.co.altetra.jsinbi.logging.AltetraLogger;
import kr.co.altetra.jsinbi.logging.LoggerIF;

/*
 * Class: HttpClientUsingHandler
 * HttpClient 대신 HttpClientUsingHandler를 생성하여 사용할 수 있습니다. 
 */
public class HttpClientUsingHandler extends HttpClient {

	/**
	 * This class has its own logger, so failures are reported under this class name rather than
	 * HttpClient's.
	 */
	private static final LoggerIF log = AltetraLogger.getInstance().getLogger(HttpClientUsingHandler.class);

	/*****
	 * @param method          :: HTTP 사용 method GET/POST :: 필수
	 * @param url             :: 상대방 URL :: 필수
	 * @param data            :: 전달할 데이터 :: 필수 :: null일 경우 blank(“”) 입력
	 * @param encodeCharset   :: URL Encoding할 Charset :: 전달할 데이터에 대해 URL Encoding할 Charset.
	 *                        null일 경우 데이터에 대해 URL Encoding하지 않음
	 * @param responseCharset :: 응답 문서 Encoding Charset :: null일 경우는 HttpClient의 Default
	 *                        Charset으로 DeCoding (JVM default charset)
	 * @return
	 */
	@Override
	public int retrieve(String method, String url, String data, String encodeCharset, String responseCharset) {
		// Same flow and error-code mapping as HttpClient.retrieve; only the helper type differs.
		// The inherited three- and four-argument overloads dispatch here too, so keep both
		// versions in step when changing the codes.
		HttpClientHelperUsingHandler http = new HttpClientHelperUsingHandler(this.getConnectionTimeout(),
				this.getTimeout());
		http.setUrlEncodingCharset(encodeCharset);
		http.setResponseCharset(responseCharset);

		try {
			if (method.toUpperCase().equals("POST")) {
				http.executePOST(url, data);
			} else if (method.toUpperCase().equals("GET")) {
				http.executeGET(url, data);
			} else {
				return EUNSUPPORTEDPROTOCOL;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			log.error("Socket Timeout: " + e.getMessage() + ", URL: " + url + ", Data: " + StringUtil.makeBlind(data));
			return EOPERATIONTIMEOUTED;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			log.error("Malformat URL: " + e.getMessage() + ", URL: " + url + ", Data: " + StringUtil.makeBlind(data));
			return EURLMALFORMAT;
		} catch (IOException e) {
			e.printStackTrace();
			log.error("IOException: " + e.getMessage() + ", URL: " + url + ", Data: " + StringUtil.makeBlind(data));
			return EREADERROR;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Exception: " + e.getMessage() + ", URL: " + url + ", Data: " + StringUtil.makeBlind(data));
			return ECOULDNTCONNECT;
		}

		// As in the base class, these fields change only on success.
		this.responseCode = http.getHttpStatusCode();
		this.responseBody = http.getResponseBody();

		return EOK;
	}
}
