/*
 * Classifies mail folder names against the name arrays held in GlobleData, orders folder names and
 * Folder objects for display, and turns internal names such as "INBOX.Sent" into display text. The
 * three should* checks combine a Folder with flags read from a ShowMailList screen to decide
 * whether fetch-more or refresh actions apply. The two sortFolder overloads and
 * sortAndAddFolderToList build ordered lists by inserting one entry at a time, so each placement
 * depends on the entries already present. The remaining methods copy database counts into a cached
 * Folder list and test which account folder a MailList belongs to.
 */
package com.norsavan.client.util;

import android.content.Context;
import android.util.Log;

import com.norsavan.client.R;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FolderUtil {
    private static final Logger logger = Logger.getLogger(FolderUtil.class);

    /**
     * True only when the folder's full name is not in GlobleData.localFolder, the static
     * ShowMailList.m_folderType equals 3 and the folder holds at least one mail; the result is
     * logged at error level before returning.
     */
    public static boolean shouldInitForMore(Folder folder, ShowMailList context){
    	boolean flag = !inLocalFolder(folder.getFullname()) && ShowMailList.m_folderType==3 && folder.getMailNum()>0;
    	Log.e("FolderUtil","shouldInitForMore:"+flag+" --- "+folder);
    	return flag;
    }
    
    /**
     * All five conditions must hold: fetching is allowed on the screen, the folder is marked for
     * fetching more, the screen is not showing search results, the mail count is nonzero and
     * nothing is selected. A negative count passes the nonzero test.
     */
    public static boolean shouldShowForMore(Folder folder, ShowMailList context){
    	boolean flag = context.isAllowFetchMail && folder.isFetchMore() && !context.m_isInSearchResult && folder.getMailNum()!=0 && !context.hasSelect();
    	Log.e("FolderUtil","shouldShowForMore:"+flag+" --- "+folder);
    	return flag;
    }
    
    /**
     * Same checks as shouldShowForMore except that the folder's own fetch-more flag is not
     * consulted, so this can be true while shouldShowForMore is false.
     */
    public static boolean shouldShowFlesh(Folder folder, ShowMailList context) {
    	boolean flag = context.isAllowFetchMail && !context.m_isInSearchResult && folder.getMailNum()!=0 && !context.hasSelect();
    	Log.e("FolderUtil","shouldShowFlesh:"+flag+" --- "+folder);
    	return flag;
    }

    /**
     * Exact, case-sensitive match against each entry of GlobleData.localFolder; a null name throws
     * NullPointerException from equals. The helpers below follow the same pattern over their own
     * arrays.
     */
    public static boolean inLocalFolder(String folder) {
        boolean flag = false;
        for (int i = 0; i < GlobleData.localFolder.length; i++) {
            if (folder.equals(GlobleData.localFolder[i])) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Membership in GlobleData.fixFolder; sortFolder(String[], boolean) uses it to keep fixed
     * names out of the custom section it sorts.
     */
    public static boolean inFix(String folder) {
        boolean flag = false;
        for (int i = 0; i < GlobleData.fixFolder.length; i++) {
            if (folder.equals(GlobleData.fixFolder[i])) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Membership in GlobleData.noRecFolder by exact string match.
     */
    public static boolean inNoRec(String folder) {
        boolean flag = false;
        for (int i = 0; i < GlobleData.noRecFolder.length; i++) {
            if (folder.equals(GlobleData.noRecFolder[i])) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Membership in GlobleData.notSelDefFolder; sortFolder(String[]) and sortAndAddFolderToList
     * use it to keep these names out of their sorted sections.
     */
    public static boolean inNoSelDef(String folder) {
        boolean flag = false;
        for (int i = 0; i < GlobleData.notSelDefFolder.length; i++) {
            if (folder.equals(GlobleData.notSelDefFolder[i])) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Starts true when "INBOX.Monitor." occurs anywhere in the name, so such names count as
     * excluded even if absent from GlobleData.excludeFolder; the loop can only turn the flag on.
     */
    public static boolean inExclude(String folder) {
        boolean flag = folder.indexOf("INBOX.Monitor.") != -1;
        for (int i = 0; i < GlobleData.excludeFolder.length; i++) {
            if (folder.equals(GlobleData.excludeFolder[i])) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Membership in GlobleData.recvFolder by exact string match.
     */
    public static boolean inRecvFolder(String folder) {
        boolean flag = false;
        for (int i = 0; i < GlobleData.recvFolder.length; i++) {
            if (folder.equals(GlobleData.recvFolder[i])) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 固定邮件夹在前，其后为自定义标记和按名字排序的自定义邮件夹
     */
    public static String[] sortFolder(String[] folder, boolean hasFax) {
        // Builds the result in one list: fixed names first in their GlobleData order, then the
        // optional fax entry, then the "self_define" marker followed by the custom names in
        // ascending compareTo order.
        ArrayList<String> al = new ArrayList<String>();

        for (int i = 0; i < GlobleData.fixFolderList.length; i++) {
            String temp = GlobleData.fixFolderList[i];
            al.add(temp);
        }
        if (hasFax) {
            String temp = "INBOX.Fax";
            al.add(temp);
        }
        // Set when the marker is added so it appears exactly once; the first name that passes the
        // filter adds it before its own insertion.
        boolean hasAddSelf_define = false;

        for (int i = 0; i < folder.length; i++) {
            // Empty names, "INBOX.Fax" and fixed or excluded names are dropped here; fixed names
            // and the fax entry were already placed above.
            if (!folder[i].equals("") && !folder[i].equals("INBOX.Fax")
                    && !FolderUtil.inFix(folder[i])
                    && !FolderUtil.inExclude(folder[i])) {
                if (!hasAddSelf_define) {
                    String temp = "self_define";
                    al.add(temp);
                    hasAddSelf_define = true;
                }
                boolean isAdd = false;
                // Walks backward from the end and stops at the first custom name lower than the
                // new one, placing the new name right after it; an equal name is not lower, so a
                // duplicate lands before its existing copies. Example: adding "INBOX.b" then
                // "INBOX.a" gives the marker, "INBOX.a", "INBOX.b".
                for (int j = al.size() - 1; j > GlobleData.fixFolderList.length; j--) {
                    String temp = al.get(j);
                    if (temp.equals("self_define")) {
                        break;
                    }
                    if (temp.compareTo(folder[i]) < 0) {
                        al.add(j + 1, folder[i]);
                        isAdd = true;
                        break;
                    }
                }
                // If the scan finds no lower entry, the name is inserted right after the marker.
                if (!isAdd) {
                    al.add(al.indexOf("self_define") + 1, folder[i]);
                }
            }
        }
        // With no custom names the marker is still appended at the end, so the returned array
        // always contains it.
        if (!hasAddSelf_define) {
            String temp = "self_define";
            al.add(temp);
        }

        // Copies the list into a plain array of the same length.
        String[] folder_temp = new String[al.size()];
        for (int i = 0; i < al.size(); i++) {
            folder_temp[i] = al.get(i);
        }

        return folder_temp;
    }

    /**
     * 非自定义邮件夹在前，其后为按名字排序的其他邮件夹
     */
    public static String[] sortFolder(String[] folder) {
        // The notSelDefFolder entries keep their GlobleData order at the front; every other
        // non-empty name is kept ascending behind them. Example with two front entries and input
        // ["c", "a"]: "c" lands at index 2, then "a" scans past "c", finds nothing lower and also
        // goes to index 2, giving front, "a", "c".
        ArrayList<String> al = new ArrayList<String>();

        for (int i = 0; i < GlobleData.notSelDefFolder.length; i++) {
            String temp = GlobleData.notSelDefFolder[i];
            al.add(temp);
        }
        for (int i = 0; i < folder.length; i++) {
            if (!folder[i].equals("")
                    && !inNoSelDef(folder[i])) {
                boolean isAdd = false;
                // Entries below index notSelDefFolder.length are never compared.
                for (int j = al.size() - 1; j >= GlobleData.notSelDefFolder.length; j--) {
                    String temp = al.get(j);
                    // A "self_define" entry already in the list stops the scan, so later names are
                    // compared only with entries behind it.
                    if (temp.equals("self_define")) {
                        break;
                    }
                    if (temp.compareTo(folder[i]) < 0) {
                        al.add(j + 1, folder[i]);
                        isAdd = true;
                        break;
                    }
                }
                if (!isAdd) {
                    // With no lower entry the name goes to the start of the sorted region, ahead
                    // of every name already there.
                    al.add(GlobleData.notSelDefFolder.length, folder[i]);
                }
            }
        }

        String[] folder_temp = new String[al.size()];
        for (int i = 0; i < al.size(); i++) {
            folder_temp[i] = al.get(i);
        }

        return folder_temp;
    }

    /**
     * 将邮件夹名字转成中文显示
     */
    public static String changeFolderNameToChinese(Context context, String in) {
        // Exact matches of eight standard names and the "self_define" marker are replaced by the
        // matching string resource from the context. Any other name containing "INBOX." or
        // "LOCAL." loses its first six characters, so "INBOX.Work" becomes "Work" and "INBOX.A.B"
        // becomes "A.B"; other names return unchanged.
        if (in.compareTo("INBOX") == 0) {
            in = context.getText(R.string.sfl_folder_inbox_text_str).toString();
        } else if (in.compareTo("INBOX.Sent") == 0) {
            in = context.getText(R.string.sfl_folder_sent_text_str).toString();
        } else if (in.compareTo("INBOX.Drafts") == 0) {
            in = context.getText(R.string.sfl_folder_draft_text_str).toString();
        } else if (in.compareTo("INBOX.Spam") == 0) {
            in = context.getText(R.string.sfl_folder_spam_text_str).toString();
        } else if (in.compareTo("INBOX.Fax") == 0) {
            in = context.getText(R.string.sfl_folder_fax_text_str).toString();
        } else if (in.compareTo("INBOX.Trash") == 0) {
            in = context.getText(R.string.sfl_folder_trash_text_str).toString();
        } else if (in.compareTo("INBOX.ToBeSent") == 0) {
            in = context.getText(R.string.sfl_folder_tobesent_text_str).toString();
        } else if (in.compareTo("INBOX.Star") == 0) {
            in = context.getText(R.string.sfl_folder_star_text_str).toString();
        } else if (in.compareTo("self_define") == 0) {
            in = context.getText(R.string.sfl_menu_selfef_str).toString();
        } else if (in.indexOf("INBOX.") != -1) {
            in = in.substring("INBOX.".length());
        } else if (in.indexOf("LOCAL.") != -1) {
            in = in.substring("LOCAL.".length());
        }
        return in;
    }

    /**
     * 将邮件夹名字转成中文资源ID的字符串
     */
    public static String changeFolderNameToChineseRes(String in) {
        // Maps seven standard names, including "INBOX", to fixed numeric strings and applies the
        // same six-character cut as changeFolderNameToChinese to other "INBOX." or "LOCAL." names.
        // "INBOX.Star" is not matched here, so it falls into the prefix branch and becomes "Star";
        // "self_define" returns unchanged.
        if (in.compareTo("INBOX") == 0) {
            in = "2131099885";
        } else if (in.compareTo("INBOX.Sent") == 0) {
            in = "2131099887";
        } else if (in.compareTo("INBOX.ToBeSent") == 0) {
            in = "2131099886";
        } else if (in.compareTo("INBOX.Drafts") == 0) {
            in = "2131099888";
        } else if (in.compareTo("INBOX.Spam") == 0) {
            in = "2131099889";
        } else if (in.compareTo("INBOX.Fax") == 0) {
            in = "2131099890";
        } else if (in.compareTo("INBOX.Trash") == 0) {
            in = "2131099891";
        } else if (in.indexOf("INBOX.") != -1) {
            in = in.substring("INBOX.".length());
        } else if (in.indexOf("LOCAL.") != -1) {
            in = in.substring("LOCAL.".length());
        }
        return in;
    }

    /**
     * 根据邮件夹的深度获取分割缩进符号
     *
     * @param depth 邮件夹深度
     */
    public static String getSplitMarkByDepth(int depth) {
        // Prepends four spaces per level, so depth 2 yields eight spaces; zero or a negative depth
        // yields an empty string.
        String temp = "";
        for (int i = 0; i < depth; i++) {
            temp = "    " + temp;
        }
        return temp;
    }

    /**
     * 将Folder对象按深度和类型加到folderList里面
     */
    public static void sortAndAddFolderToList(List<Folder> folderList, Folder folder) {
        // Names in notSelDefFolder bypass ordering and are appended; the loop below also skips
        // such entries, so they are never the entry examined at position i.
        if (FolderUtil.inNoSelDef(folder.getName())) {
            folderList.add(folder);
            return;
        }
        // The branches below rely on a layout where a folder's children sit directly after it:
        // they look at the entry before or after position i to find where a parent's run of
        // children ends.
        int insertDepth = folder.getDepth();
        int insertType = folder.getType();
        long insertParentId = folder.getParentId();

        for (int i = 0; i < folderList.size(); i++) {
            Folder tempFolder = folderList.get(i);
            if (FolderUtil.inNoSelDef(tempFolder.getName())) {
                continue;
            }
            int curDepth = tempFolder.getDepth();
            int curType = tempFolder.getType();
            long curId = tempFolder.getId();
            long curParentId = tempFolder.getParentId();
            // 深度类型全部从小到大递增迭代循环排序算法
            if (insertDepth == 0) {
                if (curDepth != 0) {
                    folderList.add(i, folder);
                    return;
                } else {
                    if (insertType == 0) {
                        if (curType != 0) {
                            folderList.add(i, folder);
                            return;
                        } else {
                            if (ZzyUtil.compareFixedString(folder.getName(), tempFolder.getName()) < 0) {
                                folderList.add(i, folder);
                                return;
                            }
                        }
                    } else {
                        // A folder of any other type passes type-0 entries and goes before the
                        // first type-1 entry ranked after it.
                        if (curType == 1) {
                            if (ZzyUtil.compareFixedString(folder.getName(), tempFolder.getName()) < 0) {
                                folderList.add(i, folder);
                                return;
                            }
                        }
                    }
                }
            } else if (insertDepth == 1) {
                if (curDepth == 0) {
                    // When position i is the parent and the parent is last or the next entry is
                    // not its child, the folder becomes the parent's first child right after it.
                    if (insertParentId == curId) {
                        if (i == folderList.size() - 1) {
                            folderList.add(i + 1, folder);
                            return;
                        } else {
                            if (folderList.get(i + 1).getParentId() != insertParentId) {
                                folderList.add(i + 1, folder);
                                return;
                            }
                        }
                    } else {
                        // Past another top-level entry, the folder goes just before it if the
                        // entry before is the parent or a sibling, which closes the parent's run.
                        // Example: for [P, C1, Q] and a new child of P that did not sort before
                        // C1, it is inserted before Q.
                        if (i > 0) {
                            if (folderList.get(i - 1).getId() == insertParentId || folderList.get(i - 1).getParentId() == insertParentId) {
                                folderList.add(i, folder);
                                return;
                            }
                        }
                    }
                } else if (curDepth == 1) {
                    // Among depth-1 siblings sharing the parent, the same type-then-name order as
                    // the top level applies.
                    if (insertParentId == curParentId) {
                        if (insertType == 0) {
                            if (curType != 0) {
                                folderList.add(i, folder);
                                return;
                            } else {
                                if (ZzyUtil.compareFixedString(folder.getName(), tempFolder.getName()) < 0) {
                                    folderList.add(i, folder);
                                    return;
                                }
                            }
                        } else {
                            if (curType == 1) {
                                if (ZzyUtil.compareFixedString(folder.getName(), tempFolder.getName()) < 0) {
                                    folderList.add(i, folder);
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    // Any other depth here is reported on standard output and scanning continues.
                    System.out.println("邮件夹判断出错！！！");
                }
            } else {
                // Any depth other than 0 or 1 skips top-level entries, looks for its parent among
                // depth-1 entries, and sorts against deeper entries that share its parent.
                if (curDepth == 0) {
                    continue;
                } else if (curDepth == 1) {
                    if (insertParentId == curId) {
                        if (i == folderList.size() - 1) {
                            folderList.add(i + 1, folder);
                            return;
                        } else {
                            if (folderList.get(i + 1).getParentId() != insertParentId) {
                                folderList.add(i + 1, folder);
                                return;
                            }
                        }
                    } else {
                        if (i > 0) {
                            if (folderList.get(i - 1).getId() == insertParentId || folderList.get(i - 1).getParentId() == insertParentId) {
                                folderList.add(i, folder);
                                return;
                            }
                        }
                    }
                } else {
                    // Unlike the depth-1 sibling branch, a folder that does not sort before a
                    // sibling is also placed right after it when that sibling ends the run, so it
                    // stays in its own parent's block even when no later entry bounds it.
                    if (insertParentId == curParentId) {
                        if (insertType == 0) {
                            if (curType != 0) {
                                folderList.add(i, folder);
                                return;
                            } else {
                                if (ZzyUtil.compareFixedString(folder.getName(), tempFolder.getName()) < 0) {
                                    folderList.add(i, folder);
                                    return;
                                } else {
                                    if (i == folderList.size() - 1) {
                                        folderList.add(i + 1, folder);
                                        return;
                                    } else {
                                        if (folderList.get(i + 1).getParentId() != insertParentId) {
                                            folderList.add(i + 1, folder);
                                            return;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (curType == 1) {
                                if (ZzyUtil.compareFixedString(folder.getName(), tempFolder.getName()) < 0) {
                                    folderList.add(i, folder);
                                    return;
                                } else {
                                    if (i == folderList.size() - 1) {
                                        folderList.add(i + 1, folder);
                                        return;
                                    } else {
                                        if (folderList.get(i + 1).getParentId() != insertParentId) {
                                            folderList.add(i + 1, folder);
                                            return;
                                        }
                                    }
                                }
                            } else {
                                // A folder of a type other than 0 that meets a sibling whose type
                                // is not 1 is likewise placed after it when that sibling ends the
                                // run.
                                if (i == folderList.size() - 1) {
                                    folderList.add(i + 1, folder);
                                    return;
                                } else {
                                    if (folderList.get(i + 1).getParentId() != insertParentId) {
                                        folderList.add(i + 1, folder);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // When no branch placed the folder, including when the list is empty, it is appended.
        folderList.add(folder);
    }

    /**
     * Looks up the cached folder with the same id and copies the mail count, unread count, total
     * count and type from the database copy into it, leaving the cached object in place. If none
     * matches, the database object itself is inserted at notSelDefFolder.length + pos, e.g. index
     * 5 for three front entries and pos 2; an index past the list size makes List.add throw
     * IndexOutOfBoundsException.
     */
    public static void setFolderData(List<Folder> cacheFolderList, Folder databaseFolder, int pos) {
        boolean isExist = false;
        for (int i = 0; i < cacheFolderList.size(); i++) {
            Folder folder = cacheFolderList.get(i);
            if (folder.getId() == databaseFolder.getId()) {
                folder.setMailNum(databaseFolder.getMailNum());
                folder.setUnReadCount(databaseFolder.getUnReadCount());
                folder.setTotalCount(databaseFolder.getTotalCount());
                folder.setType(databaseFolder.getType());
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            cacheFolderList.add(GlobleData.notSelDefFolder.length + pos, databaseFolder);
        }
    }

    /**
     * 判断mailList是否在所有帐户的收件箱里面
     */
    public static boolean isMailListInAllInbox(MailList ml) {
        // A null MailList gives false. The mail must match both an account's id and that same
        // account's "INBOX" folder id; the first match stops the loop, so a mail whose folder id
        // equals another account's inbox does not count.
        boolean ret = false;
        if (ml != null) {
            for (UserAccount ua : GlobleData.getAccountList()) {
                if (ml.getAccountId() == ua.accountId
                        && ml.getFolderId() == ua.getFolderByFullName("INBOX").getId()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 判断mailList是否在所有帐户的待发送邮件夹或草稿箱里面，其中只要在一个里面就返回true
     */
    public static boolean isMailListCanBeSend(MailList ml) {
        // Same search as isMailListInAllInbox, but the folder id may match either the account's
        // "INBOX.ToBeSent" or "INBOX.Drafts" folder.
        boolean ret = false;
        if (ml != null) {
            for (UserAccount ua : GlobleData.getAccountList()) {
                if (ml.getAccountId() == ua.accountId &&
                        (ml.getFolderId() == ua.getFolderByFullName("INBOX.ToBeSent").getId()
                                || ml.getFolderId() == ua.getFolderByFullName("INBOX.Drafts").getId())) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
}
