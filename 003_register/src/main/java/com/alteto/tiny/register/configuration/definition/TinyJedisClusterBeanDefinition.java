/*
 * Describes one JedisCluster bean to register: its bean name, the prefix its settings are bound
 * from, and whether it is primary. Both of factories fill it through the chained setters, and the
 * two-argument form sets primary to false.
 */
package com.alteto.tiny.register.configuration.definition;

public class TinyJedisClusterBeanDefinition implements TinySimpleBeanDefinition {
	private String beanName;
	private String propertiesPrefix;
	/**
	 * Boxed, so it stays null until setPrimary is called; both of factories call it.
	 */
	private Boolean primary;
	
	public static TinyJedisClusterBeanDefinition of(String beanName,String propertiesPrefix,boolean primary) {
		return new TinyJedisClusterBeanDefinition().setBeanName(beanName)
				.setPropertiesPrefix(propertiesPrefix)
				.setPrimary(primary);
		
	}
	
	public static TinyJedisClusterBeanDefinition of(String beanName,String propertiesPrefix) {
		return new TinyJedisClusterBeanDefinition().setBeanName(beanName)
				.setPropertiesPrefix(propertiesPrefix)
				.setPrimary(false);
		
		
	}
	
	public String getBeanName() {
		return beanName;
	}
	public TinyJedisClusterBeanDefinition setBeanName(String beanName) {
		this.beanName = beanName;
		return this;
	}
	public String getPropertiesPrefix() {
		return propertiesPrefix;
	}
	public TinyJedisClusterBeanDefinition setPropertiesPrefix(String propertiesPrefix) {
		this.propertiesPrefix = propertiesPrefix;
		return this;
	}

	public Boolean getPrimary() {
		return primary;
	}

	public TinyJedisClusterBeanDefinition setPrimary(Boolean primary) {
		this.primary = primary;
		return this;
	}
	 
}
