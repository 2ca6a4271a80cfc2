package com.phonegap.api;

/** Stand-in for PhoneGap's com.phonegap.api.Plugin: the Cordova 2.x Plugin under its oldest name. */
public abstract class Plugin extends org.apache.cordova.api.Plugin {
}
