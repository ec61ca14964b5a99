/*
 * Checks the login screen against the running platform. An empty password, rejected credentials
 * and an unreachable platform each leave an error text, and a correct login opens the main view.
 * The window is opened without a scanner, so the status label reports none.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prueba.Prueba.campo;
import static prueba.Prueba.esperar;
import static prueba.Prueba.login;
import static prueba.Prueba.texto;

import javax.swing.JPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import model.Config;
import prueba.Prueba;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

	@BeforeClass
	public static void arrancar() throws Exception {
		Prueba.arrancarPlataforma();
		Prueba.abrirVentana();
	}

	@AfterClass
	public static void parar() throws Exception {
		Prueba.pararPlataforma();
	}

	@Test
	public void a_erroresDeLogin() throws Exception {
		login("encargado", "");
		assertEquals("Introduzca usuario y la clave", texto("lZonaError"));

		login("encargado", "otra");
		// Passing the label text as the message shows the actual error if it doesn't start with
		// Error 401.
		assertTrue(texto("lZonaError"), texto("lZonaError").startsWith("Error 401"));

		// The platform is stopped so the login request can't be answered, then restarted at the
		// end so b_ can log in against it.
		Prueba.pararPlataforma();
		login("encargado", "obra2026");
		assertEquals("Error introduciendo el login", texto("lZonaError"));
		assertTrue(((JPanel) campo(MainWindowImpl.getInstance(), "panelLogin")).isVisible());
		Prueba.arrancarPlataforma();
	}

	@Test
	public void b_loginCorrectoAbreLaVistaPrincipal() throws Exception {
		login("encargado", "obra2026");
		esperar(() -> !((JPanel) campo(MainWindowImpl.getInstance(), "panelLogin")).isVisible());
		assertFalse(Config.token.isEmpty());
		assertTrue(((JPanel) campo(MainWindowImpl.getInstance(), "panelBarraSuperior")).isShowing());
		assertTrue(((JPanel) campo(MainWindowImpl.getInstance(), "panelTrabajadoresFichados")).isShowing());
		// sin lector
		assertEquals("Lector no disponible", texto("lblEstado"));
	}
}
