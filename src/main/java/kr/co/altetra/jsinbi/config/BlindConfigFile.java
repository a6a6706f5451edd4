package kr.co.altetra.jsinbi.config;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import kr.co.altetra.jsinbi.http.util.StringUtil;

/**
 * <p>Blind 처리 컨피그 파일</p>
 *
 */
public class BlindConfigFile {
    /**
     * Loaded on the first getValue call and kept for the life of the class.
     */
    private static ResourceBundle RESOURCE_BUNDLE = null;
    
    /**
     * 컨피그 파일에서 값 추출
     * 
     * @param key
     * @return String
     * @throws MissingResourceException
     */
    public static String getValue(String key) throws MissingResourceException {
        
        // A missing bundle and a missing key both give null here, not an exception.
        try {
            if (RESOURCE_BUNDLE == null) {
                RESOURCE_BUNDLE = ResourceBundle.getBundle("blind-params");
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
     * <p>컨피그 파일에 설정된 KeyName 추출</p>
     * 
     * @return Key Name Array
     */
    public static String[] getBlindKeyName() {
        
        String keys = getValue("KeyName");
        if (StringUtil.isNull(keys)) {
            return null;
        }
        
        // Comma list with each entry trimmed: "a, b ,c" gives ["a","b","c"]. Empty entries stay
        // ("a,,b" gives three), and trailing ones are dropped by split.
        String[] keyArray = keys.split(",");
        
        for (int i = 0; i < keyArray.length; i++) {
            keyArray[i] = keyArray[i].trim();
        }
        
        return keyArray;
    }

    /**
     * <p>Key 값 Value 구분자 추출</p>
     * 
     * @return String
     */
    public static String getSeparator() {

        String separator = getValue("Separator");
        if (StringUtil.isNull(separator)) {
            // Falls back to "&" when the key or the bundle is missing.
            return "&";
        }
        
        return separator;
    }
}
