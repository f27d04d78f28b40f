/*
 * Checked exception whose toString shows its message as OfflineException [msg=...].
 */
package com.norsavan.data;

public class OfflineException extends Exception{

	@Override
	public String toString() {
		return "OfflineException [msg=" + msg + "]";
	}

	private static final long serialVersionUID = -7176179343119220593L;

	private String msg;
	
	public OfflineException(String msg){
		super(msg);
		this.msg=msg;
	}
}
