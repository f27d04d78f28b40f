/*
 * Lists server strings under a return code, written as ReturnCode, then count, then count strings.
 * read rejects a negative count and enlarges the server array only as strings arrive, so a large
 * declared count does not allocate everything at once.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ServerList {
    public int ReturnCode;
    public int count;
    public String[] server;
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
	    sb.append("ReturnCode:\t").append(ReturnCode).append('\n');
		sb.append("count:\t").append(count).append('\n');
		sb.append(DataUtils.BuildString(server)).append('\n');
		return sb.toString();
	}
    
    public static ServerList errorObject(int returnCode) {
    	ServerList ret = new ServerList();
        ret.ReturnCode = returnCode;
        ret.count = 0;
        // Uses an empty array so that server is never null in failure results.
        ret.server = new String[0];
        return ret;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(ReturnCode);
        out.writeInt(count);       
        for(int i = 0; i < count; ++i){
            DataUtils.writeString(out, server[i]);
        }
    }

    public void read(DataInputStream in) throws IOException {
        ReturnCode = in.readInt();
        count = in.readInt();
        if(count < 0){
            throw new IOException("Negative server count: " + count);
        }
        server = new String[capacity(0, count)];
        for(int i = 0; i < count; ++i){
            if(i == server.length){
                // With count 50 the array grows to 16, then 48, then 50, and ends exactly count
                // long.
                server = Arrays.copyOf(server, capacity(server.length, count));
            }
            server[i] = DataUtils.readString(in);
        }
    }

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		write(oos);
		oos.flush();
        
		return baos.toByteArray();
	}
	
	private static int capacity(int length, int count) {
		return (int) Math.min(count, 2L * length + 16);
	}

	public ServerList fromBytes(byte[] buf) throws IOException {
		// Builds and returns a new object without touching the receiver's own fields.
		ServerList ret = new ServerList();
		ret.read(
				new DataInputStream(
						new ByteArrayInputStream(buf)));
		
		return ret;
	}
}
