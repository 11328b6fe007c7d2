/*
 * Starts a non-web Spring Boot context whose imported registrar declares two XA data sources on
 * in-memory H2 databases and one Redis cluster. The tests then check the beans and use them. Other
 * cases start a second context with a missing Redis prefix, and call the data-source handler
 * directly with a duplicate name prefix. The Redis test needs a running cluster at the configured
 * node.
 */
package com.alteto.tiny.register.configuration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alteto.tiny.register.configuration.definition.TinyDataSourceBeanDefinition;
import com.alteto.tiny.register.configuration.definition.TinyJedisClusterBeanDefinition;
import com.alteto.tiny.register.configuration.definition.TinySimpleBeanDefinition;
import com.alteto.tiny.register.handler.TinySimpleDataSourceBeanDefinition;
import com.atomikos.jdbc.AtomikosDataSourceBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.jooq.DSLContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.SimpleBeanDefinitionRegistry;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import redis.clients.jedis.JedisCluster;

class TinySimpleBeanDefinitionRegistrarTest {

	static class Registrar extends TinySimpleBeanDefinitionRegistrar {
		@Override
		protected List<TinySimpleBeanDefinition> beanDefinitions() {
			// order sets every flag and is primary, stock sets none, and the third argument makes
			// the Redis cluster bean primary, as the Redis test checks.
			return List.of(TinyDataSourceBeanDefinition.of("order", "tiny.order").setPrimary(true).setJooqCtx(true)
					.setJdbctemplate(true).setNamedJdbctemplate(true), TinyDataSourceBeanDefinition.of("stock", "tiny.stock"),
					TinyJedisClusterBeanDefinition.of("redis", "tiny.redis", true));
		}
	}

	@EnableAutoConfiguration
	@Import(Registrar.class)
	static class Application {
	}

	static class MissingRedisRegistrar extends TinySimpleBeanDefinitionRegistrar {
		@Override
		protected List<TinySimpleBeanDefinition> beanDefinitions() {
			// No property under tiny.missing is supplied, so binding this prefix has nothing to
			// find.
			return List.of(TinyJedisClusterBeanDefinition.of("redis", "tiny.missing"));
		}
	}

	@EnableAutoConfiguration
	@Import(MissingRedisRegistrar.class)
	static class MissingRedisApplication {
	}

	/**
	 * Spring resolves the placeholder from the environment, so TINY_REDIS_PORT picks the cluster
	 * port and 7000 is used when it is unset.
	 */
	private static final String NODE = "127.0.0.1:${TINY_REDIS_PORT:7000}";

	private static ConfigurableApplicationContext context;

	private static ConfigurableApplicationContext run(Class<?> primarySource) {
		SpringApplication application = new SpringApplication(primarySource);
		application.setWebApplicationType(WebApplicationType.NONE);
		// The two data sources get separate H2 memory databases in MySQL mode. The Redis host list
		// repeats NODE around a blank entry; the Redis test expects this to reduce to one node.
		return application.run("--tiny.order.unique-resource-name=order",
				"--tiny.order.xa-data-source-class-name=org.h2.jdbcx.JdbcDataSource",
				"--tiny.order.xa-properties.url=jdbc:h2:mem:order;MODE=MySQL", "--tiny.stock.unique-resource-name=stock",
				"--tiny.stock.xa-data-source-class-name=org.h2.jdbcx.JdbcDataSource",
				"--tiny.stock.xa-properties.url=jdbc:h2:mem:stock;MODE=MySQL", "--tiny.redis.host-port=" + NODE + ", ," + NODE);
	}

	@BeforeAll
	static void start() {
		context = run(Application.class);
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	@Test
	void dataSourceIsPrimaryAndItsJooqAndTemplatesReachTheSameDatabase() {
		// The context holds two DataSource beans, so lookup by type succeeding and returning
		// orderDataSource shows that the primary flag reached the data source.
		assertThat(context.getBean("orderDataSource")).isInstanceOf(AtomikosDataSourceBean.class)
				.isSameAs(context.getBean(DataSource.class));
		for (String name : new String[] { "orderCtx", "orderJdbcTemplate", "orderNamedParameterJdbcTemplate" }) {
			// Only the data source is primary; the beans derived from it are not, so type lookups
			// for them would not pick order over another source.
			assertThat(context.getBeanFactory().getMergedBeanDefinition(name).isPrimary()).as(name).isFalse();
		}
		JdbcTemplate jdbcTemplate = context.getBean("orderJdbcTemplate", JdbcTemplate.class);
		// The table is made and filled through the template and then read through jOOQ and the
		// named template. Reading back "pen" both ways shows all three use the same database.
		jdbcTemplate.execute("create table item (id int primary key, name varchar(20))");
		jdbcTemplate.update("insert into item (id, name) values (?, ?)", 1, "pen");
		assertThat(context.getBean("orderCtx", DSLContext.class).fetchValue("select name from item where id = ?", 1))
				.isEqualTo("pen");
		assertThat(context.getBean("orderNamedParameterJdbcTemplate", NamedParameterJdbcTemplate.class)
				.queryForObject("select name from item where id = :id", Map.of("id", 1), String.class)).isEqualTo("pen");
	}

	@Test
	void dataSourceWithNoFlagGetsOnlyItsDataSource() {
		assertThat(context.getBean("stockDataSource")).isInstanceOf(AtomikosDataSourceBean.class);
		// stock set no flags, so none of its three extra beans may exist.
		assertThat(context.containsBean("stockCtx") || context.containsBean("stockJdbcTemplate")
				|| context.containsBean("stockNamedParameterJdbcTemplate")).isFalse();
	}

	@Test
	void jedisClusterStoresAndReadsAValue() {
		JedisCluster jedisCluster = context.getBean("redis", JedisCluster.class);
		BeanDefinition definition = context.getBeanFactory().getMergedBeanDefinition("redis");
		assertThat(definition.isPrimary()).isTrue();
		// Constructor argument 0 is the node set. Three entries, one blank and two equal, must
		// leave one node.
		assertThat((Set<?>) definition.getConstructorArgumentValues().getIndexedArgumentValue(0, Set.class).getValue())
				.hasSize(1);
		jedisCluster.set("tiny:registrar", "value");
		assertThat(jedisCluster.get("tiny:registrar")).isEqualTo("value");
	}

	@Test
	void redisPrefixMissingFromThePropertiesStopsTheStart() {
		// The failure is expected somewhere in the start's cause chain, so only the exception name
		// is matched, not its type.
		assertThatThrownBy(() -> run(MissingRedisApplication.class)).hasStackTraceContaining("NoSuchElementException");
	}

	@Test
	void equalDataSourcePrefixesStopTheRegistration() {
		SimpleBeanDefinitionRegistry registry = new SimpleBeanDefinitionRegistry();
		// The binder is null, and the call is still expected to fail with "duplicate method" and
		// leave the registry empty. So the duplicate prefix must be caught before any binding or
		// registration happens.
		assertThatThrownBy(() -> new TinySimpleDataSourceBeanDefinition(null).registerDataSources(registry,
				List.of(TinyDataSourceBeanDefinition.of("order", "tiny.order"),
						TinyDataSourceBeanDefinition.of("order", "tiny.stock")))).hasStackTraceContaining("duplicate method");
		assertThat(registry.getBeanDefinitionCount()).isZero();
	}

}
