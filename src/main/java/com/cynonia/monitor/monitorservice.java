/*
 * Watches a separate gateway app on the device and restarts it when its heartbeat file goes stale,
 * while also keeping the clock, Wi-Fi and an FTP fallback in order. The Android Service methods
 * create one process-wide BA, route create, start and destroy through ServiceHelper, and raise the
 * service_create, service_start and service_destroy subs further down. Service_Create loads
 * ConfLocal.json into the static settings and starts a 10 s timer. Each Timer1_Tick reloads the
 * settings when the shared copy is newer, sets the time zone, checks Life.txt through ReadFile and
 * may reboot the device on the configured weekday. ReadFile ends by stopping the service and
 * Service_Destroy schedules a new start 10 s later, so the checks run as a stop-and-restart cycle.
 */
package com.cynonia.monitor;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;

public class monitorservice extends Service {
	/**
	 * Broadcast receiver whose only job is to turn an incoming broadcast into a start request for
	 * monitorservice, going through StarterHelper rather than calling startService directly.
	 */
	public static class monitorservice_BR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (monitorservice) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, monitorservice.class);
			// The received intent travels inside the start intent as an extra, so handleStart can
			// later hand it to Service_Start as the starting intent.
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy; the static subs reach the other module references,
     * such as the FTP module and the ServiceHelper, through this instance.
     */
    static monitorservice mostCurrent;
	/**
	 * One BA per process: it is built only when still null, so a service that is destroyed and
	 * recreated in the same process reuses it along with its loaded sub table.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return monitorservice.class;
	}
    @Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        if (processBA == null) {
			processBA = new BA(this, null, null, "com.cynonia.monitor", "com.cynonia.monitor.monitorservice");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
            try {
                // Runs the main module's process-global initialisation by reflection before any
                // event is raised, and any failure there aborts creation as a RuntimeException.
                Class<?> pc = Class.forName(BA.applicationContext.getPackageName() + ".main");
                pc.getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
            // Fills htSubs with this class's sub methods by name; handleStart looks service_start
            // up in that table.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.cynonia.monitor.monitorservice", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);		}
        // When StarterHelper allows it, service_create is raised here; otherwise onStartCommand
        // raises it later inside the runnable queued with addWaitForLayout, just before the first
        // start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (monitorservice) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
    @Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// A true result means StarterHelper has taken the start runnable. A false one falls
    	// through to the else branch, which raises both the create and the start events.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (monitorservice) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// Not sticky: after the process is killed, Android does not recreate the service by
		// itself, and the next run comes from the StartServiceAt alarm set in Service_Destroy.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
	public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (monitorservice) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// The start sub gets an IntentWrapper only if it declares a parameter. Service_Start
    		// here declares one, so the first branch is the one taken.
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    
    @Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (monitorservice) Destroy **");
		// service_destroy is raised while processBA.service and mostCurrent are still set; only
		// after that are they cleared and the BA marked paused.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}
/**
 * Fires Timer1_Tick every 10 000 ms once Service_Create has initialised it. ReadFile disables it
 * again.
 */
public static anywheresoftware.b4a.objects.Timer _timer1 = null;
	/**
	 * Folder of the gateway app that holds Life.txt and the master ConfLocal.json. It stays empty
	 * until Service_Create sets it.
	 */
	public static String _sharedfolder = "";
	/**
	 * Last heartbeat line read from Life.txt, quoted by _writelog in the restart message.
	 */
	public static String _lifeofgateway = "";
	public static anywheresoftware.b4a.objects.collections.List _readjsonlist = null;
	public static anywheresoftware.b4a.objects.collections.Map _parammap = null;
	/**
	 * Minutes factor for the heartbeat age limit: the limit is this value times 3 minutes, so the
	 * default 35 allows 105 minutes.
	 */
	public static int _delaystartanalyze = 0;
	/**
	 * 0 selects the automatic summer and winter rule in TimeZone. Any other value is passed to
	 * SetTimeZone as a fixed offset in hours.
	 */
	public static int _timeautochange = 0;
	/**
	 * Weekday number on which the device reboots, compared with DateTime.GetDayOfWeek, where 1 is
	 * Sunday; 0 turns the reboot off.
	 */
	public static int _rebootauto = 0;
	/**
	 * Set just before the reboot call and cleared by _writelog; it selects which lines _writelog
	 * writes.
	 */
	public static boolean _activereboot = false;
	public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _pws = null;
	public static wifi.MLwifi _mywifi = null;
	public static boolean _networkok = false;
	public Common __c = null;
	public b4a.example.dateutils _dateutils = null;
	public main _main = null;
	public starter _starter = null;
	public gatewayserverftp _gatewayserverftp = null;
	public gatewayserverhttp _gatewayserverhttp = null;

