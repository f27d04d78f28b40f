/*
 * Transforms passwords according to a GlobalData conversion code. The three DES codes go through
 * DataUtils DES encryption plus Base64, the WP7DES code uses its own cipher, and every other code
 * passes the text through unchanged. deconvert reverses convert for the same code.
 */
package org.calneno.server.data;

import org.kobjects.base64.Base64;

public class PasswordConvertor {
	public static String convert(String password, 
			int convertType) {
		switch(convertType) {
		case GlobalData.CONVERT_7Z_DES:
		case GlobalData.CONVERT_ZIP_DES:
		case GlobalData.CONVERT_GZ_DES:
			try {
				// Encodes the password as UTF-8 before encrypting, and deconvert decodes with
				// UTF-8, so both directions agree on characters outside ASCII.
				password =  Base64.encode(DataUtils.DesEncrypt(password.getBytes(GlobalData.UTF8_CHARSET)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GlobalData.CONVERT_7Z_WP7DES:	
			try {
				password = Base64.encode(DataUtils
						.WP7DesEncrypt(password.getBytes(GlobalData.UTF8_CHARSET)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return password;
	}

	public static String deconvert(String password, 
			int convertType) {
		switch(convertType) {
		case GlobalData.CONVERT_7Z_DES:
		case GlobalData.CONVERT_ZIP_DES:
		case GlobalData.CONVERT_GZ_DES:
			try {
				password = new String(DataUtils.DesDecrypt(Base64.decode(password)), GlobalData.UTF8_CHARSET);
			} catch (Exception e) {
				e.printStackTrace();
				// Callers must handle null, because a failed decode or decrypt returns null
				// instead of the input.
				password = null;
			}
			break;
		case GlobalData.CONVERT_7Z_WP7DES:
			try {
				password = new String(DataUtils
						.WP7DesDecrypt(Base64.decode(password)),
						GlobalData.UTF8_CHARSET);
			} catch (Exception e) {
				e.printStackTrace();
				password = null;
			}
			break;
		}
		return password;
	}
	
	/**
	 * Decodes the password and drops its first 8 characters.
	 * @param password Base64 String
	 */
	public static String randomDeconvert(String password, 
			int convertType) {
		String ret = deconvert(password, convertType);
		// A null decode gives an empty string, and so does a result shorter than 8 characters. A
		// result of exactly 8 characters also ends up empty.
		if(ret != null && ret.length() >= 8)
			return ret.substring(8);
		else
			return "";

	}
    
}
