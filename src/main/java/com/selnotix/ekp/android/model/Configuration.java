/*
 * Static settings lookup for the HTTP client and the app. Loading the class runs init, which fills
 * defaultProperty with built-in values and records whether the Dalvik runtime class loads. init
 * then overlays an ekpdroid.properties file taken from the working directory, or failing that from
 * /WEB-INF/ or the classpath root. Every getter resolves its key through getProperty: a JVM system
 * property first, then the caller's fallback if given, else the defaults, then a system property
 * named by a ".fallback" entry. {name} placeholders in the result are then expanded. Numeric
 * getters give -1 for missing or non-numeric values.
 */
package com.selnotix.ekp.android.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessControlException;
import java.util.Properties;

/**
 * Configuration class to get setting information from System Property and
 * properties file.
 */
public class Configuration {
	/**
	 * Read once in init through getBoolean, so a system property ekpdroid.dalvik overrides the
	 * class probe.
	 */
	private static boolean DALVIK;
	private static Properties defaultProperty;

	static {
		init();
	}

	/* package */static void init() {
		// A new Properties object replaces the old one, so calling init again discards values
		// loaded earlier.
		defaultProperty = new Properties();
		defaultProperty.setProperty("ekpdroid.debug", "false");
		// ekpdroid
		defaultProperty.setProperty("ekpdroid.source", "ekpdroid");
		defaultProperty.setProperty("ekpdroid.clientURL",
				"http://ekpdroid.example/ekpdroid.xml");
		// ekpdroid end

		defaultProperty.setProperty("ekpdroid.http.userAgent", "ekpdroid 1.0");
		defaultProperty.setProperty("ekpdroid.http.useSSL", "false");
		// A ".fallback" entry names another system property to read when the key is unset
		// everywhere. For example, with ekpdroid.http.proxyHost unset, the value of http.proxyHost
		// is used.
		defaultProperty.setProperty("ekpdroid.http.proxyHost.fallback",
				"http.proxyHost");
		defaultProperty.setProperty("ekpdroid.http.proxyPort.fallback",
				"http.proxyPort");
		defaultProperty.setProperty("ekpdroid.http.connectionTimeout", "20000");
		defaultProperty.setProperty("ekpdroid.http.readTimeout", "120000");
		defaultProperty.setProperty("ekpdroid.http.retryCount", "3");
		defaultProperty.setProperty("ekpdroid.http.retryIntervalSecs", "10");
		defaultProperty.setProperty("ekpdroid.async.numThreads", "1");

		defaultProperty.setProperty("ekpdroid.clientVersion", "1.0");

		try {
			// Only whether the class can be loaded matters; it is never instantiated.
			Class.forName("dalvik.system.VMRuntime");
			defaultProperty.setProperty("ekpdroid.dalvik", "true");
		} catch (ClassNotFoundException e) {
			defaultProperty.setProperty("ekpdroid.dalvik", "false");
		}
		DALVIK = getBoolean("ekpdroid.dalvik");

		final String propsFileName = "ekpdroid.properties";
		// Loading overlays onto the defaults: keys in the file replace built-in values, and all
		// other keys keep them. Only the first source that loads is used.
		boolean loaded = loadProperties(defaultProperty, "."
				+ File.separatorChar + propsFileName);
		if (!loaded) {
			// getResourceAsStream returns null when the resource is absent, and Properties.load
			// then throws a NullPointerException, which the overload below turns into false.
			loaded = loadProperties(defaultProperty,
					Configuration.class.getResourceAsStream("/WEB-INF/"
							+ propsFileName));
			if (!loaded) {
				loaded = loadProperties(defaultProperty,
						Configuration.class.getResourceAsStream("/"
								+ propsFileName));
			}
		}
	}

	private static boolean loadProperties(final Properties props,
			final String path) {
		try {
			File file = new File(path);
			// A missing path or a directory returns false without opening anything.
			if (file.exists() && file.isFile()) {
				FileInputStream in = new FileInputStream(file);
				props.load(in);
				in.close();
				return true;
			}
		} catch (Exception ignore) {
		}
		return false;
	}

