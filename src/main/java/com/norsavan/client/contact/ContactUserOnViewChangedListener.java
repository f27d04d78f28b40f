/*
 * Keeps the search box bound to the visible mail tab. Switching to page 0 or 1 sets scrollflag,
 * points that tab's search watcher at its list and swaps the text watchers so that only one
 * filters. Nothing changes when index is -1 or for other pages.
 */
package com.norsavan.client.contact;

import com.norsavan.client.ContactUser;
import com.norsavan.custom.OnViewChangedListener;

public class ContactUserOnViewChangedListener implements OnViewChangedListener{
	private ContactUser context = null;
	
	public ContactUserOnViewChangedListener(ContactUser context){
		this.context = context;
	}
	@Override
	public void OnViewChanged(int which) {
		if( context.index != -1){
			switch( which){
			case 0:{	
				context.scrollflag = 0;
				context.search_self.data = context.data_self;
				context.setPopMenuStatus();
				context.txtSearch.removeTextChangedListener(context.search_share);
				context.txtSearch.addTextChangedListener(context.search_self);
				break;
			}
			case 1:{
				context.scrollflag = 1;
				context.search_share.data = context.data_share;
				context.setPopMenuStatus();
				context.txtSearch.removeTextChangedListener(context.search_self);
				context.txtSearch.addTextChangedListener(context.search_share);
				break;
			}
			}
		}
	}
}
