package com.velvanor.android;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParserException;

/**
 * an utility to read build-specific Configurations from an xml resource.
 * 
 * the default environment is given by the "environment" attribute of the
 * '&lt;app-config&gt;' tag, and each '&lt;environment&gt;' tag defines one
 * configuration, which may include previously defined ones; such as
 * <pre>
 * &lt;app-config environment="debug"
 *              xmlns:app="http://schemas.velvanor.com/apk/res/android"&gt;
 * 	&lt;environment name="common"
 * 		app:commonOpt="Common",..., /&gt;
 * 
 * 	&lt;environment name="debug" include="common"
 * 		app:someKey="ValueForDebugBuild" /&gt;
 * &lt;app-config /&gt;
 * </pre>
 * this file defines a "debug" configuration which includes the "common" configuration;
 * it has "ValueForDebugBuild" as "someKey"'s value and "Common" as "commonOpt"'s,
 * while other configurations do not have "someKey".
 * the environment, name and include attributes may also be written with the prefix.
 * 
 * @see com.velvanor.android.AppEnvironmentUtil.Configuration
 */

public class AppEnvironmentUtil {
	
	public final static String NAMESPACE = "http://schemas.velvanor.com/apk/res/android";
	
	/**
	 * Settings of one environment. Own attributes win; otherwise included environments are
	 * searched in listed order and the first non-null value wins.
	 */
	private static class ConfigurationImpl implements Configuration {

		private Map<String, String> attributes;
		private String environment;
		private List<ConfigurationImpl> references;

		@SuppressWarnings("unused")
		private ConfigurationImpl() {
			this(null, null, null);
		}

		ConfigurationImpl(String environment, XmlResourceParser xml,
				List<ConfigurationImpl> references) {
			this.environment = environment;
			this.references = references;
			// Reads attributes from the parser's current tag, so construction must happen while
			// the parser sits on the environment START_TAG.
			collectAttributes(xml);
		}

		private void collectAttributes(XmlResourceParser xml) {
			this.attributes = new HashMap<String, String>();

			// Every attribute, including name and include, is stored by its name alone, so
			// same-named attributes from different namespaces overwrite each other.
			for (int i = 0, n = xml.getAttributeCount(); i < n; i++) {
				attributes.put(xml.getAttributeName(i),
						xml.getAttributeValue(i));
			}
		}

		public String getEnvironment() {
			return environment;
		}

		public String getValueForKey(String key) {
			return getValueForKey(key, null);
		}

		public String getValueForKey(String key, String defaultValue) {
			String value = attributes.get(key);
			if (value != null) {
				return value;
			} else if (references != null) {
				for (ConfigurationImpl i : references) {
					value = i.getValueForKey(key, null);
					if (value != null)
						return value;
				}
			}

			return defaultValue;
		}

		public boolean getBooleanValueForKey(String key, boolean defaultValue) {
			String value = getValueForKey(key);
			if (value != null) {
				// Compared lowercase, so "TRUE" and "Yes" match; anything outside both sets, such
				// as "1", gives the default.
				value = value.toLowerCase();
				if (trueValues.contains(value)) {
					return true;
				}
				if (falseValues.contains(value)) {
					return false;
				}
			}
			return defaultValue;
		}

		public float getFloatValueForKey(String key, float defaultValue) {
			String stringValue = getValueForKey(key);
			// A non-numeric value throws NumberFormatException instead of giving the default.
			return stringValue != null ? Float.parseFloat(stringValue)
					: defaultValue;
		}
		
		public int getIntValueForKey(String key, int defaultValue) {
			String stringValue = getValueForKey(key);
			int radix = 10;
			// Only a lowercase prefix is recognized: "0x1F" gives 31 and "42" gives 42, while
			// "0X1F" throws NumberFormatException.
			if (stringValue != null && stringValue.startsWith("0x")) {
				// hexadecimal value; drop the prefix before parsing
				radix = 0x10;
				stringValue = stringValue.substring(2);
			}
			return stringValue != null ? Integer.parseInt(stringValue, radix)
					: defaultValue;
		}
	}
	
	/**
	 * Lowercase spellings only; getBooleanValueForKey lowercases values before looking them up.
	 */
	static final Set<String> trueValues;
	static final Set<String> falseValues;
	static {
		trueValues = new TreeSet<String>();
		trueValues.add("true");
		trueValues.add("t");
		trueValues.add("yes");

		falseValues = new TreeSet<String>();
		falseValues.add("false");
		falseValues.add("f");
		falseValues.add("nil");
		falseValues.add("no");
	}
		
	
	private static class ConfigurationReader {

		private Map<String, ConfigurationImpl> configurations;
		private String defaultEnvironment;

		// accessor

		static ConfigurationReader readConfiguration(XmlResourceParser xml)
				throws XmlPullParserException, IOException {
			ConfigurationReader ae = new ConfigurationReader();
			ae.read(xml);

			return ae;
		}

