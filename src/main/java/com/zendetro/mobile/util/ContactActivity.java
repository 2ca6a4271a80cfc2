/*
 * Gives callers the ContactHandler of an activity that implements this.
 */
package com.zendetro.mobile.util;

/**
 * 提供联系人处理器的宿主 Activity
 */
public interface ContactActivity {
	ContactHandler getContactHandler();
}
