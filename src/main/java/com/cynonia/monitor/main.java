/*
 * Launcher activity that sets up the B4A process state. Each onCreate records itself, builds
 * processBA once per process, runs every module's process globals once and raises activity_create.
 * That sub loads the layout into the content frame and starts monitorservice.
 */
package com.cynonia.monitor;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;

/**
 * The launcher activity. It initialises the process globals, loads the layout "layout" and starts
 * MonitorService.
 */
public class main extends Activity {
    public static main mostCurrent;
    public static BA processBA;
    /**
     * Package-private so MonitorTest can clear it. It is set before the calls, so a failing
     * Process_Globals still counts as run and is not retried.
     */
    static boolean processGlobalsRun = false;
    public static Class<?> getObject() {
		return main.class;
	}
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        if (processBA == null) {
			processBA = new BA(this, null, null, "com.cynonia.monitor", "com.cynonia.monitor.main");
            processBA.loadHtSubs(this.getClass());
        }
        initializeProcessGlobals();
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Create **");
        // firstTime is always passed as true, even when the activity is created again.
        processBA.raiseEvent(null, "activity_create", true);
    }
    // Runs every module's Process_Globals once per process.
    public static void initializeProcessGlobals() {
        if (processGlobalsRun == false) {
		    processGlobalsRun = true;
		    try {
		        main._process_globals();
monitorservice._process_globals();
gatewayserverftp._process_globals();
		    } catch (Exception e) {
			    throw new RuntimeException(e);
		    }
        }
    }
public anywheresoftware.b4a.keywords.Common __c = null;
public b4a.example.dateutils _dateutils = null;
public starter _starter = null;
public monitorservice _monitorservice = null;
public gatewayserverftp _gatewayserverftp = null;
public gatewayserverhttp _gatewayserverhttp = null;

public static String  _activity_create(boolean _firsttime) throws Exception{
anywheresoftware.b4a.keywords.LayoutBuilder.loadLayout("layout",(android.view.ViewGroup) mostCurrent.findViewById(android.R.id.content));
// Runs on every creation of the activity, e.g. after a rotation. Starting a service that already
// runs only delivers another start to it.
anywheresoftware.b4a.keywords.Common.StartService(processBA,mostCurrent._monitorservice.getObject());
return "";
}
public static String  _process_globals() throws Exception{
return "";
}
}