public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _stacktrace) throws Exception{
return true;
}
/**
 * Runs the FTP server as a fallback only while the internet is unreachable. A failed ping starts
 * it if it is not already running, and a good ping stops it.
 */
public static String  _controlreseau() throws Exception{
try {
// Ping with a 10 000 ms timeout; the result is kept in NetworkOK as well as used for the choice
// below.
_networkok = _mywifi.isOnlinePing4("www.google.com",10000);
if (_networkok==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.LogImpl("74063237",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Pas de réseau Internet <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<",0);
if (mostCurrent._gatewayserverftp._serverftp._getrunning()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._gatewayserverftp._serverftp._start();
 }
 }else {
mostCurrent._gatewayserverftp._serverftp._stop();
 }
 } 
       catch (Exception e) {
			// Any failure, including a ping error or an FTP module not yet ready, is stored as the
			// last exception and logged, and the sub still returns normally.
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("74063246",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 }
return "";
}
/**
 * Drops the automatic foreground state, then asks Android to stop this service, which later leads
 * to onDestroy and Service_Destroy.
 */
public static String  _endservce() throws Exception{
mostCurrent._service.StopAutomaticForeground();
anywheresoftware.b4a.keywords.Common.StopService(processBA,monitorservice.getObject());
return "";
}
/**
 * Called once per process through initializeProcessGlobals from onCreate. These are the defaults
 * that ConfLocal.json can override.
 */
public static String  _process_globals() throws Exception{
_timer1 = new anywheresoftware.b4a.objects.Timer();
_sharedfolder = "";
_lifeofgateway = "";
_readjsonlist = new anywheresoftware.b4a.objects.collections.List();
_parammap = new anywheresoftware.b4a.objects.collections.Map();
// Default heartbeat factor: 35 × 3 = 105 minutes of allowed age.
_delaystartanalyze = 35;
_timeautochange = 0;
// Default reboot day 1 (Sunday). Because the settings code copies RebootAuto only when it is
// non-zero, a 0 in the file keeps this value.
_rebootauto = 1;
_activereboot = false;
_pws = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_mywifi = new wifi.MLwifi();
_networkok = false;
return "";
}
/**
 * Starts the reader right away; it has no Sleep or Wait For, so it runs to its end within this
 * call. The returned wrapper is what Wait For ("complete") waits on.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _read_jsonfileparameter(String _file_name) throws Exception{
ResumableSub_Read_JSONfileParameter rsub = new ResumableSub_Read_JSONfileParameter(null,_file_name);
rsub.resume(processBA, null);
return AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
// Loads the JSON parameter file into ParamMap and completes with true on success
public static class ResumableSub_Read_JSONfileParameter extends BA.ResumableSub {
public ResumableSub_Read_JSONfileParameter(monitorservice parent,String _file_name) {
this.parent = parent;
this._file_name = _file_name;
}
monitorservice parent;
String _file_name;
anywheresoftware.b4a.objects.collections.JSONParser _json = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Resumable-sub state machine: each case sets the next state and breaks back into the loop. An
    // exception jumps to catchState, which acts as the catch block, unless catchState is 0, in
    // which case it is rethrown to the caller.
    while (true) {
        try {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);return;

case 0:
this.state = 1;
_json = new anywheresoftware.b4a.objects.collections.JSONParser();
// The map is re-initialised to empty before the read, so after a failed read the settings code
// finds no keys.
parent._parammap.Initialize();
if (true) break;

case 1:
//try
this.state = 6;
this.catchState = 5;
this.state = 3;
if (true) break;

case 3:
this.state = 6;
this.catchState = 5;
_json.Initialize(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),_file_name));
// The whole parsed top-level JSON object replaces ParamMap; keys the file lacks are simply absent.
parent._parammap = _json.NextObject();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);return;}

case 5:
this.state = 6;
this.catchState = 0;
// A missing file or bad JSON ends up here: the error is logged and the sub completes with False.
anywheresoftware.b4a.keywords.Common.LogImpl("74325386",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.False);return;}

case 6:
this.state = -1;
this.catchState = 0;
if (true) break;
}
        }
        catch (Exception e) {
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            processBA.setLastException(e);
        }
    }
}
}
/**
 * Runs ReadFile until its first Sleep or until it ends. When Life.txt is already there it runs to
 * the end, including the service stop, before returning to the tick.
 */
public static void  _readfile() throws Exception{
ResumableSub_ReadFile rsub = new ResumableSub_ReadFile(null);
rsub.resume(processBA, null);
}
// Waits up to 30 s for the gateway life file, restarts the gateway app when its timestamp is too old, then stops this service
public static class ResumableSub_ReadFile extends BA.ResumableSub {
public ResumableSub_ReadFile(monitorservice parent) {
this.parent = parent;
}
monitorservice parent;
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _reader = null;
anywheresoftware.b4a.objects.collections.List _list_read = null;
long _delay = 0L;
long _targetdate = 0L;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_reader = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
_list_read = new anywheresoftware.b4a.objects.collections.List();
_list_read.Initialize();
_list_read.Clear();
// Stops further ticks while this check runs; the service is stopped at the end anyway.
parent._timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// The date format is global. It is set here so that DateParse below reads the Life.txt line in
// this form, after TimeZone switched it to dd.MM.yyyy earlier in the tick.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd MMM yyyy HH:mm:ss");
// Deadline 30 000 ms from now for Life.txt to appear.
_delay = anywheresoftware.b4a.keywords.Common.DateTime.getNow()+30000;
if (true) break;

case 1:
//try
this.state = 13;
this.catchState = 12;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 12;
if (true) break;

case 4:
//do while
this.state = 7;
// Keeps looping while the file is missing and the deadline has not passed. Each pass yields
// through Sleep(0) and then tests again.
while (!anywheresoftware.b4a.keywords.Common.File.Exists(parent._sharedfolder,"Life.txt")==anywheresoftware.b4a.keywords.Common.True && anywheresoftware.b4a.keywords.Common.DateTime.getNow()<_delay) {
this.state = 6;
if (true) break;
}
if (true) break;

case 6:
this.state = 4;
// Sleep(0) returns control to the message queue, and the sub resumes in state 31, which goes back
// to the loop test.
anywheresoftware.b4a.keywords.Common.Sleep(processBA,this,0);
this.state = 31;
return;
case 31:
this.state = 4;
 if (true) break;

case 7:
//if
this.state = 10;
// If the deadline passed without the file, the list stays empty (it was cleared above) and the
// size test below takes the restart branch.
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._sharedfolder,"Life.txt")==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
_reader.Initialize(anywheresoftware.b4a.keywords.Common.File.OpenInput(parent._sharedfolder,"Life.txt").getObject());
// Each line of Life.txt becomes one list item; only a one-line file counts as a valid heartbeat.
_list_read = _reader.ReadList();
_reader.Close();
 if (true) break;

case 10:
this.state = 13;
 if (true) break;

case 12:
this.state = 13;
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.LogImpl("74194329","Lecture du fichier de vie impossible",0);
 if (true) break;

case 13:
//try
this.state = 30;
this.catchState = 0;
this.catchState = 29;
this.state = 15;
if (true) break;

case 15:
this.state = 16;
this.catchState = 29;
if (true) break;

case 16:
//if
this.state = 27;
// Size 0 (no file, or an empty file) or more than one line both lead to the "not restarting"
// branch, which logs and restarts the gateway app.
if (_list_read.getSize()==1) { 
this.state = 18;
}else {
this.state = 26;
}if (true) break;

case 18:
this.state = 19;
parent._lifeofgateway = BA.ObjectToString(_list_read.Get(0));
// A line that does not match the date format throws here and is handled by the catch in state 29:
// the error is logged and nothing is restarted.
_targetdate = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(BA.ObjectToString(_list_read.Get(0)));
if (true) break;

case 19:
//if
this.state = 24;
// The heartbeat is fresh when it is newer than now minus DelayStartAnalyze × 3 minutes. With 35,
// the limit is 6 300 000 ms: a heartbeat at 10:00 checked at 11:50 is 110 minutes old, so the
// gateway is restarted.
if (_targetdate>anywheresoftware.b4a.keywords.Common.DateTime.getNow()-(parent._delaystartanalyze*3*60000)) { 
this.state = 21;
}else {
this.state = 23;
}if (true) break;

case 21:
this.state = 24;
anywheresoftware.b4a.keywords.Common.LogImpl("74194339","Application active :-) "+BA.ObjectToString(_list_read.Get(0)),0);
 if (true) break;

case 23:
this.state = 24;
anywheresoftware.b4a.keywords.Common.LogImpl("74194341","Application inactive !!! "+BA.ObjectToString(_list_read.Get(0)),0);
// Deleting the stale file means the next cycle waits for a new heartbeat instead of reading the
// same old one again.
anywheresoftware.b4a.keywords.Common.File.Delete(parent._sharedfolder,"Life.txt");
// The log line is written before the restart and uses LifeOfGateway, set just above, as the time
// the gateway stopped.
parent._writelog();
parent._startappli();
 if (true) break;

case 24:
this.state = 27;
 if (true) break;

case 26:
this.state = 27;
anywheresoftware.b4a.keywords.Common.LogImpl("74194348","Application ne semble pas redémarrer !!! ",0);
parent._writelog();
parent._startappli();
 if (true) break;

case 27:
this.state = 30;
 if (true) break;

case 29:
this.state = 30;
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.LogImpl("74194353",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 if (true) break;

case 30:
this.state = -1;
this.catchState = 0;
// Every path through ReadFile, including the logged errors in states 12 and 29, ends here by
// stopping the service.
parent._endservce();
if (true) break;
}
        }
        catch (Exception e) {
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            processBA.setLastException(e);
        }
    }
}
}
/**
 * Runs the time-zone rule to its end synchronously, since it has no Sleep, and returns the wrapper
 * that the tick waits on for the chosen offset.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _timezone() throws Exception{
ResumableSub_TimeZone rsub = new ResumableSub_TimeZone(null);
rsub.resume(processBA, null);
return AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
// Sets the time zone (UTC+1 or UTC+2, or TimeAutoChange when set) and completes with the offset used
public static class ResumableSub_TimeZone extends BA.ResumableSub {
public ResumableSub_TimeZone(monitorservice parent) {
this.parent = parent;
}
monitorservice parent;
String _datestart = "";
long _dateparse = 0L;
int _day = 0;
long _dateindex = 0L;
int step8;
int limit8;
int step35;
int limit35;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);return;

case 0:
this.state = 1;
if (true) break;

case 1:
//try
this.state = 74;
this.catchState = 73;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 73;
if (true) break;

case 4:
//if
this.state = 71;
// Only a TimeAutoChange of 0 runs the month rules; any other value goes to state 70 and is applied
// as is.
if (parent._timeautochange==0) { 
this.state = 6;
}else {
this.state = 70;
}if (true) break;

case 6:
this.state = 7;
anywheresoftware.b4a.keywords.Common.LogImpl("74521991",">>>>>>>>> Chagement d'heure auto",0);
 if (true) break;

case 7:
//if
this.state = 68;
// October and March need the day scan. The other months between them take UTC+2 (state 67) and the
// rest take UTC+1 (state 65).
if (anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())==10) { 
this.state = 9;
}else {
if (anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())==3) { 
this.state = 37;
}else {
if (anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())<=10 && anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())>=3) { 
if (!(anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())<=3 && anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())>=10)) { 
this.state = 67;
}
}else {
this.state = 65;
}}}
if (true) break;

case 9:
this.state = 10;
if (true) break;

case 10:
//if
this.state = 35;
// Only October 25 to 31 can hold the last Sunday. Days 1 to 24 stay UTC+2.
if (anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())>24 && anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())<=31) { 
this.state = 12;
}else {
this.state = 34;
}if (true) break;

case 12:
this.state = 13;
_datestart = "24.10."+BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd.MM.yyyy");
_dateparse = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_datestart);
if (true) break;

case 13:
//for
this.state = 32;
// Walks one day at a time from the 25th up to today. In a 31-day month, the first Sunday on or
// after the 25th is the last Sunday. Example: the 27th is a Sunday and today is the 28th, so the
// Sunday is found at day = 27, which is not today, giving UTC+1.
step8 = 1;
limit8 = anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
_day = 25;
this.state = 75;
if (true) break;

case 15:
this.state = 16;
// dateindex is one day after dateparse. With dateparse on the 24th, the first pass tests the 25th,
// which matches day = 25.
_dateindex = anywheresoftware.b4a.keywords.Common.DateTime.Add(_dateparse,0,0,1);
 if (true) break;

case 16:
//if
this.state = 31;
// Only a Sunday stops the walk. On other days state 31 moves dateparse forward one day and the
// loop continues.
if (anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfWeek(_dateindex)==1) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 19;
if (true) break;

case 19:
//if
this.state = 30;
// The Sunday found is today: the switch hour decides. A Sunday earlier in the walk means the
// change has already happened.
if (_day==anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())) { 
this.state = 21;
}else {
this.state = 29;
}if (true) break;

case 21:
this.state = 22;
if (true) break;

case 22:
//if
this.state = 27;
// TimeParse gives today at 03:00, so from that moment on the last Sunday of October counts as
// winter time.
if (anywheresoftware.b4a.keywords.Common.DateTime.getNow()>=anywheresoftware.b4a.keywords.Common.DateTime.TimeParse("03:00:00")) { 
this.state = 24;
}else {
this.state = 26;
}if (true) break;

case 24:
this.state = 27;
// Winter offset, also returned as the sub's result for the tick to write out.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(1);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,1);return;}

case 26:
this.state = 27;
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(2);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,2);return;}

case 27:
this.state = 30;
 if (true) break;

case 29:
this.state = 30;
// The last Sunday of October is already past, so winter time: UTC+1.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(1);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,1);return;}

case 30:
this.state = 31;
this.state = 32;
 if (true) break;

case 31:
this.state = 76;
// Moves the walk forward so that the next Add in state 15 tests the following day.
_dateparse = _dateindex;
 if (true) break;

case 32:
this.state = 35;
// No Sunday from the 25th to today: the last Sunday is still to come, so summer time: UTC+2.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(2);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,2);return;}

case 34:
this.state = 35;
// October days 1 to 24 come before the last Sunday, so summer time.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(2);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,2);return;}

case 35:
this.state = 68;
 if (true) break;

case 37:
this.state = 38;
if (true) break;

case 38:
//if
this.state = 63;
// March days 25 to 31 are scanned for the last Sunday. Other March days take UTC+1.
if (anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())>24 && anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())<=31) { 
this.state = 40;
}else {
this.state = 62;
}if (true) break;

case 40:
this.state = 41;
_datestart = "24.03."+BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd.MM.yyyy");
_dateparse = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_datestart);
if (true) break;

case 41:
//for
this.state = 60;
step35 = 1;
limit35 = anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
// Same walk as in October, starting at the 25th with dateparse on the 24th.
_day = 25;
this.state = 77;
if (true) break;

case 43:
this.state = 44;
_dateindex = anywheresoftware.b4a.keywords.Common.DateTime.Add(_dateparse,0,0,1);
 if (true) break;

case 44:
//if
this.state = 59;
if (anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfWeek(_dateindex)==1) { 
this.state = 46;
}if (true) break;

case 46:
this.state = 47;
if (true) break;

case 47:
//if
this.state = 58;
// Same test as in October: a Sunday found on today's date depends on the hour, while an earlier
// one means summer time has begun.
if (_day==anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfMonth(anywheresoftware.b4a.keywords.Common.DateTime.getNow())) { 
this.state = 49;
}else {
this.state = 57;
}if (true) break;

case 49:
this.state = 50;
if (true) break;

case 50:
//if
this.state = 55;
// From 02:00 on the last Sunday of March, summer time UTC+2 applies; before that hour it stays
// UTC+1.
if (anywheresoftware.b4a.keywords.Common.DateTime.getNow()>=anywheresoftware.b4a.keywords.Common.DateTime.TimeParse("02:00:00")) { 
this.state = 52;
}else {
this.state = 54;
}if (true) break;

case 52:
this.state = 55;
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(2);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,2);return;}

case 54:
this.state = 55;
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(1);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,1);return;}

case 55:
this.state = 58;
 if (true) break;

case 57:
this.state = 58;
// The last Sunday of March is already past: UTC+2.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(2);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,2);return;}

case 58:
this.state = 59;
this.state = 60;
 if (true) break;

case 59:
this.state = 78;
_dateparse = _dateindex;
 if (true) break;

case 60:
this.state = 63;
// No Sunday from the 25th to today: the last Sunday is still to come, so winter time: UTC+1.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(1);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,1);return;}

case 62:
this.state = 63;
// March days 1 to 24 come before the change: UTC+1.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(1);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,1);return;}

case 63:
this.state = 68;
 if (true) break;

case 65:
this.state = 68;
// November to February: winter time.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(1);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,1);return;}

case 67:
this.state = 68;
// April to September: summer time.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(2);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,2);return;}

case 68:
this.state = 71;
 if (true) break;

case 70:
this.state = 71;
// Fixed offset from ConfLocal.json. The same int is the completion value, so the tick's Integer
// cast matches.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(parent._timeautochange);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,parent._timeautochange);return;}

case 71:
this.state = 74;
// Logs the offset now in force in hours. Every branch above completes the sub with its own return
// first.
anywheresoftware.b4a.keywords.Common.LogImpl("74522060","<<<<<<<<<<<<<<<<<  Heure UTC + "+BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.getTimeZoneOffset())+"H >>>>>>>>>>>>>>>>",0);
 if (true) break;

case 73:
this.state = 74;
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.LogImpl("74522062",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 if (true) break;

case 74:
this.state = -1;
this.catchState = 0;
// After a caught error, completes with the offset in force: the tick unboxes the result.
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,(int) (anywheresoftware.b4a.keywords.Common.DateTime.getTimeZoneOffset()));return;}

case 75:
this.state = 32;
// Loop test for day = 25 up to today's day of the month. When it fails, with no Sunday found,
// state 32 applies the not-yet-changed offset.
if ((step8 > 0 && _day <= limit8) || (step8 < 0 && _day >= limit8)) this.state = 15;
if (true) break;

case 76:
this.state = 75;
// Day and dateparse advance together, so day always names the day of the month that dateindex
// tests.
_day = _day + step8;
if (true) break;

case 77:
this.state = 60;
// March loop test with the same bounds; when it ends without a Sunday, state 60 sets UTC+1.
if ((step35 > 0 && _day <= limit35) || (step35 < 0 && _day >= limit35)) this.state = 43;
if (true) break;

case 78:
this.state = 77;
_day = _day + step35;
if (true) break;
}
        }
        catch (Exception e) {
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            processBA.setLastException(e);
        }
    }
}
}
/**
 * Asks the su binary to run a reboot, so it only works on a rooted device; the shell output is
 * gathered into the two builders.
 */
