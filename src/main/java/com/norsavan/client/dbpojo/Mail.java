/*
 * Holds one mail message's header fields, flags, recipients, body and attachment list, and
 * converts it to and from ServerMail. The constructor unpacks a ServerMail and convertToServerMail
 * packs one back. To, Cc and Bcc are each kept as one semicolon-joined string with a separate
 * count. Several display helpers split those strings again through ZzyUtil to build HTML fragments
 * or short summaries. Attachments and content are stamped with the current id when attached, so
 * setId should run before setAttachList or setMailContent. Equality and hashing depend on id
 * alone.
 */
package com.norsavan.client.dbpojo;

import com.norsavan.client.util.DateUtil;
import com.norsavan.client.util.ZzyUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.calneno.server.data.ServerMail;

public class Mail implements Serializable {
    /**
     * An explicit value keeps the serialized form readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -6594791514486210549L;

    /**
     * Set from the constructor's isBig argument and carried through setMail and toString; this
     * class never reads it for any other purpose.
     */
    private boolean isbig;

    public boolean isIsbig() {
        return isbig;
    }

    public void setIsbig(boolean isbig) {
        this.isbig = isbig;
    }
   
    private long id;

    /**
     * Server-side uid of the message, copied from ServerMail.uid and written back to it in
     * convertToServerMail.
     */
    private long serverUID;

    private long folderId;

    /**
     * Only the getter, setter, setMail and toString touch this; setTargetFolder changes folderId
     * but leaves this value alone.
     */
    private long lastFolderId;

    private long serverFolderId;

    private long mailListId;

    private long accountId;

    private boolean seen;

    private boolean answered;

    private boolean replySign;

    private Date sendDate;

    private Date recvDate;

    private String sender;

    private String name;

    private int toCount;

    /**
     * Semicolon-joined To addresses, for example "a@x;b@y"; stays null when a server mail has no
     * To entries.
     */
    private String receiver;

    private int ccCount;

    private String cc;

    private int bccCount;

    private String bcc;

    private String bccName;

    private String subject;

    /**
     * The ServerMail constructor sets 1 for a starred message and 0 otherwise.
     */
    private short type;

    private boolean fwd;

    /**
     * Counts differ by path: the ServerMail constructor counts attachments with an empty Cid,
     * while setAttachList, addAttachment and removeAttachment count non-picture attachments.
     */
    private int attachmentCount;

    private List<Attachment> attachList;

    private MailContent mailContent;

   
    public Mail() {
    }

    /**
     * Shallow copy of every field: attachList and mailContent end up as the same objects in both
     * mails, so changing one mail's attachments also changes the other's.
     */
    public void setMail(Mail mail) {
        this.id = mail.id;
        this.serverUID = mail.serverUID;
        this.folderId = mail.folderId;
        this.lastFolderId = mail.lastFolderId;
        this.serverFolderId = mail.serverFolderId;
        this.mailListId = mail.mailListId;
        this.accountId = mail.accountId;
        this.seen = mail.seen;
        this.answered = mail.answered;
        this.replySign = mail.replySign;
        this.sendDate = mail.sendDate;
        this.recvDate = mail.recvDate;
        this.sender = mail.sender;
        this.name = mail.name;
        this.toCount = mail.toCount;
        this.receiver = mail.receiver;
        this.ccCount = mail.ccCount;
        this.cc = mail.cc;
        this.bccCount = mail.bccCount;
        this.bcc = mail.bcc;
        this.bccName = mail.bccName;
        this.subject = mail.subject;
        this.type = mail.type;
        this.fwd = mail.fwd;
        this.attachmentCount = mail.attachmentCount;
        this.attachList = mail.attachList;
        this.mailContent = mail.mailContent;
        this.isbig = mail.isbig;
    }

