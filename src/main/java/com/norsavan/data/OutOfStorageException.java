package com.norsavan.data;

public class OutOfStorageException extends Exception{

	private static final long serialVersionUID = 2748311950376518804L;

	private String msg;
	
	public OutOfStorageException(String msg) {
		super(msg);
		this.msg = msg;
	}

	/**
	 * The message as given. SocketService passes "0" when the SD card is not mounted and "1" when
	 * it has no free space, and callers compare with those two.
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * The text is the class name with the message in brackets, such as "OutOfStorageException
	 * [msg=1]".
	 */
	@Override
	public String toString() {
		return "OutOfStorageException [msg=" + msg + "]";
	}
}
