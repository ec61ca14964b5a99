package controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jpos.JposException;
import jpos.Scanner;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import model.Config;
import model.Trabajador;

import tasks.BarCodeAction;
import tasks.DniBarCodeAction;
import tasks.NieBarCodeAction;
import tasks.PasaporteBarCodeAction;

import util.GestionOffline;

import view.MainWindow;

/**
 * Lector de documentos (JavaPOS). Cada escaneo se lee con la BarCodeAction que lo sabe procesar y
 * se ficha en la plataforma, o en modo off-line se busca el trabajador en el fichero local.
 */
public class ScanService implements DataListener {

	private static final Logger log = Logger.getLogger(ScanService.class.getName());

	/** Nombre lógico del lector en jpos.xml */
	private static final String NOMBRE_LECTOR = "LectorDocumentos";

	private static ScanService instance = null;

	private final List<BarCodeAction> acciones = Arrays.asList(new DniBarCodeAction(), new NieBarCodeAction(),
			new PasaporteBarCodeAction());

	/** null mientras no se haya podido reclamar el lector */
	private Scanner scanner = null;
	private String serialNumber = "";
	private MainWindow window;

	public static ScanService getInstance() {
		if (instance == null) {
			instance = new ScanService();
		}
		return instance;
	}

	/**
	 * Abre, reclama y habilita el lector configurado en jpos.xml. Lanza JposException si falla
	 * cualquier paso.
	 */
	public static void launch() throws JposException {
		ScanService ss = getInstance();
		Scanner s = new Scanner();
		s.open(NOMBRE_LECTOR);
		s.claim(1000);
		s.setDeviceEnabled(true);
		s.addDataListener(ss);
		s.setDataEventEnabled(true);
		ss.serialNumber = s.getPhysicalDeviceName();
		ss.scanner = s;
	}

	@Override
	public void dataOccurred(DataEvent e) {
		try {
			window.wait("Identificando al trabajador...");
			procesar(scanner.getScanData(), new Date());
		} catch (Exception ex) {
			log.log(Level.WARNING, "Error procesando el escaneo", ex);
			informar("Error en el fichaje: " + (ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage()));
		} finally {
			try {
				scanner.setDataEventEnabled(true);
			} catch (JposException ex) {
				log.log(Level.SEVERE, "No se puede seguir leyendo", ex);
			}
		}
	}

	/**
	 * Quita la espera y muestra el mensaje. La ventana muestra el mensaje más tarde, en su hilo de
	 * eventos, así que la espera se quita antes para que no lo tape.
	 */
	private void informar(String mensaje) {
		window.stopWait();
		window.setEstadoLector(mensaje);
	}

	private void procesar(byte[] data, Date ahora) throws Exception {
		BarCodeAction accion = null;
		for (BarCodeAction a : acciones) {
			if (a.sabeProcesar(data)) {
				accion = a;
				break;
			}
		}
		if (accion == null) {
			informar("Documento no reconocido");
			return;
		}
		String tipoFichaje = window.getTipoFichaje();
		JsonObject peticion = accion.generarJSONRequest(serialNumber, data, ahora, tipoFichaje);
		Trabajador t;
		if (Config.modoOffline) {
			String numero = peticion.getAsJsonArray("fichajes").get(0).getAsJsonObject().get("numeroDocumento")
					.getAsString();
			// Si no está guardado, la ventana avisa de que su estado no está en local
			t = GestionOffline.buscarTrabajador(numero);
			if (t != null) {
				t.setFichadoOffline(true);
			}
		} else {
			t = fichar(peticion);
		}
		if (t != null) {
			t.setEntradaSalida(tipoFichaje);
			t.setFecha_fichaje(ahora);
		}
		window.stopWait();
		window.setTrabajador(t);
	}

	/**
	 * Envía el fichaje a la plataforma y devuelve el trabajador de su respuesta.
	 */
	private Trabajador fichar(JsonObject peticion) throws IOException {
		HttpResponse<String> respuesta = ClienteHttp.enviar(HttpRequest.newBuilder(URI.create(Config.url))
				.header("Content-Type", "application/json").header("Authorization", "Bearer " + Config.token)
				.POST(HttpRequest.BodyPublishers.ofString(peticion.toString())));
		if (respuesta.statusCode() != 200) {
			throw new IOException("la plataforma ha respondido " + respuesta.statusCode());
		}
		JsonObject fichaje = JsonParser.parseString(respuesta.body()).getAsJsonObject().getAsJsonArray("fichajes")
				.get(0).getAsJsonObject();
		return new Gson().fromJson(fichaje, Trabajador.class);
	}

	public Scanner getScanner() {
		return scanner;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setWindow(MainWindow window) {
		this.window = window;
	}
}