public static String  _reboot() throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _stdout = null;
anywheresoftware.b4a.keywords.StringBuilderWrapper _stderr = null;
// Writes a small su script to the internal cache and runs it to reboot the device
anywheresoftware.b4a.keywords.Common.LogImpl("74259841",">>>>>>>>>>>>>>>>>>>>>>> Reboot <<<<<<<<<<<<<<<<<<<<<<<<",0);
_stdout = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_stderr = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_stdout.Initialize();
_stderr.Initialize();
// The runner script redirects su's input from the command file, and both files are written before
// the shell starts.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternalCache(),"runner","su < "+anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirInternalCache(),"command"));
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternalCache(),"command","reboot"+"\n"+"exit");
// Runs sh with the runner script as its argument and waits for the result in stdout and stderr.
anywheresoftware.b4a.phone.Phone.Shell("sh",new String[]{anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirInternalCache(),"runner")},_stdout.getObject(),_stderr.getObject());
return "";
}
/**
 * Raised from onCreate or from the queued start runnable. It sets up the shared folder, the wake
 * lock and the timer before loading the settings.
 */
public static void  _service_create() throws Exception{
ResumableSub_Service_Create rsub = new ResumableSub_Service_Create(null);
rsub.resume(processBA, null);
}
/**
 * Has no body. Its name matches the complete event that the Wait For calls in this class wait on.
 */
