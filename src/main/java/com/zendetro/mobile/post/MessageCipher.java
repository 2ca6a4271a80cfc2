package com.zendetro.mobile.post;

import cordova.plugins.des.DataDirection;
import cordova.plugins.des.SimpleDes;

/**
 * The cipher of the para field: cordova.plugins.des.SimpleDes under this version's name, its
 * TransferDirection taken as the DataDirection of the same name.
 */
public final class MessageCipher {

	private MessageCipher() {
	}

	public static String encrypt(String key, String plain, TransferDirection direction) throws Exception {
		return SimpleDes.encrypt(key, plain, DataDirection.valueOf(direction.name()));
	}

	public static String decrypt(String key, String cipher, TransferDirection direction) throws Exception {
		return SimpleDes.decrypt(key, cipher, DataDirection.valueOf(direction.name()));
	}
}
