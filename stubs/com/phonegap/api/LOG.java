package com.phonegap.api;

/** Stand-in for PhoneGap's com.phonegap.api.LOG: Cordova 10's org.apache.cordova.LOG under its old name. */
public class LOG extends org.apache.cordova.LOG {
}
