/*
 * Opens the sort dialog and builds the sorted folder list it asks for. Sorting first orders the
 * folders by insertion sort on id, name or mail count, then rebuilds tree order from that result:
 * each folder whose parent is not in the list starts a group, followed depth-first by its
 * subfolders in the sorted order.
 */
package com.norsavan.client.selfDefineFolder;

import android.app.AlertDialog;

import com.norsavan.client.R;
import com.norsavan.client.SelfDefine_Folder_Manage;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

//===================SelfDefine_DoHandle 自定义选项处理类=====================
public class SelfDefineDoHandle {
	private static final Logger logger = Logger.getLogger(SelfDefineDoHandle.class);

	/**
	 * 自定义文件夹排序对话框
	 * 
	 * @param context
	 *            对话框父容器
	 */
	public static void sortSelfDefineFolders(SelfDefine_Folder_Manage context) {
		// Item 0 starts checked; the chosen index reaches SelfDefineBtnSortListener as the sort
		// method.
		AlertDialog.Builder builder = ZzyUtil.createADBuilder(context, R.string.sdfm_sort_title_text_str);
		builder.setSingleChoiceItems(context.m_src, 0, new SelfDefineBtnSortListener(context));
		builder.show();
	}

	/**
	 * 对folderList按照sortMethod顺序进行排列
	 * 
	 * @param folderList
	 *            被处理的列表
	 * @param sortMethod
	 *            排序方法：0-按id，1-按名称，2-按邮件数倒序
	 * @return 处理后的列表
	 */
	public static java.util.List<Folder> sortSelfDefineFolders(List<Folder> folderList, int sortMethod) {
		logger.info("sortSelfDefineFolders: size:" + folderList.size() + " sortMethod:" + sortMethod);

		List<Folder> resultList = new ArrayList<Folder>();
		Folder srcFolder;
		Folder tempFolder;
		int count;

		// The list must hold at least one folder; it seeds the result and the loops insert the
		// rest from index 1.
		resultList.add(folderList.get(0));
		count = folderList.size();
		switch (sortMethod) {
			case 0:// 自定义
					// 按照id从小到大存入
					// 遍历所有folder
				for (int i = 1; i < count; i++) {
					srcFolder = folderList.get(i);
					for (int j = 0; j < resultList.size(); j++) {
						tempFolder = resultList.get(j);
						// A folder goes before the first entry whose id is not smaller, else at
						// the end; with equal ids the later folder lands first.
						if (srcFolder.getId() <= tempFolder.getId()) {
							resultList.add(j, srcFolder);
							break;
						} else if (j == resultList.size() - 1) {
							resultList.add(srcFolder);
							break;
						}
					}
				}
				break;
			case 1:// 按名称
					// 按照首字母排序
				for (int i = 1; i < count; i++) {
					srcFolder = folderList.get(i);
					for (int j = 0; j < resultList.size(); j++) {
						tempFolder = resultList.get(j);
						// String.compareTo orders by character code, so it is case-sensitive and
						// uppercase sorts before lowercase.
						if (srcFolder.getName().compareTo(tempFolder.getName()) <= 0) {
							resultList.add(j, srcFolder);
							break;
						} else if (j == resultList.size() - 1) {
							resultList.add(srcFolder);
							break;
						}
					}
				}
				break;
			case 2:// 按邮件数倒序排列
				for (int i = 1; i < count; i++) {
					srcFolder = folderList.get(i);
					for (int j = 0; j < resultList.size(); j++) {
						tempFolder = resultList.get(j);
						// Strict greater-than gives descending order with equal counts kept in
						// input order: counts 5, 9, 5 give [5], then [9, 5], then the second 5
						// after the first.
						if (srcFolder.getTotalCount() > tempFolder.getTotalCount()) {
							resultList.add(j, srcFolder);
							break;
						} else if (j == resultList.size() - 1) {
							resultList.add(srcFolder);
							break;
						}
					}
				}
				break;
			// Any other value keeps input order, still regrouped by the tree pass below.
			default:
				System.out.println("sortSelfDefineFolders--->sortMethod is error：" + sortMethod);
				break;
		}
		// Each folder is followed by its subfolders, in the order chosen above, so the rows keep
		// the tree order that selecting and deleting read.
		List<Folder> treeList = new ArrayList<Folder>();
		for (Folder folder : resultList) {
			if (!containsFolder(resultList, folder.getParentId())) {
				addWithSubfolders(treeList, resultList, folder);
			}
		}
		return treeList;
	}

	private static boolean containsFolder(List<Folder> folderList, long folderId) {
		for (Folder folder : folderList) {
			if (folder.getId() == folderId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the folder, then recursively each folder whose parentId equals its id, in folderList
	 * order, giving a preorder walk.
	 */
	private static void addWithSubfolders(List<Folder> treeList, List<Folder> folderList, Folder folder) {
		treeList.add(folder);
		for (Folder subfolder : folderList) {
			if (subfolder.getParentId() == folder.getId()) {
				addWithSubfolders(treeList, folderList, subfolder);
			}
		}
	}
}
