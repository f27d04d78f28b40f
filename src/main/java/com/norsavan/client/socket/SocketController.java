/*
 * Talks to a mail sync server over a socket: it builds requests, sends them through SocketService
 * and parses the binary replies into UID lists, mails, attachment lengths and mail body blocks.
 * getResponseDataStream is shared by the two UID-list calls; it reads a leading status int and,
 * for five negative codes, records an error and returns null. The error goes either into the
 * shared GlobleData.ERRORCONLLECTION text when GlobleData.ISALL is set, or to
 * GlobleData.saveFetchMailException otherwise. getMailsByUidsFromSocket reconnects once, then
 * requests each mail in turn on the same SocketService, asking for each attachment's length on its
 * raw socket, and releases the connection at the end. ReceiveMailBlockEx first asks for the mail
 * length, then pulls the body in fixed-size blocks and writes them to a temp file.
 */
package com.norsavan.client.socket;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.norsavan.client.CrashApplication;
import com.norsavan.client.R;
import com.norsavan.client.SocketService;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.GlobleData;
import com.norsavan.data.NetworkUnavailableException;
import com.norsavan.data.UserAccount;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.calneno.server.data.DataUtils;
import org.calneno.server.data.MailAttachment;
import org.calneno.server.data.PasswordConvertor;
import org.calneno.server.data.ReceiveMails;
import org.calneno.server.data.ServerMail;

/**
 * Holds only static methods and no instance state, so callers pass the context, account and
 * SocketService into each call.
 */
public class SocketController {

	private static final Logger logger = Logger.getLogger(SocketController.class);	
	/**
	 * Retry limit for timeouts in getMailsByUidsFromSocket. The check is fetch_count <=
	 * RECONNECT_COUNT with the count starting at 0, so a run of consecutive timeouts gets up to
	 * four reconnects (counts 0 to 3). The counter resets only after a successful getData. The
	 * field is public and not final, so other code can change it.
	 */
	public static int RECONNECT_COUNT = 3;

