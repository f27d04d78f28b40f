/*
 * Serializable descriptor of an attachment, made of a name, a section, a file string and an
 * integer length, with value equality over all four fields.
 */
package com.norsavan.data;

import com.norsavan.client.util.ZzyUtil;

import java.io.Serializable;

public class Download_Attach_Object implements Serializable{

	private static final long serialVersionUID = -1038865809473968092L;
	
	public String m_att_name;
	public String m_att_section;
	public String m_file;
	public int m_att_length;
	

	/**
	 * The three strings are compared through ZzyUtil.stringEquals and the length with ==; true
	 * only when all four match.
	 */
	@Override
	public boolean equals(Object o){
		boolean flag =false;
		if(o==null||!(o instanceof Download_Attach_Object))
			return flag;
		
		Download_Attach_Object other=(Download_Attach_Object)o;
		if(ZzyUtil.stringEquals(m_att_name, other.m_att_name)){
			if(ZzyUtil.stringEquals(m_att_section, other.m_att_section)){
				if(ZzyUtil.stringEquals(m_file, other.m_file)){
					if(m_att_length==other.m_att_length){
						flag =true;
					}
				}
			}
		}
		return flag;
	}
}
