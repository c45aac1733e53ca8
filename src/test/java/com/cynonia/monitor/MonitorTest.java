/*
 * Drives main, monitorservice and gatewayserverftp under Robolectric and checks what they leave
 * behind. That covers files in the gateway's shared folder and the app's external files folder,
 * B4A log lines, started services and activities, alarms and shell commands. setUp resets the
 * static process state, the clock and the network before each test. create builds monitorservice
 * and runs the work posted with no delay; tick then lets ten seconds of main-looper time pass, so
 * the delayed steps run.
 */
package com.cynonia.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import com.cynonia.monitor.designerscripts.LS_test;

import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.phone.Phone;

/** The app's jobs, as it joins itself. The clock is Robolectric's, starting on Tuesday 2026-10-20 at noon UTC (14:00 at
 * UTC+2, the offset in force that day). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "anywheresoftware.b4a")
public class MonitorTest {
	static final File SHARED = new File("/storage/emulated/0/Android/data/HH.Gateway/files");
	static final long NOW = Instant.parse("2026-10-20T12:00:00Z").toEpochMilli();
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication phone = shadowOf(app);
	final File local = app.getExternalFilesDir(null);

	static {
		// Failed look-ups are not cached either, so that the network can come back within a test.
		java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
	}

	@Before
	public void setUp() throws Exception {
		// A new process: statics survive from one test to the next.
		main.processGlobalsRun = false;
		// Nulling every processBA makes the next onCreate build a new BA and register subs again,
		// as a fresh process would.
		main.processBA = monitorservice.processBA = gatewayserverftp.processBA = null;
		clearShared();
		SystemClock.setCurrentTimeMillis(NOW);
		// Each test starts offline; a test that needs the network calls network(true).
		network(false);
		MonitorExample.installGateway(app);
	}

	@After
	public void tearDown() throws Exception {
		// _serverftp is static and stays set once globals have run. _stop stops the server only
		// while it runs, which frees port 2121 for the next test.
		if (gatewayserverftp._serverftp != null)
			gatewayserverftp._serverftp._stop();
		clearShared();
	}

	/**
	 * mkdirs lets the first write succeed; only the two files that the tests write here are
	 * removed.
	 */
	static void clearShared() {
		SHARED.mkdirs();
		new File(SHARED, "Life.txt").delete();
		new File(SHARED, "ConfLocal.json").delete();
	}

	static void network(boolean up) throws IOException {
		Files.writeString(Paths.get(System.getProperty("jdk.net.hosts.file")), up ? "127.0.0.1 www.google.com\n" : "");
	}

	static void write(File dir, String name, String text) throws IOException {
		Files.writeString(new File(dir, name).toPath(), text);
	}

	static String read(File dir, String name) throws IOException {
		return Files.readString(new File(dir, name).toPath());
	}

	static String log() {
		// Joins the messages logged under tag B4A, where LogInfo and LogImpl write.
		return ShadowLog.getLogsForTag("B4A").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
	}

	static ServiceController<monitorservice> create() {
		ServiceController<monitorservice> c = Robolectric.buildService(monitorservice.class).create();
		// Runs what service_create posted with no delay, but nothing scheduled later, which tick
		// handles.
		ShadowLooper.idleMainLooper();
		return c;
	}

	static void tick() {
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
	}

	static String started(Intent in) {
		return in.getComponent().getClassName();
	}

	/** One view of 100 x 100 at (100, 100). */
	LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> oneView() {
		View v = new View(app);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(100, 100);
		lp.leftMargin = lp.topMargin = 100;
		v.setLayoutParams(lp);
		LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views = new LinkedHashMap<>();
		views.put("v", new LayoutBuilder.ViewWrapperAndAnchor(v));
		return views;
	}

	/** On a screen twice the reference phone's, rate 0.3 scales by 1.3. */
	static void assertScaledForRate03(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) views.get("v").view.getLayoutParams();
		// 100 px times 1.3 gives 130 for width, height and both margins.
		assertEquals(130, lp.width);
		assertEquals(130, lp.height);
		assertEquals(130, lp.leftMargin);
		assertEquals(130, lp.topMargin);
	}

	@Test
	@Config(qualifiers = "w640dp-h960dp-mdpi")
	public void launchLoadsLayoutAndStartsMonitor() {
		LayoutBuilder.setScaleRate(0);
		main activity = Robolectric.buildActivity(main.class).setup().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views = oneView();
		LayoutBuilder.scaleAll(views);
		assertScaledForRate03(views);
		assertEquals(monitorservice.class.getName(), started(phone.getNextStartedService()));
	}

	@Test
	@Config(qualifiers = "w640dp-h960dp-mdpi")
	public void testLayoutScriptScalesItsViews() {
		LayoutBuilder.setScaleRate(0);
		LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views = oneView();
		LS_test.LS_general(views, 640, 960, 1);
		assertScaledForRate03(views);
	}

	@Test
	public void bootBroadcastStartsMonitorWithIt() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent in = phone.getNextStartedService();
		assertEquals(monitorservice.class.getName(), started(in));
		// The boot intent is expected to reach monitorservice wrapped in the b4a_internal_intent
		// extra.
		assertEquals(Intent.ACTION_BOOT_COMPLETED, in.getParcelableExtra("b4a_internal_intent", Intent.class).getAction());
	}

	@Test
	public void createSeedsConfigAndLoadsIt() throws Exception {
		write(SHARED, "ConfLocal.json", "{\"DelayStartAnalyze\":5,\"TimeAutoChange\":3,\"RebootAuto\":0}");
		create();
		// The shared copy is expected to be copied to the app's own folder, and RebootAuto 0 is
		// expected to come out as 1.
		assertEquals(read(SHARED, "ConfLocal.json"), read(local, "ConfLocal.json"));
		assertEquals(5, monitorservice._delaystartanalyze);
		assertEquals(3, monitorservice._timeautochange);
		assertEquals(1, monitorservice._rebootauto);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void unreadableConfigLogsAndKeepsDefaults() throws Exception {
		write(local, "ConfLocal.json", "{DelayStartAnalyze");
		create();
		assertTrue(log().contains("JSONException"));
		// 35, 0 and 1 are the values expected when no config can be read.
		assertEquals(35, monitorservice._delaystartanalyze);
		assertEquals(0, monitorservice._timeautochange);
		assertEquals(1, monitorservice._rebootauto);
	}

	@Test
	public void startSwitchesWifiOnAndServesFtpOnlyWithoutNetwork() throws Exception {
		WifiManager wifi = app.getSystemService(WifiManager.class);
		wifi.setWifiEnabled(false);
		ServiceController<monitorservice> monitor = create();
		monitor.startCommand(0, 1);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(gatewayserverftp.class.getName(), started(phone.getNextStartedService()));
		// Robolectric only records the start, so the test creates the FTP service itself. Its
		// service_create configures the server before the next monitor start runs it.
		Robolectric.buildService(gatewayserverftp.class).create();
		monitor.startCommand(0, 2);
		try (Socket s = new Socket("127.0.0.1", 2121)) {
			// 220 is the FTP reply a server sends when a client connects and it is ready.
			assertTrue(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().startsWith("220"));
		}
		network(true);
		// With the name now resolving, the next start is expected to stop the server.
		monitor.startCommand(0, 3);
		assertFalse(gatewayserverftp._serverftp._getrunning());
	}

	@Test
	public void tickWithFreshLifeLogsActive() throws Exception {
		write(SHARED, "Life.txt", "20 Oct 2026 13:30:00\n"); // half an hour ago
		create();
		tick();
		assertTrue(log().contains("Application active :-) 20 Oct 2026 13:30:00"));
		assertTrue(new File(SHARED, "Life.txt").exists());
		assertNull(phone.getNextStartedActivity());
	}

	@Test
	public void tickWithStaleOrBrokenLifeRestartsGateway() throws Exception {
		write(SHARED, "Life.txt", "20 Oct 2026 08:00:00\n");
		create();
		tick();
		// 08:00 is six hours before the 14:00 local time of NOW, so the gateway counts as
		// inactive.
		assertTrue(log().contains("Application inactive !!! 20 Oct 2026 08:00:00"));
		assertFalse(new File(SHARED, "Life.txt").exists());
		assertTrue(read(local, "LogMonotor.txt").endsWith("Redémarrage de la Gateway arrêtée le 20 Oct 2026 08:00:00\n"));
		assertEquals("HH.Gateway", phone.getNextStartedActivity().getComponent().getPackageName());
		// With two lines in Life.txt, the tick is expected to log that the application does not
		// seem to restart and to launch HH.Gateway again.
		write(SHARED, "Life.txt", "20 Oct 2026 13:30:00\n20 Oct 2026 13:31:00\n");
		// create() runs on the existing statics without a reset, as a second creation in the same
		// process would.
		create();
		tick();
		assertTrue(log().contains("Application ne semble pas redémarrer"));
		assertEquals("HH.Gateway", phone.getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void tickCopiesNewerSharedConfig() throws Exception {
		write(SHARED, "ConfLocal.json", "{\"DelayStartAnalyze\":5,\"TimeAutoChange\":0,\"RebootAuto\":1}");
		write(SHARED, "Life.txt", "20 Oct 2026 13:30:00\n");
		create();
		write(SHARED, "ConfLocal.json", "{\"DelayStartAnalyze\":7,\"TimeAutoChange\":0,\"RebootAuto\":1}");
		// Pushing the shared file one minute past the local copy makes it strictly newer, even
		// when both were written within the same second.
		new File(SHARED, "ConfLocal.json").setLastModified(new File(local, "ConfLocal.json").lastModified() + 60000);
		tick();
		assertEquals(read(SHARED, "ConfLocal.json"), read(local, "ConfLocal.json"));
		assertEquals(7, monitorservice._delaystartanalyze);
	}

	@Test
	public void tickStopsMonitorAndTheAlarmStartsItAgain() throws Exception {
		write(SHARED, "Life.txt", "20 Oct 2026 13:30:00\n");
		ServiceController<monitorservice> monitor = create();
		tick();
		assertEquals(monitorservice.class.getName(), started(phone.getNextStoppedService()));
		monitor.destroy();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// RTC_WAKEUP shows that StartServiceAt was asked to fire during sleep; the trigger lies 20
		// s after NOW.
		assertEquals(NOW + 20000, alarm.getTriggerAtMs());
		// Firing sends the broadcast to monitorservice's receiver, and the start shows up once the
		// looper idles.
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		assertEquals(monitorservice.class.getName(), started(phone.getNextStartedService()));
	}

	@Test
	public void tickWritesTheOffsetOfTheTimeZoneRule() throws Exception {
		write(SHARED, "Life.txt", "two\nlines\n"); // kept by every tick
		// The expected offsets follow the European summer-time rule: +2 from the last Sunday of
		// March to the last Sunday of October, +1 otherwise. 25 Oct 2026 lies between the first
		// two days and 28 Mar 2027 between 27 and 29 Mar.
		String[][] offsets = {{"2026-10-24", "2"}, {"2026-10-28", "1"}, {"2027-01-15", "1"}, {"2027-03-27", "1"},
				{"2027-03-29", "2"}, {"2027-03-31", "2"}, {"2027-07-15", "2"}, {"2027-10-24", "2"}};
		for (String[] day : offsets) {
			SystemClock.setCurrentTimeMillis(Instant.parse(day[0] + "T12:00:00Z").toEpochMilli());
			create();
			tick();
			// The date serves as the assertion message, naming the day that failed.
			assertEquals(day[0], day[1] + "\n", read(local, "MonitorTimeUTC.txt"));
		}
		write(local, "ConfLocal.json", "{\"DelayStartAnalyze\":35,\"TimeAutoChange\":3,\"RebootAuto\":1}");
		create();
		tick();
		// A non-zero TimeAutoChange is expected to be written as it stands instead of the computed
		// offset.
		assertEquals("3\n", read(local, "MonitorTimeUTC.txt"));
	}

	@Test
	public void rebootDayRebootsOnceAndOtherDaysClearTheMark() throws Exception {
		write(SHARED, "ConfLocal.json", "{\"DelayStartAnalyze\":35,\"TimeAutoChange\":0,\"RebootAuto\":3}"); // Tuesday
		write(SHARED, "Life.txt", "20 Oct 2026 13:30:00\n");
		create();
		tick();
		// RebootAuto 3 is Tuesday because GetDayOfWeek counts from 1 for Sunday, and 20 Oct 2026
		// is a Tuesday.
		assertEquals("Reboot de la gateway\n", read(local, "LogReboot.txt"));
		assertTrue(read(local, "LogMonotor.txt").endsWith("Reboot de la gateway\n"));
		String cache = app.getCacheDir().getPath();
		// The reboot is expected as a runner script that pipes the command file into su, run with
		// sh.
		assertEquals("su < " + cache + "/command", read(app.getCacheDir(), "runner"));
		assertEquals("reboot\nexit", read(app.getCacheDir(), "command"));
		assertEquals("sh " + cache + "/runner", Phone.lastShellCommand);
		Phone.lastShellCommand = null;
		create();
		tick();
		// A second tick on the same day is expected to run no shell command while the
		// LogReboot.txt mark stands.
		assertNull(Phone.lastShellCommand);
		// 24 * 3600000 is one day in ms. Even the week below, 604800000, fits in int before it is
		// added to the long NOW.
		SystemClock.setCurrentTimeMillis(NOW + 24 * 3600000);
		write(SHARED, "Life.txt", "21 Oct 2026 13:30:00\n");
		create();
		tick();
		// On Wednesday the mark is expected to be removed.
		assertFalse(new File(local, "LogReboot.txt").exists());
		// A week later the stamp is stale: the gateway restart in the same tick leaves the day to reboot.
		SystemClock.setCurrentTimeMillis(NOW + 7 * 24 * 3600000);
		create();
		tick();
		assertTrue(read(local, "LogMonotor.txt").contains("Redémarrage de la Gateway arrêtée le 21 Oct 2026"));
		assertEquals("Reboot de la gateway\n", read(local, "LogReboot.txt"));
		assertEquals("sh " + cache + "/runner", Phone.lastShellCommand);
	}
}
