package kr.co.altetra.jsinbi.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import kr.co.altetra.jsinbi.http.ssl.ProtocolOverridingSSLSocketFactory;
import kr.co.altetra.jsinbi.http.ssl.SSLEnabledProtocol;
import kr.co.altetra.jsinbi.http.ssl.SSLProtocol;
import kr.co.altetra.jsinbi.http.util.StringUtil;
import kr.co.altetra.jsinbi.logging.AltetraLogger;
import kr.co.altetra.jsinbi.logging.LoggerIF;

/**
 * <p>HTTP 통신 Helper 클래스</p>
 */
public class HttpClientHelper {

    private static final LoggerIF log = AltetraLogger.getInstance().getLogger(HttpClientHelper.class);
    
    private static final String JSINBI_VERSION = "Jsinbi/1.5.0";

    /**
     * 연결 TimeOut값
     */
    protected int connTimeout = 5000;   
    
    /**
     * 응답 Timeout값
     */
    protected int readTimeout = 15000;
    
    /**
     * URL Encoding Charset 설정 
     */
    protected String urlEncodingCharset = null;
    
    /**
     * 응답 메시지 Body의 Charset 설정
     */
    protected String responseBodyCharset = null;
    
    /** 
     * Response Body 추출 시 줄바꿈 유지 여부 설정
     */
    protected boolean isLeaveNewLineInResponse = false;
    
    /**
     * HTTP 통신 결과 코드
     */
    protected int httpStatusCode = 0;

    /**
     * HTTP 통신 결과 메시지
     */
    protected String httpStatusMessage = "";

    /**
     * HTTP 통신 결과 수신 메시지(Body 영역)
     */
    protected String responseBody = "";
    
    /**
     * HTTP 통신 결과 수신 메시지(Header 영역)
     */
    protected Map<String, String> responseHeader = new HashMap<String, String>();
    
    /**
     * Http Request 헤더 설정 값 Map
     */
    protected Map<String, String> propertyMap = new HashMap<String, String>();

    /**
     * HTTPS(SSL 통신)에서 사용하는 프로토콜
     */
    protected SSLProtocol sslProtocol;

    /**
     * HTTPS(SSL 통신)에서 사용되는 프로토콜 버젼
     */
    protected SSLEnabledProtocol[] sslEnabledProtocols;

    /**
     * HTTPS(SSL 통신) Hostname Verifier 클래스
     */
    protected HostnameVerifier hostname;

    /**
     * HTTPS(SSL 통신) Socket Factory  클래스
     */
    protected SSLSocketFactory sslSocketFactory;


    /**
     * <p>SSL 설정이 기본인 Helper 생성자</p>
     */
    public HttpClientHelper() {
        // Keeps the field defaults: 5000 ms to connect, 15000 ms to read.
        init(null, null);
    }

    /**
     * <p>SSL 설정이 가변인 Helper 생성자</p>
     * @param sslProtocol SSL 프로토콜
     */
    public HttpClientHelper(SSLProtocol sslProtocol) {
        // The sslEnabledProtocols field is still null here, so init falls back to
        // SSLEnabledProtocol.getCurrentVersionProtocols().
        init(sslProtocol, sslEnabledProtocols);
    }

    /**
     * <p>SSL 설정이 가변인 Helper 생성자</p>
     * @param sslProtocol SSL 프로토콜
     * @param sslEnabledProtocols SSLEnabledProtocol 클래스 생성 다시 참조
     */
    public HttpClientHelper(SSLProtocol sslProtocol, SSLEnabledProtocol[] sslEnabledProtocols) {
        init(sslProtocol, sslEnabledProtocols);
    }

    /**
     * <p>Timeout 설정 가변인 Helper 생성자</p>
     * @param conn Connection Timeout
     * @param read Read Timeout
     */
    public HttpClientHelper(int conn, int read) {
        // Timeouts are set before init, which never touches them. Values go to HttpURLConnection
        // unchanged, where 0 means no timeout.
        setConnTimeout(conn);
        setReadTimeout(read);
        init(null, null);
    }

