// Stand-in for the B4A runtime's ServiceHelper: the process is always ready, so a service's create and
// start are handled at once.
package anywheresoftware.b4a.objects;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
	private final Service service;

	public ServiceHelper(Service service) {
		this.service = service;
	}

	public static void init() {
	}

	public void StopAutomaticForeground() {
		service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
	}

	public static class StarterHelper {
		public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground, Class<?> baClass) {
			// The foreground and baClass arguments are ignored and the service is always started
			// with startService, whereas the B4A runtime starts a foreground service for
			// foreground starts on newer Android versions.
			context.startService(intent);
		}

		public static boolean startFromServiceCreate(BA ba, boolean waitForLayout) {
			return true;
		}

		public static boolean onStartCommand(BA ba, Runnable handleStart) {
			handleStart.run();
			return true;
		}

		public static void addWaitForLayout(Runnable r) {
			BA.post(r, 0);
		}

		public static void removeWaitForLayout() {
		}

		/** The broadcast that started the service when there is one, else the start intent. */
		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA ba) {
			IntentWrapper w = new IntentWrapper();
			Intent in = intent == null ? null : intent.getParcelableExtra("b4a_internal_intent", Intent.class);
			w.setObject(in != null ? in : intent);
			return w;
		}
	}
}
