package tasks;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Lectura de la zona de lectura mecánica (MRZ) de un documento.
 */
final class Mrz {

	private Mrz() {
	}

	/**
	 * Las líneas del escaneo, separadas por saltos de línea.
	 */
	static String[] lineas(byte[] scanData) {
		return new String(scanData, StandardCharsets.US_ASCII).trim().split("\\s*[\\r\\n]+\\s*");
	}

	static boolean tieneLineas(String[] lineas, int numero, int longitud) {
		if (lineas.length != numero) {
			return false;
		}
		for (String linea : lineas) {
			if (linea.length() != longitud) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Un campo sin el relleno "<".
	 */
	static String campo(String valor) {
		return valor.replace("<", "");
	}

	/**
	 * Una fecha YYMMDD como yyyy-MM-dd. Lanza ParseException si no es una fecha válida.
	 */
	static String fecha(String yymmdd) throws ParseException {
		SimpleDateFormat mrz = new SimpleDateFormat("yyMMdd");
		mrz.setLenient(false);
		if (!yymmdd.matches("\\d{6}")) {
			throw new ParseException("Fecha no válida: " + yymmdd, 0);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(mrz.parse(yymmdd));
	}
}
