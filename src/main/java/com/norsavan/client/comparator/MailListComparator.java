package com.norsavan.client.comparator;

import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.util.ZzyUtil;

import java.util.Comparator;

/**
 * sort_method picks the key: 0 time, 1 subject, 2 sender, 3 read flag. Any other value makes every
 * pair compare as 0.
 */
public class MailListComparator implements Comparator<MailList>{

	private int sort_method;
	
	public MailListComparator(int sort_method){
		this.sort_method=sort_method;
	}
	

	public int compare(MailList mail1, MailList mail2) {

		int result = 0;
		switch (sort_method) {
		case 0: // by time
			result = compareByTime(mail1, mail2);
			break;
		case 1: // by subject
			// Negating and then swapping -1 and 1 gives a result of exactly -1 or 1 the same sign
			// compareFixedString returned. Any other nonzero value stays negated.
			result = -ZzyUtil.compareFixedString(mail1.getSubject(), mail2
					.getSubject());
			if (result == -1) {
				result = 1;
			} else if (result == 1) {
				result = -1;
			}
			// Equal subjects fall back to time order.
			if (result == 0) {
				result = compareByTime(mail1, mail2);
			}
			break;
		case 2: // by sender
			result = -ZzyUtil
					.compareFixedString(mail1.getPerson(), mail2.getPerson());
			if (result == -1) {
				result = 1;
			} else if (result == 1) {
				result = -1;
			}
			// Equal senders fall back to time order.
			if (result == 0) {
				result = compareByTime(mail1, mail2);
			}
			break;
		case 3: // by read flag
			int mSeen1 = 0;
			int mSeen2 = 0;
			if (mail1.isSeen()) {
				mSeen1 = 1;
			}
			if (mail2.isSeen()) {
				mSeen2 = 1;
			}
			// A seen mail sorts after an unseen one. Equal flags fall back to time order.
			if (mSeen1 > mSeen2) {
				result = 1;
			} else if (mSeen1 == mSeen2) {
				result = compareByTime(mail1, mail2);
			} else {
				result = -1;
			}
			break;
		default:
			break;
		}
		return result;
	}

	/*
	 * 当日期相同的情况是如何处理
	 */
	private int compareByTime(MailList mail1, MailList mail2) {
		// Returns 1 when both times are set and mail1 is strictly earlier, so newer mail
		// comes first. Equal times give 0; a mail with a null time sorts before one with a time.
		int result;
		if (mail1.getTime() == null || mail2.getTime() == null) {
			if (mail1.getTime() == null && mail2.getTime() == null) {
				result = 0;
			} else if (mail1.getTime() == null) {
				result = -1;
			} else {
				result = 1;
			}
		} else if (mail1.getTime().getTime() < mail2.getTime().getTime()) {
			result = 1;
		} else if (mail1.getTime().getTime() == mail2.getTime().getTime()) {
			result = 0;
		} else {
			result = -1;
		}
		return result;
	}

}