    /**
     * Sends the request through a new SocketService and wraps the reply in a stream positioned
     * after its first int. It returns null when that int is -2, -12, -4, -14 or -7. For any other
     * value, including other negatives, the stream is returned and the caller reads the payload
     * from the second int on.
     */
    private static DataInputStream getResponseDataStream( Context context, SocketRequest sreq, UserAccount ua ) throws IOException, NetworkUnavailableException, ErrorCodeException{
        byte[] buf = null;
        try {
        	buf = sreq.toByteArray();
            // getDataBySocket replaces buf with the raw reply; the request bytes are not kept
            // after this.
            buf = new SocketService().getDataBySocket(context, buf);
        } catch (IOException e ){
            // The exception is logged here, then rethrown unchanged so callers still see the
            // IOException.
            e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			IOException ioException2 = e; 
			throw ioException2;
        } catch(NetworkUnavailableException ne) {
        	throw ne;
        } catch( ErrorCodeException ece) {
        	throw ece;
        }
        DataInputStream dis = new DataInputStream( new ByteArrayInputStream( buf ) );
        int ret = 0 ;
        try {
             // If this read fails, the error is only logged and ret stays 0, so the stream is
             // returned as if the call had succeeded.
             ret = dis.readInt();
        } catch (IOException e) {
            e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
        }
         System.out.println("socketController:"+GlobleData.ISALL);
        // Each code below follows the same pattern. In all-accounts mode (ISALL), a message naming
        // the account is appended to ERRORCONLLECTION, using the alias when it is non-blank and
        // the username otherwise. In single-account mode the code goes to saveFetchMailException
        // instead. Example: an alias of "  " trims to empty, so the username is used.
        if( ret == -2 ) {
        	if( GlobleData.ISALL ) {
            	String username = "";
            	if ( ua.alias != null && !"".equals(ua.alias.trim()) ) {
            		username = ua.alias;
            	} else {
            		username = ua.username;
            	}
	            String temp = "“" + username + "”邮箱地址或密码错误！" + "\n";
	            // The contains check keeps the collected text from repeating a line when several
	            // requests for the same account fail the same way.
	            if( !GlobleData.ERRORCONLLECTION.contains(temp)) {
	            	GlobleData.ERRORCONLLECTION += temp;
	            }
            } else  {
        	    GlobleData.saveFetchMailException(-2);
            }
            // A null stream tells the caller that no payload follows.
            dis = null;
        } else if( ret == -12 ) {
        	if( GlobleData.ISALL ) {
            	String username = "";
            	if ( ua.alias != null && !"".equals(ua.alias.trim()) ) {
            		username = ua.alias;
            	} else {
            		username = ua.username;
            	}
	            // -12, -4 and -7 all build the same message text, so in ISALL mode they collapse
	            // into a single line per account.
	            String temp = "“" + username + "”连接服务器失败！" + "\n";
	            if( !GlobleData.ERRORCONLLECTION.contains(temp)) {
	            	GlobleData.ERRORCONLLECTION += temp;
	            }
            } else  {
        	    GlobleData.saveFetchMailException(-12);
            }
            dis = null;
        } else if( ret == -4 ) {
        	if( GlobleData.ISALL ) {
            	String username = "";
            	if ( ua.alias != null && !"".equals(ua.alias.trim()) ) {
            		username = ua.alias;
            	} else {
            		username = ua.username;
            	}
	            String temp = "“" + username + "”连接服务器失败！" + "\n";
	            if( !GlobleData.ERRORCONLLECTION.contains(temp)) {
	            	GlobleData.ERRORCONLLECTION += temp;
	            }
            } else  {
        	    GlobleData.saveFetchMailException(-4);
            }
            dis = null;
        } else if( ret == -14 ) {
        	if( GlobleData.ISALL ) {
            	String username = "";
            	if ( ua.alias != null && !"".equals(ua.alias.trim()) ) {
            		username = ua.alias;
            	} else {
            		username = ua.username;
            	}
	            String temp = "“" + username + "”邮箱被登录限制！" + "\n";
	            if( !GlobleData.ERRORCONLLECTION.contains(temp)) {
	            	GlobleData.ERRORCONLLECTION += temp;
	            }
            } else  {
        	    GlobleData.saveFetchMailException(-14);
            }
            dis = null;
        } else if( ret == -7 ) {
        	if( GlobleData.ISALL ) {
            	String username = "";
            	if ( ua.alias != null && !"".equals(ua.alias.trim()) ) {
            		username = ua.alias;
            	} else {
            		username = ua.username;
            	}
	            String temp = "“" + username + "”连接服务器失败！" + "\n";
	            if( !GlobleData.ERRORCONLLECTION.contains(temp)) {
	            	GlobleData.ERRORCONLLECTION += temp;
	            }
            } else  {
        	    GlobleData.saveFetchMailException(-7);
            }
            dis = null;
        }
        return dis ;
    }
	
	/**
	 * Asks for a folder's new UIDs, or only the unread ones when unread is true, by setting
	 * sreq.method before sending. After the status int, the reply holds a count, an unread count,
	 * then count records of a long UID and two ints. Only the UIDs are returned. The method
	 * returns null when getResponseDataStream reported an error code.
	 */
	public static List<Long> UidNewListEx( Context context, SocketRequest sreq, boolean unread, UserAccount ua ) throws IOException, NetworkUnavailableException, ErrorCodeException {
		logger.info( "UidNewListEx: request:" + sreq );
        if( unread ){
            sreq.method = "UidUnreadNewListEx";
        }else{
            sreq.method = "UidNewListEx";
        }
        try {
             DataInputStream is = getResponseDataStream( context, sreq, ua );
             int index = GlobleData.getIndexByAccount(ua);
    		 // This check runs even when is is null. Once the last account in the list has been
    		 // handled in all-accounts mode and some error text was collected, a message with what
    		 // = -5 is posted through the application object.
    		 if( index == GlobleData.getAccountSize() - 1 && GlobleData.ISALL) {
                 // Spaces are stripped before the length test, so text made only of spaces does
                 // not trigger the message, but the newlines after each entry do count.
                 if(GlobleData.ERRORCONLLECTION.replace(" ", "").length() > 0)
                 {
                     Message message = new Message();
                     message.what = -5;
                     CrashApplication sendMsg = (CrashApplication) GlobleData.context.getApplication();
                     sendMsg.sendMessage(message);
                 }
    		 }

            if( is  != null ){
                int num = is.readInt();
                int unreadCount = is.readInt();
                // A negative num makes this constructor throw IllegalArgumentException, which none
                // of the catch clauses below handle.
                List<Long> newuids = new ArrayList<Long>( num );
                int[] seens = new int[num];
                int[] answers = new int[num];
                // Each record takes 16 bytes, an 8-byte UID then two 4-byte ints, so num = 3
                // consumes 48 bytes after the two header ints. Both ints must be read to keep the
                // stream aligned on the next UID.
                for( int j = 0 ; j < num ; j++ ){
                    newuids.add( is.readLong() );
                    seens[j] = is.readInt();
                    answers[j] = is.readInt();
                }
				logger.info( "UidNewListEx: num:" + num + " unread:" + unreadCount );
				logger.info( "UidNewListEx: uids:" + newuids );
                return newuids;
            }
        } catch (IOException e) {
            e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			IOException ioException2 = e; 
			throw ioException2;
        } catch(NetworkUnavailableException ne) {
        	throw ne;
        } catch( ErrorCodeException ece) {
        	throw ece;
        }
        return null ;
    }

