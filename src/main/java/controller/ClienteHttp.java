/*
 * Gives the platform services one shared HTTP/1.1 client with a 10 s connect limit and a 30 s
 * limit for each whole request, and turns an interrupt into an IOException.
 */
package controller;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Envía las peticiones a la plataforma. Un fallo de conexión llega como IOException.
 */
final class ClienteHttp {

	private static final HttpClient cliente = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
			.connectTimeout(Duration.ofSeconds(10)).build();

	private ClienteHttp() {
	}

	static HttpResponse<String> enviar(HttpRequest.Builder peticion) throws IOException {
		try {
			return cliente.send(peticion.timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString());
		} catch (InterruptedException e) {
			// The interrupt flag is set again before the wrap, so callers that catch only
			// IOException still leave the thread marked as interrupted.
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}
}
