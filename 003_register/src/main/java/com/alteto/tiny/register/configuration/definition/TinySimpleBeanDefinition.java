package com.alteto.tiny.register.configuration.definition;

/**
 * 
 * 注入bean的时候需要的定义，包括bean的名称，bean配置 , bean所需参数等
 *
 */
public interface TinySimpleBeanDefinition {
	 
}