    /**
     * UidListEx2 协议方法。
     *
     * @param sreq SocketRequest同步操作请求内容
     * @return 返回邮件ID列表
     * @throws IOException socket IO异常
     */
    public static List<Long> UidListEx2( Context context, SocketRequest sreq, boolean unread, UserAccount ua ) throws IOException, NetworkUnavailableException, ErrorCodeException {
        // Uses the same request and reply layout as UidNewListEx, with the method names
        // UidUnreadListEx2 and UidListEx2.
        if( unread ){
            sreq.method = "UidUnreadListEx2";
        }else{
            sreq.method = "UidListEx2";
        }
		logger.info("UidListEx2: request:" + sreq);
        try {
            DataInputStream is =  getResponseDataStream( context, sreq, ua );
            int index = GlobleData.getIndexByAccount(ua);
    		// Here the -5 message depends on the requested folder being the last one of the last
    		// account, not on whether any errors were collected. getFolderByFullName must find
    		// sreq.folder, because isLast() is called on its result with no null check.
    		if( index == GlobleData.getAccountSize() - 1 && GlobleData.ISALL) {
    			Folder folder = ua.getFolderByFullName( sreq.folder);
    			if( folder.isLast() ) {
                     Message message = new Message();
                     message.what = -5;
                     CrashApplication sendMsg = (CrashApplication) GlobleData.context.getApplication();
                     sendMsg.sendMessage(message);
    			}               
                
    		}

            if( is  != null ){
                int num = is.readInt();
                int unreadCount = is.readInt();
                int[] seens = new int[num];
                int[] answers = new int[num];
                List<Long> newuids = new ArrayList<Long>( num );
                logger.info( "UidListEx: num:" + num + " unread:" + unreadCount );
                for( int j = 0 ; j < num ; j++ ){
                    newuids.add( is.readLong() );
                    seens[j] = is.readInt();
                    answers[j] = is.readInt();
                }
                logger.info( "UidListEx: uids:" + newuids );
                return newuids;
            }
        } catch (IOException e) {
            e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			IOException ioException2 = e; 
			throw ioException2;
        } catch(NetworkUnavailableException ne) {
        	throw ne;
        } catch( ErrorCodeException ece) {
        	throw ece;
        }
        return null ;
    }

