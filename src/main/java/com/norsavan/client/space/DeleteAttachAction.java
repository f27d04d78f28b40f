/*
 * Removes the attachment folder at the given path through FileUtil.deleteFileAndDirectory; it
 * returns the empty string on success or when nothing exists there, and a failure message
 * otherwise.
 */
package com.norsavan.client.space;

import com.norsavan.client.util.FileUtil;

import java.io.File;

public class DeleteAttachAction extends ProgressBackgroudAction {
	private String path;

	public DeleteAttachAction(IUpdateProgress _updater, int _msgIndex,
			String _path) {
		super(_updater, _msgIndex);
		this.path = _path;
	}

	@Override
	public String action() {
		if (!"".equals(path)) {
			File file = new File(path);
			if (file != null && file.exists()) {
				boolean flag = FileUtil.deleteFileAndDirectory(path);
				if (!flag) {
					return "清空Bossmail附件文件夹失败，请重试!\n";
				}
			}
		}
		return "";
	}
}
