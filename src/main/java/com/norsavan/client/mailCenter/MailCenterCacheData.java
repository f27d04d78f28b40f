/*
 * Keeps a process-wide, in-memory copy of mail list entries and default signatures, loaded lazily
 * from the SQLite database and then edited in place as mail is added, updated, moved or deleted.
 * Mail entries are grouped per folder under string keys built from account id, folder name and
 * folder id, and the lookups find entries by matching parts of those keys. Both maps are static
 * and shared by every caller. Adding or deleting a single entry also adjusts the owning folder's
 * counters on the account held by GlobleData, so the cache and those counters change together.
 */
package com.norsavan.client.mailCenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class MailCenterCacheData {
    private static final Logger logger = Logger.getLogger(MailCenterCacheData.class);
    /**
     * Separator used by getKeyString; the parsing and prefix code below uses a literal "-"
     * instead, so both must stay the same character.
     */
    private static String KEY_SPLIT_STR = "-";

    /**
     * Each value is the mutable list that the methods below edit in place; the map is thread-safe
     * for single operations, but lists created in this class are plain ArrayLists.
     */
    public static Map<String, List<MailList>> maillistCacheMap = new ConcurrentHashMap<String, List<MailList>>();
    /**
     * Default signature text keyed by a Long id, reloaded through DBUtil.getAllDefaultSignContent.
     */
    public static Map<Long, String> defaultSignCacheMap = new ConcurrentHashMap<Long, String>();

    /**
     * Returns the shared map, loading it from the database first when it is empty. An empty map
     * counts as not yet loaded, so a database with no mail entries is queried again on every call.
     * Load errors are logged and swallowed, and the caller gets whatever the map holds; the helper
     * and connection are closed either way.
     */
    public static Map<String, List<MailList>> getMaillistCacheMap(Context context) {
        if (maillistCacheMap.size() == 0) {
            DatabaseHelper dbHelper = null;
            SQLiteDatabase db = null;
            try {
                dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
                db = dbHelper.getWritableDatabase();
                MailCenterCacheData.setMaillistCacheMap(db);
            } catch (Exception ex) {
                ex.printStackTrace();
                logger.error(ZzyUtil.dumpThrowable(ex));
            } finally {
                ZzyUtil.closeDatabase(dbHelper, db);
            }
        }
        return maillistCacheMap;
    }

    /**
     * Same lazy pattern for signatures: an empty map triggers a reload, and failures are only
     * logged.
     */
    public static Map<Long, String> getDefaultSignCacheMap(Context context) {
        if (defaultSignCacheMap.size() == 0) {
            DatabaseHelper dbHelper = null;
            SQLiteDatabase db = null;
            try {
                dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
                db = dbHelper.getWritableDatabase();
                MailCenterCacheData.setDefaultSignCacheMap(db);
            } catch (Exception ex) {
                ex.printStackTrace();
                logger.error(ZzyUtil.dumpThrowable(ex));
            } finally {
                ZzyUtil.closeDatabase(dbHelper, db);
            }
        }
        return defaultSignCacheMap;
    }

    public static void removeMaillistCacheMap() {
        maillistCacheMap.clear();
    }

    /**
     * The caller owns db and closes it. The map's monitor makes concurrent reloads through this
     * method run one after another; the clear comes first, so the refill is left entirely to
     * DBUtil.getAllMailListCacheData.
     */
    public static void setMaillistCacheMap(SQLiteDatabase db) {
        synchronized (maillistCacheMap) {
            removeMaillistCacheMap();
            DBUtil.getAllMailListCacheData(db);
        }
    }

    public static void removeDefaultSignCacheMap(){
        defaultSignCacheMap.clear();
    }
    /**
     * Clears the signature map and reloads it through DBUtil.getAllDefaultSignContent using the
     * caller's open database.
     */
    public static void setDefaultSignCacheMap(SQLiteDatabase db) {

        removeDefaultSignCacheMap();
        DBUtil.getAllDefaultSignContent(db);

    }

    /**
     * Empties both caches without reloading; the next getter call finds them empty and loads from
     * the database again.
     */
    public static void removeCacheMap() {
        maillistCacheMap.clear();
        defaultSignCacheMap.clear();
    }


    /**
     * Collects entries from every account whose key's middle part equals the folder name; key
     * "7-INBOX-12" splits into "7", "INBOX", "12" and matches "INBOX". The result is a new
     * synchronized list, but it holds the cached MailList objects themselves, so changes to them
     * show in the cache.
     */
    public static List<MailList> getAllMailListByFolderName(String FolderName, Context context) {
        List<MailList> result = Collections.synchronizedList(new ArrayList<MailList>());
        for (String m : getMaillistCacheMap(context).keySet()) {
            if (FolderName.equals(m.split("-")[1])) {
                List<MailList> data = maillistCacheMap.get(m);
                result.addAll(data);
            }
        }
        return result;
    }

    /**
     * Scans every cached list of every folder and account, keeping entries of type 1; an empty
     * cache yields an empty list.
     */
    public static List<MailList> getAllStarMailList(Context context) {
        List<MailList> result = Collections.synchronizedList(new ArrayList<MailList>());

        for (String m : getMaillistCacheMap(context).keySet()) {
            List<MailList> data = maillistCacheMap.get(m);
            for (int i = 0; i < data.size(); i++) {
                MailList maillist = data.get(i);
                // type 1 marks a starred mail
                if (maillist.getType() == 1) {
                    result.add(maillist);
                }
            }
        }
        return result;
    }

    /**
     * Matches by key prefix: account 7 and "INBOX" give "7-INBOX-", which picks "7-INBOX-12" but
     * not "7-INBOX.Drafts-13" because of the trailing separator. The debug log of the whole map
     * already triggers the lazy load before the loop runs.
     */
    public static List<MailList> getAllMailListByFolderNameAndAccountID(String folderName, long accountId, Context context) {
        logger.info("getAllMailListByFolderNameAndAccountID: " + folderName + ":" + folderName + " accountId:" + accountId);
        Log.i("data", "getAllMailListByFolderNameAndAccountID: " + folderName + ":" + folderName + " accountId:" + accountId);
        List<MailList> result = Collections.synchronizedList(new ArrayList<MailList>());
        Log.i("data",getMaillistCacheMap(context).toString());

        for (String m : getMaillistCacheMap(context).keySet()) {
            if (m.startsWith(accountId + "-" + folderName + "-")) {
                List<MailList> data = maillistCacheMap.get(m);
                result.addAll(data);
            }
        }
        return result;
    }

    /**
     * The prefix includes the separator, so account 7 ("7-") does not match keys of account 17 or
     * 70.
     */
    public static List<MailList> getAllMailListByAccountID(long accountId, Context context) {
        List<MailList> result = Collections.synchronizedList(new ArrayList<MailList>());
        for (String m : getMaillistCacheMap(context).keySet()) {
            if (m.startsWith(accountId + "-")) {
                List<MailList> data = maillistCacheMap.get(m);
                result.addAll(data);
            }
        }
        return result;
    }

    /**
     * Sums the unread count of the folder kept on each account in GlobleData, not the cached
     * entries; with no accounts it returns 0.
     */
    public static int getAllUnreadMailCountByFolderName(String FolderName) {
        int result = 0;
        for (int i = 0, j = GlobleData.getAccountList().size(); i < j; i++) {
            UserAccount account = GlobleData.getAccountList().get(i);
            result += account.getUnreadMailCount(FolderName);
        }
        return result;
    }

    /**
     * Same summation for the folder's total count across all accounts.
     */
    public static int getAllMailCountByFolderName(String FolderName) {
        int result = 0;
        for (int i = 0, j = GlobleData.getAccountList().size(); i < j; i++) {
            UserAccount account = GlobleData.getAccountList().get(i);
            result += account.getMailCount(FolderName);
        }
        return result;
    }

    /**
     * Counts entries whose seen flag is false; setImageButtonText uses it on the starred list, but
     * any list works.
     */
    public static int getUnreadStarMailCount(List<MailList> mailList) {
        int result = 0;
        for (int i = 0; i < mailList.size(); i++) {
            if (!mailList.get(i).isSeen()) {
                result++;
            }
        }
        return result;
    }


    /**
     * Appends the given entries to the folder's list, creating and storing an empty list for a new
     * key first. No duplicate check is made and the folder counters stay unchanged, unlike
     * addOneMailList.
     */
    public static void addMailListToFolder(Context context, List<MailList> mailList, long accountId, String folderName, long folderId) {
        String key = getKeyString(accountId, folderName, folderId);
        List<MailList> mlList = getMaillistCacheMap(context).get(key);
        if (mlList == null) {
            mlList = new ArrayList<MailList>();
            maillistCacheMap.put(key, mlList);
        }
        mlList.addAll(mailList);
    }

    /**
     * Appends one entry to the folder's list, creating the list if needed, and stamps the entry
     * with the folder id so it agrees with its key.
     */
    public static void addOneMailList(Context context, long accountId, String folderName, long folderId, MailList ml) {
        if (ml == null) {
            logger.warn("cannot addOneMailList...maillist is null...");
            return;
        }
        logger.info("addOneMailList:key:" + accountId + "-" + folderName + "-" + folderId + "mailListId:" + ml.getId());
        List<MailList> mlList = getMLList(context, accountId, folderName, folderId);
        ml.setFolderId(folderId);
        mlList.add(ml);
        UserAccount ua = GlobleData.getAccountById(accountId);
        Folder sourceFolder = ua.getFolderByFullName(folderName);
        // The counter change depends on the seen flag at insert time: an unseen mail passes 1 and
        // 1, a seen one 0 and 1. The account and folder must exist in GlobleData, since both
        // results are used without null checks.
        sourceFolder.addMailCount(ml.isSeen() ? 0 : 1, 1);
    }

    /**
     * Moves by removing from the source, which lowers its counters with the old seen state, then
     * adding to the target, which raises its counters with the new one. Example: an unseen mail
     * moved with isSeen true gives the source -1 and -1, the target 0 and +1. If the id is not in
     * the source list nothing changes.
     */
    public static void moveMailTo(Context context, long accountId, String sourceFolderName, long sourceFolderId, long mlId,
                                  String toFolderName, long toFolderId, int attachmentCount, boolean isSeen) {
        MailList ml = deleteMailList(context, accountId, sourceFolderName, sourceFolderId, mlId);
        if (ml == null) {
            logger.error("mail not exist...");
            return;
        }
        ml.setAttachmentCount(attachmentCount);
        ml.setSeen(isSeen);
        addOneMailList(context, accountId, toFolderName, toFolderId, ml);
        // Set after the add, so the entry records the folder it came from while its folder id
        // already points to the target.
        ml.setLastFolderId(sourceFolderId);
    }

    /**
     * Same steps as moveMailTo, but the target key and counters belong to toAccountId;
     * lastFolderId records only the source folder id, not its account.
     */
    public static void moveMailToAccount(Context context, long sourceAccountId, String sourceFolderName, long sourceFolderId, long mlId,
                                         long toAccountId, String toFolderName, long toFolderId, int attachmentCount, boolean isSeen) {
        MailList ml = deleteMailList(context, sourceAccountId, sourceFolderName, sourceFolderId, mlId);
        if (ml == null) {
            logger.error("mail not exist...");
            return;
        }
        ml.setAttachmentCount(attachmentCount);
        ml.setSeen(isSeen);
        addOneMailList(context, toAccountId, toFolderName, toFolderId, ml);
        ml.setLastFolderId(sourceFolderId);
    }

    /**
     * Replaces the entry with the same id by removing it and appending the new object, so it moves
     * to the end of the list; if no entry has that id the object is simply appended. Folder
     * counters are not touched, even when the seen flag differs.
     */
    public static void updateMailList(Context context, long accountId, String folderName, long folderId, MailList ml) {
        logger.info("updateMailList:key:" + accountId + "-" + folderName + "-" + folderId + "mailListId:" + ml.getId());
        List<MailList> mlList = getMLList(context, accountId, folderName, folderId);
        for (int i = 0, size = mlList.size(); i < size; i++) {
            if (mlList.get(i).getId() == ml.getId()) {
                mlList.remove(i);
                break;
            }
        }
        mlList.add(ml);
    }

    /**
     * Changes the seen flag of the matching entry in place; its position and the folder counters
     * stay as they are, and an unknown id is ignored.
     */
    public static void updateMailListUnSeen(Context context, long accountId, String folderName, long folderId, long mailListId, boolean isSeen) {
        logger.info("updateMailList:key:" + accountId + "-" + folderName + "-" + folderId);
        List<MailList> mlList = getMLList(context, accountId, folderName, folderId);
        for (int i = 0, size = mlList.size(); i < size; i++) {
            if (mlList.get(i).getId() == mailListId) {
                mlList.get(i).setSeen(isSeen);
                break;
            }
        }
    }

    /**
     * Removes the first entry with the given id and lowers the folder counters by the same rule
     * addOneMailList uses, returning the removed entry, or null when none matches. Returning right
     * after the removal keeps the loop, bounded by the old size, from reading past the shortened
     * list.
     */
    public static MailList deleteMailList(Context context, long accountId, String folderName, long folderId, long mailListId) {
        logger.info("deleteMailList:accountId:" + accountId + "-" + folderName + "-" + folderId + "mailListId:" + mailListId + "maillistCacheMap size:"
                + maillistCacheMap.size());
        List<MailList> mlList = getMLList(context, accountId, folderName, folderId);
        int size = mlList.size();
        logger.info("deleteMailList:mlList.size():" + size);
        for (int i = 0; i < size; i++) {
            MailList ml = mlList.get(i);
            if (ml.getId() == mailListId) {
                mlList.remove(ml);
                UserAccount ua = GlobleData.getAccountById(accountId);
                Folder sourceFolder = ua.getFolderByFullName(folderName);
                sourceFolder.addMailCount(ml.isSeen() ? 0 : -1, -1);
                return ml;
            }
        }
        return null;
    }


    // cache keys have the form accountId-folderName-folderId
    private static String getKeyString(long accountId, String folderName, long folderId) {
        // Example: account 7, folder "INBOX", folder id 12 gives "7-INBOX-12".
        return accountId + KEY_SPLIT_STR + folderName + KEY_SPLIT_STR + folderId;
    }

    /**
     * Never returns null: a missing key gets a fresh empty ArrayList stored in the map, so even a
     * lookup that finds nothing leaves an empty entry behind.
     */
    private static List<MailList> getMLList(Context context, long accountId, String folderName, long folderId) {
        String key = getKeyString(accountId, folderName, folderId);
        logger.info("getMLList:key:" + key + " maillistCacheMap size:" + maillistCacheMap.size());
        Map<String, List<MailList>> map = getMaillistCacheMap(context);
        if (!map.containsKey(key)) {
            logger.warn("new key:" + key);
            map.put(key, new ArrayList<MailList>());
        }
        return map.get(key);
    }

    /**
     * Finds a folder list by account and folder id alone, ignoring the name; the separators at
     * both ends stop account 7 matching 17 and folder 12 matching 112. Returns the first match in
     * the map's iteration order, or null.
     */
    @SuppressWarnings("unused")
    private static List<MailList> getMLList(Context context, long accountId, long folderId) {
        String startKey = accountId + KEY_SPLIT_STR;
        String endKey = KEY_SPLIT_STR + folderId;
        Map<String, List<MailList>> map = getMaillistCacheMap(context);
        Set<String> set = map.keySet();
        for (String m : set) {
            if (m.startsWith(startKey) && m.endsWith(endKey)) {
                return map.get(m);
            }
        }
        return null;
    }

    /**
     * Drops the cached lists of the given folders of one account; a null list does nothing. It
     * reads the field directly, so no database load is triggered, and folder counters are left as
     * they are.
     */
    public static void deleteMailListByFolders(Context context, long accountId, List<Folder> folders) {
        if (folders != null) {
            int size = folders.size();
            for (int i = 0; i < size; i++) {
                Folder folder = folders.get(i);
                String key = getKeyString(accountId, folder.getFullname(), folder.getId());
                maillistCacheMap.remove(key);
            }
        }
    }
}