public static void  _complete(boolean _result) throws Exception{
}
public static class ResumableSub_Service_Create extends BA.ResumableSub {
public ResumableSub_Service_Create(monitorservice parent) {
this.parent = parent;
}
monitorservice parent;
boolean _resultconflocal = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
parent._sharedfolder = "/storage/emulated/0/Android/data/HH.Gateway/files";
// Takes a wake lock that keeps the device awake, with the screen not forced bright.
parent._pws.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.False);
// The timer raises timer1_tick every 10 000 ms from here until ReadFile disables it.
parent._timer1.Initialize(processBA,"timer1",10000);
parent._timer1.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (true) break;

case 1:
//try
this.state = 21;
this.catchState = 20;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 20;
if (true) break;

case 4:
//if
this.state = 7;
// A local copy is made only when none exists yet; later updates are copied by Timer1_Tick when the
// shared file is newer.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"ConfLocal.json")==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
anywheresoftware.b4a.keywords.Common.File.Copy(parent._sharedfolder,"ConfLocal.json",anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"ConfLocal.json");
anywheresoftware.b4a.keywords.Common.LogImpl("73932174","Copie du fichier ConfLocal",0);
 if (true) break;

case 7:
//if
this.state = 18;
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"ConfLocal.json")) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
// Suspends until the JSON read completes; result[0] then holds its True or False, which is stored
// but not used for any choice.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, parent._read_jsonfileparameter("ConfLocal.json"));
this.state = 22;
return;
case 22:
this.state = 10;
_resultconflocal = (Boolean) result[0];
anywheresoftware.b4a.keywords.Common.LogImpl("73932180","Chargement des pamamètres",0);
 if (true) break;

