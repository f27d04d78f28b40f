/*
 * Feeds the mail list view from the activity's m_mailListObject list, using the row position as
 * both item and id. Each row is inflated once and caches its views in a MailListViewHolder tag,
 * and recycled rows are refilled from the mail at the new position. The row's checkbox and its
 * surrounding layout both write the mail's check flag and then let MailListCheckBoxMenu update the
 * batch controls. Taps on the star and its layout go to MailListImageSetStarListener with the mail
 * id.
 */
package com.norsavan.client.MailList;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.util.DateUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

public class MailListAdapter extends BaseAdapter {
	private LayoutInflater m_mInflater;
	private ShowMailList context;
	
	public MailListAdapter(ShowMailList context){
		m_mInflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// Reads the live list size, so notifyDataSetChanged picks up added or removed mails.
		int size = context.m_mailListObject.m_mailListList.size();
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the mail, so callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		MailListViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; recycled rows reuse the
		// holder stored in their tag.
		if(convertView == null){
			convertView = m_mInflater.inflate(R.layout.show_maillist_brief, null);
			holder = new MailListViewHolder();
			holder.colorCode = (ImageView)convertView.findViewById(R.id.sml_imageview_colorcode);
			holder.cb = (CheckBox)convertView.findViewById(R.id.sml_checkbox);
			holder.subject = (TextView) convertView.findViewById(R.id.sml_textview_subject);
			holder.from = (TextView) convertView.findViewById(R.id.sml_textview_from);
			holder.date = (TextView) convertView.findViewById(R.id.sml_textview_date);
			holder.attach = (ImageView) convertView.findViewById(R.id.sml_imageview_attach2);
			holder.star = (ImageView) convertView.findViewById(R.id.sml_imageview_star);
			holder.star_layout=(RelativeLayout)convertView.findViewById(R.id.sml_imageview_star_layout);
			holder.cb_layout=(RelativeLayout)convertView.findViewById(R.id.sml_checkbox_layout);
			convertView.setTag(holder);
		}
		else{
			holder = (MailListViewHolder)convertView.getTag();
		}
		
		if(position >=0){
			
			MailList mo = context.m_mailListObject.m_mailListList.get(position);
			
			boolean is_check = mo.isCheck();
			holder.cb.setChecked(is_check);
			// A new listener is attached on every bind because a recycled row may now stand for a
			// different position.
			holder.cb.setOnClickListener(new MailListCheckBoxListener(context, holder.cb, position));
			final MailListViewHolder holder1=holder;
			// A tap on the wider layout flips the checkbox by hand, copies its new state into the
			// mail, and refreshes the batch menu, matching the checkbox's own listener.
			holder.cb_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int index=position;
					boolean is_check = holder1.cb.isChecked();
					holder1.cb.setChecked(!is_check);
					context.m_mailListObject.m_mailListList.get(index).setCheck(holder1.cb.isChecked());
					new MailListCheckBoxMenu(context).doAction();
				}
			});
			// The color code falls back to 0 when no account matches the mail's account id.
			int colorCode = 0;
			if(GlobleData.getAccountById(mo.getAccountId())!=null){
				colorCode = GlobleData.getAccountById(mo.getAccountId()).colorCode;
			}
			holder.colorCode.setBackgroundResource(ZzyUtil.getResByColorCode(colorCode));
			holder.colorCode.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
				}
			});
			String subject = mo.getSubject();
			
			// A null or blank subject is replaced with a placeholder and written back into the
			// mail, so later readers such as the search also see the placeholder.
			if(subject == null || subject.trim().length() == 0){
				subject = context.getText(R.string.sml_text_nosub_str).toString();
			}
			mo.setSubject(subject);
			holder.subject.setText(mo.getSubject());
			// The subject is capped at 3/4 of the screen width and the sender at 1/2; a 720-pixel
			// screen gives 540 and 360.
			int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
			holder.subject.setMaxWidth(screenWidth*3/4);
			holder.from.setText(mo.getPerson());
			holder.from.setMaxWidth(screenWidth/2);
			holder.date.setText(DateUtil.getMailDate(mo.getTime()));
			
			if(mo.getAttachmentCount() > 0){
				holder.attach.setVisibility(View.VISIBLE);
			}
			else{
				// INVISIBLE rather than GONE keeps the attachment icon's space, so the rows stay
				// aligned.
				holder.attach.setVisibility(View.INVISIBLE);
			}
			boolean isRead = mo.isSeen();
			convertView.setBackgroundResource(R.drawable.show_mail_list_item_bg2);
			// Unread mails are drawn black and read mails grey. Fake bold is only ever cleared
			// here, for read mails.
			if (!isRead) {
				holder.subject.setTextColor(Color.BLACK);
				holder.from.setTextColor(Color.BLACK);
			}
			else{
				holder.subject.setTextColor(0xFF757575);
				holder.from.setTextColor(0xFF757575);
				holder.subject.getPaint().setFakeBoldText(false);
			}
			// Type 1 shows the star drawable; any other type shows star_h.
			if(1 == mo.getType()){
				holder.star.setImageResource(R.drawable.star);
			}
			else{
				holder.star.setImageResource(R.drawable.star_h);
			}
			
			holder.star_layout.setOnClickListener(new MailListImageSetStarListener(context, mo.getId()));
			
			holder.star.setOnClickListener(new MailListImageSetStarListener(context, mo.getId()));
		}
		return convertView;
	}
}
