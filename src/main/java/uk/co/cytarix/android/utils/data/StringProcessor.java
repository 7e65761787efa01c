/*
 * Converts text between plain linefeeds and the web-service form, in which each LF is preceded by
 * WS_CR, and replaces surrogate chars with bracket markers.
 */
package uk.co.cytarix.android.utils.data;

public class StringProcessor {

	public static Character WS_CR = '\u00a7';
	public static String CR = "\r";
	public static String LF = "\n";
	
	public static String exportLfToWSFormat(String text){
		return text.replace(LF, WS_CR + LF);
	}

	public static String importFromWSFormatToLf(String text){
		return (text==null)?text:text.replace(WS_CR + LF, LF);
	}
	
	public static char SURR_L = '[';
	public static char SURR_R = ']';
	/**
	 * Each half of a surrogate pair is replaced, so one emoji becomes "[]"; a null input throws
	 * NullPointerException.
	 */
	public static String removeSurrogates(String input){
		StringBuilder builder = new StringBuilder();
		char c;
		for (int i = 0; i < input.length(); i++){
			c = input.charAt(i);
			if (Character.isHighSurrogate(c)){
				builder.append(SURR_L);
			} else if (Character.isLowSurrogate(c)){
				builder.append(SURR_R);
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
