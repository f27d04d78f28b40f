/*
 * Supplies signature rows to a list view, reusing row views through a SignHolder kept in each
 * view's tag, and binds each row's name, checkbox and default label from the Signature at that
 * position. Clicking a row's checkbox stores the new selected state on that Signature and sends
 * the owner's handler a message carrying the position. Clicking elsewhere on the row starts
 * SignEdit for a result, passing the signature and its account id. The adapter reads and writes
 * the same list it was given, so the selected flags set here are the ones the owner later reads.
 */
package com.norsavan.client.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.SignEdit;
import com.norsavan.client.dbpojo.Signature;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

public class SignAdapter extends BaseAdapter {
    private static final Logger logger = Logger
            .getLogger(SignAdapter.class);
    private Activity context;
    private List<Signature> signList;
    private Handler handler;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call to the holder of the row being bound; it carries no state
     * from one call to the next.
     */
    private SignHolder signHolder;

    public SignAdapter(Activity _context, Handler _handler, List<Signature> _signList) {
        context = _context;
        handler = _handler;
        mInflater = LayoutInflater.from(context);
        signList = _signList;
    }

    @Override
    public int getCount() {
        return signList.size();
    }

    @Override
    public Object getItem(int position) {
        return signList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the stored signature id, not from the position.
        return signList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers no recycled view; a recycled view already
        // has its holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sign_row, null);
            signHolder = new SignHolder();
            signHolder.itemView = convertView;
            signHolder.name = (TextView) convertView
                    .findViewById(R.id.signName);
            signHolder.check = (CheckBox) convertView
                    .findViewById(R.id.signChk);
            signHolder.defaultSign = (TextView) convertView
                    .findViewById(R.id.defaultSignText);
            convertView.setTag(signHolder);
        } else {
            signHolder = (SignHolder) convertView.getTag();
        }

        Signature sign = signList.get(position);
        signHolder.check.setChecked(sign.isSelected());
        if (sign.isDefault()) {
            signHolder.defaultSign.setVisibility(View.VISIBLE);
        } else {
            signHolder.defaultSign.setVisibility(View.GONE);
        }
        signHolder.name.setText(sign.getName());
        // A new listener is attached on each bind because a recycled row may now show a different
        // position, and an old listener would act on the wrong signature.
        OnViewClickListener listener = new OnViewClickListener(position);
        signHolder.check.setOnClickListener(listener);
        signHolder.itemView.setOnClickListener(listener);
        return convertView;
    }

    public List<Signature> getSignList() {
        return signList;
    }

    /**
     * Only the backing list is swapped; a null list throws NullPointerException at the size call
     * in the log line.
     */
    public void setSignList(List<Signature> signList) {
        this.signList = signList;
        logger.info("setSignList:new signList size:" + signList.size());
    }

    private class SignHolder {
        public TextView name;
        public TextView defaultSign;
        public CheckBox check;
        public View itemView;
    }

    private class OnViewClickListener implements View.OnClickListener {

        private int position;

        public OnViewClickListener(int _position) {
            position = _position;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.signChk) {
                signList.get(position)
                        .setSelected(((CheckBox) v).isChecked());

                // notify the owner that a checkbox state changed
                Message msg = handler.obtainMessage();
                // The owner's handler gets the row position in arg1 and tells this event apart
                // from others by the what code.
                msg.arg1 = position;
                msg.what = -354283;
                msg.sendToTarget();
            } else {
                Intent intent = new Intent(context, SignEdit.class);
                intent.putExtra("accountId", signList.get(position).getAccountId());
                Bundle bundle = new Bundle();
                // The cast requires Signature to implement Serializable; otherwise it throws
                // ClassCastException.
                bundle.putSerializable("signature", (Serializable) signList.get(position));
                intent.putExtras(bundle);
                // The edit result comes back to the activity's onActivityResult with request code
                // 1.
                context.startActivityForResult(intent, 1);
            }
        }

    }

}
