/*
 * Starts the framework's Spring Boot web application in a fixed order. Each runner in TinyCommon
 * first receives the primary class, and only then is the SpringApplication built from that class,
 * the MVC registry configuration and the JSON error controller.
 */
package com.alteto.tiny.mvc;

import com.alteto.tiny.common.global.TinyCommon;
import com.alteto.tiny.common.global.TinyFrameworkCommandLineRunner;
import com.alteto.tiny.mvc.configuration.WebApplicationMvcRegistryConfig;
import com.alteto.tiny.mvc.errors.HttpServletBaseErrorController;
import com.alteto.tiny.mvc.other.TinyBanner;

import java.util.LinkedHashSet;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The framework's start: runs the TinyCommon runners, then starts the application with the MVC
 * configuration, the packages in TinyCommon.scanPacks and the TinyBanner.
 */
public class TinyMvcApplication {

	public static ConfigurableApplicationContext run(Class<?> primarySource, String... args) throws Exception {
		for (TinyFrameworkCommandLineRunner runner : TinyCommon.tinyFrameworkRunners) {
			runner.run(primarySource);
		}
		SpringApplication application = new SpringApplication(primarySource, WebApplicationMvcRegistryConfig.class,
				HttpServletBaseErrorController.class);
		// This runs after the runners, so packages they add to scanPacks are included. Spring Boot
		// treats each string as a class name, package or resource location, and the LinkedHashSet
		// copy keeps their order and drops repeats.
		application.setSources(new LinkedHashSet<>(TinyCommon.scanPacks));
		application.setBanner(new TinyBanner());
		return application.run(args);
	}

}