    /**
     * Unpacks a ServerMail into this object, and is the inverse of convertToServerMail.
     */
    public Mail(ServerMail m, boolean isBig) {
        this.sendDate = DateUtil.getDateByLongFormat(m.getSentDate());   //发送时间
        this.recvDate = DateUtil.getDateByLongFormat(m.getRecvDate());  //接受时间
        this.serverUID = m.uid;   
        this.sender = m.from;  //发件人
        // Keeps sender non-null, so later string handling never sees a null sender from this path.
        if (m.from == null)
            this.sender = "";
        this.name = m.name;
        // The server sends flags as ints; only the value 1 means true, and any other value reads
        // as false.
        this.seen = (m.seen == 1);
        this.answered = (m.answer == 1);
        this.replySign = (m.replySign == 1);
        this.type = (short) (m.isStar ? 1 : 0);
        // One buffer is reused for To, Cc and Bcc; it is cleared before each of the later lists so
        // earlier addresses do not leak into them.
        StringBuffer sb = new StringBuffer();
        if (m.to != null && m.to.length > 0)  {  //收件人姓名
            for (String toStr : m.to)
                sb.append(toStr + ";");
            // Drops the trailing separator; To entries {"a@x","b@y"} build "a@x;b@y;" and are
            // stored as "a@x;b@y". The count comes from the server's TOCount, not from the array
            // length.
            this.receiver = sb.substring(0, sb.length() - 1).toString();
            this.toCount = m.TOCount;
        } else {
            this.toCount = 0;
        }
        
        if (m.cc != null && m.cc.length > 0)  {   
            sb.delete(0, sb.length());
            for (String toStr : m.cc)
                sb.append(toStr + ";");
            this.cc = sb.substring(0, sb.length() - 1).toString();
            this.ccCount = m.CCCount;
        } else {
            this.ccCount = 0;
        }
        
        if (m.bcc != null && m.bcc.length > 0)  {  
            sb.delete(0, sb.length());
            for (String toStr : m.bcc)
                sb.append(toStr + ";");
            this.bcc = sb.substring(0, sb.length() - 1).toString();
            this.bccCount = m.BCCCount;
        } else {
            this.bccCount = 0;
        }
        
        this.subject = m.subject;     //邮件主题

        this.mailContent = new MailContent();
        this.mailContent.setContent(m.content);   //正文
        this.mailContent.setHtmlContent(m.htmlContent);   //正文
        this.mailContent.setMailId(id);
        this.attachmentCount = 0;
        
        // AttachSections, AttachNames, AttachLens and Cid are read as parallel arrays at the same
        // index, so each must hold at least AttachCount entries.
        int count = m.AttachCount;
        this.attachList = new ArrayList<Attachment>();
        for (int i = 0; i < count; i++) {
            Attachment att = new Attachment();
            att.setAttachSections(m.AttachSections[i]);
            att.setName(m.AttachNames[i]);
            att.setSize(m.AttachLens[i]);
            att.setAttachCid(m.Cid[i]);   
            this.attachList.add(att);
            // Only attachments with an empty Cid add to attachmentCount; attachments with a Cid
            // are still added to attachList.
            if (m.Cid[i].equals(""))
                this.attachmentCount++;
        }
        this.isbig = isBig;  
    }

    /**
     * Builds an HTML fragment from the To list, one entry per recipient, with the name and the
     * address in two separately styled font spans.
     */
    public String getReceiverDealName2() {
        StringBuffer recvName = new StringBuffer();
        String toStr = "";
        if (this.receiver != null && this.receiver.length() > 0)
            toStr = this.receiver;
        if (toStr.trim().length() >= 1) {
            String[] emails = { "" };
            // With a count of one or less, the whole receiver string is treated as a single entry
            // and is not split.
            if (this.toCount > 1)
                emails = ZzyUtil.splitPersonStr(toStr);
            else
                emails[0] = toStr;
            String name = "";
            String email = "";
            int maxNameCount =emails.length;
            for (int i = 0 ; i < maxNameCount; i++) {
                name =  ZzyUtil.getEmailPersonName(emails[i], true, null).replace("\n", "");
                email = "";
                // An entry without a name becomes its own address wrapped in angle brackets.
                // Otherwise the address is the text that follows the name: if the name comes back
                // as "Ann" for "Ann<ann@x>", the address is "<ann@x>".
                if (!ZzyUtil.isEmailHasName(emails[i]))
                    email = "<" + emails[i] + ">";
                else {
                    if (name != null && emails[i] != null && emails[i].length() > name.length())
                        email = emails[i].substring(name.length(), emails[i].length());
                }
                // Angle brackets are escaped so the address shows as visible text instead of being
                // parsed as an HTML tag.
                email = email.replace("<", "&lt;").replace(">", "&gt;");
                name = name.replace("<", "&lt;").replace(">", "&gt;");
                emails[i] = "<font color ='#000000'>"+name+" </font>" + "<font color ='#757575'>"+email+"</font>";
                // The last entry ends with ";" and every earlier one with "; <br>", so each
                // recipient sits on its own line.
                if(i == (maxNameCount-1))
                    recvName.append(emails[i] + ";");
                else
                    recvName.append(emails[i] + "; <br>");
            }
            return recvName.toString();
        }
        return "";
    }

