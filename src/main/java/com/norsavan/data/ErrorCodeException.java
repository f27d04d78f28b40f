/*
 * Checked exception that carries a numeric code in the public field code and logs both message and
 * code at error level when built.
 */
package com.norsavan.data;

import org.apache.log4j.Logger;

public class ErrorCodeException extends Exception {
	private static final long serialVersionUID = -557692402010500363L;
	private static final Logger logger = Logger.getLogger(ErrorCodeException.class);
	
	public int code;
	
	public ErrorCodeException(String msg, int code) {
		super(msg);
		this.code = code;
		logger.error("msg:" + msg + " code:" + code);
	}
}
