/*
 * Declares a one-method callback that takes a Class and may throw any exception.
 */
package com.alteto.tiny.common.global;

public interface TinyStartApplicationRunning {
	public void execute(Class<?> source) throws Exception;
}
