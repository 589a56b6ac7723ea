/*
 * Reads an Android system property by reflection on the hidden android.os.SystemProperties.get;
 * any failure returns an empty string, not defValue.
 */
package app.util;

import java.lang.reflect.Method;

public class SystemProperties {
	public static String getSystemProperty(String key, String defValue) {
		String value = "";
		try {
			Class spClass = Class.forName("android.os.SystemProperties");
			Method method = spClass.getMethod("get", new Class[] { String.class, String.class });
			Object object = null;
			value = (String) method.invoke(object, new Object[] { key, defValue });
		} catch (Exception exception) {
		}
		return value;
	}
}
