/*
 * Contract for named loggers with a numeric threshold: each level method hands a message to write
 * only when isLoggerable accepts that level.
 */
package kr.co.altetra.jsinbi.logging;

/**
 * 
 * 로깅용 Interface 이다. 
 */
public interface LoggerIF {

	/**
	 * Severity rises from 0 to 5; with setLevel(WARN), only warn, error and fatal pass.
	 */
	public static final int TRACE = 0;
    public static final int DEBUG = 1;
    public static final int INFO  = 2;
    public static final int WARN  = 3;
    public static final int ERROR = 4;
    public static final int FATAL = 5;
    
    public void setName(String name);
    public String getName();
    public void setLevel(int level);
    public int getLevel();
    public boolean isLoggerable(int logLevel);
    
    public void write( String log );
    
    public void trace( String log );
    public void debug( String log );
    public void info( String log );
    public void warn( String log );
    public void error( String log );
    public void fatal( String log );
}