    /**
     * Returns the To list as plain text, one entry per line, each ending with ";\n". Entries of
     * one character or fewer are skipped.
     */
    public String getReceiverDealName() {
        StringBuffer recvName = new StringBuffer();
        String toStr = "";
        if (this.receiver != null && this.receiver.length() > 0)
            toStr = this.receiver;
        if (toStr.trim().length() >= 1) {
            String[] emails = { "" };
            if (this.toCount > 1)
                emails = ZzyUtil.splitPersonStr(toStr);
            else
                emails[0] = toStr;
            String name = "";
            int maxNameCount =emails.length;
            for (int i = 0; i < maxNameCount; i++) {
                if (emails[i].length() > 1 && emails[i] != null) {
                    name = ZzyUtil.getEmailPersonName(emails[i], true, null).replace("\n", "");
                    // Names longer than 8 characters are cut to their first 6 characters plus
                    // "..." and then the rest of the entry. For "Christopher<c@x>", the
                    // 11-character name gives "Christ...<c@x>".
                    if (name.length() > 8)
                        emails[i] = name.substring(0,6) + "..." + emails[i].substring(name.length(), emails[i].length());
                    recvName.append(emails[i]+";\n");
                }
            }
            return recvName.toString();
        }
        return "";
    }

    /**
     * Builds a short summary of the To and Cc recipients, showing at most three names.
     */
    public String getSimpleModeRecvStr(){
        StringBuffer recvName = new StringBuffer();
        String toStr = "";
        if (this.receiver != null && this.receiver.length() > 0)
            toStr = this.receiver;
        if (this.cc != null && this.cc.length() > 0) {
            // Joins To and Cc with one ";" and avoids a double separator when To already ends in
            // one.
            if (!toStr.equals("")) {
                if(toStr.endsWith(";"))
                    toStr += this.cc;
                else
                    toStr = toStr + ";" + this.cc;
            }else
                toStr = this.cc;
        }
        
        if (toStr.trim().length() >= 1) {
            String[] to_names = { "" };
            // Splitting depends on the stored counts, not on the text, so a wrong count makes the
            // merged string be treated as a single name.
            if (this.toCount+this.ccCount > 1)
                to_names = ZzyUtil.splitPersonStr(toStr);
            else
                to_names[0] = toStr;
            String name = "";
            int maxNameCount = 0;
            // Caps the shown names at three. With five entries, only the first three names are
            // joined by commas.
            if(to_names.length>3) {
                maxNameCount =3;
            } else {
                maxNameCount =to_names.length;
            }
            for (int i = 0 ; i < maxNameCount; i++) {
                name =  ZzyUtil.getEmailPersonName(to_names[i], true, null);
                recvName.append(name);
                if(i!=(maxNameCount-1))
                    recvName.append(",");
            }

            // The suffix uses the stored total. With toCount 2 and ccCount 3, it appends the total
            // 5 after the three shown names.
            if((this.toCount+this.ccCount) >3)
                recvName.append("...等"+(this.toCount+this.ccCount)+"人");

            return recvName.toString();
        }
        return "";
    }
    
    /**
     * Same HTML layout as getReceiverDealName2 but for the Cc list and ccCount. Entries of one
     * character or fewer are skipped, and earlier entries end with ";<br>" with no space.
     */
    public String getCcDeal() {
        StringBuffer recvName = new StringBuffer();
        String toStr = "";
        if (this.cc != null && this.cc.length() > 0)
            toStr = this.cc;
        if (toStr.trim().length() >= 1) {
            String[] emails = { "" };
            if (this.ccCount > 1)
                emails = ZzyUtil.splitPersonStr(toStr);
            else
                emails[0] = toStr;
            String name = "";
            String email = "";
            int maxNameCount =emails.length;
            for (int i = 0 ; i < maxNameCount; i++) {
                if (emails[i].length() > 1 && emails[i] != null) {
                    name =  ZzyUtil.getEmailPersonName(emails[i], true, null).replace("\n", "");
                    email = "";
                    if (!ZzyUtil.isEmailHasName(emails[i]))
                        email = "<" + emails[i] + ">";
                    else if (name != null && emails[i] != null && emails[i].length() > name.length())
                        email = emails[i].substring(name.length(), emails[i].length());
                    email = email.replace("<", "&lt;").replace(">", "&gt;");
                    name = name.replace("<", "&lt;").replace(">", "&gt;");
                    emails[i] = "<font color ='#000000'>"+name+" </font>" + "<font color ='#757575'>"+email+"</font>";
                    if(i == (maxNameCount-1))
                        recvName.append(emails[i] + ";");
                    else
                        recvName.append(emails[i] + ";<br>");
                }
            }
            return recvName.toString();
        }
        return "";
    }

