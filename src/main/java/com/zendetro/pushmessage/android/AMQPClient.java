/*
 * Wraps one RabbitMQ connection and channel for a push-message client. The constructor reads
 * broker settings from the raw resource named "amqp". connect() builds the address list, opens the
 * connection, wires the channel listeners to the MessageHandler, declares the exchanges and queue,
 * and starts a consumer thread that passes each message body to the handler as text. publish,
 * subcrible, unsubcrible and keepAlive call connect() first when there is no open connection, then
 * act on the shared channel. All of these are synchronized on the instance, so they never
 * interleave on connection and channel.
 */
package com.zendetro.pushmessage.android;

import android.content.Context;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConfirmListener;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ReturnListener;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * AMQP客户端
 */
public class AMQPClient {

	private static final String LOGTAG = LogUtil
			.getLogTag(AMQPClient.class);
	
	// 服务器地址
	private String[] hostNames;
	
	//服务器端口数组
	private String[] ports;
	
	//地址数组
	private Address[] addrArrs;
	
	//是否持久化
	private boolean durable = true;
	
	private boolean autoDelete = false;
	
	private boolean exclusive = false;
	
	/**
	 * When true the broker treats each delivery as acknowledged as soon as it is sent.
	 * basicConsume reads it at connect() time, and the consumer loop reads it again for each
	 * delivery to decide on basicAck.
	 */
	private boolean autoAck = true;
	
	/**
	 * Passed to basicPublish in publish(); when true, a message that no queue accepts comes back
	 * through the ReturnListener to MessageHandler.handleReturn.
	 */
	private boolean mandatory = true;
	
	private boolean autoReconnect = true;
	
	//消息过期时间(x-message-ttl)，默认5天
	private Long queueExpiration = 432000000L;
	
	// 类型
	private String exchangeType;
	
	// 交换机Name
	private String publishExchangeName;
	
	// 交换机Name
	private String receiveExchangeName;
	
	//保活交换机名称
	private final String aliveExchangeName = "alive";
	
	// 队列名称
	private String queueName;
	
	// qos
	private Integer qos = 2;

	// 路由key
	private String routeKey = "";

	/**
	 * Set from the constructor argument; it names the consumer thread, and the same value becomes
	 * routeKey.
	 */
	private String consumerTag;
	
	/**
	 * 消息处理Handler,同调用方协议处理数据
	 */
	private MessageHandler messageHandler;
	/**
	 * Carries the heartbeat and timeout set by the constructor; each connect() opens a new
	 * connection from it.
	 */
	private ConnectionFactory factory = new ConnectionFactory();
	private Connection connection;
	private Channel channel;