case 10:
//if
this.state = 13;
// A missing or 0 value keeps the current setting; only a non-zero number replaces it.
if (0!=BA.ObjectToNumber(parent._parammap.Get("DelayStartAnalyze"))) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
parent._delaystartanalyze = (int) (BA.ObjectToNumber(parent._parammap.Get("DelayStartAnalyze")));
 if (true) break;

case 13:
this.state = 14;
// Unlike the other two keys, TimeAutoChange is always copied, so a 0 in the file brings back the
// automatic rule.
parent._timeautochange = (int) (BA.ObjectToNumber(parent._parammap.Get("TimeAutoChange")));
if (true) break;

case 14:
//if
this.state = 17;
if (0!=BA.ObjectToNumber(parent._parammap.Get("RebootAuto"))) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
parent._rebootauto = (int) (BA.ObjectToNumber(parent._parammap.Get("RebootAuto")));
 if (true) break;

case 17:
this.state = 18;
 if (true) break;

case 18:
this.state = 21;
if (true) break;

case 20:
this.state = 21;
this.catchState = 0;
// A failed copy or a settings error is logged, and the service still finishes creating with its
// defaults.
anywheresoftware.b4a.keywords.Common.LogImpl("73932193",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 if (true) break;

case 21:
this.state = -1;
this.catchState = 0;
if (true) break;
}
        }
        catch (Exception e) {
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            processBA.setLastException(e);
        }
    }
}
}
public static String  _service_destroy() throws Exception{
// Schedules this service to start again 10 000 ms after it is destroyed. The True argument lets
// the alarm wake the device, which keeps the stop-and-restart cycle going.
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,monitorservice.getObject(),anywheresoftware.b4a.keywords.Common.DateTime.getNow()+10000,anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Runs on each start: makes sure Wi-Fi is on and the FTP module is set up, then checks the
 * network.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
if (_mywifi.isWifiEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
_mywifi.EnableWifi(anywheresoftware.b4a.keywords.Common.True);
 }
if (mostCurrent._gatewayserverftp._serverftp.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
// If the FTP module's service is paused, starting it runs its own set-up; if it is running,
// InitFTPServer is queued on it instead.
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._gatewayserverftp.getObject())==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.StartService(processBA,mostCurrent._gatewayserverftp.getObject());
 }else {
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._gatewayserverftp.getObject(),"InitFTPServer");
 }
 }