 /**
  * Downloads full mails for the given UIDs one request at a time over socketService and turns each
  * into a Mail tagged with this folder and account. It returns an empty list when the username is
  * null or uids is null or empty, and it never returns null. Errors are not thrown: a known
  * negative return code records the error and breaks the loop, exceptions inside one UID's request
  * skip that mail, and anything else that escapes the loop closes the service.
  */
 public static  List<Mail> getMailsByUidsFromSocket(Context context, UserAccount ua, Folder folder, List<Long> uids, SocketService socketService) {
		
		List<Mail> mailList;
		// Past this check, requestClose runs in the finally block however the loop ends.
		if(ua.username == null || "INBOX.Trash".equals(folder) || uids == null || uids.size() < 1) {
			logger.warn("some param is null...");
			mailList = new ArrayList<Mail>();
		} else {
			mailList = new ArrayList<Mail>();

			try {
				// Reconnects before the first request so that every ReceiveOneMail3Ex call and
				// every AttachmentLengthEx call in the loop share the socket held by
				// socketService.
				socketService.reconnect(context, true);
				logger.info("start download mails...");
				int fetch_count = 0; //重连次数
				for (int i = 0, len = uids.size(); i < len; i++) {
					long uid = uids.get(i);
					// Passes -1 for the length and offset arguments, as getMailLength does,
					// together with the UID being fetched.
					SocketRequest socketRequest = new SocketRequest(ua.username, ua.password, folder.getFullname(), -1, uid, -1);
					logger.info("socketRequest : " + socketRequest);
					socketRequest.method = "ReceiveOneMail3Ex";

					ServerMail serverMail = null;
					boolean isBigMail = false; //是不是大邮件
					try {
						byte[] buf = socketRequest.toByteArray();
						buf = socketService.getData(buf);
						// A successful round trip resets the retry counter, so the retry limit
						// only counts consecutive timeouts.
						fetch_count = 0;
						Log.i("socket", "buf size:" + buf.length);
						ReceiveMails rm = ReceiveMails.fromBytes(buf);
						logger.info("returnCode:" + rm.ReturnCode + "   folderCount:" + rm.FolderCount);
						Log.e("socket", "returnCode:" + rm.ReturnCode);
						Log.e("socket", "folderCount:" + rm.FolderCount);

						// Codes 0 and -17 both carry a mail, and -17 also marks it as a big mail
						// for the Mail constructor. Only the first mail of the first folder in the
						// reply is used.
						if (rm.ReturnCode == 0 || rm.ReturnCode == -17) {
							if (rm == null || rm.mails == null || rm.mails.length <= 0 || rm.mails[0].length <= 0) {
								Log.e("socket", "receiveMails is null...");
								logger.error("receiveMails is null");
								// An empty reply skips this UID without recording any error.
								continue;
							} else {
								rm.mails[0][0].seen = 0;
								rm.mails[0][0].answer = 0;
								serverMail = rm.mails[0][0];

								if (rm.ReturnCode == -17) {
									isBigMail = true;
								}
							}
						} else if (rm.ReturnCode == -2) {
							// Records the error per account in the same way as
							// getResponseDataStream. The break abandons the remaining UIDs, but
							// mails already collected are still returned.
							if( GlobleData.ISALL ) {
				            	String username = "";
				            	if ( ua.alias != null && !"".equals(ua.alias.trim()) ) {
				            		username = ua.alias;
				            	} else {
				            		username = ua.username;
				            	}
					            String temp = "“" + username + "”邮箱地址或密码错误！" + "\n";
					            if( !GlobleData.ERRORCONLLECTION.contains(temp)) {
					            	GlobleData.ERRORCONLLECTION += temp;
					            }
				            } else  {
				        	    GlobleData.saveFetchMailException(-2);
				            }
							break;
						} else if (rm.ReturnCode == -12) {
							if( GlobleData.ISALL ) {
				            	String username = "";
				            	if ( ua.alias != null && !"".equals(ua.alias.trim()) ) {
				            		username = ua.alias;
				            	} else {
				            		username = ua.username;
				            	}
					            String temp = "“" + username + "”连接服务器失败！" + "\n";
					            if( !GlobleData.ERRORCONLLECTION.contains(temp)) {
					            	GlobleData.ERRORCONLLECTION += temp;
					            }
				            } else  {
				        	    GlobleData.saveFetchMailException(-12);
				            }
							break;
						} else if (rm.ReturnCode == -4) {
							if( GlobleData.ISALL ) {
				            	String username = "";
				            	if ( ua.alias != null && !"".equals(ua.alias.trim()) ) {
				            		username = ua.alias;
				            	} else {
				            		username = ua.username;
				            	}
					            String temp = "“" + username + "”连接服务器失败！" + "\n";
					            if( !GlobleData.ERRORCONLLECTION.contains(temp)) {
					            	GlobleData.ERRORCONLLECTION += temp;
					            }
				            } else  {
				        	    GlobleData.saveFetchMailException(-4);
				            }
							break;
						} else if (rm.ReturnCode == -14) {
							if( GlobleData.ISALL ) {
				            	String username = "";
				            	if ( ua.alias != null && !"".equals(ua.alias.trim()) ) {
				            		username = ua.alias;
				            	} else {
				            		username = ua.username;
				            	}
					            String temp = "“" + username + "”邮箱被登录限制！" + "\n";
					            if( !GlobleData.ERRORCONLLECTION.contains(temp)) {
					            	GlobleData.ERRORCONLLECTION += temp;
					            }
				            } else  {
				        	    GlobleData.saveFetchMailException(-14);
				            }
							break;
						} else if (rm.ReturnCode == -7) {
							if( GlobleData.ISALL ) {
				            	String username = "";
				            	if ( ua.alias != null && !"".equals(ua.alias.trim()) ) {
				            		username = ua.alias;
				            	} else {
				            		username = ua.username;
				            	}
					            String temp = "“" + username + "”连接服务器失败！" + "\n";
					            if( !GlobleData.ERRORCONLLECTION.contains(temp)) {
					            	GlobleData.ERRORCONLLECTION += temp;
					            }
				            } else  {
				        	    GlobleData.saveFetchMailException(-7);
				            }
							break;
						}

					} catch (SocketTimeoutException e1) { //接口超时
						e1.printStackTrace();
						// When the device is online and retries remain, it reconnects and
						// decrements i, so the continue re-requests the same UID. Once the limit
						// is reached, that UID is skipped. When offline, a toast is shown (in
						// ISALL mode only for the last account) and the UID is skipped without a
						// retry.
						if (ZzyUtil.isConnected(context)) { //有网的话
							if (fetch_count <= RECONNECT_COUNT) {
								socketService.reconnect(context, true); //重连 
								i--;
								fetch_count++;
								Log.e("socket", "timeout...reconnect for " + fetch_count + " times");
							}
							continue;
						} else {
							if (GlobleData.ISALL) {
								if( GlobleData.getAccountIndex(ua.username) == (GlobleData.getAccountSize() - 1 )) {
									ZzyUtil.createToast(context, R.string.mc_toast_recieve_fail_net, true).show();
								}								 
							} else {
								ZzyUtil.createToast(context, R.string.mc_toast_recieve_fail_net, true).show();
							}
							continue;
						}
					} catch (IOException e2) {
						// Other failures for this UID are logged and leave serverMail null, so the
						// check below skips the UID.
						logger.error(ZzyUtil.dumpThrowable(e2));
						e2.printStackTrace();
					} catch (Exception e3) {
						logger.error(ZzyUtil.dumpThrowable(e3));
						e3.printStackTrace();
					}
					if (serverMail == null) {
						continue;
					}
					// 对邮件附件进行处理,获得新附件长度
					for (int i2 = 0, length = serverMail.Cid.length; i2 < length; i2++) {
						// Cid, AttachSections, AttachNames and AttachLens are parallel arrays
						// indexed by i2. The length fetched from the server overwrites AttachLens,
						// so the size test below uses the server's figure.
						String cid = serverMail.Cid[i2];
						// Uses socketService.socket directly, the connection opened by reconnect
						// above. This call sits outside the per-UID try, so any exception here
						// reaches the outer catch and ends the whole loop.
						long atachmentLen = SocketController.AttachmentLengthEx(context, ua, folder, serverMail.uid, serverMail.AttachSections[i2], socketService.socket);

						// The cast to int truncates lengths above Integer.MAX_VALUE.
						serverMail.AttachLens[i2] = (int) atachmentLen;
						Log.i("socket", "新附件长度为：" + atachmentLen);

						// An empty cid marks an ordinary attachment. Only inline parts referenced
						// as cid:<id> in the HTML are rewritten.
						if (!cid.equals("")) {

                            // 超过1MB的内嵌图片用占位图代替
                            if (serverMail.AttachLens[i2] > 1024 * 1024) {
                                // The limit is 1048576 bytes, so a length of exactly 1048576 still
                                // takes the local-file branch.
                                String addr = "file:///android_asset/shuiyin.png";
                                cid = "cid:" + cid;
                                serverMail.htmlContent = serverMail.htmlContent
                                        .replace(cid, addr);
                                if(serverMail.htmlContent.indexOf("< ")!= (-1))
                                {
                                    // This replace runs on the whole HTML, not only on the
                                    // rewritten reference, and joins every "< " into "<".
                                    serverMail.htmlContent = serverMail.htmlContent.replace("< ", "<");
                                }
                            } else {
                                String addr = "file://"
                                        + GlobleData.getAttachPath_NoSpace() + "/"
                                        + serverMail.AttachSections[i2] + "/"
                                        + serverMail.AttachNames[i2];
                                cid = "cid:" + cid;
                                serverMail.htmlContent = serverMail.htmlContent
                                        .replace(cid, addr);
                                if(serverMail.htmlContent.indexOf("< ")!= (-1))
                                {
                                    serverMail.htmlContent = serverMail.htmlContent.replace("< ", "<");
                                }
                            }
						}
					}
					Mail mail = new Mail(serverMail, isBigMail);

					// The folder id, server folder id and last folder id all start as this
					// folder's id.
					long currentId = folder.getId();
					mail.setFolderId(currentId);
					mail.setServerFolderId(currentId);
					mail.setLastFolderId(currentId);
					mail.setAccountId(ua.accountId);

					mailList.add(mail);
				}

			} catch(Exception e) {
				e.printStackTrace();
				// The service is closed on an unexpected error, and requestClose in finally still
				// runs on the same service afterwards.
				socketService.close();
				logger.error(ZzyUtil.dumpThrowable(e));
			} finally {

				try {
					socketService.requestClose(context);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
				}
			}
			
		}
		
		return mailList;
	}
 