	/**
	 * 消息接受客户端
	 * 
	 * @param consumerTag
	 * @param ctx
	 * @param messageHandler
	 */
	public AMQPClient(String consumerTag, final Context ctx,
			MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
		Properties pro = new Properties();
		try {
			// getIdentifier finds the resource by name at run time and returns 0 when res/raw/amqp
			// is absent; opening id 0 then throws and the catch below runs.
			int id = ctx.getResources().getIdentifier("amqp","raw",ctx.getPackageName());
			pro.load(ctx.getResources().openRawResource(id));
			String hostnames = pro.getProperty("HOSTNAMES");
			String port = pro.getProperty("PORTS");
			// Boolean.valueOf returns false for a missing key, so an absent mandatory, DURABLE,
			// autoDelete or exclusive entry turns that flag off, whatever the field's initial
			// value.
			this.mandatory = Boolean.valueOf(pro.getProperty("mandatory"));
			this.durable = Boolean.valueOf(pro.getProperty("DURABLE"));
			this.autoDelete = Boolean.valueOf(pro.getProperty("autoDelete"));
			this.exclusive = Boolean.valueOf(pro.getProperty("exclusive"));
			this.exchangeType = pro.getProperty("EXCHANGE_TYPE");
			this.publishExchangeName = pro.getProperty("PUBLISH_EXCHANGE_NAME");
			this.receiveExchangeName = pro.getProperty("RECIEVE_EXCHANGE_NAME");
			this.queueName = pro.getProperty("QUEUE_NAME");
			// For a direct or topic receive exchange, binding with the consumer tag as routing key
			// means only messages routed with this client's tag reach its queue.
			this.routeKey = consumerTag;
			this.qos = Integer.valueOf(pro.getProperty("QOS"));
			// QUEUE_EXPIRATION is optional; without it the initial five-day value stays.
			if (pro.getProperty("QUEUE_EXPIRATION") != null) {
				this.queueExpiration = Long.valueOf(pro
						.getProperty("QUEUE_EXPIRATION"));
			}
			this.consumerTag = consumerTag;
			// HOSTNAMES and PORTS are comma lists matched by index, so "a,b" with "5672,5673"
			// yields a:5672 and b:5673 in connect().
			hostNames = hostnames.split(",");
			autoReconnect = Boolean.valueOf(pro.getProperty("AUTO_RECONNECT"));
			if (port != null) {
				this.ports = port.split(",");
			} else {
				// 默认使用默认端口
				this.ports = new String[] { "5672" };
			}
			// HEART_BEAT is required and gives the heartbeat interval in seconds to request from
			// the broker; the connection timeout below is in milliseconds.
			int requestedHeartbeat = Integer.valueOf(pro
					.getProperty("HEART_BEAT"));
			factory.setRequestedHeartbeat(requestedHeartbeat);
			factory.setConnectionTimeout(10000);

		} catch (Exception ex) {
			// Failures are logged, not thrown, so the object is still built. Fields assigned
			// before the failing line keep their loaded values, and the rest keep their initial
			// ones.
			LogUtil.error(LOGTAG, "读取配置文件失败", ex);
		} 
	}


