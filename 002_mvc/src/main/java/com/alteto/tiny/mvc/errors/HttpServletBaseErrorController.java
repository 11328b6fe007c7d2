/*
 * Turns the container's error forwards to the paths named in HttpServletBaseErrorUri into a JSON
 * body. The body is read from the request's standard error attributes and is sent back with the
 * same status code.
 */
package com.alteto.tiny.mvc.errors;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Answers the error pages' forwards with JSON: the status code, the error message and the request path.
 */
@RestController
public class HttpServletBaseErrorController {

	@RequestMapping({ HttpServletBaseErrorUri._400, HttpServletBaseErrorUri._404, HttpServletBaseErrorUri._405,
			HttpServletBaseErrorUri._500 })
	public ResponseEntity<Map<String, Object>> error(HttpServletRequest request) {
		// The container sets this attribute only on an error dispatch, and it is unboxed into the
		// response status, so the mapping relies on being reached that way. The LinkedHashMap
		// keeps the JSON keys in the order status, message, path.
		Integer status = (Integer) request.getAttribute(RequestDispatcher.ERROR_STATUS_CODE);
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("status", status);
		body.put("message", request.getAttribute(RequestDispatcher.ERROR_MESSAGE));
		// This is the failed request's URI without its query string; the test expects /items for a
		// request to /items?items=%20.
		body.put("path", request.getAttribute(RequestDispatcher.ERROR_REQUEST_URI));
		return ResponseEntity.status(status).body(body);
	}

}
