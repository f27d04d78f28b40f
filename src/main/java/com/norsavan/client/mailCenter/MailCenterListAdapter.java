package com.norsavan.client.mailCenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.client.MailCenter;
import com.norsavan.client.R;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Account list of the mail center: one row per account, in GlobleData order, then one last row
 * that adds an account.
 * An account row shows the account colour, the alias (or the username when there is none) and
 * the inbox [unread/total] from the account's own counters, the same figures the inbox button
 * uses. A tap on the row is handled by MailCenter.onListItemClick; the folder button opens the
 * account's folder list.
 * The accounts are a copy of GlobleData's list taken on construction and on every
 * notifyDataSetChanged, so the row count only changes together with the notification that the
 * ListView expects.
 */
public class MailCenterListAdapter extends BaseAdapter {

    private static final int TYPE_ACCOUNT = 0;
    private static final int TYPE_ADD = 1;

    private MailCenter context;
    private LayoutInflater mInflater;
    private List<UserAccount> accounts;

    public MailCenterListAdapter(MailCenter context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.accounts = new ArrayList<UserAccount>(GlobleData.getAccountList());
    }

    @Override
    public void notifyDataSetChanged() {
        accounts = new ArrayList<UserAccount>(GlobleData.getAccountList());
        super.notifyDataSetChanged();
    }

    /**
     * The accounts plus the add row.
     */
    @Override
    public int getCount() {
        return accounts.size() + 1;
    }

    /**
     * The account at the position; null for the add row.
     */
    @Override
    public Object getItem(int position) {
        if (position < accounts.size()) {
            return accounts.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < accounts.size() ? TYPE_ACCOUNT : TYPE_ADD;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * The add row is disabled as a list item, so MailCenter's item click and context menu, which
     * take the position as an account index, never see it; it handles its own click.
     */
    @Override
    public boolean isEnabled(int position) {
        return position < accounts.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_ADD) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mailcenter_row_add, parent, false);
                // The listener checks the account limit itself.
                convertView.setOnClickListener(new MailCenterBtnAddUserListener(context));
            }
            return convertView;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mailcenter_row, parent, false);
            holder = new ViewHolder();
            holder.colorCode = (ImageView) convertView.findViewById(R.id.mc_item_colorcode);
            holder.alias = (TextView) convertView.findViewById(R.id.mc_item_alias);
            holder.username = (TextView) convertView.findViewById(R.id.mc_item_username);
            holder.count = (TextView) convertView.findViewById(R.id.mc_item_count);
            holder.openFolder = (ImageButton) convertView.findViewById(R.id.mc_item_btn_openfolder);
            // ImageButton makes itself focusable in its constructor, whatever the layout says; a
            // focusable child would keep the row from being clicked.
            holder.openFolder.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserAccount ua = accounts.get(position);
        holder.colorCode.setBackgroundResource(ZzyUtil.getResByColorCode(ua.colorCode));
        if (ua.alias != null && !"".equals(ua.alias)) {
            holder.alias.setText(ua.alias);
            holder.username.setText(ua.username);
            holder.username.setVisibility(View.VISIBLE);
        } else {
            holder.alias.setText(ua.username);
            holder.username.setVisibility(View.GONE);
        }
        holder.count.setText(ZzyUtil.getKuangString("" + ua.getUnreadMailCount("INBOX"), "" + ua.getMailCount("INBOX")));
        // Rebound on every call, since a recycled row may have belonged to another position.
        holder.openFolder.setOnClickListener(new MailCenterBtnOpenFolderListener(context, position));
        return convertView;
    }

    private static class ViewHolder {
        ImageView colorCode;
        TextView alias;
        TextView username;
        TextView count;
        ImageButton openFolder;
    }
}
