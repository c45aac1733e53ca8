// Stand-in for the B4A runtime's Common keywords (not served by any registry): the members that the
// generated modules call, each on Android's own API.
package anywheresoftware.b4a.keywords;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final float Density = Resources.getSystem().getDisplayMetrics().density;
	public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();
	public static final DateTime DateTime = new DateTime();

	/** What a resumable sub hands back: the sub itself, which Wait For waits on. */
	public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
	}

	public static void LogImpl(String id, String message, int color) {
		Log.i("B4A", message);
	}

	public static Exception LastException(BA ba) {
		return ba.getLastException();
	}

	private static void resume(BA ba, BA.ResumableSub rs, Object[] result) {
		try {
			rs.resume(ba, result);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void Sleep(final BA ba, final BA.ResumableSub rs, int milliseconds) {
		BA.post(() -> resume(ba, rs, null), milliseconds);
	}

	public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
		// The event name is ignored here and sender must wrap a resumable sub, so only waiting for
		// a sub's completion works; B4A's Wait For can wait for any event.
		BA.ResumableSub called = ((ResumableSubWrapper) sender).getObject();
		called.waiter = rs;
		called.waiterBA = ba;
	}

	/** Posted: the sub that waits for rs has usually not yet called WaitFor. */
	public static void ReturnFromResumableSub(final BA.ResumableSub rs, final Object value) {
		BA.post(() -> {
			if (rs.waiter != null)
				resume(rs.waiterBA, rs.waiter, new Object[] {value});
		}, 0);
	}

	/** The BA of a module, from its static processBA field; null while it has none. */
	private static BA moduleBA(Object component) {
		try {
			return (BA) ((Class<?>) component).getField("processBA").get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean IsPaused(BA ba, Object component) {
		BA module = moduleBA(component);
		return module == null || module.isActivityPaused();
	}

	public static void CallSubDelayed(BA ba, final Object component, final String sub) {
		BA.post(() -> moduleBA(component).raiseEvent(null, sub), 0);
	}

	public static void StartService(BA ba, Object service) {
		BA.applicationContext.startService(new Intent(BA.applicationContext, (Class<?>) service));
	}

	public static void StopService(BA ba, Object service) {
		BA.applicationContext.stopService(new Intent(BA.applicationContext, (Class<?>) service));
	}

	public static void StartActivity(BA ba, Object intent) {
		// Only an Intent is taken here; B4A's StartActivity also takes an activity module or its
		// name.
		Intent in = (Intent) intent;
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BA.applicationContext.startActivity(in);
	}

	/** An exact alarm at time whose broadcast reaches the service's receiver, which starts it. */
	public static void StartServiceAt(BA ba, Object service, long time, boolean duringSleep) throws ClassNotFoundException {
		Class<?> c = (Class<?>) service;
		Intent in = new Intent(BA.applicationContext, Class.forName(c.getName() + "$" + c.getSimpleName() + "_BR"));
		PendingIntent pi = PendingIntent.getBroadcast(BA.applicationContext, 1, in,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) BA.applicationContext.getSystemService(Context.ALARM_SERVICE);
		am.setExact(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, pi);
	}
}
