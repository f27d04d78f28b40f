package com.norsavan.client.MailList;

/**
 * 界面中操作邮件的线程<br>
 */
public class MailListManageThread extends Thread{
}
