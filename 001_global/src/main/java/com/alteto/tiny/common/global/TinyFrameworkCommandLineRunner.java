/*
 * Declares a single-method callback that takes a Class and may throw any Exception.
 */
package com.alteto.tiny.common.global;

public interface TinyFrameworkCommandLineRunner {
    void run(Class<?> primarySource) throws Exception;
}
