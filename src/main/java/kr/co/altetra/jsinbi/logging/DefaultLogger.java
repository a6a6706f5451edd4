package kr.co.altetra.jsinbi.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.altetra.jsinbi.config.LoggingConfigFile;

/**
 * 로깅을 하기 위한 클래스이다.
 * 각 레벨 별로 로깅을 한다.
 * 
 * trace(), debug(), info(), warn(), error(), fatal() 함수 내부에서 write() 함수를 호출한다.
 * 상속해서 write() 함수만 override 하면 각각의 형태의 logging 처리를 할 수 있다.
 * 
 * 로깅 여부는 LoggingConfigFile 에서 읽어 들여서 판단한다.
 */
public abstract class DefaultLogger implements LoggerIF {
	/**
	 * Logger Name
	 */
    private String name;
    
    /**
     * Logging Level
     */
    private int level;
    
    /**
     * DateFormat (one per thread, as SimpleDateFormat is not thread-safe)
     */
    private static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS"));
    
    /**
     * Logger Name set
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Logger 의 로깅 레벨을 설정한다.
     */
    public void setLevel(int level) {
        this.level = level;
    }
    
    /**
     * 로깅을 할 것인지 말 것인지를 판단한다. 
     * 1) 로깅을 할려는 메시지 로깅 레벨이 Logger 에 설정된 로깅 레벨보다 높거나 같으면 로깅 한다.
     * 2) LoggingConfigFile 에 로깅을 안할 설정되어 있으면 로깅 하지 않는다.
     * 
     */
    public boolean isLoggerable(int logLevel) {
        // A message passes only when logging is enabled in the config and its level number is at
        // least the logger's; with level 2 (INFO), trace and debug are dropped.
        if ( LoggingConfigFile.isNeedLogging() && logLevel >= this.getLevel() ) {
            return true;
        }
        return false;
    }

    /**
     * Logger Name 을 반환한다.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Logger Level 을 반환한다.
     */
    public int getLevel() {
        return level;
    }
    
    /**
     * 각 로깅 디폴드 클래스를 상속 받은 Sub Class 에서 실제 로깅 함수를 구현한다.
     */
    public abstract void write( String log );
    
    /**
     * 아래 함수는 각 레벨별로 로깅을 한다.
     * write() 함수를 사용하여 로깅한다.
     */
    public void trace( String log ) {
        if ( this.isLoggerable(TRACE) ) {
            // Line format is "[yyyy-MM-dd HH:mm:ss,SSS] LEVEL (name) message".
            write("["+sdf.get().format(new Date())+"] "+"TRACE ("+name+") "+log);
        }
    }
    
    public void debug( String log ) {
        if ( this.isLoggerable(DEBUG) ) {
            write("["+sdf.get().format(new Date())+"] "+"DEBUG ("+name+") "+log);
        }
    }
    
    public void info( String log ) {
        if ( this.isLoggerable(INFO) ) {
            // INFO and WARN get an extra space so they line up with the five-letter labels.
            write("["+sdf.get().format(new Date())+"] "+"INFO  ("+name+") "+log);
        }
    }
    
    public void warn( String log ) {
        if ( this.isLoggerable(WARN) ) {
            write("["+sdf.get().format(new Date())+"] "+"WARN  ("+name+") "+log);
        }
    }
    
    public void error( String log ) {
        if ( this.isLoggerable(ERROR) ) {
            write("["+sdf.get().format(new Date())+"] "+"ERROR ("+name+") "+log);
        }
    }
    
    public void fatal( String log ) {
        if ( this.isLoggerable(FATAL) ) {
            write("["+sdf.get().format(new Date())+"] "+"FATAL ("+name+") "+log);
        }
    }
}
