package com.norsavan.client;

import android.content.Context;

import com.norsavan.client.MailList.Data.MailListDownloadMailData;
import com.norsavan.client.Message.Data.MessageAttData;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.GlobleData;
import com.norsavan.data.NetworkUnavailableException;
import com.norsavan.data.OutOfStorageException;
import com.norsavan.data.UserAccount;
import com.norsavan.data.ValidateAccount_Object;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.xmlpull.v1.XmlPullParserException;
import org.calneno.server.data.FolderList;
import org.calneno.server.data.GlobalData;
import org.calneno.server.data.GroupContact;
import org.calneno.server.data.Sequence;
import org.calneno.server.data.ServerList;
import org.calneno.server.data.ServerSettings;

public class ConnectionManager
{
    /**
     * Registers the device key and user name with the IHOST server; the fixed argument 12 is
     * passed to Register2Ex unchanged.
     */
    public static Sequence Register2(Context ctx ,String imei_model_key,String username) throws Exception
    {
        SocketService socketservice = new SocketService(GlobleData.IHOST,GlobalData.SOCKET_SERVER_PORT_IHOST);
        return socketservice.Register2Ex(ctx ,imei_model_key, username ,12);
    }
    /**
     * Fetches the folder list for the given account through a default-constructed service.
     */
    public static FolderList getFolderListFromNet(Context ctx ,  UserAccount lastLogin) throws Exception ,  IOException ,  NetworkUnavailableException, ErrorCodeException
    {
        SocketService socketservice = new SocketService();
        return socketservice.FolderListEx(ctx, lastLogin);
    }
    public static String Version(Context ctx) throws Exception
    {
        SocketService socketservice = new SocketService();
        return socketservice.Version(ctx);
    }
    public static String Copyright(Context ctx) throws Exception
    {
        SocketService socketservice = new SocketService();
        return socketservice.Copyright(ctx);
    }
    
    /**
     * Checks the account details in vao against the IHOST server and returns the service's integer
     * result as it is.
     */
    public static  int ValidateAccount(Context ctx,ValidateAccount_Object vao) throws Exception
    {
        SocketService socketservice = new SocketService(GlobleData.IHOST,GlobalData.SOCKET_SERVER_PORT_IHOST);
        return socketservice.ValidateAccount(ctx, vao);
    }
    /**
     * Fetches one attachment, described by ma, through the service's block-wise method; the
     * declared exceptions propagate unchanged.
     */
    public static int ReceiveOneAttachment2ByBlockEx(Context ctx,MessageAttData ma) throws SocketTimeoutException, Exception, OutOfStorageException, NetworkUnavailableException
    {
        SocketService socketservice = new SocketService();
        return socketservice.ReceiveOneAttachment2ByBlockEx(ctx, ma);
    }
    /**
     * Returns the attachment length that the service reports for mo.
     */
    public static long AttachmentLengthEx(Context ctx,MessageAttData mo) throws Exception, XmlPullParserException
    {
        SocketService socketservice = new SocketService();
        return socketservice.AttachmentLengthEx(ctx, mo);
    }
    public static ServerSettings GetSettingsEx(Context ctx,UserAccount lastLogin) throws Exception
    {
        SocketService socketservice = new SocketService();
        return socketservice.GetSettingsEx(ctx, lastLogin);
    }
    /**
     * Returns the service's integer answer on whether the mail described by mo exists on the
     * server.
     */
    public static int MailServerExist(Context ctx,MailListDownloadMailData mo) throws Exception
    {
        SocketService socketservice = new SocketService();
        return socketservice.MailServerExist(ctx ,  mo);
    }
    /**
     * Passes the credentials, the append flag and the current version through unchanged; the
     * returned GroupContact comes straight from the service.
     */
    public static GroupContact GroupContactListEx(Context ctx,String imei_model_key,String username,String password,boolean append,int currver) throws Exception
    {
        SocketService socketservice = new SocketService();
        return socketservice.GroupContactListEx(ctx,imei_model_key, username, password, append, currver);
    }
    /**
     * This validation call, the domain validation below and GetServerListEx use the same IHOST
     * host and port as Register2.
     */
    public static int ValidateZzyEx(Context ctx,String imei_model_key,String username,int currver) throws Exception
    {
        SocketService socketservice = new SocketService(GlobleData.IHOST,GlobalData.SOCKET_SERVER_PORT_IHOST);
        return socketservice.ValidateZzy(ctx, imei_model_key, username, currver);
    }
    public static int ValidateZzyDomainEx(Context ctx,String imei_model_key,String username,int currver) throws Exception
    {
        SocketService socketservice = new SocketService(GlobleData.IHOST,GlobalData.SOCKET_SERVER_PORT_IHOST);
        return socketservice.ValidateZzyDomain(ctx,imei_model_key,username,currver);
    }
    public static ServerList GetServerListEx(Context ctx,String imei_model_key,String username,int currver) throws Exception
    {
        SocketService socketservice = new SocketService(GlobleData.IHOST,GlobalData.SOCKET_SERVER_PORT_IHOST);
        // Delegates to GetServerList2 rather than to a service method with this wrapper's name.
        return socketservice.GetServerList2(ctx,imei_model_key, username, currver);
    }
}
