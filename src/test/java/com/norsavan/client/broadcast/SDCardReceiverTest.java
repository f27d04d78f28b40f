package com.norsavan.client.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.norsavan.client.AppRun;
import com.norsavan.client.DeviceRun;
import com.norsavan.client.R;
import com.norsavan.client.SpaceArrange;
import com.norsavan.client.service.MailService;
import com.norsavan.data.GlobleData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SD card receiver MailService registers at its start. */
@RunWith(RobolectricTestRunner.class)
public class SDCardReceiverTest {

	/**
	 * A card mounted while the app runs (first start, no card at first, so no place for
	 * attachments) holds the attachments, and is the attachment folder SpaceArrange names.
	 */
	@Test
	public void mountedCardIsTheAttachmentFolder() {
		AppRun.pointAtStub();
		AppRun.launch();
		AppRun.startNextService(MailService.class);
		assertEquals("/sdcard/Bossmail_xiazai", GlobleData.FOLDER_ADDRESS);
		assertNull(GlobleData.getAttachPath_Space());
		DeviceRun.mountSdCard();
		File card = Environment.getExternalStorageDirectory();
		AppRun.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
		AppRun.waitFor("the broadcast", () -> true);
		assertEquals(card.getPath() + "/Bossmail_xiazai", GlobleData.FOLDER_ADDRESS);
		assertEquals(GlobleData.FOLDER_ADDRESS, GlobleData.getAttachPath_Space());
		SpaceArrange space = AppRun.open(new Intent(AppRun.app(), SpaceArrange.class));
		assertEquals(GlobleData.FOLDER_ADDRESS, ((TextView) space.findViewById(R.id.empty_folder_tip_textview)).getText().toString());
	}
}
