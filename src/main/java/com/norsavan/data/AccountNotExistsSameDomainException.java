/*
 * Checked exception that logs its message at error level as soon as it is built, and returns that
 * same bare message from toString.
 */
package com.norsavan.data;

import org.apache.log4j.Logger;

public class AccountNotExistsSameDomainException extends Exception {
	private static final long serialVersionUID = -4449068844706725876L;
	private static final Logger logger = Logger.getLogger(AccountNotExistsSameDomainException.class);
	
	private String message;
	
	public AccountNotExistsSameDomainException(String msg) {
		super(msg);
		this.message = msg;
		logger.error(msg);
	}
	
	public String toString() {
		return message;
	}
}
