/*
 * Example application started through TinyMvcApplication, so the runners, the JSON error
 * controller and the banner all apply. Its nested registrar declares the item data source and a
 * Redis cluster, read from tiny.item.* and tiny.redis.*. Those properties must be present, or the
 * start fails as in the register test.
 */
package com.alteto.tiny.example;

import com.alteto.tiny.mvc.TinyMvcApplication;
import com.alteto.tiny.register.configuration.TinySimpleBeanDefinitionRegistrar;
import com.alteto.tiny.register.configuration.definition.TinyDataSourceBeanDefinition;
import com.alteto.tiny.register.configuration.definition.TinyJedisClusterBeanDefinition;
import com.alteto.tiny.register.configuration.definition.TinySimpleBeanDefinition;

import java.util.List;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

@SpringBootApplication
@Import(ExampleApplication.Registrar.class)
public class ExampleApplication {

	static class Registrar extends TinySimpleBeanDefinitionRegistrar {
		@Override
		protected List<TinySimpleBeanDefinition> beanDefinitions() {
			// item is primary and gets itemCtx and itemJdbcTemplate but no named template. The
			// Redis bean is named redis and is built with the two-argument of().
			return List.of(TinyDataSourceBeanDefinition.of("item", "tiny.item").setPrimary(true).setJooqCtx(true)
					.setJdbctemplate(true), TinyJedisClusterBeanDefinition.of("redis", "tiny.redis"));
		}
	}

	public static void main(String[] args) throws Exception {
		TinyMvcApplication.run(ExampleApplication.class, args);
	}

}
