/*
 * Fills the attachment rows on the message screen: name, size and a link whose text and click
 * listener depend on what is already stored locally. getView reuses row views through a
 * MessageViewHolder kept in the view tag. It decides the link state from the path returned by
 * GloblePathFunction.getAttach_path, the attachment's sections string and a comparison of the
 * local file size with the recorded size. A complete file gets a MessageOpenListener; every other
 * case keeps a MessageStoreListener. Finding a complete file on disk also sets the activity's
 * isDownLoaded flag.
 */
package com.norsavan.client.Message;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.util.FileUtil;
import com.norsavan.data.GloblePathFunction;

import java.io.File;
import java.util.List;

import org.calneno.server.data.DataUtils;

public class MessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private List<Attachment> attachList;
	
	private ShowMessage context;

	public MessageAdapter(ShowMessage context ,List<Attachment> _attachList) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.attachList = _attachList;
	}

	public int getCount() {
		return attachList.size();
	}

	/**
	 * Returns the position itself, not the Attachment, so callers must index attachList on their
	 * own.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		// A fresh row is inflated and its three TextViews are cached in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.attach_view, null);
			
			holder = new MessageViewHolder();
			
			holder.attach_name_single = (TextView) convertView.findViewById(R.id.attachments_name);
			holder.attach_length = (TextView) convertView.findViewById(R.id.attach_length);
			holder.attach_download = (TextView) convertView.findViewById(R.id.button_attach_download);

			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		Attachment attach = attachList.get(position);
		
		holder.attach_name_single.setText(attach.getName());
		int sWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		// Caps the name at half the screen width, for example 540 px on a 1080 px wide display.
		holder.attach_name_single.setMaxWidth(sWidth/2);
		
		if ( attach.getSize() >= 0){//小于0为大约大小
			holder.attach_length.setText("(" + FileUtil.convertUnit(attach.getSize()) + ")");
		}else{
			// The absolute value is shown after the "almost" text, so a recorded size of -2048
			// displays as roughly the converted unit of 2048.
			holder.attach_length.setText("("+context.getText(R.string.almost)+"" + FileUtil.convertUnit(Math.abs(attachList.get(position).getSize())) + ")");
		}
		
		String attach_path =  GloblePathFunction.getAttach_path(attach);
		// A null path means there is no local location for the file, so the row only offers a
		// download.
		if(attach_path!=null){
			// An empty or blank sections string counts as already downloaded, with no check of the
			// file on disk.
			if(attach.getAttachSections()==null||attach.getAttachSections().trim().equals("")){
				holder.attach_download.setText(R.string.downloaded);
				holder.attach_download.setOnClickListener(new MessageOpenListener(context,position,attachList));
			}else{
				File path = new File(attach_path);
				if(path.exists()){
					// If the size read fails, size stays -1, so the completeness test below cannot
					// pass.
					int size = -1;
					try{
						size = (int) DataUtils.getFileSize(path);
					}catch(Exception e){
						e.printStackTrace();
					}
					// The store listener is the default here and is replaced only when the file is
					// complete.
					holder.attach_download.setOnClickListener(new MessageStoreListener(context,position,attachList,false));
					// The file counts as complete only when the recorded size is non-negative and
					// no larger than the file on disk. For example, 5000 recorded with 5000 on
					// disk opens the file, while 5000 recorded with 3000 on disk does not.
					if(attach.getSize()>=0&&attach.getSize()<=size){
						holder.attach_download.setText(R.string.downloaded);
						holder.attach_download.setOnClickListener(new MessageOpenListener(context,position,attachList));
						context.isDownLoaded = true;
					}else{
						if(size>0){
							// A partial file shows the have-downloaded text plus the amount on
							// disk and keeps the store listener set above.
							holder.attach_download.setText(context.getText(R.string.have_downloaded)+FileUtil.convertUnit(size));
						}else{
							holder.attach_download.setText(R.string.download);
							holder.attach_download.setOnClickListener(new MessageStoreListener(context,position,attachList,false));
						}
					}
				}else{
					holder.attach_download.setText(R.string.download);
					holder.attach_download.setOnClickListener(new MessageStoreListener(context,position,attachList,false));
				}
			}
		}else{
			holder.attach_download.setText(R.string.download);
			holder.attach_download.setOnClickListener(new MessageStoreListener(context,position,attachList,false));
		}
		// Underlines the link text so it reads as a clickable link; anti-aliasing smooths the
		// drawn text.
		holder.attach_download.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
     	holder.attach_download.getPaint().setAntiAlias(true);

		return convertView;
		
	}
	
}
