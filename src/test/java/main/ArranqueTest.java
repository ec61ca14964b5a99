/*
 * Runs the program in a child JVM so that its System.exit calls cannot end the test run. The
 * child's main starts a watcher that prints each newly shown dialog or frame, then calls
 * Main.main. The parent reads those lines, stopping at the first frame, and checks the exit code
 * and the notices for three setups: no native libraries, an outdated version, and no platform.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.Test;

import prueba.Prueba;

/**
 * Arranques del programa en otro proceso, que aquí terminan con System.exit.
 */
public class ArranqueTest {

	/**
	 * El proceso arrancado: escribe cada aviso y ventana que se muestra, cierra los avisos y arranca
	 * Main.
	 */
	public static void main(String[] args) throws Exception {
		// Prueba se inicializa aquí, antes de que haya ventanas, y no en el hilo de eventos
		Class.forName(Prueba.class.getName());
		// vistas reports each window once, since the watcher checks all windows again every 200
		// ms.
		Set<Window> vistas = new HashSet<Window>();
		Thread vigia = new Thread(() -> {
			try {
				while (true) {
					// Windows are inspected on the event thread through invokeAndWait, where Swing
					// state must be read.
					EventQueue.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							if (w.isShowing() && vistas.add(w)) {
								if (w instanceof JDialog) {
									System.out.println("AVISO: " + Prueba.mensaje((JDialog) w));
									// Closing each notice keeps the child from waiting on it, so
									// startup goes on.
									w.dispose();
								} else if (w instanceof JFrame) {
									System.out.println("VENTANA: " + ((JFrame) w).getTitle());
								}
							}
						}
					});
					Thread.sleep(200);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread, so the endless loop does not keep the child alive after Main ends.
		vigia.setDaemon(true);
		vigia.start();
		Main.main(args);
	}

	private final List<String> salida = new ArrayList<String>();

	/**
	 * Arranca el programa hasta que sale o abre su ventana; devuelve su código de salida, o -1 si
	 * abrió la ventana.
	 */
	private int arrancar(String... opciones) throws Exception {
		// The child gets the splash image, the simulated scanner's jpos.xml and the simulated
		// platform's URL. Extra JVM options must go before -cp and the class name.
		List<String> orden = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-splash:src/main/resources/img/splash.png", "-Djpos.config.populatorFile=stubs/jpos.xml",
				"-Dplataforma.url=" + System.getProperty("plataforma.url")));
		orden.addAll(Arrays.asList(opciones));
		orden.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), ArranqueTest.class.getName()));
		// stderr is merged so that stack traces also reach salida.
		Process p = new ProcessBuilder(orden).redirectErrorStream(true).start();
		try (BufferedReader lector = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String linea = lector.readLine(); linea != null; linea = lector.readLine()) {
				System.out.println(linea);
				salida.add(linea);
				if (linea.startsWith("VENTANA: ")) {
					// A shown frame means startup got through, so the child is stopped and -1 is
					// returned instead of an exit code.
					p.destroy();
					return -1;
				}
			}
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
			return p.exitValue();
		} finally {
			// destroyForcibly in finally leaves no child running, even when the wait or an
			// assertion fails.
			p.destroyForcibly();
		}
	}

	@Test
	public void sinLasDllAvisaYSaleCon15() throws Exception {
		// Starting and then stopping the platform only fixes plataforma.url. Without
		// java.library.path the child cannot load the DLLs and must exit with 15.
		Prueba.arrancarPlataforma();
		Prueba.pararPlataforma();
		assertEquals(15, arrancar());
		assertTrue(salida.contains("AVISO: No se han podido cargar las DLL."));
	}

	@Test
	public void otraVersionAvisaYSaleSinVentana() throws Exception {
		File datos = File.createTempFile("plataforma", ".json");
		// A copy of the stub data with versionName 0.9.0 makes the platform report another
		// version.
		Files.write(datos.toPath(), new String(Files.readAllBytes(Paths.get("stubs/plataforma.json")), "UTF-8")
				.replace("\"versionName\": \"1.0.0\"", "\"versionName\": \"0.9.0\"").getBytes("UTF-8"));
		Prueba.arrancarPlataforma(datos.getPath());
		try {
			// The version notice must end the child with code 0 before any frame is shown.
			assertEquals(0, arrancar("-Djava.library.path=dll/"));
		} finally {
			Prueba.pararPlataforma();
		}
		assertTrue(salida.stream().anyMatch(l -> l.startsWith("AVISO: La versi") && l.endsWith("actualizada.")));
		assertFalse(salida.stream().anyMatch(l -> l.startsWith("VENTANA: ")));
	}

	@Test
	public void sinPlataformaAbreLaVentana() throws Exception {
		Prueba.arrancarPlataforma();
		Prueba.pararPlataforma();
		// With the platform down the window still opens, and its title carries the simulated
		// scanner's ID.
		assertEquals(-1, arrancar("-Djava.library.path=dll/"));
		assertTrue(salida.get(salida.size() - 1).matches("VENTANA: .* Control de accesos - ID : ESC-SIM-0001 - Ver. .*"));
	}
}
