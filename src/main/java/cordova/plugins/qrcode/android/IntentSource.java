/*
 * Lists four intent source kinds, with NONE among them.
 */
package cordova.plugins.qrcode.android;

public enum IntentSource {

	NATIVE_APP_INTENT,
	PRODUCT_SEARCH_LINK,
	ZXING_LINK,
	NONE
}
