/*
 * Returns the start index of each regex match in a string, with a helper for one literal
 * character. Null text, null regex or an empty regex yields an empty list.
 */
package nl.talrivel.word.templater.text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtils {

	private RegexUtils() {
	}

	public static List<Integer> indexesOfChar(final String content, final char value) {
		// quote the character so it is matched literally
		return indexesOfRegex(content, Pattern.quote(String.valueOf(value)));
	}

	public static List<Integer> indexesOfRegex(final String text, final String regex) {
		final List<Integer> matchIndices = new ArrayList<>();
		if (text == null || regex == null || regex.isEmpty()) {
			return matchIndices;
		}
		final Pattern pattern = Pattern.compile(regex);
		final Matcher matcher = pattern.matcher(text);
		// Matches are found left to right without overlap, so "aa" in "aaa" gives only index 0.
		while (matcher.find()) {
			matchIndices.add(matcher.start());
		}
		return matchIndices;
	}

}
