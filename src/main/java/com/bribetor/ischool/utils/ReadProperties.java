package com.bribetor.ischool.utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置文件 config.properties (class path). Called statically, with no Context, from static and
 * field initialisers, so it reads the Java class path.
 */
public class ReadProperties {

	private static Properties props;

	private static synchronized Properties getProps() {
		if (props == null) {
			Properties p = new Properties();
			InputStream in = null;
			try {
				in = ReadProperties.class.getResourceAsStream("/config.properties");
				if (in != null) {
					p.load(new java.io.InputStreamReader(in, "UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
			props = p;
		}
		return props;
	}

	/** null when the key is absent. */
	public static String getPropertyByStr(String key) {
		String v = getProps().getProperty(key);
		return v == null ? null : v.trim();
	}

	/** 0 when the key is absent or not a number. */
	public static int getPropertyByInt(String key) {
		try {
			return Integer.parseInt(getPropertyByStr(key));
		} catch (Exception e) {
			return 0;
		}
	}
}
