/*
 * Static helpers that use SignatureDB over a caller-supplied open database to check whether a
 * signature name exists, to insert a signature, or to update one. None of these methods uses its
 * context argument.
 */
package com.norsavan.client.sign;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.database.SignatureDB;
import com.norsavan.client.dbpojo.Signature;

import org.apache.log4j.Logger;

public class SignHandler
{
    private static final Logger logger = Logger.getLogger(SignHandler.class);
    
    public static boolean existSign(Context context,String sigName, long accountId, long exceptId, SQLiteDatabase db)
    {
        SignatureDB sdb = new SignatureDB(db);
        return sdb.isSignatureNameExisted(sigName,accountId, exceptId);
    }
    
    public static void insertSign(Signature sig,Context context,SQLiteDatabase db){
        logger.info("insertSign in db"+":"+"sigId:"+sig.getId());
        SignatureDB signatureDB = new SignatureDB(db);
        signatureDB.addSignature(sig);
        
    }
    
    public static void updateSign(Signature sig,Context context,SQLiteDatabase db){
        logger.info("updateSign in db"+":"+"sigId:"+sig.getId());
        // Only the name and content columns are written, so the row's default flag and account
        // keep their stored values. The row is matched by sig's id.
        ContentValues conValues = new ContentValues();
        conValues.put(SignatureDB.getName(), sig.getName());
        conValues.put(SignatureDB.getContent(), sig.getContent());
        
        SignatureDB signatureDB = new SignatureDB(db);
        signatureDB.updateSignatureById(conValues, sig.getId());
        
    }
}
