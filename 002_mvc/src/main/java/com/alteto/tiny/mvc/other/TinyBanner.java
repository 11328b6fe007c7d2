/*
 * Prints a startup banner made of the art lines followed by one strap line. The strap line names
 * the framework, pads with spaces toward a fixed width, and ends with a version suffix when one is
 * known.
 */
package com.alteto.tiny.mvc.other;

import java.io.PrintStream;

import org.springframework.boot.Banner;
import org.springframework.boot.ansi.AnsiOutput;
import org.springframework.core.env.Environment;

public class TinyBanner implements Banner {

	private static final String[] BANNER = {
		"            精          \n" +
		"            精中\n" +
		"            精中\n" +
		"            精中精中精中      \n" +
		"         精中精中精中精中精中    \n" +
		"       精中精中精中精中精中精中  \n" +
		"   精中精中精中精中    精中精中 \n" +
		"  精中精中    精中     精中精中 \n" +
		"   精中      精中     精中中  \n" +
		"   精中      精中     精中   \n" +
		"   精中      精中    精中    \n" +
		"    精中     精中精中精中     \n" +
		"    精中   精中精中精中精中    \n" +
		"     精中精中精中精中精中中    \n" +
		"      精中精中精中精中          \n" +
		"      中    精中             \n" +
		"            精中             \n" +
		"            精中             \n" +
		"            精中             \n" +
		"            精中             \n" +
		"            精中\n" +
		"            中"};


	private static final String TINY_FRAMEWORK = " :: Mvc For Tiny Framework :: ";

	private static final int STRAP_LINE_SIZE = 42;


	@Override
	public void printBanner(Environment environment, Class<?> sourceClass, PrintStream out) {
		for (String line : BANNER) {
			out.println(line);
		}
		// The version is read from the package of Spring Boot's Banner class, so it is Spring
		// Boot's version, not this module's. It is null when the manifest does not carry one,
		// which gives an empty suffix.
		String version = Banner.class.getPackage().getImplementationVersion();
		version = (version != null) ? " (v" + version + ")" : "";
		StringBuilder padding = new StringBuilder();
		// The loop pads until name plus spaces plus suffix total 42 characters. TINY_FRAMEWORK is
		// 30 characters, so with no version 12 spaces are added, and a 9-character suffix leaves
		// 3. Text already 42 or longer gets no padding.
		while (padding.length() < STRAP_LINE_SIZE - (version.length() + TINY_FRAMEWORK.length())) {
			padding.append(" ");
		}
		out.println(AnsiOutput.toString(TINY_FRAMEWORK, padding.toString(), version));
		out.println();
	}

}
