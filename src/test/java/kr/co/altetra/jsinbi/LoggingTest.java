/*
 * Checks the file logger by writing marker lines and reading back today's files from the logs
 * directory. One test logs a unique marker at six levels and expects five lines, from DEBUG upward
 * and in call order. The other makes a failing POST that carries a card number, then expects the
 * refusal to be logged and every logged line containing cardNo= to show the value masked.
 */
package kr.co.altetra.jsinbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kr.co.altetra.jsinbi.logging.AltetraLogger;
import kr.co.altetra.jsinbi.logging.LoggerIF;

/**
 * Runs against the shipped log-config (DEBUG, directory logs) and blind-params (password, cardNo).
 */
public class LoggingTest {

	@Test
	public void writesLinesAtAndAboveTheConfiguredLevel() throws Exception {
		LoggerIF logger = AltetraLogger.getInstance().getLogger("LoggingTest");
		// A nanoTime suffix keeps lines from earlier runs in the same day's file from matching.
		String marker = "level-check-" + System.nanoTime();

		logger.trace(marker);
		logger.debug(marker);
		logger.info(marker);
		logger.warn(marker);
		logger.error(marker);
		logger.fatal(marker);

		List<String> levels = new ArrayList<String>();
		for (String line : todaysLines(marker)) {
			// This relies on the level being the third space-separated field of each log line.
			levels.add(line.split(" ")[2]);
		}
		// TRACE is absent because it is below the configured DEBUG level.
		assertEquals(Arrays.asList("DEBUG", "INFO", "WARN", "ERROR", "FATAL"), levels);
	}

	@Test
	public void failedRetrieveLogsBlindKeysMasked() throws Exception {
		String card = "4000123412341234";

		assertEquals(HttpClient.EREADERROR, new HttpClient().retrieve("POST", EchoServer.refusedUrl(), "cardNo=" + card + "&name=kim"));

		List<String> lines = todaysLines("cardNo=");
		assertTrue(lines.toString(), lines.toString().contains("IOException: Connection refused"));
		for (String line : lines) {
			// The 16-digit card becomes 16 asterisks, one per character, while name, which is not
			// a blind key, stays readable.
			assertTrue(line, line.contains("cardNo=****************&name=kim") && !line.contains(card));
		}
	}

	private static List<String> todaysLines(String containing) throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		List<String> found = new ArrayList<String>();
		// The logs directory must exist, because listFiles returns null otherwise and the loop
		// would throw.
		for (File file : new File("logs").listFiles()) {
			if (file.getName().endsWith(today + ".log")) {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					if (line.contains(containing)) {
						found.add(line);
					}
				}
			}
		}
		return found;
	}
}
