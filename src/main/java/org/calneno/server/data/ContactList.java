/*
 * Stores contacts as parallel arrays indexed by position, with count giving the number of valid
 * entries. They serialize as the count followed by, for each contact, its id, group count, group
 * ids, time and three strings. read rebuilds every array from that layout and grows them as
 * entries arrive rather than sizing them from count up front. toString prints at most eleven
 * contacts and maps group ids to names through the optional GroupList.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ContactList {
	public int count;
	public int[] ids;
	public int[] groupsCount;
	public int[][] groups;
	public long[] times;
	public String[] names;
	public String[] email;
	public String[] phone;
	public GroupList group;

	/**
	 * Joins entries with ';' and falls back to the numeric id when no GroupList is set or it
	 * returns null. For example, ids {3,7} with only 3 named "work" give "work;7".
	 */
	private String makeGroupString(int[] grp) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < grp.length; i++) {
			String g = group != null ? group.getName(grp[i]) : null;
			if (g != null) {
				sb.append(g).append(';');
			} else {
				sb.append(grp[i]).append(';');
			}
		}
		// drop the trailing separator
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("count:\t").append(count).append('\n');
		for (int i = 0; i < count; i++) {
			sb.append(ids[i])
					.append('\t')
					.append(makeGroupString(groups[i]))
					.append('\t')
					.append(times[i])
					.append('\t')
					.append(names[i])
					.append('\t')
					.append(email[i])
					.append('\n')
					.append(phone[i])
					.append('\n');
			// After the eleventh contact (i == 10), if any remain, it reports how many; with count
			// 15 it prints "4 contacts more."
			if (i >= 10 && i + 1 < count) {
				sb.append(count - i - 1).append(" contacts more.").append('\n');
				break;
			}
		}
		return sb.toString();
	}

	public static ContactList errorObject(int code) {
		ContactList ret = new ContactList();
		ret.count = 0;
		return ret;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(count);
		for (int i = 0; i < count; i++) {
			out.writeInt(ids[i]);
			out.writeInt(groupsCount[i]);
			for (int j = 0; j < groupsCount[i]; j++) {
				out.writeInt(groups[i][j]);
			}

			out.writeLong(times[i]);
			DataUtils.writeString(out, names[i]);
			DataUtils.writeString(out, email[i]);
			DataUtils.writeString(out, phone[i]);
		}
	}

	private static int[] readInts(DataInputStream in, int n) throws IOException {
		if (n < 0) {
			throw new IOException("Negative group count: " + n);
		}
		int[] ret = new int[0];
		for (int j = 0; j < n; j++) {
			// Grows by doubling plus one, capped at n, so allocation never runs ahead of the ints
			// actually read; for n=5 the sizes go 1, 3, 5.
			if (j == ret.length) {
				ret = Arrays.copyOf(ret, (int) Math.min(n, ret.length * 2L + 1));
			}
			ret[j] = in.readInt();
		}
		return ret;
	}

	public void read(DataInputStream in) throws IOException {
		count = in.readInt();
		if (count < 0) {
			throw new IOException("Negative contact count: " + count);
		}
		ids = new int[0];
		groupsCount = new int[0];
		groups = new int[0][];
		times = new long[0];
		names = new String[0];
		email = new String[0];
		phone = new String[0];
		for (int i = 0; i < count; i++) {
			// All seven arrays grow together to the same length, so each index i stays valid in
			// all of them. A stream that ends early throws from a read call before the full count
			// is allocated.
			if (i == ids.length) {
				int len = (int) Math.min(count, ids.length * 2L + 1);
				ids = Arrays.copyOf(ids, len);
				groupsCount = Arrays.copyOf(groupsCount, len);
				groups = Arrays.copyOf(groups, len);
				times = Arrays.copyOf(times, len);
				names = Arrays.copyOf(names, len);
				email = Arrays.copyOf(email, len);
				phone = Arrays.copyOf(phone, len);
			}
			ids[i] = in.readInt();
			groupsCount[i] = in.readInt();
			groups[i] = readInts(in, groupsCount[i]);
			times[i] = in.readLong();
			names[i] = DataUtils.readString(in);
			email[i] = DataUtils.readString(in);
			phone[i] = DataUtils.readString(in);
		}
	}

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		this.write(oos);
		oos.flush();
		return baos.toByteArray();
	}
	
	public ContactList fromBytes(byte[] buf) throws IOException{
		ContactList ret = new ContactList();
		ret.read(new DataInputStream(new ByteArrayInputStream(buf)));
		return ret;
	}
}
