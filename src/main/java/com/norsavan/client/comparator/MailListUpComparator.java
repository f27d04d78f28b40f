/*
 * Keeps the parent's mail ordering for every sort method except 3, the read-flag sort, whose
 * result it negates.
 */
package com.norsavan.client.comparator;

import com.norsavan.client.dbpojo.MailList;

public class MailListUpComparator extends MailListComparator{

	/**
	 * This is a separate copy of the sort method, because the parent's field is private and cannot
	 * be seen here.
	 */
	private int sort_method;
	
	public MailListUpComparator(int sort_method){
		super(sort_method);
		this.sort_method = sort_method;
	}
	@Override
	public int compare(MailList mail1, MailList mail2) {
		// reverse order only when sorting by read flag
		if(sort_method==3){
			return -super.compare(mail1, mail2);
		}
		return super.compare(mail1, mail2);
	}
	
	

}
