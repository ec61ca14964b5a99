/*
 * Drives the running window through off-line mode, started with a scanner: forcing off-line from
 * the login screen, toggling back, and recording workers while off-line. The three tests share the
 * window, Config and the session, and each one depends on the state the previous one leaves.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prueba.Prueba.campo;
import static prueba.Prueba.escanear;
import static prueba.Prueba.escaneo;
import static prueba.Prueba.esperar;
import static prueba.Prueba.pulsar;
import static prueba.Prueba.texto;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import model.Config;
import prueba.Prueba;
import view.MainWindowImpl;

/**
 * NAME_ASCENDING makes the a_, b_, c_ prefixes set the run order; c_ asserts that it starts
 * off-line because b_ ends that way.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GestionOfflineTest {

	private static MainWindowImpl mw;

	@BeforeClass
	public static void arrancar() throws Exception {
		mw = Prueba.arrancarConLector();
	}

	@AfterClass
	public static void parar() throws Exception {
		Prueba.pararPlataforma();
	}

	private static boolean loginVisible() throws Exception {
		return ((JPanel) campo(mw, "panelLogin")).isVisible();
	}

	@Test
	public void a_modoOfflineDesdeElLogin() throws Exception {
		pulsar("btnOffilineForzado");
		esperar(() -> !loginVisible());
		assertTrue(Config.modoOffline);
		// Forced off-line mode leaves the token empty, which is why the next toggle goes back to
		// the login panel.
		assertEquals("", Config.token);

		// sin token, volver a on-line es volver al login
		pulsar("btnOffiline");
		esperar(() -> loginVisible());
		assertFalse(Config.modoOffline);

		Prueba.login("encargado", "obra2026");
		esperar(() -> !loginVisible());
		// With a token, the toggle switches the mode both ways without showing the login panel
		// again.
		pulsar("btnOffiline");
		assertTrue(Config.modoOffline);
		pulsar("btnOffiline");
		assertFalse(Config.modoOffline);
		assertFalse(loginVisible());
	}

	@Test
	public void b_trabajadorGuardadoFichaOffline() throws Exception {
		// The worker is scanned on-line first. After that, the same DNI scanned off-line still
		// comes out Apto, while the NIE in c_ gets the not-stored message.
		escanear(escaneo("dni.txt"));
		esperar(() -> "Apto".equals(texto("lblEstado")));
		pulsar("btnOffiline");
		assertTrue(Config.modoOffline);

		escanear(escaneo("dni.txt"));
		esperar(() -> "Apto".equals(texto("lblEstado")));
		assertEquals("Juan Garcia Lopez", texto("nombre"));
		assertEquals("12345678Z", texto("dni"));
		assertEquals("Estructuras del Sur SA", texto("contrata"));
		Component[] filas = ((JPanel) campo(mw, "listTrabajadoresFichados")).getComponents();
		// The newest row is the last child of the list, and its third component shows the off-line
		// marker.
		assertEquals("Modo Off-line", ((JLabel) ((JPanel) filas[filas.length - 1]).getComponent(2)).getText());
	}

	@Test
	public void c_trabajadorNoGuardado() throws Exception {
		assertTrue(Config.modoOffline);
		escanear(escaneo("nie.txt"));
		esperar(() -> "El estado de este trabajador no está guardado en local".equals(texto("lblEstado")));
	}
}