    /**
     * Returns the name of the first attachment whose isLocalAttachExist is false, or "" when every
     * attachment reports true or the list is null.
     */
    public String getUnExistLocalAttachName(){
        if(attachList!=null) {
            int size = attachList.size();
            for(int i=0;i<size;i++) {
                if(!attachList.get(i).isLocalAttachExist())
                    return attachList.get(i).getName();
            }
            return "";
        } else
            return "";
    }

    /**
     * Adds up getLocalAttachSize over all attachments in a long accumulator; returns 0 for a null
     * list.
     */
    public long getAllLocalAttachSize(){
        if(attachList==null)
            return 0;
        int size = attachList.size();
        long fileSize = 0;
        for(int i=0;i<size;i++){
            fileSize += attachList.get(i).getLocalAttachSize();
        }
        return fileSize;
    }

    /**
     * Together with getNotPictureAttach, splits attachList by isPictureAttach, so each attachment
     * lands in exactly one of the two lists.
     */
    public List<Attachment> getPictureAttach() {
        return getIsPicAttachList(true);
    }

    public List<Attachment> getNotPictureAttach() {
        return getIsPicAttachList(false);
    }

    /**
     * Moves the local and server folder ids together so the two stay paired; lastFolderId is not
     * updated here.
     */
    public void setTargetFolder(long l, long serverFolderId) {
        folderId = l;
        this.serverFolderId = serverFolderId;
    }

    /**
     * attachList must be non-null; the no-arg constructor leaves it null until setAttachList runs.
     * After adding, the count is recomputed as the number of non-picture attachments, and the
     * attachment is given this mail's id.
     */
    public void addAttachment(Attachment att) {
        attachList.add(att);
        attachmentCount = getNotPictureAttach().size();
        att.setMailId(id);
    }

    /**
     * List.remove(Object) drops the first equal element, and the attachment's mail id is reset to
     * 0 even when it was not in the list.
     */
    public void removeAttachment(Attachment att) {
        attachList.remove(att);
        attachmentCount = getNotPictureAttach().size();
        att.setMailId(0);
    }

