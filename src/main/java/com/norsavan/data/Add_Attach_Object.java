/*
 * Serializable record of an attachment added to a mail, holding a Download_Attach_Object
 * descriptor, a local path, a type and a converted-length string, with value equality over all
 * four.
 */
package com.norsavan.data;

import com.norsavan.client.util.ZzyUtil;

import java.io.Serializable;

public class Add_Attach_Object implements Serializable{

	private static final long serialVersionUID = 7499194098125118283L;
	public Download_Attach_Object dao;	
	public String path;
	public String type;
	public String fileConvertedlength;
	
	/**
	 * A null or empty path means the attachment has no local file and is taken to be held on the
	 * server.
	 */
	public boolean isServerAttach(){
		if(path==null||path.equals(""))
			return true;

		return false;
	}
	/**
	 * dao is compared null-safely through Download_Attach_Object.equals, and the three strings
	 * through ZzyUtil.stringEquals; every one must match for true.
	 */
	@Override
	public boolean equals(Object o){
		boolean flag =false;
		if(o==null||!(o instanceof Add_Attach_Object))
			return flag;
		
		Add_Attach_Object other =(Add_Attach_Object)o;
		
		if(dao==null ? other.dao==null : dao.equals(other.dao)){
			if(ZzyUtil.stringEquals(path, other.path)){
				if(ZzyUtil.stringEquals(type, other.type)){
					if(ZzyUtil.stringEquals(fileConvertedlength, other.fileConvertedlength)){
						flag =true;
					}
				}
			}
		}
		return flag;
	}	
}
