/*
 * Resolves parameters that carry both @TinyParamJson and @RequestParam. It reads the named request
 * parameter and parses it with Gson into the parameter's declared type.
 */
package com.alteto.tiny.mvc.resolver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.springframework.core.MethodParameter;
import org.springframework.core.ResolvableType;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.annotation.RequestParamMethodArgumentResolver;

public class TinyParamJsonArgumentResolver extends RequestParamMethodArgumentResolver {

	private static Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public TinyParamJsonArgumentResolver() {
		super(false);
	}

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return parameter.hasParameterAnnotation(TinyParamJson.class) && parameter.hasParameterAnnotation(RequestParam.class);
	}

	@Override
	protected Object resolveName(String name, MethodParameter parameter, NativeWebRequest request) throws Exception {
		String value = request.getParameter(name);
		// A missing or blank value returns null, leaving default-value and required handling to
		// the inherited named-value logic.
		if (null == value || "".equals(value.trim())) {
			return null;
		}
		ResolvableType resolvableType = ResolvableType.forMethodParameter(parameter);
		// Passing the full generic Type lets a parameter such as List<Foo> receive Foo elements.
		return GSON.fromJson(value, resolvableType.getType());
	}

}
