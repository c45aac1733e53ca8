package com.cynonia.monitor;

/** The gateway's HTTP server module. The app only names it. */
public class gatewayserverhttp {
}
