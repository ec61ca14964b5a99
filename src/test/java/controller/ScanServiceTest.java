/*
 * End-to-end tests of the scan flow. The class starts the simulated platform and scanner once and
 * logs in. Each test then feeds scan files through the simulated scanner and reads the window's
 * private fields by reflection. All tests share one window, one history list and one local file.
 * For that reason they count rows relative to the start or wait for a given name, rather than
 * assume an empty state.
 */
package controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static prueba.Prueba.campo;
import static prueba.Prueba.escanear;
import static prueba.Prueba.escaneo;
import static prueba.Prueba.esperar;
import static prueba.Prueba.pulsar;
import static prueba.Prueba.texto;

import java.awt.Component;
import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.Gson;

import model.Config;
import model.Trabajador;
import prueba.Prueba;
import util.GestionOffline;
import view.MainWindowImpl;

public class ScanServiceTest {

	private static MainWindowImpl mw;

	@BeforeClass
	public static void arrancar() throws Exception {
		mw = Prueba.arrancarConLector();
		Prueba.login("encargado", "obra2026");
		// The login counts as finished once its panel is hidden, so the first scan does not race
		// it.
		esperar(() -> !((JPanel) campo(mw, "panelLogin")).isVisible());
	}

	@AfterClass
	public static void parar() throws Exception {
		Prueba.pararPlataforma();
	}

	private static Component[] filas() throws Exception {
		return ((JPanel) campo(mw, "listTrabajadoresFichados")).getComponents();
	}

	/** El icono de entrada o salida de la última fila del historial */
	private static String iconoUltimaFila() throws Exception {
		Component[] filas = filas();
		// Component 0 of each history row is taken as the entry/exit icon label. Its description
		// ends with the image file name, which is compared by suffix.
		JLabel icono = (JLabel) ((JPanel) filas[filas.length - 1]).getComponent(0);
		return ((ImageIcon) icono.getIcon()).getDescription();
	}

	@Test
	public void dniConocidoEnEntrada() throws Exception {
		int filas = filas().length;
		escanear(escaneo("dni.txt"));
		// A known DNI shows Apto and also appends one history row, so both are polled together.
		// The row count is relative to the rows that earlier tests left.
		esperar(() -> "Apto".equals(texto("lblEstado")) && filas().length == filas + 1);
		assertEquals("Juan Garcia Lopez", texto("nombre"));
		assertEquals("12345678Z", texto("dni"));
		assertEquals("Estructuras del Sur SA", texto("contrata"));
		assertTrue(texto("fecha").startsWith("Entrada: "));
		assertEquals("Curso de PRL al dia", ((JTextArea) campo(mw, "informacionAdicional")).getText());
		assertNotSame(campo(mw, "defaultProfile"), ((JLabel) campo(mw, "foto")).getIcon());
		assertEquals(MainWindowImpl.verde, ((JPanel) campo(mw, "panelEstado")).getBackground());
		assertTrue(iconoUltimaFila().endsWith("iconEntradaV.png"));
		// Besides the online check-in, the test expects the worker to be saved in the local file
		// for off-line lookups.
		assertNotNull(GestionOffline.buscarTrabajador("12345678Z"));
		// ESC-SIM-0001 is the physical device name that the simulated scanner reports, which
		// launch() keeps as the serial number.
		assertEquals("ESC-SIM-0001", ScanService.getInstance().getSerialNumber());
	}

	@Test
	public void pasaporteYNieEnSalida() throws Exception {
		// Switches to exit mode. The finally block switches back so that later tests, which expect
		// Entrada, are not affected.
		pulsar("btnSalida");
		try {
			escanear(escaneo("pasaporte.txt"));
			esperar(() -> "Pierre Martin".equals(texto("nombre")));
			assertEquals("No apto", texto("lblEstado"));
			assertTrue(texto("fecha").startsWith("Salida: "));
			// The new row's icon is polled on its own rather than checked together with the name.
			esperar(() -> iconoUltimaFila().endsWith("iconSalidaR.png"));

			escanear(escaneo("nie.txt"));
			esperar(() -> "Ana Popescu".equals(texto("nombre")));
			assertEquals("X1234567L", texto("dni"));
			assertEquals("Pendiente", texto("lblEstado"));
			assertTrue(texto("fecha").startsWith("Salida: "));
		} finally {
			pulsar("btnEntrada");
		}
	}