	private static boolean loadProperties(final Properties props,
			final InputStream is) {
		try {
			props.load(is);
			is.close();
			return true;
		} catch (Exception ignore) {
		}
		return false;
	}

	/**
	 * Returns true if an application is running on Dalvik platform.
	 * 
	 * @return true if an application is running on Dalvik platform, otherwise
	 *         false
	 */
	public static boolean isDalvik() {
		return DALVIK;
	}

	public static boolean useSSL() {
		return getBoolean("ekpdroid.http.useSSL");
	}

	public static String getScheme() {
		return useSSL() ? "https://" : "http://";
	}

	public static String getCilentVersion() {
		return getProperty("ekpdroid.clientVersion");
	}

	/**
	 * The overloads that take a caller value return that value instead of the built-in default
	 * unless a system property is set, as described at getProperty.
	 */
	public static String getCilentVersion(String clientVersion) {
		return getProperty("ekpdroid.clientVersion", clientVersion);
	}

	public static String getSource() {
		return getProperty("ekpdroid.source");
	}

	public static String getSource(String source) {
		return getProperty("ekpdroid.source", source);
	}

	public static String getProxyHost() {
		return getProperty("ekpdroid.http.proxyHost");
	}

	public static String getProxyHost(String proxyHost) {
		return getProperty("ekpdroid.http.proxyHost", proxyHost);
	}

	public static String getProxyUser() {
		return getProperty("ekpdroid.http.proxyUser");
	}

	public static String getProxyUser(String user) {
		return getProperty("ekpdroid.http.proxyUser", user);
	}

	public static String getClientURL() {
		return getProperty("ekpdroid.clientURL");
	}

	public static String getClientURL(String clientURL) {
		return getProperty("ekpdroid.clientURL", clientURL);
	}

	public static String getProxyPassword() {
		return getProperty("ekpdroid.http.proxyPassword");
	}

	public static String getProxyPassword(String password) {
		return getProperty("ekpdroid.http.proxyPassword", password);
	}

	public static int getProxyPort() {
		return getIntProperty("ekpdroid.http.proxyPort");
	}

	public static int getProxyPort(int port) {
		return getIntProperty("ekpdroid.http.proxyPort", port);
	}

	public static int getConnectionTimeout() {
		return getIntProperty("ekpdroid.http.connectionTimeout");
	}

	public static int getConnectionTimeout(int connectionTimeout) {
		return getIntProperty("ekpdroid.http.connectionTimeout",
				connectionTimeout);
	}

	public static int getReadTimeout() {
		return getIntProperty("ekpdroid.http.readTimeout");
	}

	public static int getReadTimeout(int readTimeout) {
		return getIntProperty("ekpdroid.http.readTimeout", readTimeout);
	}

	public static int getRetryCount() {
		return getIntProperty("ekpdroid.http.retryCount");
	}

	public static int getRetryCount(int retryCount) {
		return getIntProperty("ekpdroid.http.retryCount", retryCount);
	}

	public static int getRetryIntervalSecs() {
		return getIntProperty("ekpdroid.http.retryIntervalSecs");
	}

	public static int getRetryIntervalSecs(int retryIntervalSecs) {
		return getIntProperty("ekpdroid.http.retryIntervalSecs",
				retryIntervalSecs);
	}

	public static String getUser() {
		return getProperty("ekpdroid.user");
	}

	public static String getUser(String userId) {
		return getProperty("ekpdroid.user", userId);
	}

	public static String getPassword() {
		return getProperty("ekpdroid.password");
	}

	public static String getPassword(String password) {
		return getProperty("ekpdroid.password", password);
	}

	public static String getUserAgent() {
		return getProperty("ekpdroid.http.userAgent");
	}

	public static String getUserAgent(String userAgent) {
		return getProperty("ekpdroid.http.userAgent", userAgent);
	}