// The FTP server is switched on or off according to the ping result.
_controlreseau();
// Lets the service leave the foreground state once the start work is done.
mostCurrent._service.StopAutomaticForeground();
return "";
}
public static String  _service_taskremoved() throws Exception{
return "";
}
/**
 * Looks up the gateway app's launch intent and starts its activity. An app that is not installed
 * either gives an uninitialised intent, which is skipped, or throws, which is logged.
 */
public static String  _startappli() throws Exception{
anywheresoftware.b4a.phone.PackageManagerWrapper _tpm = null;
anywheresoftware.b4a.objects.IntentWrapper _in = null;
_tpm = new anywheresoftware.b4a.phone.PackageManagerWrapper();
try {
_in = _tpm.GetApplicationIntent("HH.Gateway");
if (_in.IsInitialized()) { 
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,_in.getObject());}
// This log line is written whenever no exception occurred, even when the intent was not
// initialised and nothing was started.
anywheresoftware.b4a.keywords.Common.LogImpl("74390922","Restart appli",0);
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("74390925",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 }
return "";
}
/**
 * Timer entry point. Each tick runs the settings reload, the time zone, the heartbeat check and
 * the reboot check, in that order.
 */
public static void  _timer1_tick() throws Exception{
ResumableSub_Timer1_Tick rsub = new ResumableSub_Timer1_Tick(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_Timer1_Tick extends BA.ResumableSub {
public ResumableSub_Timer1_Tick(monitorservice parent) {
this.parent = parent;
}
monitorservice parent;
boolean _resultconflocal = false;
int _timeoffset = 0;
anywheresoftware.b4a.objects.streams.File.TextWriterWrapper _writer = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
//try
this.state = 22;
this.catchState = 21;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 21;
if (true) break;

case 4:
//if
this.state = 19;
// Copies the shared settings only when they are newer than the local copy. If the local file is
// missing, its LastModified is smaller, so it is copied too.
if (anywheresoftware.b4a.keywords.Common.File.LastModified(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"ConfLocal.json")<anywheresoftware.b4a.keywords.Common.File.LastModified(parent._sharedfolder,"ConfLocal.json")) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
anywheresoftware.b4a.keywords.Common.File.Copy(parent._sharedfolder,"ConfLocal.json",anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"ConfLocal.json");
anywheresoftware.b4a.keywords.Common.LogImpl("74128776","Copie du fichier ConfLocal",0);
 if (true) break;

case 7:
//if
this.state = 18;
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"ConfLocal.json")) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
// Waits for the reload; the settings are then applied with the same non-zero rules as in
// Service_Create.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, parent._read_jsonfileparameter("ConfLocal.json"));
this.state = 49;
return;
case 49:
this.state = 10;
_resultconflocal = (Boolean) result[0];
anywheresoftware.b4a.keywords.Common.LogImpl("74128779","Chargement des nouveaux pamamètres",0);
 if (true) break;

case 10:
//if
this.state = 13;
if (0!=BA.ObjectToNumber(parent._parammap.Get("DelayStartAnalyze"))) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
parent._delaystartanalyze = (int) (BA.ObjectToNumber(parent._parammap.Get("DelayStartAnalyze")));
 if (true) break;

case 13:
this.state = 14;
parent._timeautochange = (int) (BA.ObjectToNumber(parent._parammap.Get("TimeAutoChange")));
if (true) break;

case 14:
//if
this.state = 17;
if (0!=BA.ObjectToNumber(parent._parammap.Get("RebootAuto"))) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
parent._rebootauto = (int) (BA.ObjectToNumber(parent._parammap.Get("RebootAuto")));
 if (true) break;

case 17:
this.state = 18;
 if (true) break;

case 18:
this.state = 19;
 if (true) break;

case 19:
this.state = 22;
 if (true) break;

case 21:
this.state = 22;
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.LogImpl("74128794",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 if (true) break;

case 22:
this.state = 23;
this.catchState = 0;
// The time-zone step runs after the reload so that a changed TimeAutoChange is used in the same
// tick.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, parent._timezone());
this.state = 50;
return;
case 50:
this.state = 23;
// The completion value is always an int offset (1, 2, TimeAutoChange or the current offset cut to
// int), so the Integer cast holds.
_timeoffset = (Integer) result[0];
_writer = new anywheresoftware.b4a.objects.streams.File.TextWriterWrapper();
// Overwrites MonitorTimeUTC.txt with the current offset each tick. It is opened after catchState
// went back to 0, so a failure to open is thrown out of the tick.
_writer.Initialize(anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"MonitorTimeUTC.txt",anywheresoftware.b4a.keywords.Common.False).getObject());
if (true) break;

case 23:
//try
this.state = 28;
this.catchState = 27;
this.state = 25;
if (true) break;

case 25:
this.state = 28;
this.catchState = 27;
_writer.WriteLine(BA.NumberToString(_timeoffset));
_writer.Close();
 if (true) break;

case 27:
this.state = 28;
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.LogImpl("74128809",anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage(),0);
 if (true) break;

case 28:
this.state = 29;
this.catchState = 0;
// ReadFile may already have stopped the service when it returns, yet the reboot check below still
// runs in this tick.
_readfile();
if (true) break;

case 29:
//try
this.state = 48;
this.catchState = 47;
this.state = 31;
if (true) break;

case 31:
this.state = 32;
this.catchState = 47;
if (true) break;

case 32:
//if
this.state = 45;
// RebootAuto 0 skips the whole reboot step.
if (parent._rebootauto!=0) { 
this.state = 34;
}if (true) break;

case 34:
this.state = 35;
if (true) break;

case 35:
//if
this.state = 44;
// On the reboot day LogReboot.txt decides; on any other day an existing mark is deleted so that
// the next reboot day fires again.
if (anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfWeek(anywheresoftware.b4a.keywords.Common.DateTime.getNow())==parent._rebootauto) { 
this.state = 37;
}else {
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"LogReboot.txt")) { 
this.state = 43;
}}if (true) break;

