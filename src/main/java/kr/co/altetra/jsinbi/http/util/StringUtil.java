package kr.co.altetra.jsinbi.http.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import kr.co.altetra.jsinbi.config.BlindConfigFile;

/**
 * <p>문자열 처리 Util 클래스</p>
 */
public class StringUtil {

    /**
     * <p>null 또는 빈 문자열 여부</p>
     * @param str
     * @return boolean
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * <p>null 또는 빈 문자열이 아닌지 여부</p>
     * @param str
     * @return boolean
     */
    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    /**
     * <p>"k1=v1&amp;k2=v2" 형태 요청 데이터의 값만 URL Encoding</p>
     * @param params 요청 데이터
     * @param charset URL Encoding Charset
     * @return URL Encoding된 요청 데이터
     * @throws UnsupportedEncodingException
     */
    public static String encodeHttpRequest(String params, String charset) throws UnsupportedEncodingException {
        if (params == null) {
            return null;
        }

        String[] pairs = params.split("&", -1);

        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq >= 0) {
                pairs[i] = pairs[i].substring(0, eq + 1) + URLEncoder.encode(pairs[i].substring(eq + 1), charset);
            }
        }

        return String.join("&", pairs);
    }

    /**
     * <p>blind-params 에 설정된 Key 의 값을 '*' 로 치환</p>
     * @param data 요청 데이터
     * @return Blind 처리된 데이터
     */
    public static String makeBlind(String data) {
        String[] keys = BlindConfigFile.getBlindKeyName();
        if (data == null || keys == null) {
            return data;
        }

        List<String> keyList = Arrays.asList(keys);
        String separator = BlindConfigFile.getSeparator();
        String[] pairs = data.split(Pattern.quote(separator), -1);

        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq >= 0 && keyList.contains(pairs[i].substring(0, eq))) {
                StringBuilder sb = new StringBuilder(pairs[i].substring(0, eq + 1));
                for (int j = eq + 1; j < pairs[i].length(); j++) {
                    sb.append('*');
                }
                pairs[i] = sb.toString();
            }
        }

        return String.join(separator, pairs);
    }
}
