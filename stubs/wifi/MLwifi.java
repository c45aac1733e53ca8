// Stand-in for the MLwifi B4A library (not served by any registry): Wi-Fi on WifiManager, and a real
// reachability check of a host, resolved by the JVM (its hosts file, where one is set).
package wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;

import anywheresoftware.b4a.BA;

public class MLwifi {
	private static WifiManager wifi() {
		return (WifiManager) BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return wifi().isWifiEnabled();
	}

	@SuppressWarnings("deprecation")
	public boolean EnableWifi(boolean enabled) {
		return wifi().setWifiEnabled(enabled);
	}

	/** True when host resolves and answers within timeout ms. */
	public boolean isOnlinePing4(String host, long timeout) {
		try {
			return InetAddress.getByName(host).isReachable((int) timeout);
		} catch (IOException e) {
			return false;
		}
	}
}