case 37:
this.state = 38;
if (true) break;

case 38:
//if
this.state = 41;
// LogReboot.txt is the mark that the reboot already happened today, so a device restarted on the
// same weekday does not reboot again in a loop.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"LogReboot.txt")==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 40;
}if (true) break;

case 40:
this.state = 41;
// ActiveReboot switches _writelog to the reboot wording and to writing LogReboot.txt, and
// _writelog clears it again. Then the device reboots.
parent._activereboot = anywheresoftware.b4a.keywords.Common.True;
parent._writelog();
parent._reboot();
 if (true) break;

case 41:
this.state = 44;
 if (true) break;

case 43:
this.state = 44;
// Clearing the mark on other days re-arms the reboot for the next matching weekday.
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"LogReboot.txt");
 if (true) break;

case 44:
this.state = 45;
 if (true) break;

case 45:
this.state = 48;
 if (true) break;

case 47:
this.state = 48;
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.LogImpl("74128832",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 if (true) break;

case 48:
this.state = -1;
this.catchState = 0;
if (true) break;
}
        }
        catch (Exception e) {
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            processBA.setLastException(e);
        }
    }
}
}
/**
 * Appends a timestamped entry to LogMonotor.txt, either a reboot note or a gateway restart note
 * that quotes LifeOfGateway.
 */
