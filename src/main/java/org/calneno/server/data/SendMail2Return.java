/*
 * Parses a reply buffer in a fixed order: an int code, then one string read by
 * DataUtils.readString. No matching write method is defined here.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** SendMail之后返回的结果: 返回码与不存在的邮件地址 */
public class SendMail2Return {
    public int returnCode;
    public String unExistMailAddress;
    
	public static SendMail2Return fromBytes(byte[] buf) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
		SendMail2Return ret = new SendMail2Return();
		// The int must come before the string, and any bytes after the string are ignored.
		ret.returnCode = in.readInt();
		ret.unExistMailAddress = DataUtils.readString(in);
		return ret;
	}

	@Override
	public String toString() {
		return "SendMail2Return [returnCode=" + returnCode
				+ ", unExistMailAddress=" + unExistMailAddress + "]";
	}
}