  /**
   * 获得附件大小
   */
  public static long AttachmentLengthEx(Context context, UserAccount ua, Folder folder1, long mailServerUID,
            String attachSection, Socket socket) throws Exception {
        // Asks the server for one attachment's length on an already open socket and returns the
        // long that follows the status int. Both the sequence number and the password are prefixed
        // with DataUtils.randomString() and passed through PasswordConvertor.convert with the same
        // convert value. That value is also written as the last request field.
        int convert = 12;
        String method = "AttachmentLengthEx";
        String seq = PasswordConvertor.convert( DataUtils.randomString() + GlobleData.sequence, convert);
        String password = PasswordConvertor.convert( DataUtils.randomString() + ua.password, convert);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // The field order is fixed: method, seq, username, password, folder full name, UID as a
        // long, section, then convert as an int.
        DataUtils.writeString(dos, method);
        DataUtils.writeString(dos, seq);
        DataUtils.writeString(dos, ua.username);
        DataUtils.writeString(dos, password);
        DataUtils.writeString(dos, folder1.getFullname());
        dos.writeLong(mailServerUID);
        DataUtils.writeString(dos, attachSection);
        dos.writeInt(convert);
        dos.flush();
        logger.info("AttachmentLengthEx: method:" + method + " seq:" + seq
                + " username:" + ua.username
                + " folderName:" + folder1.getFullname()
                + " mailServerUID:" + mailServerUID + " attachsection:"
                + attachSection + " convert:" + convert);
        byte[] buf = baos.toByteArray();
        buf = DataUtils.insertBufferLength(buf);
        OutputStream os = socket.getOutputStream();
        os.write(buf);
        os.flush();
        // The reply is read straight from the socket with no length prefix: an int status then a
        // long, 12 bytes in all. returnCode is read only to advance past it.
        DataInputStream dis = new DataInputStream(socket.getInputStream());
        int returnCode = dis.readInt();
        long attachmentLength = dis.readLong();
        return attachmentLength;
    }

