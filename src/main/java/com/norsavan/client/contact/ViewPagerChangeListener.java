/*
 * Reacts when the contact pager settles on a page. It restyles the three top tabs and points the
 * shared search box, the result label and the list adapters at the selected page's data. All state
 * lives on the ContactUser passed in: onPageSelected writes its tab views, search_result,
 * scrollflag, search filters and list views, and calls closeEditer and setPopMenuStatus on it.
 * Index 0 is handled as the self page, 1 as the share page, and any other index as the phone page.
 * The scroll callbacks do nothing.
 */
package com.norsavan.client.contact;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.client.ContactUser;
import com.norsavan.client.R;

/**
 * @ClassName: ViewPagerChangeListener 
 * @Description: 
 * ViewPager的页面切换监听，对手势滑屏进行处理，切换自己、共享、手机三个联系人页面
 */
public class ViewPagerChangeListener implements ViewPager.OnPageChangeListener{

	/**
	 * Activity whose views and fields every branch of onPageSelected reads and replaces; it must
	 * be set before the first page change reaches this listener.
	 */
	public ContactUser context;
	public ViewPagerChangeListener(ContactUser c)
	{
		context = c;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		
		// Runs on every page change, before any branch-specific work.
		context.closeEditer();
		if(index == 0)
		{
			// The selected tab gets the topbar_select drawable, and resource id 0 clears the
			// background of the other two, so exactly one tab is highlighted.
			context.toSelfContact.setBackgroundResource(R.drawable.topbar_select);
			context.toShareContact.setBackgroundResource(0);
			context.toPhoneContact.setBackgroundResource(0);
			// The selected tab's label turns white and the other two get 0xFF2B9FE7; each branch
			// repeats these three lookups with the colors swapped.
			TextView tv = (TextView)context.findViewById(R.id.contact_user_selfContact_text);
			tv.setTextColor(Color.WHITE);
			tv = (TextView)context.findViewById(R.id.contact_user_shareContact_text);
			tv.setTextColor(0xFF2B9FE7);
			tv = (TextView)context.findViewById(R.id.contact_user_phoneContact_text);
			tv.setTextColor(0xFF2B9FE7);
			
			
			// Hides the label of the page being left before search_result is repointed to this
			// page's own label, then hides that one too, so neither page keeps a visible search
			// message.
			context.search_result.setVisibility(View.GONE);
			context.search_result=(TextView)context.selfContactListLayout.findViewById(R.id.contact_user_listview_search_result);
			context.search_result.setVisibility(View.GONE);
			context.lvself.setVisibility(ListView.VISIBLE);
			context.lvshare.setVisibility(ListView.VISIBLE);
			
			// Records the current page as 0, 1 or 2 on the activity; the other branches write 1
			// and 2.
			context.scrollflag=0;
			
			// Refreshes the self filter's data reference before the filter is attached, so
			// filtering runs over the current data_self list.
			context.search_self.data=context.data_self;
			
			//每次滑动之后都判断此时popmenuicon需不需要
			context.setPopMenuStatus();
			
			// The other two filters are detached before the box is cleared and this page's filter
			// is attached after it, so only one filter stays on txtSearch.
			context.txtSearch.removeTextChangedListener(context.search_share);
			context.txtSearch.removeTextChangedListener(context.search_phone);
			context.txtSearch.setText("");
			context.txtSearch.addTextChangedListener(context.search_self);
			
			// New adapters rebuild this list and its neighbour from the full data lists, dropping
			// any filtered view left from earlier typing.
			context.lvself.setAdapter(new ContactUserAdapter(context,context.data_self));
			context.lvshare.setAdapter(new ContactUserAdapter(context,context.data_share));
		}
		else if(index == 1)
		{
			context.toSelfContact.setBackgroundResource(0);
			context.toShareContact.setBackgroundResource(R.drawable.topbar_select);
			context.toPhoneContact.setBackgroundResource(0);
			TextView tv = (TextView)context.findViewById(R.id.contact_user_selfContact_text);
			tv.setTextColor(0xFF2B9FE7);
			tv = (TextView)context.findViewById(R.id.contact_user_shareContact_text);
			tv.setTextColor(Color.WHITE);
			tv = (TextView)context.findViewById(R.id.contact_user_phoneContact_text);
			tv.setTextColor(0xFF2B9FE7);
			// Same page marker as in the self branch, here 1.
			context.scrollflag=1;
			
			context.search_result.setVisibility(View.GONE);
			context.search_result=(TextView)context.shareContactListLayout.findViewById(R.id.contact_user_listview_search_result);
			context.search_result.setVisibility(View.GONE);
			context.lvshare.setVisibility(ListView.VISIBLE);
			context.lvself.setVisibility(ListView.VISIBLE);
			context.lvphone.setVisibility(ListView.VISIBLE);
			context.lvshare.setAdapter(new ContactUserAdapter(context,context.data_share));
			context.lvphone.setAdapter(new ContactUserAdapter(context,context.data_phone));
			context.lvself.setAdapter(new ContactUserAdapter(context,context.data_self));
			// The share filter gets the current data_share before it is attached below.
			context.search_share.data=context.data_share;
			//每次滑动之后都判断此时popmenuicon需不需要
			context.setPopMenuStatus();
			// Same detach, clear, attach order as the self branch, here leaving only search_share
			// on the box.
			context.txtSearch.removeTextChangedListener(context.search_self);
			context.txtSearch.removeTextChangedListener(context.search_phone);
			context.txtSearch.setText("");
			context.txtSearch.addTextChangedListener(context.search_share);
			
		}
		else
		{
			// Reached for every index other than 0 and 1, so any such index is handled as the
			// phone page.
			context.toSelfContact.setBackgroundResource(0);
			context.toShareContact.setBackgroundResource(0);
			context.toPhoneContact.setBackgroundResource(R.drawable.topbar_select);
			TextView tv = (TextView)context.findViewById(R.id.contact_user_selfContact_text);
			tv.setTextColor(0xFF2B9FE7);
			tv = (TextView)context.findViewById(R.id.contact_user_shareContact_text);
			tv.setTextColor(0xFF2B9FE7);
			tv = (TextView)context.findViewById(R.id.contact_user_phoneContact_text);
			tv.setTextColor(Color.WHITE);
			context.scrollflag=2;
			
			// Same swap of the result label as in the other branches, here to the phone page
			// layout.
			context.search_result.setVisibility(View.GONE);
			context.search_result=(TextView)context.phoneContactListLayout.findViewById(R.id.contact_user_listview_search_result);
			context.search_result.setVisibility(View.GONE);
			context.lvphone.setVisibility(ListView.VISIBLE);
			context.lvshare.setVisibility(ListView.VISIBLE);
			// The phone filter gets the current data_phone before it is attached at the end of
			// this branch.
			context.search_phone.data=context.data_phone;
			context.lvphone.setAdapter(new ContactUserAdapter(context,context.data_phone));
			context.lvshare.setAdapter(new ContactUserAdapter(context,context.data_share));
			//每次滑动之后都判断此时popmenuicon需不需要
			context.setPopMenuStatus();
			// Same detach, clear, attach order as the other branches, leaving only search_phone on
			// the box.
			context.txtSearch.removeTextChangedListener(context.search_self);
			context.txtSearch.removeTextChangedListener(context.search_share);
			context.txtSearch.setText("");
			context.txtSearch.addTextChangedListener(context.search_phone);
		}
	}

}