    /**
     * Always returns a new list, empty rather than null, so callers may change it without touching
     * attachList.
     */
    private List<Attachment> getIsPicAttachList(boolean isPic) {
        List<Attachment> attList = new ArrayList<Attachment>();
        if(attachList==null||attachList.size()==0)
            return attList;
        int size = attachList.size();
        for (int i = 0; i < size; i++) {
            if(attachList.get(i).isPictureAttach()==isPic)
                attList.add(attachList.get(i));
        }
        return attList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getServerUID() {
        return serverUID;
    }

    public void setServerUID(long serverUID) {
        this.serverUID = serverUID;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getServerFolderId() {
        return serverFolderId;
    }

    public void setServerFolderId(long serverFolderId) {
        this.serverFolderId = serverFolderId;
    }

    public long getMailListId() {
        return mailListId;
    }

    public void setMailListId(long mailListId) {
        this.mailListId = mailListId;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isReplySign() {
        return replySign;
    }

    public void setReplySign(boolean replySign) {
        this.replySign = replySign;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public Date getRecvDate() {
        return recvDate;
    }

    public void setRecvDate(Date recvDate) {
        this.recvDate = recvDate;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getToCount() {
        return toCount;
    }

    public void setToCount(int toCount) {
        this.toCount = toCount;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public int getCcCount() {
        return ccCount;
    }

    public void setCcCount(int ccCount) {
        this.ccCount = ccCount;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public int getBccCount() {
        return bccCount;
    }

    public void setBccCount(int bccCount) {
        this.bccCount = bccCount;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getBccName() {
        return bccName;
    }

    public void setBccName(String bccName) {
        this.bccName = bccName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public boolean isFwd() {
        return fwd;
    }

    public void setFwd(boolean fwd) {
        this.fwd = fwd;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public long getLastFolderId() {
        return lastFolderId;
    }

    public void setLastFolderId(long lastFolderId) {
        this.lastFolderId = lastFolderId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public List<Attachment> getAttachList() {
        return attachList;
    }

    /**
     * Each attachment receives the id held at this moment; a later setId does not update them. A
     * null list leaves attachmentCount at 0 because the filter returns an empty list.
     */
    public void setAttachList(List<Attachment> attachList) {
        this.attachList = attachList;
        if(attachList!=null) {
            int size = attachList.size();
            for(int i=0;i<size;i++) {
                attachList.get(i).setMailId(id);
            }
        }
        this.attachmentCount = getNotPictureAttach().size();
    }

    public MailContent getMailContent() {
        return mailContent;
    }

    /**
     * Like setAttachList, this stamps the current id onto the content, so set the id first.
     */
    public void setMailContent(MailContent mailContent) {
        this.mailContent = mailContent;
        if(mailContent!=null)
            mailContent.setMailId(id);
    }

    /**
     * Compares ids only, so any two mails with the same id, including two that both still hold the
     * default 0, are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Mail))
            return false;
        return ((Mail) o).getId() == this.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "Mail [id=" + id + ", serverUID=" + serverUID + ", folderId=" + folderId + ", lastFolderId="
                + lastFolderId + ", serverFolderId=" + serverFolderId + ", mailListId=" + mailListId + ", accountId="
                + accountId + ", seen=" + seen + ", answered=" + answered + ", replySign=" + replySign + ", sendDate="
                + sendDate + ", recvDate=" + recvDate + ", sender=" + sender + ", name=" + name + ", toCount="
                + toCount + ", receiver=" + receiver + ", ccCount=" + ccCount + ", cc=" + cc + ", bccCount="
                + bccCount + ", bcc=" + bcc + ", bccName=" + bccName + ", subject=" + subject + ", type=" + type
                + ", fwd=" + fwd + ", attachmentCount=" + attachmentCount + ", attachList=" + attachList
                + ", mailContent=" + mailContent + ", isbig=" + isbig + "]";
    }

    /**
     * Packs this mail into a ServerMail, the reverse of the ServerMail constructor.
     */
    public ServerMail convertToServerMail() {
        ServerMail mail = new ServerMail();
        
        // Dates are written as "yyyy-MM-dd HH:mm:ss" in the JVM's default time zone; a null date
        // leaves that ServerMail field unset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(this.recvDate != null)
            mail.setRecvDate(formatter.format(this.recvDate));
        if(this.sendDate != null)
            mail.setSentDate(formatter.format(this.sendDate));
        mail.uid=this.serverUID;
        mail.from = this.sender;
        mail.name = this.name;
        if (this.receiver == null || this.receiver.compareTo("") == 0)
            mail.to = new String[0];
        else
            mail.to = ZzyUtil.FilterStringArry(this.receiver.toLowerCase().split(";"));
        mail.TOCount = mail.to.length;
        if (this.cc==null||this.cc.toLowerCase().compareTo("")==0) {
            mail.cc = new String[0];
            mail.CCCount =0;
        } else {
            mail.cc = ZzyUtil.FilterStringArry(this.cc.split(";"));
            mail.CCCount = mail.cc.length;
        }
        
        if(this.bcc==null||this.bcc.toLowerCase().compareTo("")==0) {
            mail.bcc = new String[0];
            mail.BCCCount = 0;
        } else {
            mail.bcc = ZzyUtil.FilterStringArry(this.bcc.split(";"));
            mail.BCCCount = mail.bcc.length;
        }
        mail.subject = this.subject;
        
        // mailContent must be non-null here. Its plain content fills content and is also wrapped
        // in an HTML 4.0 document with UTF-8 meta tags to form htmlContent.
        String t = this.mailContent.getContent();
        mail.content = t;
        mail.htmlContent = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><HTML>" +
        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
        "<meta http-equiv=\"Content-Language\" content=\"utf-8\" />"
                + t+"</HTML>";
        List<Attachment> attList = this.attachList;
        
        if(attList!=null&&attList.size()>0) {
            int size = attList.size();
            mail.AttachSections = new String[size];
            mail.Cid = new String[size];
            String[] names = new String[size];
            int[] lenths = new int[size];
            // Fills the parallel attachment arrays in list order, so index i describes the same
            // attachment in every array.
            for(int i=0; i<size; i++) {
                names[i] = attList.get(i).getName();
                lenths[i]= attList.get(i).getSize();
                mail.AttachSections[i] = attList.get(i).getAttachSections();
                // A null Cid becomes "", which the ServerMail constructor's empty-Cid check counts
                // as a regular attachment when the mail is read back.
                mail.Cid[i] = attList.get(i).getAttachCid() == null ? "" : attList.get(i).getAttachCid();
            }
            mail.AttachCount = attList.size();
            mail.AttachNames = names;
            mail.AttachLens = lenths;
            
            return mail;
        }else {
            // With no attachments, the count is 0 and the arrays are zero-length instead of null,
            // so readers can loop over them safely.
            mail.AttachCount=0;
            mail.AttachLens = new int[0];
            mail.AttachNames = new String[0];
            mail.AttachSections = new String[0];
        }
        return mail;
    }

}
