package org.apache.cordova.api;

/** Stand-in for the Cordova 2.x API's LOG: Cordova 10's org.apache.cordova.LOG under its old name. */
public class LOG extends org.apache.cordova.LOG {
}