	public static String getOAuthConsumerKey() {
		return getProperty("ekpdroid.oauth.consumerKey");
	}

	public static String getOAuthConsumerKey(String consumerKey) {
		return getProperty("ekpdroid.oauth.consumerKey", consumerKey);
	}

	public static String getOAuthConsumerSecret() {
		return getProperty("ekpdroid.oauth.consumerSecret");
	}

	public static String getOAuthConsumerSecret(String consumerSecret) {
		return getProperty("ekpdroid.oauth.consumerSecret", consumerSecret);
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any case, so an absent key or "yes" reads as
	 * false.
	 */
	public static boolean getBoolean(String name) {
		String value = getProperty(name);
		return Boolean.valueOf(value);
	}

	/**
	 * Integer.parseInt(null) throws NumberFormatException too, so a missing key and text such as
	 * "abc" both yield -1.
	 */
	public static int getIntProperty(String name) {
		String value = getProperty(name);
		int answer = -1;
		try {
			answer = Integer.parseInt(value);
		} catch (NumberFormatException ignore) {
		}
		return answer;
	}

	/**
	 * The fallback comes back only when no system property exists; a system property that is not a
	 * number still yields -1. getIntProperty("ekpdroid.http.retryCount", 5) returns 5, not the
	 * default 3.
	 */
	public static int getIntProperty(String name, int fallbackValue) {
		String value = getProperty(name, String.valueOf(fallbackValue));
		int answer = -1;
		try {
			answer = Integer.parseInt(value);
		} catch (NumberFormatException ignore) {
		}
		return answer;
	}

	/**
	 * Same -1 rule as getIntProperty; no overload takes a fallback.
	 */
	public static long getLongProperty(String name) {
		String value = getProperty(name);
		long answer = -1;
		try {
			answer = Long.parseLong(value);
		} catch (NumberFormatException ignore) {
		}
		return answer;
	}

	public static String getProperty(String name) {
		return getProperty(name, null);
	}

	public static String getProperty(String name, String fallbackValue) {
		String value;
		try {
			// A non-null fallbackValue is returned here whenever the system property is absent, so
			// the defaults and the loaded file are consulted only by the one-argument form.
			value = System.getProperty(name, fallbackValue);
			if (null == value) {
				value = defaultProperty.getProperty(name);
			}
			// Reached only when no value was found so far; the fallback entry holds the name of a
			// system property, not a value.
			if (null == value) {
				String fallback = defaultProperty.getProperty(name
						+ ".fallback");
				if (null != fallback) {
					value = System.getProperty(fallback);
				}
			}

		} catch (AccessControlException ace) {
			value = fallbackValue;
		}
		return replace(value);
	}

	/**
	 * Expands the first {name} with getProperty(name) and calls itself again until a pass changes
	 * nothing. "{ekpdroid.source}-x" becomes "ekpdroid-x"; an undefined name turns into the text
	 * "null" through string concatenation.
	 */
	private static String replace(String value) {
		if (null == value) {
			return value;
		}
		String newValue = value;
		int openBrace = 0;
		openBrace = value.indexOf("{", openBrace);
		if (-1 != openBrace) {
			int closeBrace = value.indexOf("}", openBrace);
			// An empty "{}" is left as it is. Because only the first brace is checked, "{}{x}" is
			// returned unchanged with {x} unexpanded.
			if (closeBrace > openBrace + 1) {
				String name = value.substring(openBrace + 1, closeBrace);
				if (name.length() > 0) {
					newValue = value.substring(0, openBrace)
							+ getProperty(name) + value.substring(closeBrace + 1);
				}
			}
		}
		if (!newValue.equals(value)) {
			return replace(newValue);
		} else {
			return value;
		}
	}

	/**
	 * The built-in default is 1; a non-numeric override gives -1.
	 */
	public static int getNumberOfAsyncThreads() {
		return getIntProperty("ekpdroid.async.numThreads");
	}

	public static boolean getDebug() {
		return getBoolean("ekpdroid.debug");
	}
}
