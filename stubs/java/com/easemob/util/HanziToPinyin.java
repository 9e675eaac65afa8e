/*
 * Stand-in for the Easemob chat SDK's HanziToPinyin (com.easemob.util): splits a text into tokens and
 * gives each Chinese character its pinyin initial, found from the character's place in the GB2312
 * level-1 table (those 3755 characters are ordered by pinyin). The stand-in knows initials, not
 * whole syllables: target holds the lower-case initial. Other characters are their own target
 * (Latin letters and digits) or, outside that table, UNKNOWN with the character itself.
 */
package com.easemob.util;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	/** first GB2312 code of each initial's run, and the end of level 1 */
	private static final int[] BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final char[] INITIALS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static HanziToPinyin sInstance;
	private final Charset mGb2312 = Charset.forName("GB2312");

	private HanziToPinyin() {
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	/** One token per character (a run of Latin letters/digits is one token); spaces are skipped. */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				latin.append(c);
				continue;
			}
			if (latin.length() > 0) {
				tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
				latin.setLength(0);
			}
			if (Character.isWhitespace(c)) {
				continue;
			}
			String source = String.valueOf(c);
			char initial = initialOf(c);
			if (initial == 0) {
				tokens.add(new Token(Token.UNKNOWN, source, source));
			} else {
				tokens.add(new Token(Token.PINYIN, source, String.valueOf(initial)));
			}
		}
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
		}
		return tokens;
	}

	/** 0 when c is not a GB2312 level-1 character */
	private char initialOf(char c) {
		byte[] bytes = String.valueOf(c).getBytes(mGb2312);
		if (bytes.length != 2) {
			return 0;
		}
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		if (code < BOUNDS[0] || code >= BOUNDS[BOUNDS.length - 1]) {
			return 0;
		}
		for (int i = INITIALS.length - 1; i >= 0; i--) {
			if (code >= BOUNDS[i]) {
				return INITIALS[i];
			}
		}
		return 0;
	}
}