	@Test
	public void documentoQueLaPlataformaNoConoce() throws Exception {
		int filas = filas().length;
		escanear(escaneo("desconocido.txt"));
		esperar(() -> "No registrado".equals(texto("lblEstado")));
		// An unknown document shows a dash instead of a name and, as the row count shows, adds no
		// history row.
		assertEquals("-", texto("nombre"));
		assertEquals(filas, filas().length);
	}

	@Test
	public void datosQueNoSonDocumentoYFechaErronea() throws Exception {
		// Four bytes make one short line, so no action's line check passes and procesar reports an
		// unrecognised document. The panel turns red for that message.
		escanear("HOLA".getBytes());
		esperar(() -> "Documento no reconocido".equals(texto("lblEstado")));
		assertEquals(MainWindowImpl.rojo, ((JPanel) campo(mw, "panelEstado")).getBackground());

		// Changing 8501017M to 8513017M makes the birth month 13. The strict Mrz.fecha parse then
		// throws ParseException, and dataOccurred reports it as Error en el fichaje.
		escanear(new String(escaneo("dni.txt")).replace("8501017M", "8513017M").getBytes());
		esperar(() -> texto("lblEstado").startsWith("Error en el fichaje: "));

		// A good scan after the error shows that dataOccurred's finally block enabled data events
		// again.
		escanear(escaneo("dni.txt"));
		esperar(() -> "Apto".equals(texto("lblEstado")));
	}

	@Test
	public void laVentanaRespondeMientrasBajaLaFoto() throws Exception {
		// Gson accepts the single quotes. The foto path makes the window load the picture from the
		// platform.
		Trabajador t = new Gson().fromJson("{'nombre':'Juan','apellidos':'Garcia Lopez','dni':'12345678Z',"
				+ "'estado':'Apto','foto':'/fotos/12345678Z.png'}", Trabajador.class);
		t.setFecha_fichaje(new Date());
		// setTrabajador is called off the event thread, as ScanService does from the scanner's
		// event.
		Thread lector = new Thread(() -> mw.setTrabajador(t));
		// la plataforma parada acepta la conexión de la foto pero no contesta
		Prueba.senalPlataforma("STOP");
		try {
			lector.start();
			Thread.sleep(500);
			// After half a second the photo request is hanging. A task queued on the event thread
			// must still run within 3 s, so loading the photo must not block that thread.
			CountDownLatch atendido = new CountDownLatch(1);
			EventQueue.invokeLater(atendido::countDown);
			assertTrue(atendido.await(3, TimeUnit.SECONDS));
		} finally {
			// CONT runs in finally so the platform resumes even if the assertion fails, and later
			// tests can still reach it.
			Prueba.senalPlataforma("CONT");
		}
		// join waits until the photo arrives before the name and image are checked.
		lector.join();
		esperar(() -> "Juan Garcia Lopez".equals(texto("nombre")));
		assertNotSame(campo(mw, "defaultProfile"), ((JLabel) campo(mw, "foto")).getIcon());
	}

	@Test
	public void elHistorialSigueAlTamanoDeLaVentana() throws Exception {
		escanear(escaneo("dni.txt"));
		escanear(escaneo("pasaporte.txt"));
		esperar(() -> "Pierre Martin".equals(texto("nombre")));
		List<Trabajador> fichados = campo(mw, "fichados");
		int filas = fichados.size();
		for (int ancho : new int[] { 900, 700 }) {
			EventQueue.invokeAndWait(() -> mw.setSize(ancho, 650));
			// At each width the row count must stay the same, and row 0 must be 70 px narrower
			// than the window, for example 830 for 900.
			esperar(() -> filas().length == filas && filas()[0].getWidth() == ancho - 70);
		}
		// una línea por trabajador en el fichero local, aunque se guarde en cada redimensión
		assertEquals(fichados.stream().map(Trabajador::getDni).distinct().count(),
				Files.readAllLines(Paths.get(Config.filePath)).size());
	}
}
