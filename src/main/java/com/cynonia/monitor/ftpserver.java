/*
 * Wraps Apache FtpServer for one anonymous user whose home is a given folder. _initialize must run
 * first: it builds the factory, enables anonymous login and saves the user. Each _start then adds
 * a listener on the saved port and builds and starts a fresh server from that same factory. _stop
 * stops the server only while it runs.
 */
package com.cynonia.monitor;

import anywheresoftware.b4a.BA;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Collections;

/** Class module FTPServer: an FTP server for an anonymous login on one folder (Apache FtpServer). */
public class ftpserver {
private BA ba;
private FtpServerFactory _factory = null;
private int _port = 0;
/**
 * Null until the first _start and replaced by each one, so _getrunning and _stop only see the
 * latest server. Before any start, _getrunning gives false.
 */
private FtpServer _server = null;

public boolean IsInitialized() {
return ba != null;
}
public String  _initialize(BA _ba,String _folder,int _port) throws Exception{
ba = _ba;
this._port = _port;
_factory = new FtpServerFactory();
ConnectionConfigFactory _config = new ConnectionConfigFactory();
_config.setAnonymousLoginEnabled(true);
_factory.setConnectionConfig(_config.createConnectionConfig());
BaseUser _user = new BaseUser();
_user.setName("anonymous");
_user.setHomeDirectory(_folder);
_user.setAuthorities(Collections.singletonList(new WritePermission()));
// The user is saved into the factory's user manager, which every server that _start builds later
// uses.
_factory.getUserManager().save(_user);
return "";
}
public boolean  _getrunning() throws Exception{
return _server != null && !_server.isStopped();
}
// A stopped server does not start again, so each start makes a new one.
public String  _start() throws Exception{
ListenerFactory _listener = new ListenerFactory();
_listener.setPort(_port);
_factory.addListener("default", _listener.createListener());
_server = _factory.createServer();
_server.start();
anywheresoftware.b4a.keywords.Common.LogImpl("75177347","Serveur FTP démarré",0);
return "";
}
public String  _stop() throws Exception{
if (_getrunning()) {
_server.stop();
anywheresoftware.b4a.keywords.Common.LogImpl("75242883","Serveur FTP arrêté",0);
 }
return "";
}
}
