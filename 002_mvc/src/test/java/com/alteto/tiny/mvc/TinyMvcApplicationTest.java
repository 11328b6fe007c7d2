/*
 * Starts the whole MVC stack once, on a random port, and checks it over real HTTP. Before the
 * start, a runner is added to the shared TinyCommon list. It records the primary class and adds
 * the sample controller's package to scanPacks, which is the only way that controller gets
 * scanned. The tests then read what was captured and send requests to the running server.
 */
package com.alteto.tiny.mvc;

import static org.assertj.core.api.Assertions.assertThat;

import com.alteto.tiny.common.global.TinyCommon;
import com.alteto.tiny.mvc.sample.ItemController;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

@ExtendWith(OutputCaptureExtension.class)
class TinyMvcApplicationTest {

	@EnableAutoConfiguration
	static class Application {
	}

	private static Class<?> received;
	private static String startOutput;
	private static ConfigurableApplicationContext context;

	@BeforeAll
	static void start(CapturedOutput output) throws Exception {
		// This must be added before run, which walks the runner list first and copies scanPacks
		// after that. Added later, /items would not exist and every request test would fail with
		// 404.
		TinyCommon.tinyFrameworkRunners.add(primarySource -> {
			received = primarySource;
			TinyCommon.scanPacks.add(ItemController.class.getPackage().getName());
		});
		// Port 0 lets the embedded server pick a free port. The start output is taken right after
		// run, so it holds the banner.
		context = TinyMvcApplication.run(Application.class, "--server.port=0");
		startOutput = output.getOut();
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	private static HttpResponse<String> send(String method, String path) throws Exception {
		// The real port is only known once the server has started, so it is read from the web
		// server on every call instead of from the argument.
		int port = ((ServletWebServerApplicationContext) context).getWebServer().getPort();
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
				.method(method, HttpRequest.BodyPublishers.noBody()).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void startRunsTheRunnersAndPrintsTheBanner() {
		assertThat(received).isEqualTo(Application.class);
		assertThat(startOutput).contains(" :: Mvc For Tiny Framework :: ");
	}

	@Test
	void jsonParameterIsReadIntoItsGenericTypeAndNullFieldsAreLeftOut() throws Exception {
		// The second item has no count. The response must equal this exact text, so the null count
		// is expected to be left out on the way back, and the field order must stay name, count.
		String items = "[{\"name\":\"pen\",\"count\":2},{\"name\":\"ink\"}]";
		HttpResponse<String> response = send("GET", "/items?items=" + URLEncoder.encode(items, StandardCharsets.UTF_8));
		assertThat(response.statusCode()).isEqualTo(200);
		assertThat(response.body()).isEqualTo(items);
	}

	@Test
	void errorsAnswerJson() throws Exception {
		// Each row holds method, path, expected status and expected JSON path. A lone space (%20)
		// is expected to be rejected with 400, an unmapped path gives 404, POST on the GET-only
		// /items gives 405, and the thrown exception in /fail gives 500.
		String[][] cases = { { "GET", "/items?items=%20", "400", "/items" }, { "GET", "/nowhere", "404", "/nowhere" },
				{ "POST", "/items", "405", "/items" }, { "GET", "/fail", "500", "/fail" } };
		for (String[] c : cases) {
			HttpResponse<String> response = send(c[0], c[1]);
			assertThat(response.statusCode()).isEqualTo(Integer.parseInt(c[2]));
			Map<String, Object> body = new ObjectMapper().readValue(response.body(), Map.class);
			assertThat(body).containsEntry("status", Integer.parseInt(c[2])).containsEntry("path", c[3]);
		}
	}

}
