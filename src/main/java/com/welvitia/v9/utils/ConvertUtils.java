package com.welvitia.v9.utils;

public class ConvertUtils {

	/**
	 * Conversion sécurisée de String en int
	 * En cas d'erreur, la valeur retournee est 0
	 */
	public static int parseInt(String value){

		if (StringUtils.isNullOrBlank(value)) {
			return 0;
		}

		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
