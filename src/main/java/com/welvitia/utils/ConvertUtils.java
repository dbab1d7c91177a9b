/*
 * Parses an integer leniently: returns 0 when StringUtils reports the text null or blank or when
 * parsing fails, so "12a" gives 0.
 */
package com.welvitia.utils;

public class ConvertUtils {

	public static int parseInt( String valueToConvert )
	{
		if( StringUtils.isNullOrBlank( valueToConvert ) )
			return 0;
		int valueConverted = 0;
		try
		{
			valueConverted =  Integer.parseInt( valueToConvert );
		}
		catch( Exception e )
		{ 
		}
		return valueConverted;
	}
}
