// Stand-in for the B4A runtime's BA (not served by any registry): a module's event table, written from
// how the generated modules call it. Subs are the module's static _name methods, raised by name.
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class BA {
	public static Context applicationContext;
	public final HashMap<String, Method> htSubs = new HashMap<String, Method>();
	public Service service;
	private boolean activityPaused = true;
	private Exception lastException;

	public BA(Context context, Object unused1, Object unused2, String packageName, String className) {
		applicationContext = context.getApplicationContext();
	}

	/** A step of a generated Sub that can wait (Sleep, Wait For). */
	public abstract static class ResumableSub {
		public int state;
		public int catchState;
		/** The sub that waits for this one to complete, and the BA it runs on. */
		public ResumableSub waiter;
		public BA waiterBA;

		public abstract void resume(BA ba, Object[] result) throws Exception;
	}

	public void loadHtSubs(Class<?> module) {
		for (Method m : module.getDeclaredMethods()) {
			if (Modifier.isStatic(m.getModifiers()) && m.getName().startsWith("_"))
				htSubs.put(m.getName().substring(1), m);
		}
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		Method m = htSubs.get(event.toLowerCase());
		if (m == null)
			return null;
		try {
			return m.invoke(null, params);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		// Both flags are ignored in this stub, so the sub runs even while the module is paused and
		// a missing sub gives null. The B4A runtime skips a non-allowed event during a pause and
		// can throw when the sub is missing.
		return raiseEvent(sender, event, params);
	}

	public void runHook(String hook, Object target, Object[] args) {
		raiseEvent(target, hook, args);
	}

	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public void setActivityPaused(boolean paused) {
		activityPaused = paused;
	}

	public boolean isActivityPaused() {
		return activityPaused;
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	public Exception getLastException() {
		return lastException;
	}

	/** Runs r on the main thread after delay ms. */
	public static void post(Runnable r, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delay);
	}

	public static void LogInfo(String text) {
		Log.i("B4A", text);
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static double ObjectToNumber(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		return Double.parseDouble(String.valueOf(o));
	}

	public static String NumberToString(double d) {
		return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
	}
}
