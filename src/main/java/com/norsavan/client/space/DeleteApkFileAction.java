/*
 * Deletes a downloaded update package file as a background action with progress reporting; an
 * empty path or a file that is already absent counts as success.
 */
package com.norsavan.client.space;

import java.io.File;

public class DeleteApkFileAction extends ProgressBackgroudAction {
	private String path;

	public DeleteApkFileAction(IUpdateProgress _updater, int _msgIndex,
			String _path) {
		super(_updater, _msgIndex);
		this.path = _path;
	}

	@Override
	public String action() {
		if (!"".equals(path)) {
			File apkFile = new File(path);
			if (apkFile.exists()) {
				boolean flag = apkFile.delete();
				if (!flag) {
					return "删除下载的自动更新临时包失败，请重试";
				}
			}
		}
		return "";
	}
}