  /**
   * Requests one block of a mail, readLength bytes from startOffset, using method
   * ReceiveOneMail2BlockEx on the service's socket. The reply is an int length followed by that
   * many bytes. These are read in full, passed through DataUtils.Deconvert with the request's
   * convert value, and parsed as a MailAttachment. Timeouts are logged as warnings and rethrown as
   * they are; other errors are logged and rethrown.
   */
  public static MailAttachment ReceiveMailOneBlockEx(String username,
            String password, String folderName, long mailServerUID,
            int startOffset, int readLength, SocketService socketService)
            throws Exception {
        logger.info("ReceiveMailOneBlockEx: username:" + username
                + " folder:" + folderName
                + " uid:" + mailServerUID + " start:" + startOffset + " count:" + readLength + " socket:" + socketService.socket );
        try {
             SocketRequest sreq2 = new SocketRequest(username, password,
                        folderName, readLength, mailServerUID, startOffset);
             sreq2.method = "ReceiveOneMail2BlockEx";
             byte[] buf = sreq2.toByteArray();
            try {
                buf = DataUtils.insertBufferLength(buf);
                OutputStream os = socketService.socket.getOutputStream();
                os.write(buf);
                os.flush();
                int buflen = GlobleData.BLOCK_SIZE;
                byte[] temp = new byte[buflen];
                DataInputStream dis = new DataInputStream(socketService.socket
                        .getInputStream()) ;
                 int len = dis.readInt();
                 buf = new byte[len];
                 int cc = 0 ;
                 // read may return fewer bytes than asked for, so the loop keeps reading until len
                 // bytes have arrived; for example, len 5000 may come as 4096 then 904. A -1
                 // before that point ends the read with EOFException.
                 while (cc < len) {
                        int n = dis.read(buf, cc, len - cc);
                        if (n < 0) {
                            throw new EOFException();
                        }
                        cc += n;
                 }
                buf = DataUtils.Deconvert(buf, sreq2.convert);
                MailAttachment ma = new MailAttachment().fromBytes(buf);
                return ma;
            } catch (java.net.SocketTimeoutException ee2) {
                ee2.printStackTrace();
                logger.warn("socket timeout...");
                throw ee2;
            } catch (Exception ee2) {
                ee2.printStackTrace();
                logger.error(ZzyUtil.dumpThrowable(ee2));
                // fillInStackTrace resets the exception's trace to this point before it is
                // rethrown.
                throw (Exception) ee2.fillInStackTrace();
            }
        } catch (Exception e) {
             logger.error(ZzyUtil.dumpThrowable(e));
             throw e;
        }
   }
  
