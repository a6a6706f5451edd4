package kr.co.altetra.jsinbi.config;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import kr.co.altetra.jsinbi.http.util.StringUtil;
import kr.co.altetra.jsinbi.logging.LoggerIF;

/**
 * <p>Logging 처리 컨피그 파일</p>
 *
 */
public class LoggingConfigFile {

    /**
     * Loaded on the first getValue call and kept for the life of the class.
     */
    private static ResourceBundle RESOURCE_BUNDLE = null;
    
    /**
     * getLogLevel returns an index into this array, so the order defines the level numbers (0 =
     * TRACE … 5 = FATAL). Reordering changes every level's meaning.
     */
    private static final String[] CHECK_LEVELS = { "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };
    
    private static final String DEFAULT_CHARSET = "EUC-KR";
    
    /**
     * 컨피그 파일에서 값 추출
     * 
     * @param key
     * @return String
     * @throws MissingResourceException
     */
    public static String getValue(String key) throws MissingResourceException {
        
        try {
            if (RESOURCE_BUNDLE == null) {
                RESOURCE_BUNDLE = ResourceBundle.getBundle("log-config");
            }
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * 컨피그 파일 키 값 유효성 확인
     * 
     * @param reqKey - 요청 전문(원본 Data)에서 설정 Key값이 포함되어 있는지 확인
     * @return boolean
     */
    public static boolean containsKey(String reqKey) {

        if (StringUtil.isNull(reqKey)) {
            return false;
        }
        boolean retBoolean = false;

        // A getValue call must have loaded the bundle first, or RESOURCE_BUNDLE is still null
        // here.
        Enumeration<String> en = RESOURCE_BUNDLE.getKeys();

        while (en.hasMoreElements()) {
            String key = en.nextElement();
            if (reqKey.equals(key)) {
                retBoolean = true;
                break;
            }
        }

        return retBoolean;
    }

    /**
     * <p>로그를 필요로 하는 지 체크</p>
     * 
     * @return boolean(true: 필요 / false: 불필요)
     */
    public static boolean isNeedLogging() {
        String isLogging = getValue("log.logging");

        // "Y" matches in any case. Logging also needs log.directory set, so "Y" without a
        // directory still returns false.
        if (StringUtil.isNotNull(isLogging) && "Y".equals(isLogging.toUpperCase())) {
            
            if (StringUtil.isNotNull(getLogPath())) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * <p>로그 파일의 저장 경로 추출</p>
     * 
     * @return Key log.directory Value
     */
    public static String getLogPath() {
        return getValue("log.directory");
    }
    
    /**
     * <p>로그 파일의 저장 레벨 추출</p>
     * 
     * @return Key log.level Value의 CHECK_LEVELS 내 순번 (기본값: ERROR)
     */
    public static int getLogLevel() {

        String levelProperty = getValue("log.level");

        // ERROR is used when log.level is missing or matches nothing. Matching
        // is case-sensitive: "WARN" gives 3, "warn" gives 4.
        int level = LoggerIF.ERROR;
        
        if (StringUtil.isNotNull(levelProperty)) {
            for (int i = 0; i < CHECK_LEVELS.length; i++) {
                if (levelProperty.equals(CHECK_LEVELS[i])) {
                    level = i;
                    break;
                }
            }
        }
        
        return level;
    }
    
    /**
     * <p>로그 파일의 Charset 추출</p>
     * 
     * @return Key log.charset Value (기본값: EUC-KR)
     */
    public static String getLogCharset() {
        
        String charset = getValue("log.charset"); 
        if (StringUtil.isNotNull(charset)) {
            return charset;
        }
        
        // Used when log.charset is absent from the bundle.
        return DEFAULT_CHARSET;
    }
}
