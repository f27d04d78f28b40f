/*
 * Runs request-reply calls from a mail client to its server over a TCP socket held in the socket
 * field, and bills the mobile data each exchange uses. A request method builds its request in
 * memory with DataOutputStream: the method name, then a sequence string, the username and a
 * randomly prefixed, converted password, then fields, usually ending with the conversion int 12.
 * It frames the request with DataUtils.insertBufferLength, opens a connection through reconnect,
 * registerExReconnect or reconnectPushRegister, writes, and reads a length-prefixed reply, often
 * through response and DataUtils.Deconvert. The traffic fields are shared across calls: the
 * connect methods take a first counter reading, and requestClose, run in the finally blocks,
 * counts usage since that reading and then closes and nulls the socket. Several calls treat a
 * reply code of -7 by re-registering through handleNotRegister and then repeating themselves.
 */
package com.norsavan.client;

import android.content.Context;
import android.util.Log;

import com.norsavan.client.MailList.Data.MailListDownloadMailData;
import com.norsavan.client.Message.Data.MessageAttData;
import com.norsavan.client.traffic.TrafficHelper;
import com.norsavan.client.util.FileUtil;
import com.norsavan.client.util.SevenZipDesAndComAdapter;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.ForwardMail_cache;
import com.norsavan.data.GlobleData;
import com.norsavan.data.GloblePathFunction;
import com.norsavan.data.NetworkUnavailableException;
import com.norsavan.data.OfflineException;
import com.norsavan.data.OutOfStorageException;
import com.norsavan.data.OutOfTrafficException;
import com.norsavan.data.SendMail_cache;
import com.norsavan.data.UserAccount;
import com.norsavan.data.ValidateAccount_Object;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.calneno.server.data.DataUtils;
import org.calneno.server.data.FolderList;
import org.calneno.server.data.GlobalData;
import org.calneno.server.data.GroupContact;
import org.calneno.server.data.MailAttachment;
import org.calneno.server.data.NotSupportConvertException;
import org.calneno.server.data.PasswordConvertor;
import org.calneno.server.data.SendMail2Return;
import org.calneno.server.data.Sequence;
import org.calneno.server.data.ServerList;
import org.calneno.server.data.ServerSettings;

public class SocketService {

	private final static Logger logger = Logger.getLogger(SocketService.class);
	/**
	 * Taken from GlobleData when the instance is built. If it is the empty string, reconnect asks
	 * for a server list and keeps the first server here, so later reconnects on this instance skip
	 * that lookup.
	 */
	String host = GlobleData.getHost();
	/**
	 * One port serves every connect method here, including registration and push registration.
	 */
	int port = 6666;
	/**
	 * Null when no connection is open. close() sets it back to null, and the connect methods build
	 * a new Socket only when it is null or not connected. Block downloads rely on that reuse to
	 * keep one connection across blocks.
	 */
	public Socket socket = null;

	int value = 80;
	int count = 1;
	/**
	 * Read timeout in milliseconds, set on each newly created socket. A read that waits longer
	 * throws SocketTimeoutException, which the download methods log and rethrow.
	 */
	int timeout = 60000;
	/**
	 * Counter readings from TrafficHelper, taken when a connect method starts and again at the end
	 * of each calculateTraffic. The gap between these and the second_* readings is the usage
	 * counted for one exchange.
	 */
	long first_download = 0;
	long first_upload = 0;

	/**
	 * Filled only by getSecondTraffic, just before calculateTraffic subtracts the first readings
	 * from them.
	 */
	long second_download = 0;
	long second_upload = 0;

	/**
	 * Keeps the GlobleData host and port 6666.
	 */
	public SocketService() {

	}

	/**
	 * Sets a fixed host. An empty host still triggers the server-list lookup in reconnect.
	 */
	public SocketService(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Checks come first, in this order: traffic snapshot, device connectivity
	 * (NetworkUnavailableException), then network reachability (ErrorCodeException -23523). The
	 * socket is opened last. The linitTraffic flag is only logged.
	 */
	public Socket reconnect(Context context, boolean linitTraffic)
			throws IOException, OutOfTrafficException,
			NetworkUnavailableException, OfflineException, ErrorCodeException,
			Exception {
		logger.info("reconnect..." + "linitTraffic:" + linitTraffic);
		getFirstTraffic();

		if (!ZzyUtil.isConnected(context)) {
			throw new NetworkUnavailableException(this.host);
		}
		if (!ZzyUtil.isNetAvailable()) {
			throw new ErrorCodeException("", -23523);
		}
		// && binds tighter than ||. A null socket therefore always enters this block, even with an
		// empty host, which the inner branch then resolves. A non-null socket that is not
		// connected is replaced only when the host is non-empty.
		if (socket == null
				|| !socket.isConnected()
				&& !"".equals(this.host)) {
			if ("".equals(this.host)) {
				logger.error("host = null...");
				String account = "";
				// The account name for the server-list request is picked this way. With stored
				// accounts, it is the username of the account getAccountByAddTime returns, or ""
				// if that returns null. With no stored accounts, it is GlobleData.username.
				if (GlobleData.getAccountSize() > 0) {
					if (GlobleData.getAccountByAddTime() != null)
						account = GlobleData.getAccountByAddTime().username;
				} else
					account = GlobleData.username;
				// Only element 0 of the returned list is used. It becomes both the global IHOST2
				// and this instance's host.
				ServerList serverlist = ConnectionManager
						.GetServerListEx(context, String.valueOf(GlobleData.sequence),
								account, 12);
				GlobleData.IHOST2 = serverlist.server[0];
				this.host = serverlist.server[0];
			}
			logger.warn("host:" + this.host + " port:" + port);
			// The Socket constructor connects straight away. setSoTimeout then limits each later
			// read on it to the timeout field.
			socket = new Socket(this.host, port);
			socket.setSoTimeout(timeout);
		}
		logger.info("end reconnect...");
		return socket;
	}

	/**
	 * Same steps as reconnect, but without the isNetAvailable check, so it never throws the -23523
	 * ErrorCodeException. PushRegister uses it.
	 */
	public Socket reconnectPushRegister(Context context, boolean linitTraffic)
			throws IOException, OutOfTrafficException,
			NetworkUnavailableException, OfflineException, ErrorCodeException,
			Exception {
		logger.info("reconnect..." + "linitTraffic:" + linitTraffic);
		getFirstTraffic();

		if (!ZzyUtil.isConnected(context)) {
			throw new NetworkUnavailableException(this.host);
		}
		if (socket == null
				|| !socket.isConnected()
				&& !"".equals(this.host)) {
			if ("".equals(this.host)) {
				logger.error("host = null...");
				String account = "";
				if (GlobleData.getAccountSize() > 0) {
					if (GlobleData.getAccountByAddTime() != null)
						account = GlobleData.getAccountByAddTime().username;
				} else
					account = GlobleData.username;
				ServerList serverlist = ConnectionManager
						.GetServerListEx(context, String.valueOf(GlobleData.sequence),
								account, 12);
				GlobleData.IHOST2 = serverlist.server[0];
				this.host = serverlist.server[0];
			}
			logger.warn("host:" + this.host + " port:" + port);
			socket = new Socket(this.host, port);
			socket.setSoTimeout(timeout);
		}
		logger.info("end reconnect...");
		return socket;
	}

	/**
	 * Used by Register2Ex. It connects to GlobleData.IHOST rather than to this.host and never
	 * falls back to the server-list lookup.
	 */
	public Socket registerExReconnect(Context context, boolean linitTraffic)
			throws UnknownHostException, IOException, OutOfTrafficException,
			NetworkUnavailableException, OfflineException, ErrorCodeException {
		logger.info("registerExReconnect" + "linitTraffic:" + linitTraffic);
		getFirstTraffic();

		if (!ZzyUtil.isConnected(context)) {
			throw new NetworkUnavailableException(GlobleData.IHOST);
		}
		if (!ZzyUtil.isNetAvailable()) {
			throw new ErrorCodeException("", -23523);
		}
		if (socket == null
				|| !socket.isConnected()
				&& !"".equals(GlobleData.IHOST)) {
			logger.warn("GlobleData.IHOST:" + GlobleData.IHOST + " port:" + port);
			socket = new Socket(GlobleData.IHOST, port);
			socket.setSoTimeout(timeout);
		}
		logger.info("end registerExReconnect");
		return socket;
	}

	/**
	 * Marks the start of a metered exchange. calculateTraffic also calls it afterwards, so the
	 * next count starts from that point.
	 */
	void getFirstTraffic() {
		first_download = TrafficHelper.getDownload();
		first_upload = TrafficHelper.getUpload();

	}

	void getSecondTraffic() {
		second_download = TrafficHelper.getDownload();
		second_upload = TrafficHelper.getUpload();
	}

	/**
	 * Counts usage only when the device is not on Wi-Fi. Example: first_download 1000 and
	 * second_download 1500 pass a download delta of 500, and the upload delta goes first. The
	 * first readings are then reset in either case. If TrafficHelper reports the quota exhausted,
	 * a network notification is posted.
	 */
	public void calculateTraffic(Context context) throws IOException {
		logger.info("calculateTraffic");
		getSecondTraffic();
		boolean isw = TrafficHelper.isWifi(context);

		if (!isw) {
			long flow = second_download - first_download;
			TrafficHelper.trafficCount(second_upload - first_upload, flow, null);
		}
		getFirstTraffic();
		if (TrafficHelper.isOutOfTraffic(context)) {
			NotificationHelper.notificationNetwork(context);
		}
		logger.info("end calculateTraffic");

	}

	/**
	 * Sends only the method name and the int 12, with no credentials. The reply is an int length,
	 * which is skipped, then a line of text read with readLine. Errors close the socket and are
	 * rethrown. The finally block bills traffic and closes whether or not the call succeeded.
	 */
	public String Version(Context context) throws Exception {
		logger.info("Version");
		String method = "Version";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);

		// 12 is the conversion code these requests send. The same value is passed to
		// PasswordConvertor, Convert and Deconvert throughout the class.
		out.writeInt(12);
		out.flush();

		byte[] buf = baos.toByteArray();

		// The frame prefix is the counterpart of the int length that the reply readers consume
		// first.
		buf = DataUtils.insertBufferLength(buf);
		String ret = "";
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			@SuppressWarnings("unused")
			int len = new DataInputStream(socket.getInputStream()).readInt();
			ret = new DataInputStream(socket.getInputStream()).readLine();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			// The caught exception itself is rethrown. fillInStackTrace only resets its recorded
			// stack to this point, and the socket is already closed.
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				// A failure while billing or closing is only logged. It neither replaces the
				// returned value nor hides an exception already in flight.
				requestClose(context);
				logger.info("end Version");
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return ret;
	}