	/**
	 * 是否消息没有对应的消费者，及退回
	 * @return
	 */
	public boolean isMandatory() {
		return mandatory;
	}
	
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}


	/**
	 * 连接服务器
	 * 
	 * @throws Exception
	 */
	public synchronized void connect() throws Exception{
		// An already open connection is only logged; the steps below still run and open a new
		// connection.
		if(connection != null && connection.isOpen()){
			LogUtil.error(LOGTAG,"服务器已经连接上");
		}
		// Declares the topology, then consumes on a thread of its own, so this call returns once
		// the consumer is registered; the loop ends when the channel closes.
		try {
			addrArrs = new Address[hostNames.length];
			for (int i = 0; i < hostNames.length; i++) {
				addrArrs[i] = new Address(hostNames[i],
						Integer.valueOf(ports[i]));
			}

			// The client tries the addresses in array order and uses the first one that accepts
			// the connection.
			connection = factory.newConnection(addrArrs);
		
			channel = connection.createChannel();
			// Fires on any channel close, including disconnect(). MessageHandler.handleShutdown
			// then restarts the service unless the service itself closed it.
			channel.addShutdownListener(new ShutdownListener() {
				
				public void shutdownCompleted(ShutdownSignalException cause) {
					messageHandler.handleShutdown(cause);
				}
			});
			
			// Receives broker acks and nacks for published messages once confirmSelect below is
			// on; delivery ids count the publishes on this channel from 1.
			channel.addConfirmListener(new ConfirmListener() {

				@Override
				public void handleAck(long delevryId, boolean multi)
						throws IOException {
					messageHandler.handleAck(delevryId,multi);
				}

				@Override
				public void handleNack(long delevryId, boolean multi)
						throws IOException {
					messageHandler.handleNack(delevryId, multi);
				}
				
			});
			
			channel.addReturnListener(new ReturnListener() {

				@Override
				public void handleReturn(int replyCode, String replyText,
						String exchange, String routingKey,
						AMQP.BasicProperties properties, byte[] body)
						throws IOException {
					messageHandler.handleReturn(replyCode, replyText, exchange, routingKey, properties, body);
				}
				
			});
			//开启发布消息确认机制
			channel.confirmSelect();
			// Redeclaring an existing exchange with a different type or durability makes the
			// broker close the channel with an error.
			channel.exchangeDeclare(publishExchangeName, this.exchangeType,this.durable);
			channel.exchangeDeclare(receiveExchangeName, this.exchangeType,this.durable);
			//存活性交换机
			channel.exchangeDeclare(aliveExchangeName,"fanout",false);
		
			Map<String,Object> args = new HashMap<String,Object>();
			// x-message-ttl is a per-queue message lifetime in milliseconds, and 432000000 is 5 ×
			// 24 × 3600 × 1000.
			if(this.queueExpiration != null){
				args.put("x-message-ttl", this.queueExpiration);
			}
			channel.queueDeclare(queueName, durable, exclusive, autoDelete, args);
			channel.queueBind(queueName,receiveExchangeName,routeKey);
			// basicQos caps the number of unacknowledged deliveries at qos; it only limits flow
			// when autoAck is false.
			channel.basicQos(this.qos);
			// QueueingConsumer buffers deliveries in memory; the thread below takes them off one
			// at a time with nextDelivery, which blocks until one arrives.
			final QueueingConsumer consumer = new QueueingConsumer(channel);
			channel.basicConsume(queueName, autoAck, consumer);
			new Thread("AMQPClient-" + consumerTag) {

				@Override
				public void run() {
					try {
						while (true) {
							QueueingConsumer.Delivery delivery = consumer.nextDelivery();
							long deliveryTag = delivery.getEnvelope().getDeliveryTag();
							// The body is decoded with the platform default charset, which is
							// UTF-8 on Android.
							String message = new String(delivery.getBody());
							messageHandler.handleDelivery(message);
							// With manual acks, the ack is sent only after handleDelivery returns;
							// an exception before that point ends the loop without acking.
							if(!autoAck){
								consumer.getChannel().basicAck(deliveryTag, false);
							}
						}
					} catch (Exception ex) {
						LogUtil.info(LOGTAG, "停止接收消息: " + ex);
					}
				}
			}.start();
		} catch (Exception ex) {
			LogUtil.error(LOGTAG, "连接服务器失败", ex);
			// Rethrown after logging, so callers such as publish() see the failure.
			throw ex;
		} 
	}

	/**
	 * 发布消息
	 * @param message
	 * @throws Exception
	 */
	public  synchronized void publish(String message) throws Exception {
		// Reconnects lazily when there is no open connection or the channel has been cleared.
		if(connection == null || !connection.isOpen() || channel == null){
			connect();
		}
		try {
			 // Every message goes to the publish exchange with the fixed routing key "callback"
			 // and is marked persistent text/plain. getBytes uses the platform charset.
			 channel.basicPublish(publishExchangeName,
					"callback",mandatory,
					 MessageProperties.PERSISTENT_TEXT_PLAIN,
					message.getBytes());
		} catch (Exception ex) {
			LogUtil.error(LOGTAG, "发送消息失败", ex);
			throw ex;
		}
	}

	/**
	 * 订阅主题
	 * @param exchangeName
	 * @param routeKey
	 * @throws Exception
	 */
	public synchronized void subcrible(String exchangeName,String routeKey)
			throws Exception {
		LogUtil.info(LOGTAG,"队列："+queueName+ " 绑定交换机："+exchangeName);
		if(connection == null || !connection.isOpen()){
			connect();
		}
		try {
			// The exchange is always declared as a topic exchange, whatever exchangeType holds,
			// with the configured durability, before the queue is bound to it with routeKey.
			channel.exchangeDeclare(exchangeName, "topic",durable);
			channel.queueBind(queueName,exchangeName,routeKey);
		} catch (Exception ex) {
			LogUtil.error(LOGTAG, "订阅主题失败", ex);
			throw ex;
		}
	}

	/**
	 * 退订主题
	 * @param exchangeName
	 * @param routeKey
	 * @throws Exception
	 */
	public synchronized void unsubcrible(String exchangeName,String routeKey)
			throws Exception {
		LogUtil.info(LOGTAG,"队列："+queueName+ " 从交换机："+exchangeName+"解绑");
		if(connection == null || !connection.isOpen()){
			connect();
		}
		try {
			// Only the binding is removed; the exchange stays declared.
			channel.queueUnbind(queueName,exchangeName,routeKey);
		} catch (Exception ex) {
			LogUtil.error(LOGTAG, "退订主题失败", ex);
			throw ex;
		}
	}

	
	/**
	 * 保活
	 * @throws Exception
	 */
	public synchronized void keepAlive() throws Exception{
		if(connection == null || !connection.isOpen()){
			connect();
		}
		try {
			 // Publishes the bytes "alive" to the fanout alive exchange with mandatory off, so
			 // nothing is returned when no queue is bound to it.
			 channel.basicPublish(aliveExchangeName,"",false,
					 MessageProperties.PERSISTENT_TEXT_PLAIN,
					"alive".getBytes());
		} catch (Exception ex) {
			LogUtil.error(LOGTAG, "发送消息失败", ex);
			throw ex;
		} 
	}
	/**
	 * 退出连接
	 * @throws Exception
	 */
	public  synchronized void disconnect() throws Exception{
		// The channel closes before its connection. The finally clears both fields even when
		// closing throws, so the next publish, subcrible, unsubcrible or keepAlive reconnects.
		if(connection != null && connection.isOpen()){
			try {
				channel.close();
				connection.close();
			} catch (Exception ex) {
				LogUtil.error(LOGTAG, "退出服务器失败", ex);
				throw ex;
			} finally {
				connection = null;
				channel = null;
			}
		}else{
			connection = null;
			channel = null;
		}
	}
	
	/**
	 * Checks only the connection, so an open connection with a closed channel still counts as
	 * connected.
	 */
	public boolean isConnected() {
		if (connection == null) {
			return false;
		}
		return connection.isOpen();
	}

	public String[] getHostNames() {
		return hostNames;
	}

	/**
	 * Hosts and ports become addresses inside connect(), so a change takes effect on the next
	 * connect().
	 */
	public void setHostNames(String[] hostNames) {
		this.hostNames = hostNames;
	}

	public String[] getPorts() {
		return ports;
	}

	public void setPorts(String[] ports) {
		this.ports = ports;
	}

	public boolean isDurable() {
		return durable;
	}

	public void setDurable(boolean durable) {
		this.durable = durable;
	}

	public boolean isAutoDelete() {
		return autoDelete;
	}

	public void setAutoDelete(boolean autoDelete) {
		this.autoDelete = autoDelete;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public String getExchangeType() {
		return exchangeType;
	}

	public void setExchangeType(String exchangeType) {
		this.exchangeType = exchangeType;
	}

	public String getPublishExchangeName() {
		return publishExchangeName;
	}

	public void setPublishExchangeName(String publishExchangeName) {
		this.publishExchangeName = publishExchangeName;
	}

	public String getReceiveExchangeName() {
		return receiveExchangeName;
	}

	public void setReceiveExchangeName(String receiveExchangeName) {
		this.receiveExchangeName = receiveExchangeName;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public Integer getQos() {
		return qos;
	}

	public void setQos(Integer qos) {
		this.qos = qos;
	}

	public String getRouteKey() {
		return routeKey;
	}

	/**
	 * Read only by the queueBind in connect(), so a new value applies from the next connect().
	 */
	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}



	public MessageHandler getMessageHandler() {
		return messageHandler;
	}


	public void setMessageHandler(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}


	public boolean isAutoAck() {
		return autoAck;
	}


	public void setAutoAck(boolean autoAck) {
		this.autoAck = autoAck;
	}


	public boolean isAutoReconnect() {
		return autoReconnect;
	}

}
