/*
 * Generates one Spring configuration class at runtime with Javassist and registers it as a bean
 * definition. For each data source definition it writes a @Bean method that returns an Atomikos
 * data source bound through @ConfigurationProperties. It can also write jOOQ, JdbcTemplate and
 * NamedParameterJdbcTemplate methods that take that data source by @Qualifier. Each method must be
 * added to the class before toClass loads it, after which Spring can read the annotations by
 * reflection.
 */
package com.alteto.tiny.register.handler;

import com.alteto.tiny.register.configuration.definition.TinyDataSourceBeanDefinition;

import java.util.ArrayList;
import java.util.List;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.Modifier;
import javassist.NotFoundException;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ClassFile;
import javassist.bytecode.ConstPool;
import javassist.bytecode.ParameterAnnotationsAttribute;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.ArrayMemberValue;
import javassist.bytecode.annotation.StringMemberValue;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.support.SimpleBeanDefinitionRegistry;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.util.ClassUtils;

public class TinySimpleDataSourceBeanDefinition {

	private static final String ATOMIKOS = "com.atomikos.jdbc.AtomikosDataSourceBean";
	private static final String CONFIGURATION = "org.springframework.context.annotation.Configuration";
	private static final String TRANSACTION_MANAGEMENT = "org.springframework.transaction.annotation.EnableTransactionManagement";
	private static final String PRIMARY = "org.springframework.context.annotation.Primary";
	private static final String BEAN = "org.springframework.context.annotation.Bean";
	private static final String PROPERTIES = "org.springframework.boot.context.properties.ConfigurationProperties";
	private static final String QUALIFIER = "org.springframework.beans.factory.annotation.Qualifier";
	private static final String DATA_SOURCE = "javax.sql.DataSource";
	private static final String DSL_CONTEXT = "org.jooq.DSLContext";
	private static final String JDBCTEMPLATE = "org.springframework.jdbc.core.JdbcTemplate";
	private static final String NAMED_JDBCTEMPLATE = "org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate";
	/**
	 * Fixed name of the generated class; it holds the bean methods of every definition in the
	 * list.
	 */
	private static final String DYNAMIC_CLASS_NAME = "com.alteto.tiny.register.TinyAutoDbConnectionConfiguration";

	/**
	 * Keeps no state; each registerDataSources call builds its own pool and class.
	 */
	public TinySimpleDataSourceBeanDefinition(Binder binder) {
	}

	public static void main(String[] args) {
		List<TinyDataSourceBeanDefinition> dataSources = new ArrayList<TinyDataSourceBeanDefinition>();
		dataSources.add(TinyDataSourceBeanDefinition.of("aa", "com.alteto"));
		new TinySimpleDataSourceBeanDefinition(null).registerDataSources(new SimpleBeanDefinitionRegistry(), dataSources);
	}

	public void registerDataSources(BeanDefinitionRegistry registry, List<TinyDataSourceBeanDefinition> dataSources) {
		// A null or empty list generates and registers nothing.
		if (null == dataSources || dataSources.isEmpty())
			return;
		// A fresh pool that searches the default class loader, so that classPool.get can find
		// DataSource, DSLContext and the template classes on the application's classpath.
		ClassPool classPool = new ClassPool();
		classPool.insertClassPath(new LoaderClassPath(ClassUtils.getDefaultClassLoader()));
		CtClass configurationClass = classPool.makeClass(DYNAMIC_CLASS_NAME);
		ClassFile configurationClassFile = configurationClass.getClassFile();
		ConstPool configurationConstPool = configurationClassFile.getConstPool();
		// The class-level annotations are runtime-visible so Spring sees @Configuration and
		// @EnableTransactionManagement on the loaded class.
		AnnotationsAttribute attribute = new AnnotationsAttribute(configurationConstPool,
				AnnotationsAttribute.visibleTag);
		Annotation configuration = new Annotation(CONFIGURATION, configurationConstPool);
		attribute.addAnnotation(configuration);
		Annotation transactionManagement = new Annotation(TRANSACTION_MANAGEMENT, configurationConstPool);
		attribute.addAnnotation(transactionManagement);
		configurationClassFile.addAttribute(attribute);
		try {
			// Every definition adds its methods to the same class, so bean names from different
			// prefixes must not collide.
			for (TinyDataSourceBeanDefinition beanDefinition : dataSources) {
				makeDataSourceBeanMethod(classPool, configurationConstPool, configurationClass, beanDefinition);
			}
		} catch (NotFoundException | CannotCompileException e) {
			// A method that cannot be made stops the registration before the class is loaded.
			throw new IllegalStateException(e);
		}
		GenericBeanDefinition genericBeanDefinition = new GenericBeanDefinition();
		try {
			// toClass turns the bytecode into a loaded Class, after which no more methods can be
			// added, so this must follow the loop.
			genericBeanDefinition.setBeanClass(configurationClass.toClass());
		} catch (CannotCompileException e) {
			throw new IllegalStateException(e);
		}
		registry.registerBeanDefinition("tinyAutoDbConnectionConfiguration", genericBeanDefinition);
	}

