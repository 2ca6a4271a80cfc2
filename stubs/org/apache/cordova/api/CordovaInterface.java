package org.apache.cordova.api;

/**
 * Stand-in for the Cordova 2.x API's CordovaInterface: the older classes name this type; it is
 * Cordova 10's CordovaInterface under its old name.
 */
public interface CordovaInterface extends org.apache.cordova.CordovaInterface {
}
