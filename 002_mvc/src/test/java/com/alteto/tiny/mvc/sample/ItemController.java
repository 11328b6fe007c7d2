/*
 * A test-only controller that echoes a list read from a JSON request parameter and offers an
 * endpoint that always fails, so the error JSON can be checked.
 */
package com.alteto.tiny.mvc.sample;

import com.alteto.tiny.mvc.resolver.TinyParamJson;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ItemController {

	public static class Item {
		public String name;
		public Integer count;
	}

	@GetMapping("/items")
	public List<Item> items(@TinyParamJson @RequestParam("items") List<Item> items) {
		return items;
	}

	@GetMapping("/fail")
	public String fail() {
		throw new IllegalStateException("failed");
	}

}
