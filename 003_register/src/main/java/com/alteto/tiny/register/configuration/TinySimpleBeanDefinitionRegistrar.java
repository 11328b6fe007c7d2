/*
 * Base class for an application's imported registrar. Spring hands it the Environment, and then
 * calls registerBeanDefinitions once. That call binds the configuration through a Binder, sorts
 * the subclass's definitions by kind, and passes each kind to its handler. Data sources are
 * registered before Redis clusters.
 */
package com.alteto.tiny.register.configuration;

import com.alteto.tiny.register.configuration.definition.TinyDataSourceBeanDefinition;
import com.alteto.tiny.register.configuration.definition.TinyJedisClusterBeanDefinition;
import com.alteto.tiny.register.configuration.definition.TinySimpleBeanDefinition;
import com.alteto.tiny.register.handler.TinySimpleDataSourceBeanDefinition;
import com.alteto.tiny.register.handler.TinySimpleJedisClusterBeanDefinition;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;

/**
 * An application subclasses this, lists its data sources and Redis clusters in beanDefinitions()
 * and @Imports the subclass; their beans are then registered from its configuration.
 */
public abstract class TinySimpleBeanDefinitionRegistrar implements ImportBeanDefinitionRegistrar, EnvironmentAware {
	/**
	 * Set by Spring's Aware callback before registerBeanDefinitions is invoked; the Binder is
	 * built from it.
	 */
	private Environment environment;

	protected abstract List<TinySimpleBeanDefinition> beanDefinitions();

	@Override
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	@Override
	public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
		// One Binder is shared by both handlers, so both read the same property sources.
		Binder binder = Binder.get(environment);
		List<TinyDataSourceBeanDefinition> dataSources = new ArrayList<TinyDataSourceBeanDefinition>();
		List<TinyJedisClusterBeanDefinition> jedisClusters = new ArrayList<TinyJedisClusterBeanDefinition>();
		// beanDefinitions() is called once per registration. Definitions of any other kind match
		// neither branch and are skipped without an error.
		for (TinySimpleBeanDefinition beanDefinition : beanDefinitions()) {
			if (beanDefinition instanceof TinyDataSourceBeanDefinition) {
				dataSources.add((TinyDataSourceBeanDefinition) beanDefinition);
			} else if (beanDefinition instanceof TinyJedisClusterBeanDefinition) {
				jedisClusters.add((TinyJedisClusterBeanDefinition) beanDefinition);
			}
		}
		// Both handlers are called even when their list is empty.
		new TinySimpleDataSourceBeanDefinition(binder).registerDataSources(registry, dataSources);
		new TinySimpleJedisClusterBeanDefinition(binder).registerJedisCluster(registry, jedisClusters);
	}

}
