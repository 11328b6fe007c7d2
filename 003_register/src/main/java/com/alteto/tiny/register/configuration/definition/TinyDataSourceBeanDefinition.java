/*
 * Describes one data source to register, using a fluent style. The bean-name prefix names the
 * beans; the test shows "order" giving orderDataSource, orderCtx, orderJdbcTemplate and
 * orderNamedParameterJdbcTemplate. The properties prefix selects the configuration to bind, such
 * as tiny.order.*. The flags choose which extra beans to add and whether the data source is
 * primary.
 */
package com.alteto.tiny.register.configuration.definition;

public class TinyDataSourceBeanDefinition implements TinySimpleBeanDefinition {
	private String beanNamePrefix;
	private String propertiesPrefix;
	/**
	 * All four flags start false, so of() alone yields just the data source, as the test's stock
	 * entry shows.
	 */
	private Boolean primary = false;
	private Boolean jooqCtx = false;
	private Boolean jdbctemplate = false;
	private Boolean namedJdbctemplate = false;

	/**
	 * Sets only the two prefixes; the flags can then be chained, since every setter returns this.
	 */
	public static TinyDataSourceBeanDefinition of(String beanNamePrefix,String propertiesPrefix) {
		return new TinyDataSourceBeanDefinition().setBeanNamePrefix(beanNamePrefix)
				.setPropertiesPrefix(propertiesPrefix);
	}

	public String getBeanNamePrefix() {
		return beanNamePrefix;
	}
	public TinyDataSourceBeanDefinition setBeanNamePrefix(String beanNamePrefix) {
		this.beanNamePrefix = beanNamePrefix;
		return this;
	}
	public String getPropertiesPrefix() {
		return propertiesPrefix;
	}
	public TinyDataSourceBeanDefinition setPropertiesPrefix(String propertiesPrefix) {
		this.propertiesPrefix = propertiesPrefix;
		return this;
	}
	public Boolean getPrimary() {
		return primary;
	}
	public TinyDataSourceBeanDefinition setPrimary(Boolean primary) {
		this.primary = primary;
		return this;
	}
	public Boolean getJooqCtx() {
		return jooqCtx;
	}
	public TinyDataSourceBeanDefinition setJooqCtx(Boolean jooqCtx) {
		this.jooqCtx = jooqCtx;
		return this;
	}
	public Boolean getJdbctemplate() {
		return jdbctemplate;
	}
	public TinyDataSourceBeanDefinition setJdbctemplate(Boolean jdbctemplate) {
		this.jdbctemplate = jdbctemplate;
		return this;
	}
	public Boolean getNamedJdbctemplate() {
		return namedJdbctemplate;
	}
	public TinyDataSourceBeanDefinition setNamedJdbctemplate(Boolean namedJdbctemplate) {
		this.namedJdbctemplate = namedJdbctemplate;
		return this;
	}

}
