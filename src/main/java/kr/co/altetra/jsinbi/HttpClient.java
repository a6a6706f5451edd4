package kr.co.altetra.jsinbi;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import kr.co.altetra.jsinbi.http.HttpClientHelper;
import kr.co.altetra.jsinbi.http.util.StringUtil;
import kr.co.altetra.jsinbi.logging.AltetraLogger;
import kr.co.altetra.jsinbi.logging.LoggerIF;

/**
 * <p>HTTP 통신 수행 클래스</p>
 */
public class HttpClient {

    private static final LoggerIF log = AltetraLogger.getInstance().getLogger(HttpClient.class);
    
    /**
     * Result codes returned by retrieve in place of exceptions. EOK means only that a response was
     * read, whatever its HTTP status.
     */
    public static final int EOK = 0;
    public static final int EUNSUPPORTEDPROTOCOL = 1;
    public static final int EURLMALFORMAT = 3;
    public static final int ECOULDNTCONNECT = 7;
    public static final int EREADERROR = 26;
    public static final int EOPERATIONTIMEOUTED = 28;
    public static final int EHTTPPOSTERROR = 34;
    public static final int EREDIRECTIONERROR = 300;

    /**
     * Both timeouts are passed to the helper as they are. So 0 replaces the helper's 5000/15000 ms
     * defaults, and HttpURLConnection treats 0 as no timeout.
     */
    private int connectionTimeout = 0;
    private int timeout = 0;

    protected int responseCode;
    protected String responseBody;
    
    /**
     * <p>HttpPost or HttpGet 방식 모두 지원하는 Method</p>
     * @param method    POST or GET
     * @param url       REQUEST URL
     * @param data      REQUEST DATA
     * @return ERROR CODE
     */    
    public int retrieve(String method, String url, String data) {
        return retrieve(method, url, data, null, null);
    }
    
    /**
     * <p>HttpPost or HttpGet 방식 모두 지원하는 Method</p>
     * @param method    POST or GET
     * @param url       REQUEST URL
     * @param data      REQUEST DATA
     * @param encodeCharset   REQUEST DATA ENCODING
     * @return ERROR CODE
     */
    public int retrieve(String method, String url, String data, String encodeCharset) {
        return retrieve(method, url, data, encodeCharset, null);
    }
    
    /**
     * <p>HttpPost or HttpGet 방식 모두 지원하는 Method</p>
     * @param method    POST or GET
     * @param url       REQUEST URL
     * @param data      REQUEST DATA
     * @param encodeCharset   REQUEST DATA ENCODING
     * @param responseCharset RESPONSE DATA ENCODING
     * @return ERROR CODE
     */
    public int retrieve(String method, String url, String data, String encodeCharset, String responseCharset) {

        
        // A new helper per call, so status, body and headers from an earlier request never leak
        // into this one.
        HttpClientHelper http = new HttpClientHelper(getConnectionTimeout(), getTimeout());
        
        http.setUrlEncodingCharset(encodeCharset);
        http.setResponseCharset(responseCharset);
        
        try {
            // Matching ignores case ("post" works). A null method throws inside the try and is
            // reported as ECOULDNTCONNECT.
            if (method.toUpperCase().equals("POST")) {

                http.executePOST(url, data);

            } else if (method.toUpperCase().equals("GET")) {

                http.executeGET(url, data);

            } else {
                // Returns before any connection is opened. responseCode and responseBody keep the
                // previous call's values.
                return EUNSUPPORTEDPROTOCOL;
            }
        
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            log.error("Socket Timeout: " +e.getMessage() + ", URL: " + url + ", Data: " + StringUtil.makeBlind(data));
            return EOPERATIONTIMEOUTED;
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
            log.error("Malformat URL: " +e.getMessage() + ", URL: " + url + ", Data: " + StringUtil.makeBlind(data));
            return EURLMALFORMAT;
            
        } catch (IOException e) {
            e.printStackTrace();
            log.error("IOException: " +e.getMessage() + ", URL: " + url + ", Data: " + StringUtil.makeBlind(data));
            return EREADERROR;
            
        }  catch (Exception e) {
            e.printStackTrace();
            log.error("Exception: " +e.getMessage() + ", URL: " + url + ", Data: " + StringUtil.makeBlind(data));
            return ECOULDNTCONNECT;
            
        }
        
        // Fields are updated only on success. After any error code they still hold the last
        // successful response.
        responseCode = http.getHttpStatusCode();
        responseBody = http.getResponseBody();

        
        return EOK;
    }
    
    /**
     * <p>AltetraHttp 수행 결과의 Response Code 리턴</p>
     * @return HTTP Status Code
     */
    public int getResponseCode() {
        return responseCode;
    }
   
    /**
     * <p>AltetraHttp 수행 결과의 Response Body 리턴</p>
     * @return HTTP String Response
     */
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * <p>HTTP 통신 시의 입력 Timeout</p>
     * @param msec 입력 Timeout (millisecond)
     */
    public void setConnectionTimeout(int msec) {
        connectionTimeout = msec;
    }

    /**
     * <p>HTTP 통신 시의 입력 Timeout</p>
     * @return HTTP 통신 시의 입력 Timeout
     */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * <p>HTTP 통신 시의 Timeout</p>
     * @param msec set timeout (millisecond)
     */
    public void setTimeout(int msec) {
        timeout = msec;
    }

    /**
     * <p>HTTP 통신 시의 Timeout</p>
     * @return HTTP 통신 시의 Timeout
     */
    public int getTimeout() {
        return timeout;
    }
}
