/*
 * Pool settings for a Jedis cluster client: extends the Jedis pool config with a host list, a
 * redirect limit (default 5) and a timeout (default 1000), with setters that return this so calls
 * chain.
 */
package com.alteto.tiny.register.business;

import redis.clients.jedis.JedisPoolConfig;

public class JedisClusterProperties extends JedisPoolConfig {
	/**
	 * Comma-separated host:port entries, for example "h1:7000,h2:7001", split by the cluster
	 * registrar.
	 */
	private String hostPort;
	private int maxRedirction = 5;
	private int timeOut = 1000; 
	public String getHostPort() {
		return hostPort;
	}
	public JedisClusterProperties  setHostPort(String hostPort) {
		this.hostPort = hostPort;
		return this;
	}
	public int getMaxRedirction() {
		return maxRedirction;
	}
	public JedisClusterProperties   setMaxRedirction(int maxRedirction) {
		this.maxRedirction = maxRedirction;
		return this;
	}
	public int getTimeOut() {
		return timeOut;
	}
	public JedisClusterProperties   setTimeOut(int timeOut) {
		this.timeOut = timeOut;
		return this;
	} 
	
	
}
