/*
 * Backs the local-password settings screen with static helpers that read and write the screen's
 * checkbox, two password fields, their placeholder fields and its save button.
 * GlobleData.localPass is the shared state: an empty or null value means no password. loadSetting
 * turns that state into the checkbox. setPasswordEditStatus and setSaveButtonStatus follow the
 * checkbox and the field contents. checkPass checks the two entries, and saveSetting writes the
 * encoded password, or an empty string, both to GlobleData and to the "system_password" system
 * property.
 */
package com.norsavan.client.setting;

import android.database.sqlite.SQLiteDatabase;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;

import com.norsavan.client.R;
import com.norsavan.client.SettingSysLocalpass;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

public class SettingSysLocalpassDoHandler {
	public static void loadSetting(SettingSysLocalpass context) {
		// A null or zero-length stored value means no local password is set, so the checkbox
		// starts unchecked; any other value checks it.
		if (GlobleData.localPass == null || GlobleData.localPass.length() == 0) {
			context.chkLocalpass.setChecked(false);
		} else{
			context.chkLocalpass.setChecked(true);
		}
	}

	public static void setSaveButtonStatus(SettingSysLocalpass context) {
		// Saving is blocked only while the checkbox is on and either field is empty. With the
		// checkbox off the button stays enabled, so the user can save with the password turned
		// off.
		if (context.chkLocalpass.isChecked() && (context.txtPass1.getText().length() <= 0 || context.txtPass2.getText().length() <= 0)) {
			context.btnSave.setBackgroundResource(R.drawable.button_2_b_h);
			context.btnSave.setEnabled(false);
		}else{
			context.btnSave.setEnabled(true);
			context.btnSave.setBackgroundResource(R.drawable.button_2_b);
		}
	}
	
	public static void setPasswordEditStatus(SettingSysLocalpass context){
		if (context.chkLocalpass.isChecked()) {
			// Returning null from an InputFilter accepts the input unchanged, so this filter
			// replaces the blocking filter installed in the unchecked branch.
			InputFilter filter=new InputFilter() {
				@Override
				public CharSequence filter(CharSequence src, int start,
										   int end, Spanned dest, int d, int e) {
					return null;
				}
			};
			context.txtPass1.setFilters(new InputFilter[] { filter });
			context.txtPass2.setFilters(new InputFilter[] { filter });
			
			context.txtPass1.setEnabled(true);
			context.txtPass2.setEnabled(true);
			// Both fields are prefilled with the stored value passed through ZzyUtil.decodeFun,
			// the counterpart of the encodeFun call in saveSetting.
			context.txtPass1.setText(ZzyUtil.decodeFun(GlobleData.localPass));
			context.txtPass2.setText(ZzyUtil.decodeFun(GlobleData.localPass));
			context.txtPass1.setFocusableInTouchMode(true);
			context.txtPass2.setFocusableInTouchMode(true);
			context.txtPass1.requestFocus();
			
			// The cursor goes to the trimmed text's length. For "ab " that is 2, which puts it
			// before the trailing space rather than at the very end.
			context.txtPass1.setSelection(context.txtPass1.getText().toString().trim().length()); 

			context.txtPass1.setVisibility(View.VISIBLE);
			context.txtPass2.setVisibility(View.VISIBLE);
			context.txtPass1_false.setVisibility(View.GONE);
			context.txtPass2_false.setVisibility(View.GONE);
		} else{
			context.txtPass1.setVisibility(View.GONE);
			context.txtPass2.setVisibility(View.GONE);
			context.txtPass1_false.setVisibility(View.VISIBLE);
			context.txtPass2_false.setVisibility(View.VISIBLE);
			context.txtPass1.setEnabled(false);
			context.txtPass2.setEnabled(false);
			context.txtPass1.setText("");
			context.txtPass2.setText("");
			// This filter freezes the field. When characters are inserted (src non-empty) it
			// returns "", so nothing is added. When text is deleted (src empty) it returns the
			// existing span dest[d,e], which puts the removed characters back.
			InputFilter filter=new InputFilter() {
				@Override
				public CharSequence filter(CharSequence src, int start,
										   int end, Spanned dest, int d, int e) {
					if (src.length() < 1) {
						return dest.subSequence(d, e);
					}
					return "";
				}

			};
			context.txtPass1.setFilters(new InputFilter[] { filter });
			context.txtPass2.setFilters(new InputFilter[] { filter });
			context.txtPass1.setFocusableInTouchMode(false);
			context.txtPass1.clearFocus();
			context.txtPass2.setFocusableInTouchMode(false);
			context.txtPass2.clearFocus();
		}
	}
	

	
	/**
	 * Applies the same freezing rule as the anonymous filter in the unchecked branch: inserts
	 * become "", and deletions return the original span.
	 */
	class TextInputFilter implements InputFilter {
		 public CharSequence filter(CharSequence src, int start, int end,
		            Spanned dest, int d, int e) {
		        if (src.length() < 1) {
		        	return dest.subSequence(d, e);
		        }
		        return "";
		    }
	}

	public static void saveSetting(SettingSysLocalpass context, SQLiteDatabase db) {
		if(context.chkLocalpass.isChecked()){
			// Only txtPass1 is encoded and stored, from its bytes in the default charset. txtPass2
			// matters only through checkPass.
			GlobleData.localPass = ZzyUtil.encodeFun(context.txtPass1.getText().toString().getBytes());
		}else{
			// The empty string is what loadSetting reads as "no password", so the checkbox comes
			// back unchecked.
			GlobleData.localPass = "";
		}
		//更新配置
		SystemPropertyDB systemPropertyDB = new SystemPropertyDB(db);
		systemPropertyDB.updateOneSystemProperty("system_password", GlobleData.localPass);
	}

	public static boolean checkPass(SettingSysLocalpass context) {
		boolean isShowSavePage = false;
		// The result is true only when both texts match exactly and are at most 25 characters
		// long. A mismatch returns false with no toast. A 26-character match shows the "too long"
		// toast and also returns false.
		if(context.txtPass1.getText().toString().equals(context.txtPass2.getText().toString())){
			if(context.txtPass1.getText().length() > 25){
				ZzyUtil.showToast(context, "密码太长！", false);
			}else{
				isShowSavePage = true;
			}
		}
		return isShowSavePage;
	}
}
