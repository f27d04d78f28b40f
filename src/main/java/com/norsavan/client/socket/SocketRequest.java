/*
 * Holds the fields of one mail-list socket request and turns them into bytes with DataOutputStream
 * and DataUtils. The six-argument constructor takes seq from ZzyUtil, sets convert to 12, and
 * stores the password after PasswordConvertor has transformed it together with a
 * DataUtils.randomString prefix. No constructor sets method, so it must be assigned before
 * toByteArray, which returns null without it.
 */
package com.norsavan.client.socket;

import android.content.Context;

import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.util.ZzyUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.calneno.server.data.DataUtils;
import org.calneno.server.data.PasswordConvertor;

public class SocketRequest {
	public String seq;
	public String method;
	public String username;
	public String password;
	public String folder;
	public int count = 0;
	public long uid;
	public int convert = 0;
	public int start = 0;

	public SocketRequest() {
	}

	/**
	 * Copies every field except method.
	 */
	public SocketRequest(SocketRequest s) {
		seq = s.seq;
		username = s.username;
		password = s.password;
		folder = s.folder;
		count = s.count;
		uid = s.uid;
		convert = s.convert;
		start = s.start;
	}

	public SocketRequest(String username, String password, String folder,
			int count, long uid,int start) {
		this.seq = ZzyUtil.getSeq();
		this.username = username;
		this.convert = 12;
		// convert is assigned first because it is the mode passed here, and toByteArray also
		// writes it as the last field.
		this.password = PasswordConvertor.convert(
				DataUtils.randomString() + password, convert);
		this.folder = folder;
		this.count = count;
		this.uid = uid;
		this.start = start;
	}

	public static SocketRequest getSocketRequest(Context context,
			MailListGetIntentData m, int count, long uid,int start) {
		SocketRequest request = new SocketRequest (m.username,
				m.password, m.m_folder.getFullname(), count, uid, start);

		return request;
	}

	/**
	 * 按顺序写入各字段
	 * @return 序列化后的request，method为空时返回null
	 * @throws IOException
	 */
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		byte[] bs = null;

		if (method == null || method.length() == 0) {
			return null;
		} else {
			DataUtils.writeString(out, method);

			// Empty strings, a negative start and a non-positive count are left out of the stream
			// rather than written as placeholders, so the byte layout depends on the request; uid
			// and convert are always written.
			if (seq == null || seq.length() == 0) {

			} else {
				DataUtils.writeString(out, seq);
			}

			if (username == null || username.length() == 0) {

			} else {
				DataUtils.writeString(out, username);
			}

			if (password == null || password.length() == 0) {

			} else {
				DataUtils.writeString(out, password);
			}

			if (folder == null || folder.length() == 0) {

			} else {
				DataUtils.writeString(out, folder);
			}

			out.writeLong(uid);

			if (start < 0) {

			} else {
				out.writeInt(start);
			}
			
			// For example, with count 0 nothing is written here, so convert directly follows
			// start.
			if (count <= 0) {

			} else {
				out.writeInt(count);
			}

			out.writeInt(convert);

			out.flush();

			bs = baos.toByteArray();
		}

		return bs;
	}

	@Override
	public String toString() {
		return "SocketRequest [method=" + method + ", seq=" + seq
				+ ", username=" + username + ", password=" + password
				+ ", folder=" + folder + ", count=" + count + ", uid=" + uid
				+ ", convert=" + convert + ", start=" + start + "]";
	}

}
