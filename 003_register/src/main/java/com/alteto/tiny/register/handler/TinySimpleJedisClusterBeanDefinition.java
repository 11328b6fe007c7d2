/*
 * Registers one JedisCluster bean definition per entry in the list. Each entry's prefix is bound
 * through the Spring Boot Binder into JedisClusterProperties, and those properties supply the four
 * constructor arguments. The Binder given to the constructor is used for every binding.
 */
package com.alteto.tiny.register.handler;

import com.alteto.tiny.register.business.JedisClusterProperties;
import com.alteto.tiny.register.configuration.definition.TinyJedisClusterBeanDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.boot.context.properties.bind.Binder;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

public class TinySimpleJedisClusterBeanDefinition {
	private Binder binder;
	 
	public TinySimpleJedisClusterBeanDefinition(Binder binder) {
		this.binder = binder;
	}
	
	public void registerJedisCluster(BeanDefinitionRegistry registry,List<TinyJedisClusterBeanDefinition> jedisClusters) {
 		// A null or empty list registers nothing.
 		if(null == jedisClusters || jedisClusters.isEmpty())return;
		JedisClusterProperties properties = null;
		for(TinyJedisClusterBeanDefinition  beanDefinition:jedisClusters) {
			 // get() throws when nothing is bound under the prefix, so every listed prefix must
			 // have properties.
			 properties = binder
					 .bind(beanDefinition.getPropertiesPrefix(), JedisClusterProperties.class).get();
			 GenericBeanDefinition genericBeanDefinition = new GenericBeanDefinition();
			 genericBeanDefinition.setBeanClass(JedisCluster.class);
			 genericBeanDefinition.setPrimary(beanDefinition.getPrimary());
			 ConstructorArgumentValues values = new ConstructorArgumentValues();
			 // The indices follow the JedisCluster constructor of hosts, timeout, max redirects
			 // and pool config; the properties object fills the last slot itself because it
			 // extends JedisPoolConfig.
			 values.addIndexedArgumentValue(0, getJedisClusterHosts(properties) );
			 values.addIndexedArgumentValue(1, properties.getTimeOut() );
			 values.addIndexedArgumentValue(2, properties.getMaxRedirction() );
			 values.addIndexedArgumentValue(3, properties );
			 genericBeanDefinition.setConstructorArgumentValues(values);
			 registry.registerBeanDefinition(beanDefinition.getBeanName(), genericBeanDefinition);
 		}
	}
	
	private Set<HostAndPort> getJedisClusterHosts(JedisClusterProperties properties){
		Set<HostAndPort> hosts = new HashSet<HostAndPort>();
	    // Example: "h1:7000,,h2:7001" yields h1:7000 and h2:7001, because the empty middle entry
	    // is skipped.
	    for(String  entry :properties.getHostPort().split(",")) {
	    	   if(null ==  entry || entry.trim().length() <= 0)continue;
	    	   String[] hp = entry.split(":");
	    	   // Each entry must contain host:port; with no colon the index 1 lookup throws, and a
	    	   // port that is not a number throws NumberFormatException.
	    	   hosts.add(new HostAndPort(hp[0], Integer.parseInt(hp[1])));
	    }
		return hosts;
	}
	 
}
