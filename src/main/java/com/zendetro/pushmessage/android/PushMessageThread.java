/*
 * Carries one request from PushMessageService.onStart onto its own thread. The setters store the
 * action and, for subscribe calls, the exchange and route key; they must be called before start,
 * because run reads them once. STOP also stops the service after disconnecting.
 */
package com.zendetro.pushmessage.android;

/**
 * 执行AMQP操作的线程
 */
public class PushMessageThread extends Thread {

	private PushMessageService service;
	private String action;
	private String exchangeName;
	private String routeKey;

	public PushMessageThread(PushMessageService service) {
		this.service = service;
	}

	@Override
	public void run() {

		// run needs setAction first; with a null action this equals call throws.
		if (action.equals(PushMessageService.ACTION_STOP)) {
			service.disconnect();
			service.stopSelf();
		} else if (action.equals(PushMessageService.ACTION_START)) {
			service.start();
		} else if (action.equals(PushMessageService.ACTION_RECONNECT)) {
			service.reconnectIfNecessary();
		} else if (action.equals(PushMessageService.ACTION_SUBCRIBLE)) {
			service.subcrible(exchangeName, routeKey);
		} else if (action.equals(PushMessageService.ACTION_UNSUBCRIBLE)) {
			service.unsubcrible(exchangeName, routeKey);
		}
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setExchangeName(String exchangeName) {
		this.exchangeName = exchangeName;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

}
