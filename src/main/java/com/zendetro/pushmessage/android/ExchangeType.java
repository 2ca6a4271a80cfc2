/*
 * Lists the three exchange kinds fanout, topic and direct as enum constants.
 */
package com.zendetro.pushmessage.android;

public enum ExchangeType {
	FANOUT,TOPIC,DIRECT;
}
