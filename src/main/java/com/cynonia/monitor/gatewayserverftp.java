/*
 * An Android service that gives this B4A module its event table and raises its subs. On the first
 * creation in a process it builds processBA, runs every module's process globals through main and
 * registers this class's static _ methods. Each creation then raises service_create, which
 * configures the static _serverftp on port 2121 without starting it. A start raises service_start,
 * and a destroy raises service_destroy and marks the module paused.
 */
package com.cynonia.monitor;

import android.app.Service;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

/**
 * The local FTP server module: serves the gateway's folder while the Internet is down. MonitorService
 * starts and stops the server.
 */
public class gatewayserverftp extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; _initftpserver reads it, so it only works while a
     * service instance exists.
     */
    static gatewayserverftp mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return gatewayserverftp.class;
	}
    @Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        if (processBA == null) {
			processBA = new BA(this, null, null, "com.cynonia.monitor", "com.cynonia.monitor.gatewayserverftp");
            try {
                // Reflection reaches main.initializeProcessGlobals, which runs once per process.
                // So _serverftp exists before service_create needs it, even when this service is
                // created before the activity.
                Class<?> pc = Class.forName(BA.applicationContext.getPackageName() + ".main");
                pc.getMethod("initializeProcessGlobals").invoke(null);
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (gatewayserverftp) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                BA.LogInfo("** Service (gatewayserverftp) Start **");
                processBA.raiseEvent(null, "service_start");
            }});
		// Android does not restart the service on its own after killing it; only a new start
		// brings it back.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (gatewayserverftp) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
    }
@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}
/**
 * Static, so the configured server outlives this service's destroy; MonitorTest stops it in
 * tearDown.
 */
public static com.cynonia.monitor.ftpserver _serverftp = null;
public anywheresoftware.b4a.keywords.Common __c = null;
public main _main = null;
public monitorservice _monitorservice = null;

public static String  _process_globals() throws Exception{
_serverftp = new com.cynonia.monitor.ftpserver();
return "";
}
public static String  _service_create() throws Exception{
_initftpserver();
return "";
}
public static String  _initftpserver() throws Exception{
// Anonymous access to the gateway's folder on port 2121.
_serverftp._initialize(processBA,mostCurrent._monitorservice._sharedfolder,2121);
anywheresoftware.b4a.keywords.Common.LogImpl("75111810","Serveur FTP initialisé",0);
return "";
}
}
