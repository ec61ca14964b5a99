/*
 * Checks three BarCodeAction implementations against sample scans. Each action accepts only its
 * own document kind, and the JSON request built from a scan carries the document type, number and
 * dates expected for that sample. A malformed date in a scan must surface as ParseException from
 * generarJSONRequest.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prueba.Prueba.escaneo;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.Date;

import org.junit.Test;

public class BarCodeActionTest {

	private final BarCodeAction dni = new DniBarCodeAction();
	private final BarCodeAction nie = new NieBarCodeAction();
	private final BarCodeAction pasaporte = new PasaporteBarCodeAction();

	/**
	 * Builds a request with a fixed device id, the epoch as timestamp and the action SALIDA,
	 * checks that the device id sits at the top level, and returns the first entry of the fichajes
	 * array, which holds the per-scan fields.
	 */
	private static JsonObject fichaje(BarCodeAction accion, byte[] datos) throws ParseException {
		JsonObject peticion = accion.generarJSONRequest("ESC-1", datos, new Date(0), "SALIDA");
		assertEquals("ESC-1", peticion.get("idDispositivo").getAsString());
		return peticion.getAsJsonArray("fichajes").get(0).getAsJsonObject();
	}

	@Test
	public void cadaDocumentoLoLeeSoloSuAccion() throws Exception {
		assertTrue(dni.sabeProcesar(escaneo("dni.txt")));
		// The other two actions are joined with ||, so this fails if either of them also accepts
		// the scan.
		assertFalse(nie.sabeProcesar(escaneo("dni.txt")) || pasaporte.sabeProcesar(escaneo("dni.txt")));
		assertTrue(nie.sabeProcesar(escaneo("nie.txt")));
		assertFalse(dni.sabeProcesar(escaneo("nie.txt")) || pasaporte.sabeProcesar(escaneo("nie.txt")));
		assertTrue(pasaporte.sabeProcesar(escaneo("pasaporte.txt")));
		assertFalse(dni.sabeProcesar(escaneo("pasaporte.txt")) || nie.sabeProcesar(escaneo("pasaporte.txt")));
		// una línea de menos, o con saltos de línea de Windows
		String texto = new String(escaneo("dni.txt"));
		assertFalse(dni.sabeProcesar(texto.substring(0, 62).getBytes()));
		assertTrue(dni.sabeProcesar(texto.replace("\n", "\r\n").getBytes()));
		assertFalse(dni.sabeProcesar("HOLA".getBytes()));
	}

	@Test
	public void elFichajeLlevaTipoNumeroYFechas() throws Exception {
		JsonObject f = fichaje(dni, escaneo("dni.txt"));
		// The single scan is numbered 1 in idItem, and the action string given to fichaje comes
		// back unchanged.
		assertEquals("1", f.get("idItem").getAsString());
		assertEquals("SALIDA", f.get("accion").getAsString());
		assertEquals("DNI", f.get("tipoDocumento").getAsString());
		assertEquals("12345678Z", f.get("numeroDocumento").getAsString());
		// Both dates come out as year-month-day strings.
		assertEquals("1985-01-01", f.get("fechaNacimiento").getAsString());
		assertEquals("2030-01-01", f.get("fechaCaducidad").getAsString());

		f = fichaje(nie, escaneo("nie.txt"));
		assertEquals("NIE", f.get("tipoDocumento").getAsString());
		assertEquals("X1234567L", f.get("numeroDocumento").getAsString());

		f = fichaje(pasaporte, escaneo("pasaporte.txt"));
		assertEquals("PASAPORTE", f.get("tipoDocumento").getAsString());
		assertEquals("PAB123456", f.get("numeroDocumento").getAsString());
		assertEquals("1978-06-12", f.get("fechaNacimiento").getAsString());
		assertEquals("2031-01-01", f.get("fechaCaducidad").getAsString());
	}

	@Test(expected = ParseException.class)
	public void unaFechaErroneaLanzaParseException() throws Exception {
		// Swapping those digits in the pasaporte sample must make generarJSONRequest throw
		// ParseException instead of returning a request.
		pasaporte.generarJSONRequest("ESC-1", new String(escaneo("pasaporte.txt")).replace("3101014", "3102304").getBytes(),
				new Date(), "ENTRADA");
	}
}
