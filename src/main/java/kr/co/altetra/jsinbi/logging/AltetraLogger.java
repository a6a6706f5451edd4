package kr.co.altetra.jsinbi.logging;

import java.util.HashMap;

import kr.co.altetra.jsinbi.config.LoggingConfigFile;
import kr.co.altetra.jsinbi.http.util.StringUtil;

/**
 * Logger Factory 역활을 한다.
 * singleton 으로 구현하였다.
 */
public class AltetraLogger {

	private final static AltetraLogger me = new AltetraLogger();

    /**
     * Loggers are cached by name for the life of the class; the same name always gives the same
     * instance.
     */
    private static HashMap<String, LoggerIF> map = new HashMap<String, LoggerIF>();

    private static final String DEFAULT_LOGGER_NAME = "ROOT";

    private AltetraLogger(){
    }


    public static AltetraLogger getInstance() {
		return me;
	}

    /**
	 * 이름에 해당하는 Logger 를 반환한다. 없으면 새로 생성한다.
	 * 
	 * @param name
	 * @return LoggerIF
	 */ 
    public synchronized LoggerIF getLogger( String name ) {
        // A name that StringUtil.isNull reports as missing falls back to "ROOT".
        if ( StringUtil.isNull(name) ) {
            name = DEFAULT_LOGGER_NAME;
        }
        if( map.containsKey(name) ) {
            return map.get(name);
        } else {
            LoggerIF logger = new DailyFileLogger();
            
            logger.setName(name);
            // The level is read once at creation, so later config changes do not affect cached
            // loggers.
            logger.setLevel( LoggingConfigFile.getLogLevel() );
            map.put(name, logger);
            return logger;
        }
    }
    
    /**
	 * 클래스 이름으로 Logger 를 반환한다.
	 * 
	 * @param clazz
	 * @return LoggerIF
	 */ 
    public LoggerIF getLogger( Class<?> clazz ) {
    	// Uses the fully qualified class name as the logger name.
    	return this.getLogger(clazz.getName());
    }
}
