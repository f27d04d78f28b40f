package com.norsavan.client.selfDefineFolder.data;

import android.widget.CheckBox;
import android.widget.TextView;

import com.norsavan.client.selfDefineFolder.SelfDefineCheckBoxListener;

/**
 * Holds the views of one custom folder list row, plus that row's check box listener. Fields are
 * public and filled by the code that builds the row.
 */
public class SelfDefineFolderListViewHolder
{
    /**
     * <br>功能简述:自定义文件夹标题
     * <br>功能详细描述:
     * <br>注意:
     */
    public TextView deptText;

    /**
     * <br>功能简述: 自定义文件夹名称
     * <br>功能详细描述:
     * <br>注意:
     */
    public TextView folderName;

    /**
     * <br>功能简述:自定义文件夹下邮件数量
     * <br>功能详细描述:
     * <br>注意:
     */
    public TextView mailCount;
    
    /**
     * <br>功能简述:下拉对话框确定取消
     * <br>功能详细描述:
     * <br>注意:
     */
    public CheckBox cb;
    
    /**
     * <br>功能简述:确定取消的监听类
     * <br>功能详细描述:
     * <br>注意:
     */
    public SelfDefineCheckBoxListener sl;
    
}
