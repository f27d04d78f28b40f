/*
 * Reply holding a return code, a mail id and an address, decoded from bytes in the order int,
 * long, string. The errorObject factories build failure results without a stream and leave
 * mailAddress null.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class SendMail3Return {

    public int ReturnCode;
    
    public long mailId;
    
    public String mailAddress;
    
	@Override
	public String toString() {
		return "SendMail3Return [ReturnCode=" + ReturnCode + ", mailId="
				+ mailId + ", mailAddress=" + mailAddress + "]";
	}

    public static SendMail3Return errorObject(int returnCode) {
    	SendMail3Return ret = new SendMail3Return();
    	ret.ReturnCode = returnCode;
        ret.mailId = 0;
        return ret;
    }
    
    /**
     * Keeps the given id together with the failure code. The one-argument form sets mailId to 0
     * instead.
     */
    public static SendMail3Return errorObject(int returnCode, long id) {
    	SendMail3Return ret = new SendMail3Return();
    	ret.ReturnCode = returnCode;
        ret.mailId = id;
        return ret;
    }

    public void read(DataInputStream in) throws IOException {
        ReturnCode = in.readInt();
        mailId = in.readLong();
        mailAddress = DataUtils.readString(in);
    }

	public static SendMail3Return fromBytes(byte[] buf) throws IOException {
		SendMail3Return ret = new SendMail3Return();
		ret.read(
				new DataInputStream(
						new ByteArrayInputStream(buf)));
		
		return ret;
	}

}
