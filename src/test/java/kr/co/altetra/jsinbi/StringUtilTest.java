/*
 * Checks value-only URL encoding and blind-key masking in StringUtil, including null input and an
 * unknown charset.
 */
package kr.co.altetra.jsinbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

import kr.co.altetra.jsinbi.http.util.StringUtil;

public class StringUtilTest {

	@Test
	public void encodesValuesOnly() throws Exception {
		// Only the text after the first = is encoded, so a=b c becomes a%3Db+c, flag with no =
		// stays as is, and an empty value stays empty.
		assertEquals("name=%ED%99%8D&empty=&flag&k=a%3Db+c", StringUtil.encodeHttpRequest("name=홍&empty=&flag&k=a=b c", "UTF-8"));
		assertNull(StringUtil.encodeHttpRequest(null, "UTF-8"));
	}

	@Test(expected = UnsupportedEncodingException.class)
	public void unknownCharsetIsRefused() throws Exception {
		StringUtil.encodeHttpRequest("name=kim", "no-such-charset");
	}

	@Test
	public void masksOnlyConfiguredKeysKeepingSeparators() {
		// Only exact key matches are masked: mypassword and a value equal to password are kept, an
		// empty cardNo value gets no stars, and empty pairs and the trailing separator survive.
		assertEquals("password=***&&mypassword=x&note=password&cardNo=&", StringUtil.makeBlind("password=abc&&mypassword=x&note=password&cardNo=&"));
		assertEquals("name=kim", StringUtil.makeBlind("name=kim"));
		assertNull(StringUtil.makeBlind(null));
	}
}
