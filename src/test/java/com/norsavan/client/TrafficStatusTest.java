package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norsavan.client.loop.LoopHelper;
import com.norsavan.client.service.MailService;
import com.norsavan.client.util.FileUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.GloblePathFunction;
import com.norsavan.stub.StubMailServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Tool → TrafficStatus: the traffic the app counts off Wi-Fi, the monthly limit, clearing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTraffic.class)
public class TrafficStatusTest {

	private static final String ALICE = "alice@team.example";
	private static final long MB = 1024 * 1024;
	private StubMailServer stub;
	private ShowMenu menu;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
		DeviceRun.mountSdCard();
		ShadowUidTraffic.step = 100 * 1024;
		menu = DeviceRun.showMenu(ALICE, "alice-pass");
		ShadowUidTraffic.step = 0;
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private TrafficStatus openTrafficStatus() {
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 4, 4);
		Tool tool = AppRun.openNext(Tool.class);
		tool.findViewById(R.id.tool_traffic).performClick();
		return AppRun.openNext(TrafficStatus.class);
	}

	private void saveLimit(String megabytes) {
		TrafficStatus traffic = openTrafficStatus();
		((EditText) traffic.findViewById(R.id.editText_sum)).setText(megabytes);
		traffic.findViewById(R.id.traffic_btnsave).performClick();
		assertTrue(traffic.isFinishing());
	}

	/** The count file's lines: "day,up,down", "month,up,down", "year,up,down", the limit. */
	private static List<String> countFile() throws IOException {
		return Files.readAllLines(Paths.get(GloblePathFunction.getTrafficCount_path()));
	}

	/**
	 * The screen, opened while the count file held still, and that file in counts: requests the
	 * login set going may still be counted, so the file is read before and after the screen reads
	 * it until both reads agree.
	 */
	private TrafficStatus openOnSettledCountFile(List<String> counts) {
		TrafficStatus[] screen = new TrafficStatus[1];
		AppRun.waitFor("the count file to hold while the screen reads it", () -> {
			try {
				List<String> before = countFile();
				screen[0] = openTrafficStatus();
				counts.clear();
				counts.addAll(countFile());
				return counts.equals(before);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		return screen[0];
	}

	private static String sum(String line) {
		String[] f = line.split(",");
		return FileUtil.convertUnit(Long.parseLong(f[1]) + Long.parseLong(f[2]));
	}

	private static String text(TrafficStatus screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The screen shows the day's and the month's counts of the count file (the login's requests,
	 * off Wi-Fi); a limit saved in MB (decimals too; no number is refused) goes to the file, the
	 * system property and the running app; clearing zeroes the counts and keeps the limit.
	 */
	@Test
	public void showsTheCountsSavesTheLimitAndClears() throws Exception {
		List<String> counts = new ArrayList<String>();
		TrafficStatus traffic = openOnSettledCountFile(counts);
		assertNotEquals("0B", sum(counts.get(0)));
		assertEquals(sum(counts.get(0)), text(traffic, R.id.textView_this_sum));
		assertEquals(sum(counts.get(1)), text(traffic, R.id.textView_month_sum));

		((EditText) traffic.findViewById(R.id.editText_sum)).setText(".");
		traffic.findViewById(R.id.traffic_btnsave).performClick();
		assertEquals("流量上限设置失败", ShadowToast.getTextOfLatestToast());
		((EditText) traffic.findViewById(R.id.editText_sum)).setText("1.5");
		traffic.findViewById(R.id.traffic_btnsave).performClick();
		assertEquals(String.valueOf(3 * MB / 2), countFile().get(3));
		assertEquals(String.valueOf(3 * MB / 2), SettingsRun.systemProperty("max_limit_traffic"));
		assertEquals(3 * MB / 2, GlobleData.trafficLimit);

		traffic = openTrafficStatus();
		traffic.findViewById(R.id.traffic_btnclear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppRun.waitFor("the dialog's click", () -> true);
		assertEquals("0B", text(traffic, R.id.textView_this_sum));
		assertEquals("0B", text(traffic, R.id.textView_month_sum));
		assertEquals(String.valueOf(3 * MB / 2), countFile().get(3));
	}

	/**
	 * Once the month's traffic reaches the limit the status bar says so and receiving stops (no
	 * timed alarm, the mail center refuses to fetch); saving a limit still reached stops
	 * MailService, a higher one starts it again.
	 */
	@Test
	public void overTheLimitReceivingStopsUntilTheLimitIsRaised() {
		DeviceRun.wake(LoopHelper.class);
		AppRun.waitFor("the timed receiving", () -> LoopHelper.isLoop);
		saveLimit("1");
		ShadowUidTraffic.step = MB;
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		MailCenter mc = AppRun.openNext(MailCenter.class);
		AppRun.waitFor("the traffic-over notification",
				() -> "Bossmail手机邮：流量已达上限值".equals(DeviceRun.notificationText("network", 10000)));
		ShadowUidTraffic.step = 0;

		shadowOf(mc).clickMenuItem(R.id.mc_mailfetch);
		assertEquals("流量已达上限，无法收取邮件", ShadowToast.getTextOfLatestToast());
		DeviceRun.wake(LoopHelper.class);
		AppRun.waitFor("the timed receiving's alarm to go", () -> !LoopHelper.isLoop);

		saveLimit("1");
		assertEquals(MailService.class.getName(), shadowOf(AppRun.app()).getNextStoppedService().getComponent().getClassName());
		shadowOf(AppRun.app()).clearStartedServices();
		saveLimit("100");
		AppRun.waitFor("MailService to be started (the push service may come too)", () -> {
			Intent started = shadowOf(AppRun.app()).getNextStartedService();
			return started != null && MailService.class.getName().equals(started.getComponent().getClassName());
		});
		assertEquals("Bossmail手机邮：在线模式", DeviceRun.notificationText("network", 10000));
	}
}
