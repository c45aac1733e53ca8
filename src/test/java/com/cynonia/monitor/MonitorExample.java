/*
 * Plays the system under Robolectric. It launches main, then in each cycle creates and starts the
 * services the app asked for and lets ten seconds of main-looper time pass. It then destroys the
 * services the app stopped, prints the activities it started and fires the earliest alarm. Each
 * service's controller is kept by class name across cycles, so the service is created once and
 * later starts reach the same instance. It ends by printing three log files from the app's
 * external files folder.
 */
package com.cynonia.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app under Robolectric as a phone would (README). Robolectric records the
 * services that the app starts and stops and the alarms that it sets; this class plays the phone's
 * part for them, for -Dcycles cycles (2 by default), and no more.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class MonitorExample {
	/** HH.Gateway, the other app: a launcher entry, so that its restart can be seen. */
	static void installGateway(Application app) throws Exception {
		ComponentName gateway = new ComponentName("HH.Gateway", "HH.Gateway.main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering the activity with a MAIN/LAUNCHER filter lets a launch-intent lookup for the
		// HH.Gateway package resolve to it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(gateway);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(gateway, launcher);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication phone = shadowOf(app);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		installGateway(app);
		android.view.ViewGroup content = Robolectric.buildActivity(main.class).setup().get().findViewById(android.R.id.content);
		System.out.println("Layout \"layout\" loaded into main: " + content.getChildAt(0));
		Map<String, ServiceController<? extends Service>> running = new HashMap<>();
		// Integer.getInteger reads the system property cycles and gives 2 when it is unset or not
		// a number.
		for (int cycle = 1; cycle <= Integer.getInteger("cycles", 2); cycle++) {
			System.out.println("==== Cycle " + cycle);
			// Services started while this loop runs, such as one started from a startCommand, join
			// the same queue and are handled in this cycle.
			for (Intent in; (in = phone.getNextStartedService()) != null;) {
				String name = in.getComponent().getClassName();
				if (!running.containsKey(name))
					running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), in).create());
				// The cycle number serves as startId.
				running.get(name).withIntent(in).startCommand(0, cycle);
			}
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
			for (Intent in; (in = phone.getNextStoppedService()) != null;)
				running.remove(in.getComponent().getClassName()).destroy();
			for (Intent in; (in = phone.getNextStartedActivity()) != null;)
				System.out.println("Activity started: " + in);
			// Only the earliest alarm fires per cycle. The broadcast it sends is delivered while
			// the looper idles, and any service it starts is picked up in the next cycle.
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			if (alarm != null) {
				System.out.println("Alarm fired, set for " + new java.util.Date(alarm.getTriggerAtMs()));
				alarms.fireAlarm(alarm);
				ShadowLooper.idleMainLooper();
			}
		}
		for (String name : new String[] {"LogMonotor.txt", "LogReboot.txt", "MonitorTimeUTC.txt"}) {
			java.io.File f = new java.io.File(app.getExternalFilesDir(null), name);
			System.out.println("==== " + name + (f.exists() ? "\n" + Files.readString(f.toPath()) : " (none)"));
		}
	}
}