  /**
   * Asks the server for a mail's total length with method MailLengthEx. SocketService.getLongData
   * performs the round trip and returns the long.
   */
  public static long getMailLength(String username, String password,
            long mailServerUID, String folderName, SocketService socketService) throws Exception {

        SocketRequest sreq2 = new SocketRequest(username, password,
                folderName, -1, mailServerUID, -1);
        sreq2.method = "MailLengthEx";
        byte[] bufParam = sreq2.toByteArray();
        long len = socketService.getLongData(bufParam);
        return len;
    }
  
  /**
   * Downloads a mail body block by block into a temp HTML file under the attachment path. It
   * returns 0 when done, or the first non-zero ReturnCode from a block. Each call overwrites the
   * same file. Blocks are MAIL_BLOCK_SIZE bytes except the last, which takes the remainder; with
   * len 10000 and a block size of 4096, the requests are (0,4096), (4096,4096) and (8192,1808).
   */
  public static int ReceiveMailBlockEx(String username, String password,
            long mailServerUID, String folderName, SocketService socketService)
            throws Exception {
        logger.info("ReceiveMailBlockEx");
       File blockfilename = new File((GlobleData.getAttachPath_Space()) + "/Bossmail_xiazai/mailTmp.html");
       if (!blockfilename.getParentFile().exists()) {
          blockfilename.getParentFile().mkdirs();
       }       
       
       int buflen = GlobleData.MAIL_BLOCK_SIZE;
       int cc = 0;
       // The file stream is opened before the try so that finally closes it on every exit,
       // including the early returns on a non-zero ReturnCode.
       DataOutputStream blockout = new DataOutputStream(
                new FileOutputStream(blockfilename));
       try {

    	long len = getMailLength(username, password, mailServerUID, folderName, socketService);
 
        ByteArrayOutputStream baos = new ByteArrayOutputStream( (int) len );
        baos.reset();

        while (cc < len) {
            if( len - cc > buflen ){
                MailAttachment ma = ReceiveMailOneBlockEx(username,
                      password, folderName, mailServerUID, cc, buflen, socketService);
                if( ma != null && ma.attach != null && ma.attach.length == buflen ){
                } else if (ma != null && ma.attach != null){
                   int length = ma.attach.length;
                }
                // A non-zero code returns at once, and blocks already written stay in the file.
                if( ma.ReturnCode != 0){
                   return ma.ReturnCode;
                }
                blockout.write(ma.attach);
                blockout.flush();
                // cc advances by the requested block size, not by ma.attach.length, so offsets
                // stay on block boundaries.
                cc += buflen;

                baos.write(ma.attach, 0, ma.attach.length);
            }else{
                MailAttachment ma = ReceiveMailOneBlockEx(username,
                        password, folderName, mailServerUID, cc, (int)(len - cc), socketService);
                if( ma != null && ma.attach != null && ma.attach.length == (len - cc) ){
                } else if (ma != null && ma.attach != null ){
                    int length = ma.attach.length;
                }
                if( ma.ReturnCode != 0){
                    return ma.ReturnCode;
                }
                blockout.write(ma.attach);
                blockout.flush();
                // This sets cc to len, which ends the loop after the last block.
                cc += len - cc;

                baos.write(ma.attach, 0, ma.attach.length);
            }
        }
       } finally {
        blockout.close();
       }
        logger.info("end ReceiveMailBlockEx");
        return 0;
    }
}