	/**
	 * Same exchange as Version, with a different method name. The reply is a length int followed
	 * by one text line.
	 */
	public String Copyright(Context context) throws Exception {
		logger.info("Copyright");
		String method = "Copyright";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);

		out.writeInt(12);
		out.flush();

		byte[] buf = baos.toByteArray();

		buf = DataUtils.insertBufferLength(buf);
		String ret = "";
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			@SuppressWarnings("unused")
			int len = new DataInputStream(socket.getInputStream()).readInt();
			ret = new DataInputStream(socket.getInputStream()).readLine();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end Copyright");
		}
		return ret;
	}

	/**
	 * Registers the client again and stores the new sequence; called when the
	 * server answers -7 (not registered).
	 * 
	 * @param context
	 * @throws Exception
	 */
	private void handleNotRegister(Context context) throws Exception {
		// Registers again with the global registration info and unique id, then stores the new
		// sequence globally. The callers that retry after this rebuild their whole request.
		Sequence sequence = ConnectionManager.Register2(context,
				GlobleData.REGISTEREX_INFO, GlobleData.UNIQUE_ID);
		GlobleData.sequence = sequence.sequence;
		logger.info("handleNotRegister:sequence--" + sequence.sequence);
	}

	/**
	 * The request is method name, seq, username, converted password and 12. The reply is a length
	 * int, which is skipped, then an int result code.
	 */
	public int ValidateAccount(Context context, ValidateAccount_Object vao)
			throws Exception {
		logger.info("ValidateAccount");
		String method = "ValidateAccount";
		String seq = (ZzyUtil.getSeq());
		// A random string is prepended to the password before conversion. Every credential field
		// in this class is built the same way.
		String password = PasswordConvertor.convert(
				DataUtils.randomString() + vao.password,
				12);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, seq);
		DataUtils.writeString(out, vao.username);
		DataUtils.writeString(out, password);
		out.writeInt(12);
		out.flush();
		// The password is masked in the log. The username and seq are written as they are.
		logger.info("method:" + method + " seq:" + seq
				+ " vao.username:" + vao.username + " password:***"
				+ " GlobleData.CONVERT_7Z_DES:12");
		byte[] buf = baos.toByteArray();

		int ret = -1;

		buf = DataUtils.insertBufferLength(buf);
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			@SuppressWarnings("unused")
			int len = new DataInputStream(socket.getInputStream()).readInt();
			ret = new DataInputStream(socket.getInputStream()).readInt();

			// -7 means not registered. The method re-registers and calls itself. The inner call
			// opens and closes its own connection, its code becomes the result, and it repeats for
			// as long as -7 keeps coming back.
			if (ret == -7) {
				handleNotRegister(context);
				ret = ValidateAccount(context, vao);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				// After a -7 retry this runs with the socket already null, which close() accepts.
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end ValidateAccount");
		}
		return ret;
	}

	/**
	 * Sends or drafts a mail as "SendMail2Ex". sm is serialized to a temp file, converted into a
	 * second temp file, and streamed after a header that ends with the converted size. The reply
	 * is deconverted into a SendMail2Return.
	 */
	public SendMail2Return Send_Or_DraftSendMail2Ex(Context context,
			UserAccount account, SendMail_cache sm) throws Exception {
		logger.info("Send_Or_DraftSendMail2Ex");
		// fm only wraps sm for the loops below. It is not written to the request.
		ForwardMail_cache fm = new ForwardMail_cache();
		fm.smail = sm;
		fm.folder = "";
		fm.uid = 0;

		ByteArrayOutputStream baos;
		DataOutputStream out;
		SendMail2Return ret = new SendMail2Return();
		// The mail is serialized with uid 0. The saved uid is put back after a reply arrives and
		// also in the catch block, so the caller's object keeps its uid.
		long uid = sm.mail.uid;
		sm.mail.uid = 0;

		String[] sec = fm.smail.mail.AttachSections;
		// Index i refers to the same attachment in AttachSections, attachs and AttachLens, so
		// attachs needs at least as many entries as there are sections. A null sections array
		// skips both loops.
		for (int i = 0; sec != null && i < sec.length; i++) {
			if (fm.smail.mail.AttachSections[i] != null
					&& !fm.smail.mail.AttachSections[i].equals("")) {
				// A non-empty section marks the attachment as already on the server.
				fm.smail.attachs[i].inServer = true;
			}
		}

		for (int i = 0; sec != null && i < sec.length; i++) {
			// Lengths are zeroed only when the section is non-null and the attachment's file name
			// is exactly empty. An attachment that still has a file keeps its length.
			if (fm.smail.mail.AttachSections[i] != null
					&& fm.smail.attachs[i].file != null
					&& fm.smail.attachs[i].file.equals("")) {
				fm.smail.mail.AttachLens[i] = 0;
				fm.smail.attachs[i].AttachLen = 0;
			}
		}
		String method = "SendMail2Ex";
		String seq = (ZzyUtil.getSeq());
		String password = PasswordConvertor.convert(
				DataUtils.randomString() + account.password,
				12);

		baos = new ByteArrayOutputStream();
		out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, seq);
		DataUtils.writeString(out, account.username);
		DataUtils.writeString(out, password);
		out.writeInt(12);

		// Two temp files are used. This one holds the raw serialization; file1 holds the converted
		// form. The raw file is deleted once it has been converted.
		File file = new File(GloblePathFunction.getTempFile());
		DataOutputStream dd = new DataOutputStream(new FileOutputStream(file));
		sm.write(dd);
		dd.flush();
		dd.close();

		FileInputStream in = new FileInputStream(file);
		File file1 = new File(GloblePathFunction.getTempFile());
		DataOutputStream dd1 = new DataOutputStream(
				new FileOutputStream(file1));
		// Convert reads the whole raw file and writes its converted form, using code 12, into
		// file1.
		DataUtils.Convert(in, dd1, 12);
		in.close();
		file.delete();

		in = new FileInputStream(file1);
		// The header's last int is the converted payload size, read as the bytes available from
		// the freshly opened file1.
		out.writeInt(in.available());
		out.flush();
		logger.info("method:" + method + " seq:" + seq
				+ " ua.username:" + account.username + " password:***"
				+ " GlobleData.CONVERT_7Z_DES:"
				+ 12);
		byte[] buf = baos.toByteArray();

		DataOutputStream dos = null;

		// The payload size is passed along because the payload is streamed after buf rather than
		// being part of it.
		buf = DataUtils.insertBufferLength(buf, in.available());
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			dos = new DataOutputStream(o);
			dos.write(buf);
			// writeToOutputStream copies the converted file to the socket after the header, so the
			// payload is never held in memory whole.
			DataUtils.writeToOutputStream(in, dos);
			dos.flush();
			in.close();
			file1.delete();
			// The reply is length-prefixed and converted. It is decoded with the same code 12 and
			// then parsed into the return object.
			buf = response(socket);
			buf = DataUtils.Deconvert(buf, 12);

			sm.mail.uid = uid;
			ret = SendMail2Return.fromBytes(buf);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			sm.mail.uid = uid;
			// The temp payload is closed and removed on failure as well, before the socket is
			// closed.
			in.close();
			file1.delete();
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end Send_Or_DraftSendMail3Ex");
		}
		return ret;
	}

	/**
	 * Sends as "SendMail4Ex" and differs from Send_Or_DraftSendMail2Ex in layout. Attachment file
	 * contents go to a temp file and are DES-encrypted. The mail without its files is written into
	 * the header through SevenZipDesAndComAdapter, followed by the encrypted size. The header is
	 * then sent, followed by the encrypted file.
	 */
	public SendMail2Return Send_Or_DraftSendMail4Ex(Context context,
			UserAccount account, SendMail_cache sm) throws Exception {
		logger.info("Send_Or_DraftSendMail2Ex");
		ForwardMail_cache fm = new ForwardMail_cache();
		fm.smail = sm;
		fm.folder = "";
		fm.uid = 0;

		ByteArrayOutputStream baos;
		DataOutputStream out;
		SendMail2Return ret = new SendMail2Return();
		long uid = sm.mail.uid;
		sm.mail.uid = 0;

		String[] sec = fm.smail.mail.AttachSections;
		for (int i = 0; sec != null && i < sec.length; i++) {
			if (fm.smail.mail.AttachSections[i] != null
					&& !fm.smail.mail.AttachSections[i].equals("")) {
				fm.smail.attachs[i].inServer = true;
			}
		}

		for (int i = 0; sec != null && i < sec.length; i++) {
			if (fm.smail.mail.AttachSections[i] != null
					&& fm.smail.attachs[i].file != null
					&& fm.smail.attachs[i].file.equals("")) {
				fm.smail.mail.AttachLens[i] = 0;
				fm.smail.attachs[i].AttachLen = 0;
			}
		}
		String method = "SendMail4Ex";
		String seq = (ZzyUtil.getSeq());
		String password = PasswordConvertor.convert(
				DataUtils.randomString() + account.password,
				12);

		baos = new ByteArrayOutputStream();
		out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, seq);
		DataUtils.writeString(out, account.username);
		DataUtils.writeString(out, password);
		out.writeInt(12);

		File file = new File(GloblePathFunction.getTempFile());
		DataOutputStream dd = new DataOutputStream(new FileOutputStream(file));
		// Only attachment file contents go into this temp file. The null second argument is passed
		// as it stands.
		sm.writeAttachFile(dd, null);
		dd.flush();
		dd.close();

		FileInputStream in = new FileInputStream(file);
		File file1 = new File(GloblePathFunction.getTempFile());
		DataOutputStream dd1 = new DataOutputStream(
				new FileOutputStream(file1));
		// dd1 is flushed and closed so that every encrypted byte is on disk before file1 is
		// reopened for its size and for streaming.
		DataUtils.DesEncrypt(in, dd1);
		dd1.flush();
		dd1.close();
		in.close();
		file.delete();

		in = new FileInputStream(file1);
		logger.info("method:" + method + " seq:" + seq
				+ " ua.username:" + account.username + " password:***"
				+ " GlobleData.CONVERT_7Z_DES:"
				+ 12);

		// The printed sizes trace the header growth: credentials first, then the mail content,
		// then the attachment size.
		System.out.println("head length:" + baos.toByteArray().length);
		// The mail body sits inside the header, after the conversion int and before the attachment
		// size.
		sm.writeWithoutAttachFile(out, new SevenZipDesAndComAdapter());
		System.out.println("after write mail content: length:"
				+ baos.toByteArray().length);

		int attachTotalLength = in.available();
		System.out.println("attach length:" + attachTotalLength);
		// Must come last in the header, since the encrypted attachment bytes follow directly on
		// the wire.
		out.writeInt(attachTotalLength);

		byte[] buf = baos.toByteArray();

		DataOutputStream dos = null;

		buf = DataUtils.insertBufferLength(buf, in.available());
		// Printed only. It is the header plus the attachment bytes, which is the total sent on the
		// socket.
		int totallength = buf.length + in.available();
		System.out.println("total length:" + totallength);
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			dos = new DataOutputStream(o);
			dos.write(buf);
			DataUtils.writeToOutputStream(in, dos);
			dos.flush();
			file1.delete();
			in.close();
			buf = response(socket);
			buf = DataUtils.Deconvert(buf, 12);

			// The saved uid is restored only here, after a reply has been read.
			sm.mail.uid = uid;
			ret = SendMail2Return.fromBytes(buf);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end Send_Or_DraftSendMail3Ex");
		}
		return ret;
	}

	/**
	 * Polls the send result every two seconds while the server reports 100000
	 * (still sending).
	 */
	public int manageQuerySendMail_al(Context context, long seq,
			String userId, String pwd, long mailid, int convert)
			throws Exception {
		// Queries once per pass and sleeps 2000 ms while the state is 100000. There is no cap on
		// passes. Example: replies 100000, 100000, 0 give two sleeps of about 4 s in total and
		// return 0. An exception from a query ends the loop and propagates.
		logger.info("manageQuerySendMail_al");
		int serendMailState = -1;
		int retryInterval = 2000;
		while (true) {
			serendMailState = QuerySendMail3ExResult(context, seq,
					userId, pwd, mailid, convert);
			if (serendMailState == 100000) {
				logger.info("sending mail...");
				Thread.sleep(retryInterval);
			} else {
				break;
			}
		}
		logger.info("send mail OK!!!");
		logger.info("end manageQuerySendMail_al");
		return serendMailState;
	}

	/**
	 * One query first. Only a 100000 result hands over to the polling loop, whose first query
	 * follows immediately without a sleep. Any other code is returned as is.
	 */
	public int manageQuerySendMail(Context context, long seq, String userId,
			String pwd, long mailid, int convert) throws Exception {
		logger.info("manageQuerySendMail");
		int serendMailState = -1;
		serendMailState = QuerySendMail3ExResult(context, seq,
				userId, pwd, mailid, convert);
		if (serendMailState == 100000) {
			serendMailState = manageQuerySendMail_al(context, seq,
					userId, pwd, mailid, convert);
		} else {
			logger.info("end manageQuerySendMail");
		}
		return serendMailState;
	}

	/**
	 * Unlike the send calls, both seq and password come from the caller and are converted here,
	 * with a random prefix and code 12. The mail id and the caller's convert value follow them in
	 * the request. The reply is a length int, which is skipped, then the state int.
	 */
	public int QuerySendMail3ExResult(Context context, long seq,
			String username, String password, long mailid, int convert)
			throws Exception {
		logger.info("QuerySendMail3ExResult");
		String method = "QuerySendMail3ExResult";

		String sequence = PasswordConvertor.convert(
				DataUtils.randomString() + seq, 12);
		String pass = PasswordConvertor.convert(
				DataUtils.randomString() + password, 12);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, sequence);
		DataUtils.writeString(out, username);
		DataUtils.writeString(out, pass);

		out.writeLong(mailid);
		out.writeInt(convert);
		out.flush();
		logger.info("method:" + method + " seq:" + seq
				+ " vao.username:" + username + " password:***"
				+ " mailId:" + mailid + " GlobleData.CONVERT_7Z_DES:"
				+ convert);
		byte[] buf = baos.toByteArray();

		int ret;

		buf = DataUtils.insertBufferLength(buf);
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			@SuppressWarnings("unused")
			int len = new DataInputStream(socket.getInputStream()).readInt();
			ret = new DataInputStream(socket.getInputStream()).readInt();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			// There is no explicit close here. The finally block's requestClose still bills the
			// traffic and drops the socket.
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end QuerySendMail3ExResult");
		}
		return ret;
	}

	/**
	 * Builds the same converted payload as Send_Or_DraftSendMail2Ex, also under "SendMail2Ex", but
	 * returns only an int code read straight from the socket instead of a parsed SendMail2Return.
	 */
	public int Send_Or_DraftSendMailEx_All(Context context, UserAccount ua,
			SendMail_cache sm) throws Exception {
		logger.info("Send_Or_DraftSendMailEx_All");
		ForwardMail_cache fm = new ForwardMail_cache();
		fm.smail = sm;
		fm.folder = "";
		fm.uid = 0;

		ByteArrayOutputStream baos;
		DataOutputStream out;
		long uid = sm.mail.uid;
		sm.mail.uid = 0;

		String[] sec = fm.smail.mail.AttachSections;
		// No null checks here: sec and every section entry must be non-null, since equals is
		// called on each one.
		for (int i = 0; i < sec.length; i++) {
			if (!fm.smail.mail.AttachSections[i].equals("")) {

				fm.smail.attachs[i].inServer = true;

			}
		}

		for (int i = 0; i < sec.length; i++) {
			// Unlike Send_Or_DraftSendMail2Ex, the length is zeroed for every attachment with a
			// non-empty section, whatever its file field holds.
			if (!fm.smail.mail.AttachSections[i].equals("")) {
				fm.smail.mail.AttachLens[i] = 0;
				fm.smail.attachs[i].AttachLen = 0;
			}
		}

		String method = "SendMail2Ex";
		String seq = (ZzyUtil.getSeq());
		String password = PasswordConvertor.convert(
				DataUtils.randomString() + ua.password,
				12);

		baos = new ByteArrayOutputStream();
		out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, seq);
		DataUtils.writeString(out, ua.username);
		DataUtils.writeString(out, password);
		out.writeInt(12);
		File file = new File(GloblePathFunction.getTempFile());
		DataOutputStream dd = new DataOutputStream(new FileOutputStream(file));
		sm.write(dd);
		dd.flush();
		dd.close();
		FileInputStream in = new FileInputStream(file);
		File file1 = new File(GloblePathFunction.getTempFile());
		DataOutputStream dd1 = new DataOutputStream(
				new FileOutputStream(file1));
		DataUtils.Convert(in, dd1, 12);
		in.close();
		file.delete();
		in = new FileInputStream(file1);
		out.writeInt(in.available());
		out.flush();
		logger.info("method:" + method + " seq:" + seq
				+ " vao.username:" + ua.username + " password:***"
				+ " GlobleData.CONVERT_7Z_DES:"
				+ 12);

		int ret = 0;

		byte[] buf = baos.toByteArray();

		DataOutputStream dos = null;

		buf = DataUtils.insertBufferLength(buf, in.available());
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			dos = new DataOutputStream(o);
			dos.write(buf);
			DataUtils.writeToOutputStream(in, dos);
			dos.flush();
			in.close();
			file1.delete();
			// The reply length is read and ignored. The result code follows it.
			new DataInputStream(socket.getInputStream())
					.readInt();
			ret = new DataInputStream(socket.getInputStream())
					.readInt();

			// -9 replies are skipped: drop the next int and read the code again
			while (ret == -9) {
				ret = new DataInputStream(socket.getInputStream())
						.readInt();
				ret = new DataInputStream(socket.getInputStream())
						.readInt();
			}
			// The uid is restored only after a code has been read. The catch block does not
			// restore it.
			sm.mail.uid = uid;
			Log.e("aaa", "\u53d1\u9001\u6210\u529f");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end Send_Or_DraftSendMailEx_All");
		}
		return ret;
	}

	/**
	 * Downloads one attachment block by block into the attachment path and returns 0 when
	 * complete. It returns GlobleData.INTERRUPT when stopped, or a nonzero server code from a
	 * block. Example with a block size of 100000 and len 250000: requests (0,100000),
	 * (100000,100000), (200000,50000).
	 */
	public int ReceiveOneAttachment2ByBlockEx(Context context, MessageAttData mo)
			throws SocketTimeoutException, Exception, OutOfStorageException,
			NetworkUnavailableException {
		logger.info("ReceiveOneAttachment2ByBlockEx");
		// Storage is checked before any network use. OutOfStorageException carries "0" when the
		// card is not mounted and "1" when no space is reported.
		if (!FileUtil.isSDCardMounted()) {
			throw new OutOfStorageException("0");
		}
		if (FileUtil.getExternalStorageSize() <= 0) {
			throw new OutOfStorageException("1");
		}

		// The target's parent folders are created on demand.
		File blockfilename = new File(GloblePathFunction.getAttach_path(mo));
		if (!blockfilename.getParentFile().exists()) {
			// create the parent folder if it does not exist
			blockfilename.getParentFile().mkdirs();
		}
		int buflen = GlobleData.BLOCK_SIZE;
		// A negative stored length makes the method fetch the size from the server first. The long
		// result is narrowed to int.
		int len = mo.mao.m_att_length;
		if( len < 0){
			len = (int)AttachmentLengthEx( context,  mo);
		} 

		int cc = 0;
		// With continue_download set to 1, the download resumes at the current file size.
		// Otherwise an existing file is deleted, so the download starts from byte 0.
		if (mo.continue_download == 1) {
			// resume after the bytes already in the file
			try {
				if (blockfilename != null && blockfilename.exists()) {
					long flen = DataUtils.getFileSize(blockfilename);
					cc = (int) flen;
				}
			} catch (Exception e) {
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		} else {
			if (blockfilename != null && blockfilename.exists()) {
				
				blockfilename.delete();
			}
		}
		try {
			while (cc < len) {
				try {

					int returnCode = 0;
					// The stop flag is polled once per block and cleared when seen. The partial
					// file stays on disk, so a later resumed call can continue from its size.
					if (mo.threadStop == 1) {
						mo.threadStop = 0;
						returnCode = GlobleData.INTERRUPT;
						return returnCode;
					}
					// A block of the full buflen is requested only when more than buflen remains.
					// If exactly buflen remains, the else branch requests len - cc, which is the
					// same amount.
					if (len - cc > buflen) {
						MailAttachment buf = ReceiveOneAttachment2BlockEx(context,
								mo, cc, buflen);
						if (buf == null || buf.attach == null
								|| buf.attach.length != buflen) {
							if (buf != null && buf.attach != null) {
							}
						}
						DataOutputStream blockout;
						if (buf.ReturnCode == 0) {
							// Appends when the file already has content; otherwise it creates or
							// truncates the file. Each block opens and closes the file, so blocks
							// written earlier survive a later failure.
							if (isNeedAppend(blockfilename)) {
								blockout = new DataOutputStream(
										new FileOutputStream(blockfilename,
												true));
							} else {
								blockout = new DataOutputStream(
										new FileOutputStream(blockfilename));
							}
							blockout.write(buf.attach);
							blockout.flush();
							blockout.close();
							// cc advances by the requested size, not by the length of buf.attach.
							cc += buflen;
						} else
							return buf.ReturnCode;
					} else {

						// The last block asks for exactly the remaining bytes. cc then equals len,
						// and the loop ends.
						MailAttachment buf = ReceiveOneAttachment2BlockEx(context,
								mo, cc, len - cc);
						if (buf == null || buf.attach == null
								|| buf.attach.length != len - cc) {
							if (buf != null && buf.attach != null) {
							}
						}
						DataOutputStream blockout;
						if (buf.ReturnCode == 0) {
							if (isNeedAppend(blockfilename)) {
								blockout = new DataOutputStream(
										new FileOutputStream(blockfilename,
												true));
							} else {
								blockout = new DataOutputStream(
										new FileOutputStream(blockfilename));
							}
							blockout.write(buf.attach);
							blockout.flush();
							blockout.close();
							cc += len - cc;
						} else
							return buf.ReturnCode;
					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					logger.warn("socket timeout...");
					throw e;
				} catch (NetworkUnavailableException e) {
					e.printStackTrace();
					logger.warn("network unabled...");
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
					throw (Exception) e.fillInStackTrace();
				}
			}
		} finally {
			// Runs on normal completion, on early returns and on exceptions. The block calls bill
			// traffic but leave the socket open, so the connection is dropped only here.
			close();
		}
		logger.info("end ReceiveOneAttachment2ByBlockEx");
		return 0;
	}

	/**
	 * True only for an existing file whose size is above zero. DataUtils.getFileSize may throw,
	 * and that exception propagates.
	 */
	private boolean isNeedAppend(File blockfilename) throws Exception {
		if (blockfilename != null && blockfilename.exists()
				&& DataUtils.getFileSize(blockfilename) > 0)
			return true;
		else
			return false;

	}

	/**
	 * Fetches count bytes of one attachment section starting at start. It returns the parsed
	 * MailAttachment, or the error object with code -10 when a successful reply fails its
	 * consistency check. It never closes the socket on success, so consecutive blocks reuse one
	 * connection through reconnect.
	 */
	private MailAttachment ReceiveOneAttachment2BlockEx(Context context,
			MessageAttData mo, long start, long count)
			throws SocketTimeoutException, NetworkUnavailableException, Exception {
		logger.info("ReceiveOneAttachment2BlockEx" + ": mo:" + mo + " start:"
				+ start + " count:" + count);
		try {
			int convert = 12;
			String method = "ReceiveOneAttachment2BlockEx";
			// The sequence is read from GlobleData.sequence at call time, then randomly prefixed
			// and converted like the password.
			String seq = PasswordConvertor.convert(
					DataUtils.randomString() + GlobleData.sequence,
					convert);
			String password = PasswordConvertor.convert(
					DataUtils.randomString()
							+ mo.mldlmd.m_mlgid.password,
					convert);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			DataUtils.writeString(out, method);
			DataUtils.writeString(out, seq);
			DataUtils.writeString(out,
					mo.mldlmd.m_mlgid.username);
			DataUtils.writeString(out, password);		
			// The folder name sent is looked up from the account by server folder id. The log line
			// below prints m_mlgid.m_folder instead.
			DataUtils.writeString(out,
					GlobleData.getAccount(mo.mldlmd.m_mlgid.username)
							.getFolderById(
									mo.mldlmd.m_mailList
											.getServerFolderId()).getFullname());
			out.writeLong(mo.mldlmd.m_mailList.getServerUID());
			DataUtils
					.writeString(out, mo.mao.m_att_section);
			// start and count are written as longs after the section string, then the convert int.
			out.writeLong(start);
			out.writeLong(count);
			out.writeInt(convert);
			out.flush();

			byte[] buf;

			buf = DataUtils.insertBufferLength(baos.toByteArray());
			try{
				reconnect(context, true);
				OutputStream o = socket.getOutputStream();
				o.write(buf);
				o.flush();
				logger.info("method:" + method + " seq:" + seq
						+ " vao.username:"
						+ mo.mldlmd.m_mlgid.username
						+ " password:***" + " folderName:"
						+ mo.mldlmd.m_mlgid.m_folder.getFullname()
						+ " serverUID:"
						+ mo.mldlmd.m_mailList.getServerUID()
						+ " attSection:"
						+ mo.mao.m_att_section + " start:"
						+ start + " count" + count
						+ " GlobleData.CONVERT_7Z_DES:"
						+ 12);
				byte[] bs = new byte[GlobleData.BLOCK_SIZE];

				baos.reset();
				buf = response(socket);

				buf = DataUtils.Deconvert(buf, convert);		
				// The reply is deconverted with the same convert value used in the request, then
				// parsed.
				MailAttachment ret = new MailAttachment().fromBytes(buf);
				logger.info("ret.ReturnCode:"
						+ ret.ReturnCode + " ret.AttachLen:"
						+ ret.AttachLen);
				// Consistency is checked only for replies with code 0. Other codes are returned
				// unchanged for the caller to return.
				if (ret.ReturnCode == 0) {
					if (!ret.checkConsistency())
					{
						ret = MailAttachment.errorObject(-10);
						return ret;
					}
				}
				return ret;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				logger.warn("socket timeout...");
				throw e;
			} catch (NetworkUnavailableException e) {
				e.printStackTrace();
				logger.warn("network unabled...");
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
				close();
				throw (Exception) e.fillInStackTrace();
			} finally {
				try {
					// Bills only this block's traffic and resets the first readings without
					// closing, so the next block continues on the same socket.
					calculateTraffic(context);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
				}
				logger.info("end ReceiveOneAttachment2BlockEx");
			}
		}
		catch (OutOfTrafficException e) 
		{
			logger.warn("outOfTrafficException");
			throw e;
		}
		catch (SocketTimeoutException e) {
			e.printStackTrace();
			logger.warn("socket timeout...");
			throw e;
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			logger.warn("network unabled...");
			throw e;
		} catch (Exception e) {
			logger.error(ZzyUtil.dumpThrowable(e));
			throw e;
		}
	}

	/**
	 * Asks the server for one attachment section's size. The folder name comes from
	 * m_mlgid.m_folder, not from a lookup by id. The reply is a length int, which is skipped, then
	 * a long size. Callers narrow the result to int.
	 */
	public long AttachmentLengthEx(Context context, MessageAttData mo) throws Exception {
		logger.info("AttachmentLengthEx");
		int convert = 12;
		String method = "AttachmentLengthEx";
		String seq = PasswordConvertor.convert(
				DataUtils.randomString() + GlobleData.sequence,
				convert);
		String password = PasswordConvertor.convert(
				DataUtils.randomString() + mo.mldlmd.m_mlgid.password,
				convert);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, seq);
		DataUtils.writeString(out, mo.mldlmd.m_mlgid.username);
		DataUtils.writeString(out, password);
		DataUtils.writeString(out,
				mo.mldlmd.m_mlgid.m_folder.getFullname());
		out.writeLong(mo.mldlmd.m_mailList.getServerUID());
		DataUtils.writeString(out, mo.mao.m_att_section);
		out.writeInt(convert);
		out.flush();
		logger.info("method:" + method + " seq:" + seq
				+ " vao.username:" + mo.mldlmd.m_mlgid.username
				+ " password:***" + " folderName:"
				+ mo.mldlmd.m_mlgid.m_folder.getFullname()
				+ " serverUID:"
				+ mo.mldlmd.m_mailList.getServerUID()
				+ " attSection:" + mo.mao.m_att_section
				+ " GlobleData.CONVERT_7Z_DES:" + 12);

		byte[] buf = baos.toByteArray();

		buf = DataUtils.insertBufferLength(buf);

		long ret;
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();

			// A single unbuffered DataInputStream reads both the length and the long size.
			DataInputStream in = new DataInputStream(socket.getInputStream());
			in.readInt();
			ret = in.readLong();

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end AttachmentLengthEx");
		}
		return ret;
	}

	/**
	 * Works only on a socket that is already connected: it never calls a connect method, and it
	 * leaves the connection open. Any failure surfaces as IOException, with non-IO causes wrapped.
	 */
	public long getLongData(byte[] params) throws IOException {
		logger.info("getLongData");
		long ret;
		try {
			byte[] buf = DataUtils.insertBufferLength(params);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			in.readInt();
			ret = in.readLong();
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			if (e instanceof IOException)
				throw (IOException) e;
			throw new IOException(e.getMessage(), e);
		}
		logger.info("end getLongData");
		return ret;
	}

	/**
	 * Also requires an open socket and leaves it open. A NotSupportConvertException from Deconvert
	 * is logged and turns into a null return instead of an exception.
	 */
	public byte[] getData(byte[] params) throws IOException {
		byte[] buf = null;
		logger.info("getData");
		try {
			byte[] buftemp = DataUtils.insertBufferLength(params);
			OutputStream o = socket.getOutputStream();
			o.write(buftemp);
			o.flush();
			buf = DataUtils.Deconvert(response(socket),
					12);
		} catch (NotSupportConvertException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			return buf;
		}
		logger.info("end getData");
		return buf;
	}

	/**
	 * For requests that callers build themselves. It connects, frames and sends params, then
	 * deconverts the reply with code 12. Every failure closes the socket, and the listed types are
	 * rethrown as they are; anything else becomes an IOException. Traffic is billed in finally.
	 */
	public byte[] getDataBySocket(Context context, byte[] params)
			throws IOException, NetworkUnavailableException, ErrorCodeException {
		logger.info("getDataBySocket");
		byte[] buf = null;
		try {
			reconnect(context, true);
			byte[] buftemp = DataUtils.insertBufferLength(params);
			OutputStream o = socket.getOutputStream();
			o.write(buftemp);
			o.flush();
			buf = response(socket);
			buf = DataUtils
					.Deconvert(buf, 12);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw e;
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw e;
		} catch (ErrorCodeException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw new IOException(e.getMessage(), e);
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		logger.info("end getDataBySocket");
		return buf;
	}

	/**
	 * Fetches the account's folder list. A -7 code in the parsed reply triggers re-registration
	 * and one recursive call per -7 received.
	 */
	public FolderList FolderListEx(Context context, UserAccount account)
			throws Exception, IOException, NetworkUnavailableException,
			ErrorCodeException {
		logger.info("FolderListEx");
		String method = "FolderListEx";
		String sequence = ZzyUtil.getSeq();
		String password = PasswordConvertor.convert(
				DataUtils.randomString() + account.password,
				12);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, sequence);
		DataUtils.writeString(out, account.username);
		DataUtils.writeString(out, password);
		out.writeInt(12);
		out.flush();
		logger.info("method:" + method + " seq:" + sequence
				+ " vao.username:" + account.username + " password:***"
				+ " GlobleData.CONVERT_7Z_DES:12");
		byte[] buf = baos.toByteArray();

		buf = DataUtils.insertBufferLength(buf);

		FolderList ret;
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			buf = DataUtils.Deconvert(response(socket),
					12);

			ret = new FolderList().fromBytes(buf);
			if (ret.ReturnCode == -7) // -7: not registered
			{
				logger.warn("not register...");
				handleNotRegister(context);
				ret = FolderListEx(context, account);
			}
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw e;
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw e;
		} catch (ErrorCodeException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally 
		{
			try 
			{
				requestClose(context);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end FolderListEx");
		}
		return ret;
	}

	/**
	 * The request carries only credentials and the convert value. The reply is deconverted with
	 * that same value and parsed into ServerSettings, with the same -7 retry as the folder list.
	 */
	public ServerSettings GetSettingsEx(Context context, UserAccount account)
			throws Exception {
		logger.info("GetSettingsEx");
		int convert = 12;
		String method = "GetSettingsEx";
		String seq = ZzyUtil.getSeq();
		String username = account.username;
		String password = PasswordConvertor.convert(
				DataUtils.randomString() + account.password,
				12);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		DataUtils.writeString(out, method);
		DataUtils.writeString(out, seq);
		DataUtils.writeString(out, username);
		DataUtils.writeString(out, password);
		out.writeInt(convert);
		out.flush();
		logger.info("method:" + method + " seq:" + seq
				+ " username:" + username + " password:***"
				+ " convert:" + convert);

		byte[] buf = baos.toByteArray();

		buf = DataUtils.insertBufferLength(buf);

		ServerSettings ret;
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			buf = DataUtils.Deconvert(response(socket),
					convert);
			ret = new ServerSettings().fromBytes(buf);
			if (ret.ReturnCode == -7) // -7: not registered
			{
				handleNotRegister(context);
				ret = GetSettingsEx(context, account);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end GetSettingsEx");
		}
		return ret;
	}

	/**
	 * seq, password and convert come from the caller, and onlyMobileUser is written as a boolean
	 * before the convert int. On -7 the retry passes GlobleData.sequence as seq, so the new
	 * registration is used instead of the caller's old value.
	 */
	public GroupContact GroupContactListEx(Context context, String seq,
			String username, String password, boolean onlyMobileUser,
			int convert) throws Exception {
		logger.info("GroupContactListEx");
		String method = "GroupContactListEx";
		String s = PasswordConvertor.convert(DataUtils.randomString()
				+ seq, convert);
		String s1 = PasswordConvertor.convert(DataUtils.randomString()
				+ password, convert);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, s);
		DataUtils.writeString(out, username);
		DataUtils.writeString(out, s1);
		out.writeBoolean(onlyMobileUser);
		out.writeInt(convert);
		out.flush();
		logger.info("method:" + method + " seq:" + s
				+ " vao.username:" + username
				+ " password:***" + " GlobleData.CONVERT_7Z_DES:12");
		byte[] buf = baos.toByteArray();

		buf = DataUtils.insertBufferLength(buf);

		GroupContact ret;
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			buf = response(socket);
			buf = DataUtils.Deconvert(buf, convert);
			ret = new GroupContact().fromBytes(buf);
			if (ret.ReturnCode == -7) // -7: not registered
			{
				logger.warn("not register...");
				handleNotRegister(context);
				ret = GroupContactListEx(context, GlobleData.sequence
						+ "", username, password, onlyMobileUser, convert);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end GroupContactListEx");
		}
		return ret;
	}

	/**
	 * Register2Ex
	 * 
	 * @param info
	 *            client registration info
	 * @param imei
	 *            IMEI
	 * @return
	 * @throws Exception
	 */
	public Sequence Register2Ex(Context context, String info, String imei,
			int convert) throws Exception {
		// The request holds only the client info, the IMEI and convert, with no sequence or
		// credentials. It connects through registerExReconnect to GlobleData.IHOST and returns the
		// parsed Sequence.
		logger.info("Register2Ex");
		String method = "Register2Ex";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, info);
		DataUtils.writeString(out, imei);
		out.writeInt(convert);
		out.flush();
		logger.info(" method:" + method + " info:" + info + " imei:" + imei);
		byte[] buf = baos.toByteArray();

		buf = DataUtils.insertBufferLength(buf);

		Sequence ret;
		try {
			registerExReconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			buf = DataUtils.Deconvert(response(socket),
					convert);
			ret = new Sequence().fromBytes(buf);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end Register2Ex");
		}
		return ret;
	}


	public int ValidateZzy(Context context, String seq, String username,
			int convert) throws Exception {
		// The wire method name is "ValidateZzyEx". The reply codes are handled as in
		// ValidateAccount, plus the -9 skip loop. A -7 retry passes the global sequence as its
		// seq.
		logger.info("ValidateZzy");
		String method = "ValidateZzyEx";
		String s = PasswordConvertor.convert(DataUtils.randomString()
				+ seq, convert);
		int ret;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, s);
		DataUtils.writeString(out, username);
		out.writeInt(convert);
		out.flush();
		logger.info("method:" + method + " seq:" + s
				+ " vao.username:" + username + " convert:" + convert);

		byte[] buf = baos.toByteArray();

		buf = DataUtils.insertBufferLength(buf);
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			new DataInputStream(socket.getInputStream())
					.readInt();
			ret = new DataInputStream(socket.getInputStream())
					.readInt();
			logger.info("ret:" + ret);
			// The -9 loop skips a -9 reply: it drops the next int and reads the code again, as in
			// the other int-result calls.
			while (ret == -9) {
				ret = new DataInputStream(socket.getInputStream())
						.readInt();
				ret = new DataInputStream(socket.getInputStream())
						.readInt();
			}
			if (ret == -7) {
				logger.warn("not register...");
				handleNotRegister(context);
				ret = ValidateZzy(context, String.valueOf(GlobleData.sequence), username, convert);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end ValidateZzy");
		}
		return ret;
	}

	public int ValidateZzyDomain(Context context, String seq, String domain,
			int convert) throws Exception {
		// The wire method name is "ValidateZzyDomainEx". Its code handling matches ValidateZzy: -9
		// replies are skipped, and -7 triggers re-registration and a retry with the global
		// sequence.
		logger.info("ValidateZzyDomain");
		String method = "ValidateZzyDomainEx";
		String s = PasswordConvertor.convert(DataUtils.randomString()
				+ seq, convert);
		int ret;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, s);
		DataUtils.writeString(out, domain);
		out.writeInt(convert);
		out.flush();
		logger.info("method:" + method + " seq:" + s + " domain:"
				+ domain + " convert:" + convert);
		byte[] buf = baos.toByteArray();

		buf = DataUtils.insertBufferLength(buf);
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			new DataInputStream(socket.getInputStream())
					.readInt();
			ret = new DataInputStream(socket.getInputStream())
					.readInt();

			while (ret == -9) {
				ret = new DataInputStream(socket.getInputStream())
						.readInt();
				ret = new DataInputStream(socket.getInputStream())
						.readInt();
			}

			if (ret == -7) {
				handleNotRegister(context);
				ret = ValidateZzyDomain(context, String.valueOf(GlobleData.sequence), domain,
						convert);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end ValidateZzyDomain");
		}
		return ret;
	}

	public int MailServerExist(Context context, MailListDownloadMailData mo)
			throws Exception {
		// Sends the folder full name and the mail's server UID with the credentials. The reply is
		// a length int, which is skipped, then an int code. On -7 it re-registers and calls itself
		// with the same mail data.
		logger.info("MailServerExist");

		String method = "MailServerExist";
		String seq = ZzyUtil.getSeq();
		String password = PasswordConvertor.convert(
				DataUtils.randomString() + mo.m_mlgid.password,
				12);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		DataUtils.writeString(out, method);
		DataUtils.writeString(out, seq);
		DataUtils.writeString(out, mo.m_mlgid.username);
		DataUtils.writeString(out, password);
		DataUtils.writeString(out,
				mo.m_mlgid.m_folder.getFullname());
		out.writeLong(mo.m_mailList.getServerUID());
		out.writeInt(12);
		out.flush();
		logger.info("method:" + method + " seq:" + seq
				+ " vao.username:" + mo.m_mlgid.username
				+ " password:***" + " folderName:"
				+ mo.m_mlgid.m_folder.getFullname()
				+ " mailServerUID:" + mo.m_mailList.getServerUID()
				+ " GlobleData.CONVERT_7Z_DES:12");
		byte[] buf = baos.toByteArray();

		int ret;

		buf = DataUtils.insertBufferLength(buf);
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			new DataInputStream(socket.getInputStream())
					.readInt();
			ret = new DataInputStream(socket.getInputStream())
					.readInt();
			if (ret == -7) {
				handleNotRegister(context);
				ret = MailServerExist(context, mo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end MailServerExist");
		}
		return ret;
	}

	public SendMail2Return Send_Or_DraftForwardMail2Ex(Context context,
			UserAccount ua, ForwardMail_cache fw) throws Exception {
		// Sends or drafts a forward as "ForwardMailEx". Unlike the send paths, the whole
		// ForwardMail_cache is serialized, not just its mail. The reply is parsed into a
		// SendMail2Return, and the initial returnCode of 0 is kept only if parsing never runs.
		logger.info("Send_Or_DraftForwardMail2Ex");
		SendMail2Return ret = new SendMail2Return();
		ret.returnCode = 0;
		ByteArrayOutputStream baos;
		DataOutputStream out;
		int convert = 12;

		String[] sec = fw.smail.mail.AttachSections;
		// One pass marks each attachment with a non-empty section as on the server and zeroes its
		// lengths. Sections must all be non-null.
		for (int i = 0; i < sec.length; i++) {
			if (!fw.smail.mail.AttachSections[i].equals("")) {
				fw.smail.attachs[i].inServer = true;
				fw.smail.mail.AttachLens[i] = 0;
				fw.smail.attachs[i].AttachLen = 0;
			}
		}

		long uid = fw.smail.mail.uid;
		fw.smail.mail.uid = 0;

		String method = "ForwardMailEx";
		// The sequence comes from GlobleData.sequence, randomly prefixed and converted.
		String seq = PasswordConvertor.convert(
				DataUtils.randomString() + GlobleData.sequence,
				convert);
		String username = ua.username;
		String password = PasswordConvertor.convert(
				DataUtils.randomString() + ua.password,
				convert);

		baos = new ByteArrayOutputStream();
		out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, seq);
		DataUtils.writeString(out, username);
		DataUtils.writeString(out, password);
		out.writeInt(convert);

		logger.info("method:" + method + " seq:" + seq
				+ " vao.username:" + username + " password:***"
				+ " convert:" + convert);

		File file = new File(GloblePathFunction.getTempFile());
		DataOutputStream dd = new DataOutputStream(new FileOutputStream(file));
		fw.write(dd);
		dd.flush();
		dd.close();

		FileInputStream in = new FileInputStream(file);
		File file1 = new File(GloblePathFunction.getTempFile());
		DataOutputStream dd1 = new DataOutputStream(
				new FileOutputStream(file1));
		DataUtils.Convert(in, dd1, 12);
		in.close();
		file.delete();

		in = new FileInputStream(file1);
		out.writeInt(in.available());
		out.flush();

		byte[] buf = baos.toByteArray();

		DataOutputStream dos = null;

		buf = DataUtils.insertBufferLength(buf, in.available());
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			dos = new DataOutputStream(o);
			dos.write(buf);
			DataUtils.writeToOutputStream(in, dos);
			dos.flush();
			in.close();
			file1.delete();
			buf = response(socket);
			buf = DataUtils.Deconvert(buf, 12);

			// The uid zeroed for serialization is restored here on success and in the catch block
			// on failure.
			fw.smail.mail.uid = uid;
			ret = SendMail2Return.fromBytes(buf);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			fw.smail.mail.uid = uid;
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end Send_Or_DraftForwardMail3Ex");
		}
		return ret;
	}

	/**
	 * Same payload as Send_Or_DraftForwardMail2Ex, but the result is an int code read straight
	 * from the socket, with -9 replies skipped. The return inside try still passes through the
	 * finally block, so traffic is billed and the socket closed.
	 */
	public int Send_Or_DraftForwardMailEx_All(Context context, UserAccount ua,
			ForwardMail_cache fw) throws Exception {
		logger.info("Send_Or_DraftForwardMailEx_All");
		ByteArrayOutputStream baos;
		DataOutputStream out;
		int convert = 12;

		String[] sec = fw.smail.mail.AttachSections;
		for (int i = 0; i < sec.length; i++) {
			if (!fw.smail.mail.AttachSections[i].equals("")) {
				fw.smail.attachs[i].inServer = true;
			}
		}

		for (int i = 0; i < sec.length; i++) {
			if (!fw.smail.mail.AttachSections[i].equals("")) {
				fw.smail.mail.AttachLens[i] = 0;
				fw.smail.attachs[i].AttachLen = 0;
			}
		}

		long uid = fw.smail.mail.uid;
		fw.smail.mail.uid = 0;

		String method = "ForwardMailEx";
		String seq = PasswordConvertor.convert(
				DataUtils.randomString() + GlobleData.sequence,
				convert);
		String username = ua.username;
		String password = PasswordConvertor.convert(
				DataUtils.randomString() + ua.password,
				convert);

		baos = new ByteArrayOutputStream();
		out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, seq);
		DataUtils.writeString(out, username);
		DataUtils.writeString(out, password);
		out.writeInt(convert);

		logger.info("method:" + method + " seq:" + seq
				+ " vao.username:" + ua.username + " password:***"
				+ " convert:" + convert);

		File file = new File(GloblePathFunction.getTempFile());
		DataOutputStream dd = new DataOutputStream(new FileOutputStream(file));
		fw.write(dd);
		dd.flush();
		dd.close();

		FileInputStream in = new FileInputStream(file);
		File file1 = new File(GloblePathFunction.getTempFile());
		DataOutputStream dd1 = new DataOutputStream(
				new FileOutputStream(file1));
		DataUtils.Convert(in, dd1, 12);
		in.close();
		file.delete();

		in = new FileInputStream(file1);
		out.writeInt(in.available());
		out.flush();

		byte[] buf = baos.toByteArray();

		DataOutputStream dos = null;

		buf = DataUtils.insertBufferLength(buf, in.available());
		try {
			reconnect(context, true);
			OutputStream o = socket.getOutputStream();
			dos = new DataOutputStream(o);
			dos.write(buf);
			DataUtils.writeToOutputStream(in, dos);
			dos.flush();
			in.close();
			file1.delete();

			new DataInputStream(socket.getInputStream())
					.readInt();
			int ret = new DataInputStream(socket.getInputStream())
					.readInt();

			while (ret == -9) {
				ret = new DataInputStream(socket.getInputStream())
						.readInt();
				ret = new DataInputStream(socket.getInputStream())
						.readInt();
			}
			fw.smail.mail.uid = uid;

			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end Send_Or_DraftForwardMailEx_All");
		}
	}

	public int PushRegister(Context context, String seq, String username,
			String password, int action, int convert) throws Exception {
		// Sends the action int before the convert int. The sequence field is built from
		// GlobleData.sequence. The connection goes through reconnectPushRegister, which skips the
		// reachability check. The result is an int code, with -9 replies skipped.
		logger.info("PushRegister");
		String method = "PushRegister";
		String s = PasswordConvertor.convert(DataUtils.randomString()
				+ GlobleData.sequence, convert);
		String s1 = PasswordConvertor.convert(DataUtils.randomString()
				+ password, convert);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, s);
		DataUtils.writeString(out, username);
		DataUtils.writeString(out, s1);
		out.writeInt(action);
		out.writeInt(convert);
		out.flush();

		byte[] buf = baos.toByteArray();

		buf = DataUtils.insertBufferLength(buf);

		int ret;
		try {
			reconnectPushRegister(context, true);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			new DataInputStream(socket.getInputStream())
					.readInt();
			ret = new DataInputStream(socket.getInputStream())
					.readInt();

			while (ret == -9) {
				ret = new DataInputStream(socket.getInputStream())
						.readInt();
				ret = new DataInputStream(socket.getInputStream())
						.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end PushRegister");
		}
		return ret;
	}

	/**
	 * Errors while closing are logged and swallowed. socket ends up null in every case, so the
	 * next connect method opens a new connection. A null socket is accepted.
	 */
	public void close() {

		try {
			if (socket != null)
				socket.close();

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
		}

		socket = null;

	}

	/**
	 * Run from the finally blocks: traffic since the last reading is billed first, then the
	 * connection is dropped. An IOException from billing propagates to the caller, which logs it.
	 */
	public void requestClose(Context context) throws IOException {
		calculateTraffic(context);
		close();
	}

	/**
	 * Reads one length-prefixed reply from the socket.
	 * 
	 * @param socket
	 * @return
	 * @throws IOException
	 */
	private byte[] response(Socket socket) throws IOException {
		// Reads one reply: an int byte count, then exactly that many bytes, in chunks of at most
		// BUFFER_LENGTH. Example with count 10000 and a buffer of 4096: read(buf) runs while more
		// than 4096 bytes remain, then read(buf, 0, cnt) takes the rest; short reads just repeat.
		// A count of 0 returns an empty array, a negative count throws IOException, and an early
		// end of stream throws EOFException.
		logger.info("response");
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] buf = new byte[GlobalData.BUFFER_LENGTH];
		int cc;
		int cnt = in.readInt();
		if (cnt < 0) {
			throw new IOException("invalid reply length: " + cnt);
		}
		// The initial capacity is capped at BUFFER_LENGTH, so a large declared count does not
		// allocate its full size up front.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(
				Math.min(cnt, GlobalData.BUFFER_LENGTH));
		baos.reset();
		while (cnt > 0) {
			if (cnt > GlobalData.BUFFER_LENGTH) {
				cc = in.read(buf);
			} else {
				cc = in.read(buf, 0, cnt);
			}
			if (cc < 0) {
				throw new EOFException();
			}
			cnt -= cc;
			baos.write(buf, 0, cc);
		}
		buf = baos.toByteArray();
		baos.close();
		logger.info("end response");
		return buf;
	}

	/**
	 * An empty username selects "GetServerList" and leaves the username field out; any other
	 * username selects "GetServerList2" and writes it. It connects with reconnect(context, false).
	 * A -7 reply re-registers and retries with the global sequence.
	 */
	public ServerList GetServerList2(Context context, String seq,
			String username, int convert) throws Exception {
		logger.info("g");
		String method;
		if ("".equals(username)){
			method = "GetServerList";
		}else{
			method = "GetServerList2";
		}
		String s = PasswordConvertor.convert(DataUtils.randomString()
				+ seq, convert);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, method);
		DataUtils.writeString(out, s);
		if (!"".equals(username)){
			DataUtils.writeString(out, username);
		}
		out.writeInt(convert);
		out.flush();
		logger.info("method:" + method + " seq:" + s
				+ " username:" + username + " convert:" + convert);
		byte[] buf = baos.toByteArray();

		buf = DataUtils.insertBufferLength(buf);

		ServerList ret;
		try {
			reconnect(context, false);
			OutputStream o = socket.getOutputStream();
			o.write(buf);
			o.flush();
			buf = DataUtils.Deconvert(response(socket),
					convert);

			// The deconverted reply parses into ServerList. Callers such as reconnect read
			// server[0] from the result.
			ret = new ServerList().fromBytes(buf);
			if (ret.ReturnCode == -7) // -7: not registered
			{
				handleNotRegister(context);
				ret = GetServerList2(context, GlobleData.sequence
						+ "", username, convert);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			close();
			throw (Exception) e.fillInStackTrace();
		} finally {
			try {
				requestClose(context);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			logger.info("end GetServerList");
		}
		return ret;
	}

}
