package util;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.Config;
import model.Trabajador;

/**
 * Fichero local (Config.filePath) con los últimos datos y estado conocidos de cada trabajador, una
 * línea JSON por número de documento, para fichar en modo off-line.
 */
public class GestionOffline {

	private static final Logger log = Logger.getLogger(GestionOffline.class.getName());
	private static final Gson gson = new Gson();

	/**
	 * Guarda el trabajador, sustituyendo lo guardado antes con su mismo número de documento.
	 */
	public static synchronized void guardarEnfichero(Trabajador t) {
		try {
			String nueva = gson.toJson(t);
			List<String> guardadas = leerLineas();
			// La ventana lo vuelve a guardar en cada redimensión: si ya está tal cual, no se reescribe
			if (guardadas.contains(nueva)) {
				return;
			}
			List<String> lineas = new ArrayList<String>();
			for (String linea : guardadas) {
				if (!t.getDni().equals(gson.fromJson(linea, Trabajador.class).getDni())) {
					lineas.add(linea);
				}
			}
			lineas.add(nueva);
			Files.write(Paths.get(Config.filePath), lineas, StandardCharsets.UTF_8);
		} catch (IOException e) {
			log.log(Level.WARNING, "No se ha podido guardar el trabajador en local", e);
		}
	}

	/**
	 * El trabajador guardado con ese número de documento, o null si no lo está.
	 */
	public static synchronized Trabajador buscarTrabajador(String numeroDocumento) throws IOException {
		for (String linea : leerLineas()) {
			Trabajador t = gson.fromJson(linea, Trabajador.class);
			if (t.getDni().equals(numeroDocumento)) {
				return t;
			}
		}
		return null;
	}

	private static List<String> leerLineas() throws IOException {
		Path fichero = Paths.get(Config.filePath);
		return Files.exists(fichero) ? Files.readAllLines(fichero, StandardCharsets.UTF_8) : new ArrayList<String>();
	}
}
