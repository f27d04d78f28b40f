/*
 * Pairs a group list with a contact list under one return code, and serializes them in that order:
 * the code as an int, then the GroupList, then the ContactList. read rebuilds both lists from the
 * stream and then links the contact list to the group list it has just read.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GroupContact {
    public GroupList groupList;
    public ContactList contactList;
    public int ReturnCode;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
	    sb.append("ReturnCode:\t").append(ReturnCode).append('\n');
		sb.append("Group:\n").append(groupList.toString());
		sb.append("Contact:\n").append(contactList.toString());
		
		return sb.toString();
	}

	/**
	 * Starts with INIT_CODE. groupList and contactList stay null until read runs or they are
	 * assigned, so toString and write need them set first.
	 */
	public GroupContact(){
    	ReturnCode = GlobalData.INIT_CODE;
    }
	
	public GroupContact(GroupList gl, ContactList cl, int returnCode){
    	ReturnCode = returnCode;
    	this.groupList = gl;
    	this.contactList = cl;
    	
    }
    
    /**
     * Gives empty lists rather than null, so write and toString still work on a failure result.
     */
    public static GroupContact errorObject(int returnCode) {
    	GroupContact ret = new GroupContact(new GroupList(), new ContactList(), returnCode);
        ret.ReturnCode = returnCode;
        return ret;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(ReturnCode);
        groupList.write(out);
        contactList.write(out);
    }

    public void read(DataInputStream in) throws IOException {
        ReturnCode = in.readInt();
        groupList = new GroupList();
        contactList = new ContactList();
        groupList.read(in);
        contactList.read(in);
        contactList.group = groupList;
    }

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		write(oos);
		oos.flush();
        
		return baos.toByteArray();
	}
	
	public GroupContact fromBytes(byte[] buf) throws IOException {
		GroupContact ret = new GroupContact();
		ret.read(
				new DataInputStream(
						new ByteArrayInputStream(buf)));
		
		return ret;
	}
}
