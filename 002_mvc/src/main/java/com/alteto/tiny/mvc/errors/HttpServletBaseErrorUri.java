/*
 * Holds the error page paths that WebApplicationMvcRegistryConfig maps HTTP 400, 404, 405 and 500
 * to.
 */
package com.alteto.tiny.mvc.errors;

public class HttpServletBaseErrorUri {

	public final static String _400 = "/400";

	public final static String _404 = "/404";

	public final static String _405 = "/405";

	public final static String _500 = "/500";

}
