package util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Propiedades de la aplicación, leídas de app.properties, que el build rellena con la versión del
 * pom.
 */
public class AppProperties {

	private final Properties propiedades = new Properties();

	public AppProperties() {
		try (InputStream in = AppProperties.class.getResourceAsStream("/app.properties")) {
			propiedades.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String GetAppVersion() {
		return propiedades.getProperty("version");
	}
}
