/*
 * Keeps groups in three parallel arrays indexed together, where count tells how many leading
 * entries are in use. The stream holds count first, then for each entry the id and parent id as
 * ints and the name as a string. read grows the arrays in steps as entries arrive, instead of
 * sizing them from the declared count up front.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class GroupList {
    public int count;
    public int[] ids;
    public int[] pids;
    public String[] names;
    
    /**
     * Scans the first count entries in order and returns the name of the first matching id, or
     * null when none matches.
     */
    public String getName(int id){
    	for(int i = 0; i< count; i++){
    		if(ids[i] == id){
    			return names[i];
    		}
    	}
    	return null;
    }
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("count:\t").append(count).append('\n');
	
		for(int i = 0; i< count; i++){
			sb.append(ids[i]).append('\t')
			  .append(pids[i]).append('\t')
			  .append(names[i]).append('\n');
			
			// Caps the output at eleven entries. With count 15, the loop prints indices 0 to 10
			// and then reports 15 - 10 - 1 = 4 groups more.
			if(i >= 10){
				sb.append(count - i - 1).append(" groups more.").append('\n');
				break;
			}
		}
		
		return sb.toString();
	}
    
    public static GroupList errorObject(int returnCode) {
    	GroupList ret = new GroupList();
        ret.count = 0;
        return ret;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(count);
        for(int i = 0; i < count; ++i){
            out.writeInt(ids[i]);
        	out.writeInt(pids[i]);
        	DataUtils.writeString(out, names[i]);
        }
    }

    public void read(DataInputStream in) throws IOException {
        count = in.readInt();
        int cap = capacity(0, count);
        ids = new int[cap];
        pids = new int[cap];
        names = new String[cap];
        for(int i = 0; i < count; ++i){
            if(i == ids.length){
                cap = capacity(ids.length, count);
                ids = Arrays.copyOf(ids, cap);
                pids = Arrays.copyOf(pids, cap);
                names = Arrays.copyOf(names, cap);
            }
            ids[i] = in.readInt();
        	pids[i] = in.readInt();
        	names[i] = DataUtils.readString(in);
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
		// Computes the next size in long arithmetic, so doubling cannot overflow int, and never
		// goes above count. For count 100 the sizes are 16, 48 and then 100, so after a full read
		// each array is exactly count long.
		return (int) Math.min(count, 2L * length + 16);
	}

	public GroupList fromBytes(byte[] buf) throws IOException {
		GroupList ret = new GroupList();
		ret.read(
				new DataInputStream(
						new ByteArrayInputStream(buf)));
		
		return ret;
	}
}
