/*
 * Checked exception whose toString shows its message as NetworkUnavailableException [msg=...].
 */
package com.norsavan.data;

public class NetworkUnavailableException extends Exception{
	@Override
	public String toString() {
		return "NetworkUnavailableException [msg=" + msg + "]";
	}

	private static final long serialVersionUID = -8219990157399870509L;

	private String msg;
	
	public NetworkUnavailableException(String msg){
		super(msg);
		this.msg=msg;
	}
}
