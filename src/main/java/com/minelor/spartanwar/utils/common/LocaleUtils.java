/*
 * Maps the game's short language tags to display names and locale codes.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.GameActivity;

public class LocaleUtils {
	public static String localizeLanguageName(String lang) {
		// Only "zh", in any case, is replaced by a localized resource string; every other tag
		// comes back unchanged.
		if (lang.compareToIgnoreCase("zh") == 0) {
			return GameActivity.currentActivity
					.getString(com.minelor.spartanwar.R.string.zh);
		}

		return lang;
	}

	/**
	 * Matching is exact and case-sensitive, so "CN" falls through to "en"; for example, "sp" gives
	 * "es" and "cn" gives "zh_Hans".
	 */
	public static String toLocaleCode(String lang) {
		if (lang.equals("cn")) {
			return "zh_Hans";
		} else if (lang.equals("zh")) {
			return "zh_Hant";
		} else if (lang.equals("jp")) {
			return "ja";
		} else if (lang.equals("ger")) {
			return "de";
		} else if (lang.equals("fr")) {
			return "fr";
		} else if (lang.equals("kr")) {
			return "ko";
		} else if (lang.equals("it")) {
			return "it";
		} else if (lang.equals("po")) {
			return "pt";
		} else if (lang.equals("sp")) {
			return "es";
		} else if (lang.equals("ru")) {
			return "ru";
		}

		return "en";
	}
}
