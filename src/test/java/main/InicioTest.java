/*
 * Starts Main in the test JVM without a scanner config, so claiming the scanner fails. The test
 * closes that notice, checks that the title ends with the build's own version and that the login
 * panel shows, then forces off-line mode.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prueba.Prueba.campo;
import static prueba.Prueba.esperar;
import static prueba.Prueba.texto;

import java.awt.EventQueue;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.junit.Test;

import prueba.Prueba;
import util.AppProperties;
import view.MainWindowImpl;

public class InicioTest {

	/** Sin jpos.xml no hay lector: aviso, ventana con el login, y tras él "Lector no disponible" */
	@Test
	public void arrancaSinLectorConLaVersionDeLaPlataforma() throws Exception {
		Prueba.arrancarPlataforma();
		try {
			// Main runs on its own thread so the test thread stays free to find and close the
			// notice.
			new Thread(() -> Main.main(new String[0])).start();
			esperar(() -> Prueba.aviso() != null);
			JDialog aviso = Prueba.aviso();
			assertTrue(Prueba.mensaje(aviso).startsWith("Failed to claim scanner"));
			EventQueue.invokeAndWait(aviso::dispose);

			esperar(() -> MainWindowImpl.getInstance().isShowing());
			assertTrue(MainWindowImpl.getInstance().getTitle().matches(
					".* Control de accesos - ID : .* - Ver. " + new AppProperties().GetAppVersion()));
			assertTrue(((JPanel) campo(MainWindowImpl.getInstance(), "panelLogin")).isShowing());

			Prueba.pulsar("btnOffilineForzado");
			// Checked without waiting, since pulsar dispatches the click through invokeAndWait and
			// the label is already set when it returns.
			assertEquals("Lector no disponible", texto("lblEstado"));
		} finally {
			Prueba.pararPlataforma();
		}
	}
}
