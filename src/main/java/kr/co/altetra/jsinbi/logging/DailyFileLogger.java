/*
 * Writes each formatted log line to a per-day file, opening it in append mode and closing it again
 * for every line. DefaultLogger's level methods filter by level and add the timestamp and name
 * before calling write. The directory and charset are read from LoggingConfigFile on each call, so
 * a config change applies from the next line.
 */
package kr.co.altetra.jsinbi.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.altetra.jsinbi.config.LoggingConfigFile;

/**
 * 파일에 로깅용 클래스이다.
 * 특징은 
 * 1) 파일이름 마지막에 로깅 날짜를 끼워 넣는다.
 * 2) 매번 write 할때 마다 file open, close 를 한다.
 */
public class DailyFileLogger extends DefaultLogger {
    /**
     * Only the day part goes into the file name, so one file holds one day's lines. One format
     * per thread, as SimpleDateFormat is not thread-safe.
     */
    private static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd"));
    
	/**
	 * 파일에 교신 로그를 로깅한다. 
	 */
    @Override
    public void write(String log) {
        
        String defaultDir = LoggingConfigFile.getLogPath();
        String logCharset = LoggingConfigFile.getLogCharset();
        try {
            File logDirectory = new File(defaultDir);
            // mkdir creates only the last directory level. If a parent is missing it fails
            // quietly, and the open below then throws, which is caught and printed.
            if( !logDirectory.exists() ) {
                logDirectory.mkdir();    
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        
        BufferedWriter out = null;
        try {
            // The name is the directory, a separator, "danalpay.", the eight-digit day stamp and
            // ".log". Append mode adds to that day's file, and a new day starts a new file.
            out = 
                new BufferedWriter( 
                    new OutputStreamWriter (
                        new FileOutputStream   ( defaultDir   + File.separator + "danalpay." + sdf.get().format(new Date()) + ".log", true ),
                        logCharset ) );
            out.write(log);
            out.newLine();
            // The finally block closes the writer again when an exception skipped this close;
            // closing an already closed writer has no effect.
            out.close();
        } catch( IllegalCharsetNameException ex ) {
            // Every failure is printed to standard error and the line is dropped; nothing reaches
            // the caller.
            ex.printStackTrace();
        } catch( UnsupportedCharsetException ex ) {
            ex.printStackTrace();
        } catch( IOException ex ) {
            ex.printStackTrace();
        } catch( Exception e ) {
            e.printStackTrace();
        } finally {
            if( out != null ) {
                try {
                    out.close();
                } catch( IOException ex ) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
	 * 테스트
	 */
    public static void main(String[] args) throws IOException, FileNotFoundException {
        // The factory sets the level from LoggingConfigFile, so only calls at or above that level
        // reach the file.
        LoggerIF logger = AltetraLogger.getInstance().getLogger(DailyFileLogger.class);
        logger.trace("aaaa \uc6b0\ud558\ud56b \ub620\ubc29\uac01\ud558 \uaffb\uc046\uc4aa\ub5db");
        logger.debug("aaaa \uc6b0\ud558\ud56b \ub620\ubc29\uac01\ud558 \uaffb\uc046\uc4aa\ub5db");
        logger.info("aaaa \uc6b0\ud558\ud56b \ub620\ubc29\uac01\ud558 \uaffb\uc046\uc4aa\ub5db");
        logger.warn("aaaa \uc6b0\ud558\ud56b \ub620\ubc29\uac01\ud558 \uaffb\uc046\uc4aa\ub5db");
        logger.error("aaaa \uc6b0\ud558\ud56b \ub620\ubc29\uac01\ud558 \uaffb\uc046\uc4aa\ub5db");
        logger.fatal("aaaa \uc6b0\ud558\ud56b \ub620\ubc29\uac01\ud558 \uaffb\uc046\uc4aa\ub5db");
    }
}
