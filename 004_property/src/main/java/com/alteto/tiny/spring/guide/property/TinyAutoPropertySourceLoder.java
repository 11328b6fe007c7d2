/*
 * Registers a TinyPropertySourceLoder bean in the Spring context, but only when a
 * PropertySourceLocator bean is already present.
 */
package com.alteto.tiny.spring.guide.property;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.cloud.bootstrap.config.PropertySourceLocator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TinyAutoPropertySourceLoder {

    /**
     *  initlize property source loder
     *
     * @return TinyPropertySourceLoder
     */
    @ConditionalOnBean({PropertySourceLocator.class})
    @Bean
    public TinyPropertySourceLoder getTinyPropertySourceLoder() {
        // Under Spring's default singleton scope, this instance is created once and shared across
        // the context.
        return new TinyPropertySourceLoder();
    }

}
