package prueba;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import controller.ScanService;
import model.Config;
import view.MainWindowImpl;

/**
 * Lo que comparten las pruebas: la plataforma simulada de stubs/, el escáner simulado de
 * stubs/jpos.xml y la ventana, manejada como lo haría un usuario.
 */
public final class Prueba {

	/** Puerto del escáner simulado en stubs/jpos.xml */
	private static final int PUERTO_ESCANER = 9101;
	private static int puerto;
	private static Process plataforma;

	static {
		// MouseEvent se inicializa antes de abrir ventanas: si no, el hilo de eventos (al pulsar) y
		// el de X11 (al pasar el ratón por la ventana) pueden bloquearse el uno al otro
		MouseEvent.getMouseModifiersText(0);
	}

	private Prueba() {
	}

	/**
	 * Arranca la plataforma simulada con los datos dados (o los de stubs/) y apunta a ella
	 * Config, que aún no debe estar cargada.
	 */
	public static String arrancarPlataforma(String... datos) throws Exception {
		if (puerto == 0) {
			try (ServerSocket libre = new ServerSocket(0)) {
				puerto = libre.getLocalPort();
			}
			System.setProperty("plataforma.url", "http://127.0.0.1:" + puerto);
		}
		List<String> orden = new ArrayList<String>(Arrays.asList("python3", "stubs/plataforma.py", "" + puerto));
		orden.addAll(Arrays.asList(datos));
		plataforma = new ProcessBuilder(orden).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/plataforma.log"))).start();
		esperar(() -> {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), puerto)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		return System.getProperty("plataforma.url");
	}

	public static void pararPlataforma() throws InterruptedException {
		plataforma.destroy();
		plataforma.waitFor();
	}

	/** Envía una señal (STOP, CONT) a la plataforma simulada */
	public static void senalPlataforma(String senal) throws Exception {
		new ProcessBuilder("kill", "-" + senal, "" + plataforma.pid()).inheritIO().start().waitFor();
	}

	/**
	 * Espera hasta 20 s a que se cumpla la condición, comprobada en el hilo de eventos.
	 */
	public static void esperar(Callable<Boolean> condicion) throws Exception {
		for (int i = 0; i < 200; i++) {
			boolean[] cumplida = new boolean[1];
			EventQueue.invokeAndWait(() -> {
				try {
					cumplida[0] = condicion.call();
				} catch (Exception e) {
					cumplida[0] = false;
				}
			});
			if (cumplida[0]) {
				return;
			}
			Thread.sleep(100);
		}
		fail("No se ha cumplido la condición esperada");
	}

	@SuppressWarnings("unchecked")
	public static <T> T campo(Object objeto, String nombre) throws Exception {
		Field f = objeto.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return (T) f.get(objeto);
	}

	public static String texto(String etiqueta) throws Exception {
		return ((JLabel) campo(MainWindowImpl.getInstance(), etiqueta)).getText();
	}

	/** Un clic en el botón (un JPanel) de la ventana con ese nombre de campo */
	public static void pulsar(String boton) throws Exception {
		Component c = campo(MainWindowImpl.getInstance(), boton);
		EventQueue.invokeAndWait(() -> c.dispatchEvent(
				new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
	}

	public static void login(String usuario, String clave) throws Exception {
		MainWindowImpl mw = MainWindowImpl.getInstance();
		JTextField tUsuario = campo(mw, "tUsuario");
		JPasswordField tPassword = campo(mw, "tPassword");
		EventQueue.invokeAndWait(() -> {
			tUsuario.setText(usuario);
			tPassword.setText(clave);
		});
		pulsar("btnAcceder");
	}

	/**
	 * Arranca la plataforma y el escáner simulados, con un fichero local nuevo, y abre la ventana
	 * como Main.
	 */
	public static MainWindowImpl arrancarConLector() throws Exception {
		arrancarPlataforma();
		System.setProperty("jpos.config.populatorFile", "stubs/jpos.xml");
		Config.filePath = File.createTempFile("trabajadores", ".txt").getPath();
		ScanService.launch();
		return abrirVentana();
	}

	/** Abre la ventana como Main, con el lector que haya */
	public static MainWindowImpl abrirVentana() throws Exception {
		EventQueue.invokeAndWait(() -> {
			MainWindowImpl mw = MainWindowImpl.getInstance();
			ScanService.getInstance().setWindow(mw);
			mw.cargarVentana(ScanService.getInstance().getSerialNumber());
			mw.setVisible(true);
		});
		return MainWindowImpl.getInstance();
	}

	/** El aviso (JOptionPane) que se está mostrando, o null */
	public static JDialog aviso() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog) {
				return (JDialog) w;
			}
		}
		return null;
	}

	public static String mensaje(JDialog aviso) {
		return ((JOptionPane) aviso.getContentPane().getComponent(0)).getMessage().toString();
	}

	public static byte[] escaneo(String fichero) throws IOException {
		return Files.readAllBytes(Paths.get("stubs/escaneos", fichero));
	}

	/** Limpia los datos de la ventana y pasa el escaneo por el escáner simulado */
	public static void escanear(byte[] datos) throws Exception {
		EventQueue.invokeAndWait(MainWindowImpl.getInstance()::cleanData);
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), PUERTO_ESCANER)) {
			s.getOutputStream().write(datos);
		}
	}
}
