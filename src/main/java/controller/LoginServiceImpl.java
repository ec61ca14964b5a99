package controller;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import model.Config;

/**
 * Login del usuario en la plataforma (Config.urlLogin).
 */
public class LoginServiceImpl {

	private static LoginServiceImpl instance = null;

	public static LoginServiceImpl getInstance() {
		if (instance == null) {
			instance = new LoginServiceImpl();
		}
		return instance;
	}

	/**
	 * Devuelve "responseCode" ("200", o un texto con "Error" si la plataforma rechaza el login) y
	 * "content", el cuerpo de la respuesta (un JSON con access_token). Si la plataforma no responde
	 * lanza IOException.
	 */
	public Map<String, Object> hacerLogin(String usuario, String clave) throws IOException {
		String formulario = "username=" + URLEncoder.encode(usuario, Config.ENCODING) + "&password="
				+ URLEncoder.encode(clave, Config.ENCODING);
		HttpResponse<String> respuesta = ClienteHttp.enviar(HttpRequest.newBuilder(URI.create(Config.urlLogin))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(formulario)));
		Map<String, Object> resultado = new HashMap<String, Object>();
		if (respuesta.statusCode() == 200) {
			resultado.put("responseCode", "200");
		} else {
			resultado.put("responseCode", "Error " + respuesta.statusCode() + ": " + respuesta.body());
		}
		resultado.put("content", respuesta.body());
		return resultado;
	}
}