	private void makeDataSourceBeanMethod(ClassPool classPool, ConstPool constPool, CtClass configurationClass,
			TinyDataSourceBeanDefinition beanDefinition) throws NotFoundException, CannotCompileException {
		// Example: the prefix "order" gives the data source bean "orderDataSource", and also
		// "orderCtx", "orderJdbcTemplate" and "orderNamedParameterJdbcTemplate"; the dependent
		// methods name "orderDataSource" in their qualifier.
		String dataSourceMethodName = beanDefinition.getBeanNamePrefix() + "DataSource";
		StringBuffer methodBody = new StringBuffer();
		// The bean is created empty; its settings come from the @ConfigurationProperties prefix
		// that makeJdbcMethod adds, which Spring binds after the method returns.
		methodBody.append("{\n return new com.atomikos.jdbc.AtomikosDataSourceBean(); \n}");
		// True marks the data source method: it has no parameters, takes @ConfigurationProperties,
		// and may take @Primary.
		makeJdbcMethod(classPool, constPool, configurationClass, beanDefinition, DATA_SOURCE, null,
				methodBody.toString(), "DataSource", dataSourceMethodName, true);
		// 如果是需要jooq的
		CtClass[] arguments = makeDataSourceArgument(classPool, dataSourceMethodName);
		// The buffer is cleared before each reuse; in Javassist source, $1 is the first parameter,
		// the injected data source.
		if (beanDefinition.getJooqCtx()) {
			methodBody.delete(0, methodBody.length());
			// The jOOQ context is always built with the MySQL dialect.
			methodBody.append("{\n return org.jooq.impl.DSL.using($1, org.jooq.SQLDialect.MYSQL); \n }");
			makeJdbcMethod(classPool, constPool, configurationClass, beanDefinition, DSL_CONTEXT, arguments,
					methodBody.toString(), "Ctx", dataSourceMethodName, false);
		}
		if (beanDefinition.getJdbctemplate()) {
			methodBody.delete(0, methodBody.length());
			methodBody.append("{\n return new org.springframework.jdbc.core.JdbcTemplate($1);\n }");
			makeJdbcMethod(classPool, constPool, configurationClass, beanDefinition, JDBCTEMPLATE, arguments,
					methodBody.toString(), "JdbcTemplate", dataSourceMethodName, false);
		}
		if (beanDefinition.getNamedJdbctemplate()) {
			methodBody.delete(0, methodBody.length());
			methodBody.append(
					"{\n return new org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate($1);\n }");
			makeJdbcMethod(classPool, constPool, configurationClass, beanDefinition, NAMED_JDBCTEMPLATE, arguments,
					methodBody.toString(), "NamedParameterJdbcTemplate", dataSourceMethodName, false);
		}
	}

	private void makeJdbcMethod(ClassPool classPool, ConstPool constPool, CtClass beanClass,
			TinyDataSourceBeanDefinition beanDefinition, String returnClass, CtClass[] arguments, String methodBody,
			String nameSuffix, String dataSourceName, boolean isConfigurationProperties) throws NotFoundException, CannotCompileException {
		
		String methodName = beanDefinition.getBeanNamePrefix() + nameSuffix;
		// Resolves the return type by its full name through the pool; if the class is not on the
		// classpath, as when jOOQ is absent and a context is requested, this throws
		// NotFoundException.
		CtClass returnCtClass = classPool.get(returnClass);
		// A null arguments array, as passed for the data source, gives a method with no
		// parameters.
		CtMethod beanMethod = new CtMethod(returnCtClass, methodName, arguments, beanClass);
		beanMethod.setModifiers(Modifier.PUBLIC);
		beanMethod.setBody(methodBody);
		AnnotationsAttribute attribute = new AnnotationsAttribute(constPool, AnnotationsAttribute.visibleTag);
		// @Primary can only land on a data source method, so the template and context beans never
		// get it even when their definition is primary.
		if (beanDefinition.getPrimary() && isConfigurationProperties ) {
			Annotation primary = new Annotation(PRIMARY, constPool);
			attribute.addAnnotation(primary);
		}
		Annotation beanAnnotation = new Annotation(BEAN, constPool);
		// The name member of @Bean is an array, so the method name is wrapped in a one-element
		// array, and the bean name then equals the method name.
		ArrayMemberValue beanNames = new ArrayMemberValue(constPool);
		StringMemberValue[] memberValues = { new StringMemberValue(methodName, constPool) };
		beanNames.setValue(memberValues);
		beanAnnotation.addMemberValue("name", beanNames);
		attribute.addAnnotation(beanAnnotation);
		if (isConfigurationProperties) {
			Annotation properties = new Annotation(PROPERTIES, constPool);
			// The data source properties are bound from the definition's prefix.
			StringMemberValue propertiesPrefix = new StringMemberValue(beanDefinition.getPropertiesPrefix(), constPool);
			properties.addMemberValue("prefix", propertiesPrefix);
			attribute.addAnnotation(properties);
		}
		// All method annotations go into this one runtime-visible attribute.
		beanMethod.getMethodInfo().addAttribute(attribute);
		if (!isConfigurationProperties) {
			// 非数据源方法的参数按名称注入对应的数据源
			ParameterAnnotationsAttribute parameterAttribute = new ParameterAnnotationsAttribute(constPool,
					ParameterAnnotationsAttribute.visibleTag);
			Annotation qualifier = new Annotation(QUALIFIER, constPool);
			qualifier.addMemberValue("value", new StringMemberValue(dataSourceName, constPool));
			// One parameter with one annotation, so the shape must match the single DataSource
			// from makeDataSourceArgument.
			Annotation[][] paramArrays = new Annotation[1][1];
			paramArrays[0][0] = qualifier;
			parameterAttribute.setAnnotations(paramArrays);
			beanMethod.getMethodInfo().addAttribute(parameterAttribute);
		}
		beanClass.addMethod(beanMethod);
	}

	/**
	 * One DataSource parameter, resolved through the same pool.
	 */
	private CtClass[] makeDataSourceArgument(ClassPool classPool, String dataSourceName) throws NotFoundException {
		return new CtClass[] { classPool.get(DATA_SOURCE) };
	}
}
