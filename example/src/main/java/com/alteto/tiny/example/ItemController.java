/*
 * REST endpoint that stores a JSON list of items and reports totals from two stores. It writes the
 * items with the JdbcTemplate, counts the rows with jOOQ on the same data source, and increments a
 * Redis counter on each request.
 */
package com.alteto.tiny.example;

import com.alteto.tiny.mvc.resolver.TinyParamJson;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jooq.DSLContext;
import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.JedisCluster;

@RestController
public class ItemController {

	public static class Item {
		public String name;
		public Integer count;
	}

	private final JdbcTemplate itemJdbcTemplate;
	private final DSLContext itemCtx;
	private final JedisCluster redis;

	/**
	 * The qualifiers are the bean names the registrar derives from the prefixes, item and redis.
	 */
	public ItemController(@Qualifier("itemJdbcTemplate") JdbcTemplate itemJdbcTemplate,
			@Qualifier("itemCtx") DSLContext itemCtx, @Qualifier("redis") JedisCluster redis) {
		this.itemJdbcTemplate = itemJdbcTemplate;
		this.itemCtx = itemCtx;
		this.redis = redis;
		// Runs once when the controller is built; "if not exists" lets rows already in the
		// database be kept.
		itemJdbcTemplate.execute("create table if not exists item (name varchar(100), count int)");
	}

	@GetMapping("/items")
	public Map<String, Object> items(@TinyParamJson @RequestParam("items") List<Item> items) {
		for (Item item : items) {
			// A missing count is inserted as NULL. Inserts run one by one with no transaction
			// shown, so a failure midway leaves the earlier rows in place.
			itemJdbcTemplate.update("insert into item (name, count) values (?, ?)", item.name, item.count);
		}
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("items", items);
		// This counts every row in the table, not just this request's. For example, two items sent
		// to an empty table give 2.
		body.put("rows", itemCtx.fetchCount(DSL.table("item")));
		// INCR treats a missing key as 0, so the first request sees 1 and each later request sees
		// one more.
		body.put("counter", redis.incr("tiny:example:counter"));
		return body;
	}

}
