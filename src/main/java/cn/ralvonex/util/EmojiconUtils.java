/*
 * Replaces each [emojistart]HEX[emojiend] marker in a string with the character for that
 * hexadecimal code point; for example, [emojistart]1F600[emojiend] becomes U+1F600.
 */
package cn.ralvonex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiconUtils {
	public final static String EMOJI_START = "[emojistart]";
	public final static String EMOJI_END = "[emojiend]";
	/**
	 * A marker whose body contains a square bracket does not match and stays as literal text.
	 */
	public final static String REGEX = "\\[emojistart\\][^\\[\\]]*\\[emojiend\\]";

	public static CharSequence restoreEmojis(final String source) {
		String newString = source;
		String match;
		boolean isFound = false;
		String unicode;
		Pattern p = Pattern.compile(REGEX);
		Matcher matcher = p.matcher(source);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			match = matcher.group().replace(EMOJI_START, "").replace(EMOJI_END, "");
			try {
				// Non-hex text or an invalid code point throws here; that marker is logged and
				// left in place, because the next append copies it unchanged.
				unicode = String.valueOf(Character.toChars(Integer.valueOf(match, 16)));
				matcher.appendReplacement(sb, unicode);
				isFound = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		matcher.appendTail(sb);
		// If no marker converted, the original string itself is returned.
		if (isFound) {
			newString = sb.toString();

		}
		return newString;
	}
}
