/*
 * Configures Spring MVC in three parts. A Jackson converter leaves null fields out of JSON
 * responses. A post-processor adds TinyParamJsonArgumentResolver to the handler adapter. Error
 * pages forward 400, 404, 405 and 500 responses to the paths in HttpServletBaseErrorUri. Spring
 * calls each part itself, and registerErrorPages runs because the class implements
 * ErrorPageRegistrar.
 */
package com.alteto.tiny.mvc.configuration;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alteto.tiny.mvc.errors.HttpServletBaseErrorUri;
import com.alteto.tiny.mvc.resolver.TinyParamJsonArgumentResolver;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.web.server.ErrorPage;
import org.springframework.boot.web.server.ErrorPageRegistrar;
import org.springframework.boot.web.server.ErrorPageRegistry;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

@Configuration
public class WebApplicationMvcRegistryConfig implements ErrorPageRegistrar {


	@Bean
	public MappingJackson2HttpMessageConverter mappingJackson2HttpMessageConverter(ObjectMapper objectMapper) {
		// This changes the injected mapper instance itself, so anything else holding that same
		// instance also stops writing null fields.
		objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		return new MappingJackson2HttpMessageConverter(objectMapper);
	}

	/**
	 * Puts TinyParamJsonArgumentResolver ahead of Spring's own resolvers, which would otherwise claim
	 * every @RequestParam parameter first.
	 */
	@Bean
	public static BeanPostProcessor tinyParamJsonArgumentResolverRegistrar() {
		return new BeanPostProcessor() {
			@Override
			public Object postProcessAfterInitialization(Object bean, String beanName) {
				if (bean instanceof RequestMappingHandlerAdapter) {
					RequestMappingHandlerAdapter adapter = (RequestMappingHandlerAdapter) bean;
					List<HandlerMethodArgumentResolver> resolvers = new ArrayList<>();
					resolvers.add(new TinyParamJsonArgumentResolver());
					// The adapter's existing resolvers follow the custom one in their original
					// order.
					resolvers.addAll(adapter.getArgumentResolvers());
					adapter.setArgumentResolvers(resolvers);
				}
				return bean;
			}
		};
	}


	@Override
	public void registerErrorPages(ErrorPageRegistry registry) {
		ErrorPage _400 = new ErrorPage(HttpStatus.BAD_REQUEST, HttpServletBaseErrorUri._400);
		ErrorPage _404 = new ErrorPage(HttpStatus.NOT_FOUND, HttpServletBaseErrorUri._404);
		ErrorPage _405 = new ErrorPage(HttpStatus.METHOD_NOT_ALLOWED, HttpServletBaseErrorUri._405);
		ErrorPage _500 = new ErrorPage(HttpStatus.INTERNAL_SERVER_ERROR, HttpServletBaseErrorUri._500);
		// Other statuses get no page from this registration.
		registry.addErrorPages(_400, _404, _405, _500);
	}


}
