/*
 * Looks up UI strings in a resource bundle chosen by language code. Until setLanguage is called,
 * the German bundle loaded during class initialization is used. The language-to-bundle and
 * language-to-locale maps are filled on the first getString call.
 */
package de.dalremex.gnml;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class Messages {

	public static String lang = "de";

	/**
	 * Computed from lang's initial value, because static fields initialise in textual order.
	 */
	private static String BUNDLE_NAME = "de.dalremex.gnml." + lang + "_messages";

	public static TreeMap<String, String> bundles = new TreeMap<String, String>();
	public static TreeMap<String, Locale> locales = new TreeMap<String, Locale>();

	/**
	 * The maps must be filled first, either by initMessages or by an earlier getString call.
	 * Otherwise the lookups return null and Locale.setDefault(null) throws a NullPointerException.
	 */
	public static void setLanguage(String la) {
		lang = la;

		Locale.setDefault(Messages.locales.get(lang));
		Messages.BUNDLE_NAME = bundles.get(lang);
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	private static boolean init = false;

	public static void initMessages() {
		bundles.put("de", "de.dalremex.gnml.de_messages");
		bundles.put("en", "de.dalremex.gnml.en_messages");

		locales.put("de", Locale.GERMAN);
		locales.put("en", Locale.ENGLISH);
	}

	/**
	 * Loaded during class initialization using the German bundle name computed above.
	 */
	private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		if (init == false) {
			initMessages();
			init = true;
		}
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, e.g. "!title!".
			return '!' + key + '!';
		}
	}

}
