package controller;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import model.Config;

/**
 * Consulta en la plataforma la última versión de la aplicación.
 */
public class CheckUpdateService {

	/**
	 * Devuelve "responseCode" (el código HTTP, "200" si todo va bien) y, de la respuesta,
	 * "versionName" y "url". Si la plataforma no responde lanza IOException.
	 */
	public JsonObject checkUpdates() throws IOException {
		HttpResponse<String> respuesta = ClienteHttp.enviar(HttpRequest.newBuilder(URI.create(Config.urlCheckUpdatePro)));
		JsonObject resultado = new JsonObject();
		if (respuesta.statusCode() == 200) {
			resultado = JsonParser.parseString(respuesta.body()).getAsJsonObject();
		}
		resultado.addProperty("responseCode", String.valueOf(respuesta.statusCode()));
		return resultado;
	}
}
