package com.cynonia.monitor;

/** The Starter service module. The app only names it. */
public class starter {
}
