// Stand-in for the B4A Phone library's Phone object. Shell is a device part: this stand-in logs and
// records the command it is given and never runs it on this machine. PhoneWakeState holds a wake lock.
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import anywheresoftware.b4a.BA;

public class Phone {
	/** The last command given to Shell. */
	public static String lastShellCommand;

	/**
	 * Always returns 0 and leaves stdOut and stdErr untouched, whereas the B4A Phone.Shell returns
	 * the process exit code and fills both builders.
	 */
	public static int Shell(String command, String[] args, StringBuilder stdOut, StringBuilder stdErr) {
		lastShellCommand = command + (args == null ? "" : " " + String.join(" ", args));
		Log.i("B4A", "Shell (not run on this machine): " + lastShellCommand);
		return 0;
	}

	public static class PhoneWakeState {
		private static PowerManager.WakeLock wakeLock;

		/** Keeps the device awake, the screen bright too when asked. */
		public void KeepAlive(BA ba, boolean brightScreen) {
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
			PowerManager pm = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
			@SuppressWarnings("deprecation")
			int level = brightScreen ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					: PowerManager.PARTIAL_WAKE_LOCK;
			wakeLock = pm.newWakeLock(level, "B4A:KeepAlive");
			wakeLock.acquire();
		}
	}
}