public static String  _writelog() throws Exception{
anywheresoftware.b4a.objects.streams.File.TextWriterWrapper _writer = null;
anywheresoftware.b4a.objects.streams.File.TextWriterWrapper _wreboot = null;
_writer = new anywheresoftware.b4a.objects.streams.File.TextWriterWrapper();
_wreboot = new anywheresoftware.b4a.objects.streams.File.TextWriterWrapper();
_writer.Initialize(anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"LogMonotor.txt",anywheresoftware.b4a.keywords.Common.True).getObject());
// LogMonotor.txt is appended to. LogReboot.txt, the mark of the reboot day, is written only when
// ActiveReboot is set, so a gateway restart leaves the day unmarked. Both streams are opened
// outside the try, so an open failure reaches the caller.
if (_activereboot) { 
_wreboot.Initialize(anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"LogReboot.txt",anywheresoftware.b4a.keywords.Common.False).getObject());
 };
// Sets the global date format used for the timestamp line; the same format is later read back by
// ReadFile.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd MMM yyyy HH:mm:ss");
try {
_writer.WriteLine(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
if (_activereboot) { 
// Cleared before the writes, so even if they fail the flag does not carry over to the next call.
_activereboot = anywheresoftware.b4a.keywords.Common.False;
_writer.WriteLine("Reboot de la gateway");
_wreboot.WriteLine("Reboot de la gateway");
_wreboot.Close();
 }else {
_writer.WriteLine("Redémarrage de la Gateway arrêtée le "+_lifeofgateway);
 }
_writer.Close();
 } 
       catch (Exception e) {
			// Write failures are recorded as the last exception only and are not logged; the sub
			// returns normally.
			processBA.setLastException(e); }
return "";
}
}
