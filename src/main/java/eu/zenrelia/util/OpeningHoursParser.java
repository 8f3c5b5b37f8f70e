package eu.zenrelia.util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Parses the OpenStreetMap opening_hours value of a POI ("Mo-Fr 08:00-12:00,13:00-17:00; Sa 09:00-12:00;
 * Su off", "24/7") into rules that print one per line.
 */
public class OpeningHoursParser {

	/**
	 * Returns null when the value is not in the opening_hours syntax.
	 */
	public static OpeningHours parseOpenedHours(String value) {
		OpeningHours hours = new OpeningHours();
		for (String part : value.split(";")) {
			String rule = part.trim();
			if (rule.isEmpty()) {
				continue;
			}
			OpeningHoursRule parsed = parseRule(rule);
			if (parsed == null) {
				return null;
			}
			hours.rules.add(parsed);
		}
		return hours.rules.isEmpty() ? null : hours;
	}

	private static OpeningHoursRule parseRule(String rule) {
		OpeningHoursRule result = new OpeningHoursRule();
		if (rule.equals("24/7")) {
			result.days = "Mo-Su";
			result.times = "00:00-24:00";
			return result;
		}
		String[] tokens = rule.split("\\s+", 2);
		String times = rule;
		if (tokens[0].matches("(Mo|Tu|We|Th|Fr|Sa|Su|PH)([-,](Mo|Tu|We|Th|Fr|Sa|Su|PH))*")) {
			result.days = tokens[0];
			times = tokens.length > 1 ? tokens[1].trim() : "00:00-24:00";
		}
		if (times.equals("off") || times.equals("closed")) {
			result.times = "off";
			return result;
		}
		StringBuilder text = new StringBuilder();
		for (String range : times.split(",")) {
			String[] ends = range.trim().split("-");
			if (ends.length != 2) {
				return null;
			}
			int from = minutes(ends[0]), to = minutes(ends[1]);
			if (from < 0 || to < 0) {
				return null;
			}
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(format(from)).append('-').append(format(to));
		}
		result.times = text.toString();
		return result;
	}

	/** Minutes since midnight of "H:MM" or "HH:MM" up to 24:00 (past midnight allowed as in the syntax), -1 when invalid */
	private static int minutes(String time) {
		if (!time.matches("\\d{1,2}:\\d{2}")) {
			return -1;
		}
		String[] hm = time.split(":");
		int h = Integer.parseInt(hm[0]), m = Integer.parseInt(hm[1]);
		return h > 48 || m > 59 ? -1 : h * 60 + m;
	}

	private static String format(int minutes) {
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	public static class OpeningHours {
		private final ArrayList<OpeningHoursRule> rules = new ArrayList<>();

		public ArrayList<OpeningHoursRule> getRules() {
			return rules;
		}
	}

	public static class OpeningHoursRule {
		private String days;
		private String times;

		@Override
		public String toString() {
			return days == null ? times : days + " " + times;
		}
	}
}