    /**
     * <p>Timeout 설정 가변인 Helper 생성자</p>
     * @param conn Connection Timeout
     * @param read Read Timeout
     * @param sslProtocol SSL 프로토콜
     * @param sslEnabledProtocols SSLEnabledProtocol 클래스 생성 다시 참조
     */
    public HttpClientHelper(int conn, int read, SSLProtocol sslProtocol, SSLEnabledProtocol[] sslEnabledProtocols) {
        setConnTimeout(conn);
        setReadTimeout(read);
        init(sslProtocol, sslEnabledProtocols);
    }

    /**
     * SSL 설정 및 기본 Request 헤더 초기화
     * 
     * @param sslProtocol
     * @param sslEnabledProtocols
     */
    protected void init(SSLProtocol sslProtocol, SSLEnabledProtocol[] sslEnabledProtocols) {

        // Any SSL setup failure is printed and swallowed. sslSocketFactory and hostname then stay
        // null, and an https request fails when HttpsURLConnection rejects the null factory.
        try {
            this.sslProtocol = sslProtocol;
            this.sslEnabledProtocols = sslEnabledProtocols;

            if (this.sslProtocol == null) {
                this.sslProtocol = SSLProtocol.TLS;
            }

            if (this.sslEnabledProtocols == null) {
                this.sslEnabledProtocols = SSLEnabledProtocol.getCurrentVersionProtocols();
            }

            // The context algorithm is whatever sslProtocol.value() returns, TLS when no protocol
            // was given.
            SSLContext sc = SSLContext.getInstance(this.sslProtocol.value());
            // 기본 TrustManager로 서버 인증서를 검증한다
            sc.init(null, null, new SecureRandom());

            SSLSocketFactory factory = sc.getSocketFactory();

            hostname = HttpsURLConnection.getDefaultHostnameVerifier();
            // The default factory is wrapped together with the enabled protocol list. Every https
            // connection from this helper gets the wrapper.
            sslSocketFactory = new ProtocolOverridingSSLSocketFactory(factory, this.sslEnabledProtocols);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Default header is "connection: close". Calling setConnectionAlive(true) later replaces
        // it, because propertyMap is keyed by the exact string.
        setConnectionAlive(false);
        // Gives e.g. "Jsinbi/1.5.0(JDK/<java.version>)". Callers can replace it with
        // setProperty("user-agent", …).
        setProperty("user-agent", String.format("%s(JDK/%s)", JSINBI_VERSION, System.getProperty("java.version")));
    }

    /**
     * <p>클래스 초기화</p>
     */
    public void clear() {
        // Only status and body are reset. responseHeader and propertyMap, including any
        // Content-type added by an earlier request, are kept.
        setHttpStatusCode(0);
        setHttpStatusMessage("");
        setResponseBody("");
    }

    /**
     * <p>Http Request HeaderProperty 설정</p>
     * @param key User 설정 Parameter Key
     * @param value User 설정 Parameter Value
     */
    public void setProperty(String key, String value) {
        // A later put with the exact same key replaces the earlier value. Headers are sent on
        // every following request from this helper.
        propertyMap.put(key, value);
    }
    
    /**
     * <p>HttpGet Method 수행</p>
     * @param url
     * @param params
     * @throws SocketTimeoutException
     * @throws MalformedURLException
     * @throws IOException
     * @throws Exception
     */
    public void executeGET(String url, String params) throws SocketTimeoutException, MalformedURLException, IOException, Exception {
        executeGET(url, params, null);
    }
    
    /**
     * <p>HttpPost Method 수행</p>
     * @param url
     * @param params
     * @throws SocketTimeoutException
     * @throws MalformedURLException
     * @throws IOException
     * @throws Exception
     */
    public void executePOST(String url, String params) throws SocketTimeoutException, MalformedURLException, IOException, Exception {
        executePOST(url, params, null);
    }
    
    /**
     * <p>HttpGet Method 수행</p>
     * @param url
     * @param params
     * @param loggingKey 로깅 구분 값
     * @throws SocketTimeoutException
     * @throws MalformedURLException
     * @throws IOException
     * @throws Exception
     */
    public void executeGET(String url, String params, String loggingKey) throws SocketTimeoutException, MalformedURLException, IOException, Exception {

        executeHttpGET(url, encodeParams(params), loggingKey);
    }

    /**
     * <p>HttpGet Method 수행 (URL Encoding 이후)</p>
     * @param url
     * @param params
     * @param loggingKey 로깅 구분 값
     * @throws SocketTimeoutException
     * @throws MalformedURLException
     * @throws IOException
     * @throws Exception
     */
    protected void executeHttpGET(String url, String params, String loggingKey) throws SocketTimeoutException, MalformedURLException, IOException, Exception {

        InputStreamReader isr = null;
        BufferedReader in = null;
        StringBuffer sb = new StringBuffer();

        HttpURLConnection http = null;

        try {

            log.debug("Execute Get Method: " + loggingKey + ", URL:, " + url + ", Query: " + StringUtil.makeBlind(params));

            // "?" is appended unless params is null: empty params leave a trailing "?".
            URL requestURL = new URL(params == null ? url : url + "?" + params);
            
            if (requestURL.getProtocol() == null) {
                throw new MalformedURLException("unknown protocol");
            }

            URLConnection urlConnection = requestURL.openConnection();

            if (requestURL.getProtocol().equals("https")) {
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostname);
            }

            http = (HttpURLConnection) urlConnection;

            // Headers and timeouts must be set before getResponseCode, which opens the connection.
            // Setting them afterwards throws IllegalStateException.
            if (propertyMap.size() > 0) {
                Iterator<String> iter = propertyMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = propertyMap.get(key);
                    http.setRequestProperty(key, value);
                }
            }

            http.setConnectTimeout(getConnTimeout());
            http.setReadTimeout(getReadTimeout());

            InputStream is = null;

            // For a 4xx/5xx status the body comes from the error stream, so error bodies are still
            // captured in responseBody. Other statuses, such as 201 or 204, are read normally.
            if (http.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                is = http.getErrorStream();
            } else {
                is = http.getInputStream();
            }
            
            // An unknown charset name does not fail the request. It falls back to the platform
            // default charset.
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

            // readLine drops line terminators, so "a\r\nb" becomes "ab". With
            // isLeaveNewLineInResponse the platform separator is added after every line, including
            // the last.
            while ((decodedString = in.readLine()) != null) {
                sb.append(decodedString);
                
                if (isLeaveNewLineInResponse) {
                    sb.append(System.getProperty("line.separator"));
                }
            }
            
            // The null key holds the status line and is stored under "Status". The map is never
            // cleared, so headers from earlier requests on this helper remain.
            Map<String, List<String>> map = http.getHeaderFields();
            
            Set<Map.Entry<String, List<String>>> set = map.entrySet();
            
            Iterator<Map.Entry<String, List<String>>> it = set.iterator();
            
            while(it.hasNext()) {
                
                Map.Entry<String, List<String>> ent = it.next();
                
                if (StringUtil.isNull(ent.getKey())) {
                    responseHeader.put("Status",  getListString(ent.getValue()));
                } else {
                    responseHeader.put(ent.getKey(),  getListString(ent.getValue()));
                }
            }

            // Reached only after the body is fully read. On an exception the previous status,
            // message and body stay as they were.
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
            
            if (http != null) {
                // Runs even after an exception, so the socket is released on every path.
                http.disconnect();
            }
        }
    }

    /**
     * <p>HttpPost Method 수행</p>
     * @param url
     * @param params
     * @param loggingKey 로깅 구분 값
     * @throws SocketTimeoutException
     * @throws MalformedURLException
     * @throws IOException
     * @throws Exception
     */
    public void executePOST(String url, String params, String loggingKey) throws SocketTimeoutException, MalformedURLException, IOException, Exception {

        executeHttpPOST(url, encodeParams(params), loggingKey);
    }

    /**
     * <p>HttpPost Method 수행 (URL Encoding 이후)</p>
     * @param url
     * @param params
     * @param loggingKey 로깅 구분 값
     * @throws SocketTimeoutException
     * @throws MalformedURLException
     * @throws IOException
     * @throws Exception
     */
    protected void executeHttpPOST(String url, String params, String loggingKey) throws SocketTimeoutException, MalformedURLException, IOException, Exception {

        InputStreamReader isr = null;
        BufferedReader in = null;
        StringBuffer sb = new StringBuffer();
        OutputStreamWriter out = null;
        
        HttpURLConnection http = null;

        try {
            log.debug("Execute Post Method: " + loggingKey + ", URL:, " + url + ", Query: " + StringUtil.makeBlind(params));

            // Unlike GET, the URL is used as given and params go in the request body.
            URL requestURL = new URL(url);
            URLConnection urlConnection = requestURL.openConnection();

            if (requestURL.getProtocol().equals("https")) {
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostname);
            }

            http = (HttpURLConnection) urlConnection;
            
            http.setConnectTimeout(getConnTimeout());
            http.setReadTimeout(getReadTimeout());

            // Must precede getOutputStream, or the connection refuses to open an output stream.
            http.setDoOutput(true);
            
            if (propertyMap.size() > 0) {
                Iterator<String> iter = propertyMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = propertyMap.get(key);
                    http.setRequestProperty(key, value);
                }
            }

            // No charset is given, so the body is written in the platform default charset.
            out = new OutputStreamWriter(http.getOutputStream());

            out.write(params);
            // Flush before getResponseCode so the full body is sent before the response is
            // awaited. The writer itself is closed only in finally.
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
                
                if (isLeaveNewLineInResponse) {
                    sb.append(System.getProperty("line.separator"));
                }
            }
            
            Map<String, List<String>> map = http.getHeaderFields();
            
            Set<Map.Entry<String, List<String>>> set = map.entrySet();
            
            Iterator<Map.Entry<String, List<String>>> it = set.iterator();
            
            while(it.hasNext()) {
                
                Map.Entry<String, List<String>> ent = it.next();
                
                if (StringUtil.isNull(ent.getKey())) {
                    // The null key holds the status line and is stored under "Status".
                    responseHeader.put("Status",  getListString(ent.getValue()));
                } else {
                    responseHeader.put(ent.getKey(),  getListString(ent.getValue()));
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
    
    /**
     * <p>URL Encoding Charset 이 설정된 경우 요청 데이터 URL Encoding</p>
     * @param params
     * @return 요청 데이터
     * @throws UnsupportedEncodingException
     */
    private String encodeParams(String params) throws UnsupportedEncodingException {
        // Params are encoded and Content-type added only when a charset is set, before the
        // request is built, so the header goes out with this request. The header then stays in
        // propertyMap for later requests.
        if (StringUtil.isNotNull(getUrlEncodingCharset())) {
            params = StringUtil.encodeHttpRequest(params, getUrlEncodingCharset());
            setProperty("Content-type", "application/x-www-form-urlencoded; charset=" + getUrlEncodingCharset());
        }
        return params;
    }

    /**
     * <p>List to String</p>
     * @param list
     * @return String
     */
    protected String getListString(List<String> list) {
        
        // A header with no values is stored in responseHeader with a null value.
        if (list == null || list.size() == 0) {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        
        // Values are joined with ", ": ["a=1","b=2"] becomes "a=1, b=2".
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(list.get(i));
        }
        
        return sb.toString();
    }
    
    /**
     * <p>현재 connection timeout 값 확인</p>
     * @return Connection Timeout
     */
    public int getConnTimeout() {
        return connTimeout;
    }

    /**
     * <p>connection timeout 값 수정</p>
     * <p>AltetraHttp 연결 시 Blocking 되는 시간 설정(milliseconds)</p>
     * @param connTimeout
     */
    public void setConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    /**
     * <p>HTTP 요청에 대한 결과 코드 반환</p>
     * @return HTTP Status Code
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * <p>HTTP 요청에 대한 결과 코드 수정</p>
     * @param httpStatusCode HTTP Status Code
     */
    protected void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * <p>HTTP 요청에 대한 결과 메세지 반환</p>
     * @return HTTP Status Message
     */
    public String getHttpStatusMessage() {
        return httpStatusMessage;
    }

    /**
     * <p>HTTP 요청에 대한 결과 메세지 수정</p>
     * @param httpStatusMessage HTTP 요청에 대한 결과 메세지
     */
    protected void setHttpStatusMessage(String httpStatusMessage) {
        this.httpStatusMessage = httpStatusMessage;
    }

    /**
     * <p>입력 메세지 응답 대기 TimeOut 조회</p>
     * @return readTimeout
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * <p>입력 메세지 응답 대기 Timeout 값 수정</p>
     * <p>응답 socket 리딩시 Blocking 되는 시간 설정</p>
     * @param readTimeout
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * <p>HTTP 요청에 따른 결과를 String 형태로 반환</p>
     * @return HTTP String Response
     */
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * <p>HTTP 요청에 따른 결과를 String 형태로 설정</p>
     * @param responseBody HTTP String Response
     */
    protected void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
    
    /**
     * <p>Url Encoding Charset 조회</p>
     * @return URL Encoding Charset  (default: null)
     */
    public String getUrlEncodingCharset() {        
        return urlEncodingCharset;
    }
    /**
     * <p>Url Encoding Charset 수정</p>
     * @param urlEncodingCharset URL Encoding Charset  (default: null)
     */
    public void setUrlEncodingCharset(String urlEncodingCharset) {
        this.urlEncodingCharset = urlEncodingCharset;
    }
    
    /**
     * <p>Response Body Charset 조회</p>
     * @return response Body Charset (default: null)
     */
    public String getResponseCharset() {
        return responseBodyCharset;
    }
    
    /**
     * <p>Response Body Charset 수정</p>
     * @param responseCharset response Body Charset (default: null)
     */
    public void setResponseCharset(String responseCharset) {
        this.responseBodyCharset = responseCharset;
    }
    
    /**
     * <p>킵얼라이브값 설정</p>
     */
    public void setConnectionAlive(boolean bool) {
        if (bool) {
            setProperty("connection", "keep-alive");
        } else {
            setProperty("connection", "close");    
        }
    }

    /**
     * Response Body 추출 시 줄바꿈 유지 여부 설정
     * @param b (default: false)
     */
    public void setLeaveNewlineInResponse(boolean b) {
        isLeaveNewLineInResponse = b;
    }

    /**
     * <p>HTTP Response Header를 반환한다.</p>
     * @return Response Header의 Map
     */
    public Map<String, String> getResponseHeader() {
        // Returns the internal map itself, and it accumulates across requests.
        return responseHeader;
    }
    
    /**
     * <p>HTTPS(SSL 통신)에서 사용하는 프로토콜을 반환</p>
     * @return sslProtocol SSL 프로토콜
     */
    public SSLProtocol getSslProtocol() {
        return sslProtocol;
    }
    
    /**
     * <p>HTTPS(SSL 통신)에서 사용하는 프로토콜 버젼을 반환</p>
     * @return sslEnabledProtocols SSLEnabledProtocol 클래스 생성 다시 참조
     */
    public SSLEnabledProtocol[] getSslEnabledProtocols() {
        return sslEnabledProtocols;
    }

    @Override
    public String toString() {
        return "HttpClientHelper [connTimeout=" + connTimeout + ", readTimeout=" + readTimeout + ", urlEncodingCharset=" + urlEncodingCharset + ", responseBodyCharset=" + responseBodyCharset
                + ", isLeaveNewLineInResponse=" + isLeaveNewLineInResponse + ", httpStatusCode=" + httpStatusCode + ", httpStatusMessage=" + httpStatusMessage + ", responseBody=" + responseBody
                + ", responseHeader=" + responseHeader + ", propertyMap=" + propertyMap + ", sslProtocol=" + sslProtocol + ", sslEnabledProtocols=" + Arrays.toString(sslEnabledProtocols) + "]";
    }
}