		String getDefaultEnvironment() {
			return defaultEnvironment;
		}

		String[] getAllEnvironments() {
			String[] result = new String[configurations.size()];
			result = configurations.keySet().toArray(result);

			return result;
		}

		Configuration getConfigurationForEnvironment(String environment) {
			return configurations.get(environment);
		}

		// implementation

		private void read(XmlResourceParser xml) throws XmlPullParserException, IOException {
			defaultEnvironment = null;
			configurations = new HashMap<String, ConfigurationImpl>();

			// Single forward pass, so an environment must appear after every environment it
			// includes.
			for (int e = xml.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlResourceParser.START_TAG) {
					String tag = xml.getName();
					if ("app-config".equals(tag)) {
						handleAppConfig(xml);
					} else if ("environment".equals(tag)) {
						handleEnvironment(xml);
					}
				}
			}
		}

		private void handleAppConfig(XmlResourceParser xml) {
			// If several app-config tags appear, the last one sets the default.
			defaultEnvironment = xml.getAttributeValue(NAMESPACE, "environment");
			if (defaultEnvironment == null) defaultEnvironment = xml.getAttributeValue(null, "environment");
		}

		private void handleEnvironment(XmlResourceParser xml) {
			String name = xml.getAttributeValue(NAMESPACE, "name");
			if (name == null) name = xml.getAttributeValue(null, "name");
			String includeNames = xml.getAttributeValue(NAMESPACE, "include");
			if (includeNames == null) includeNames = xml.getAttributeValue(null, "include");
			List<ConfigurationImpl> includes = includeNames == null ? null
					: handleIncludeAttr(includeNames);

			ConfigurationImpl impl = new ConfigurationImpl(name, xml, includes);
			// A duplicate name replaces the earlier entry, but environments that already included
			// it keep the earlier object.
			configurations.put(name, impl);
		}

		private List<ConfigurationImpl> handleIncludeAttr(String includeNames) {
			ArrayList<ConfigurationImpl> references = new ArrayList<ConfigurationImpl>();
			
			// "common, ads" gives ["common", "ads"], and that order is the lookup order. An empty
			// include value looks up "" and throws.
			for (String env : includeNames.split(",")) {
				env = env.trim();
				ConfigurationImpl c = configurations.get(env);
				if (c == null) {
					// Thrown during parsing, so one bad include fails the whole read.
					throw new Error("no environment named '" + env + "' is defined to include");
				}
				references.add(c);
			}

			return references;
		}
	}

	/**
	 * An unchecked RuntimeException despite its name, so callers need not declare it.
	 */
	public static final class Error extends RuntimeException {
		private static final long serialVersionUID = 1L;
		
		Error(String error) {
			super(error);
		}
	}
	
	public static interface Configuration {
		String getEnvironment();
		
		String getValueForKey(String key);

		String getValueForKey(String key, String defaultValue);

		boolean getBooleanValueForKey(String key, boolean defaultValue);
		
		float getFloatValueForKey(String key, float defaultValue);

		int getIntValueForKey(String key, int defaultValue);
	}

	/**
	 * @param xml XmlResourceParser the caller has acquired to open a config file
	 * 	compiled as xml resource.
	 * @return a Configuration impl defined for app's default environment
	 * @throws Error on "missing environment definition",
	 * 	"missing include-referenced environment definition"
	 */
	public static Configuration readConfiguration(XmlResourceParser xml)
			throws XmlPullParserException, IOException {
		return readConfiguration(xml, null);
	}

	/**
	 * @param xml XmlResourceParser the caller has acquired to open a config file
	 * 	compiled as xml resource.
	 * @param overrideEnvironmentTo name of the environment to use instead of the default one,
	 * 	or null for the default one.
	 * @return a Configuration impl defined for `overrideEnvironmentTo'
	 * @throws Error on "missing environment definition",
	 * 	"missing include-referenced environment definition"
	 */
	public static Configuration readConfiguration(final XmlResourceParser xml,
			final String overrideEnvironmentTo) throws XmlPullParserException, IOException {
		final ConfigurationReader ae = ConfigurationReader.readConfiguration(xml);
		// An explicit override always wins over the file's default environment.
		String environment = overrideEnvironmentTo;
		if (environment == null) {
			environment = ae.getDefaultEnvironment();
		}
		if (environment == null) {
			throw new Error("environment is not specified");
		}
		
		Configuration config = ae.getConfigurationForEnvironment(environment);
		if (config == null) {
			// The message lists every defined environment to show which names were available.
			throw new Error(
					"definition for '"
							+ environment
							+ "' environment is not found.  available environments are: "
							+ TextUtils.join(", ", ae.getAllEnvironments()));
		}
		return config;
	}
}
