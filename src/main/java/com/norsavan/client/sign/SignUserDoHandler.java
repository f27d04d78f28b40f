/*
 * Carries out the signature actions of the SignUser screen: loading an account's signatures,
 * deleting the selected ones, and setting or cancelling the default signature. Each action writes
 * the database first, then updates the default-signature map from MailCenterCacheData, then
 * adjusts the screen's in-memory list and asks it to redraw. The list keeps the default signature
 * at index 0 and the rest in descending id order. The set and cancel actions depend on that order.
 */
package com.norsavan.client.sign;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.R;
import com.norsavan.client.SignUser;
import com.norsavan.client.database.SignatureDB;
import com.norsavan.client.dbpojo.Signature;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.util.ZzyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SignUserDoHandler
{
    private static final Logger logger = Logger.getLogger(SignUserDoHandler.class);
    
    public static List<Signature> readSignListFromDB(Context context,long accountId,SQLiteDatabase db){
        List<Signature> signList=new ArrayList<Signature>();
        SignatureDB sdb = new SignatureDB( db);
        signList = sdb.findSignatureByAccountId(accountId);
        return signList;
    }
    
    /**
     * The selected ids are read before the reload, because the reload replaces the list objects
     * along with their selected flags.
     */
    public static void deleteSignature(SignUser context,SQLiteDatabase db)
    {
        SignatureDB sdb = new SignatureDB( db);
        sdb.deleteSignatureByIds(getSelectedSignIds(context.signList));
        // A deleted default must leave the default-signature cache that new mails read.
        MailCenterCacheData.setDefaultSignCacheMap(db);

        // Reloading from the database drops the deleted rows and gives the screen a fresh list.
        context.signList = SignUserDoHandler.readSignListFromDB(context,context.accountId,db);
        context.setPopMenuStatus();
        context.refleshSignList();
        ZzyUtil.showToast(context, R.string.sign_text_delete_ok, false);
    }
    
    public static void enterSetSignDefault(SignUser context,SQLiteDatabase db)
    {
        // Requires at least one selected signature. With none, get(0) throws
        // IndexOutOfBoundsException; with several, only the first selected one is used.
        int selectIndex=SignUserDoHandler.getSelectedIndex(context.signList).get(0);
        Signature newDefaultSign=context.signList.get(selectIndex);
        // Relies on the ordering that keeps the current default at index 0. If there is no
        // default, clearing the flag on that entry changes nothing.
        Signature oldDefaultSign=context.signList.get(0);
        
        Map<Long, String> map = MailCenterCacheData.getDefaultSignCacheMap(context);
        map.put(newDefaultSign.getAccountId(), newDefaultSign.getContent());
        
        SignatureDB sdb = new SignatureDB( db);
        sdb.setAccountDefaultSignature(newDefaultSign.getId(),context.accountId, true);
        
        oldDefaultSign.setDefault(false);
        newDefaultSign.setDefault(true);
        
        SignUserDoHandler.sortSignListByDefault(context.signList, selectIndex);
        context.refleshSignList();
    }
    
    public static void enterCancelSignDefault(SignUser context,SQLiteDatabase db)
    {
        // Assumes index 0 holds the current default, as sortSignListByDefault arranges.
        Signature sign=context.signList.get(0);
        
        SignatureDB sdb = new SignatureDB( db);
        sdb.setAccountDefaultSignature(sign.getId(),context.accountId, false);
        
        sign.setDefault(false);
        Map<Long, String> map = MailCenterCacheData.getDefaultSignCacheMap(context);
        map.remove(sign.getAccountId());
        
        // With no default left, the whole list returns to plain descending id order.
        SignUserDoHandler.sortSignListByCancelDefault(context.signList);
        context.refleshSignList();
    }

    /**
     * Returns the positions of selected signatures in list order; a null list yields an empty
     * list.
     */
    public static List<Integer> getSelectedIndex(List<Signature> sigList)
    {
        List<Integer> indexes = new ArrayList<Integer>();
        if (sigList != null)
        {
            for (int i = 0; i < sigList.size(); i++)
            {
                if (sigList.get(i).isSelected())
                {
                    indexes.add(i);
                }
            }
            logger.info("getSelectedIndex: indexes:" + indexes);
            return indexes;
        }
        else
        {
            return indexes;
        }
    }

    public static List<Long> getSelectedSignIds(List<Signature> signList)
    {
        List<Long> ids = new ArrayList<Long>();
        if (signList != null)
        {
            for (int i = 0; i < signList.size(); i++)
            {
                if (signList.get(i).isSelected())
                {
                    ids.add(signList.get(i).getId());
                }
            }
            logger.info("getSelectedIds: ids:" + ids);
            return ids;
        }
        else
        {
            return ids;
        }
    }

    /**
     * Moves the new default to the front by shifting each entry before it one step right, then
     * sorts the remainder through a subList view, which writes back into signList. For example,
     * [A,B,C,D] with index 2 becomes [C,A,B,D], and then A, B and D are sorted by descending id.
     */
    public static void sortSignListByDefault(List<Signature> signList, int defaultSignIndex)
    {
        // A list with fewer than two entries is already in order.
        if (signList == null || signList.size() < 2)
        {
            return;
        }

        Signature sign = signList.get(defaultSignIndex);
        for (int i = defaultSignIndex; i > 0; i--)
        {
            signList.set(i, signList.get(i - 1));
        }
        signList.set(0, sign);

        Collections.sort(signList.subList(1, signList.size()), new SignComparator());
    }

    public static void sortSignListByCancelDefault(List<Signature> signList)
    {
        if (signList == null || signList.size() < 2)
        {
            return;
        }

        Collections.sort(signList, new SignComparator());
    }
}
