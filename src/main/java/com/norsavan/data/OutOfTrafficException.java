/*
 * Checked exception whose toString shows its message as OutOfTrafficException [msg=...].
 */
package com.norsavan.data;

public class OutOfTrafficException extends Exception{

	private static final long serialVersionUID = -6927002241516221231L;

	private String msg;
	
	public OutOfTrafficException(String msg) {
		super(msg);
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "OutOfTrafficException [msg=" + msg + "]";
	}
}
