package stubs;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService115;

/**
 * Stand-in for the document scanner, a device that can't be had here: a JavaPOS Scanner service
 * that JavaPOS's own loader creates from the jpos.xml entry naming this class as its factory. Each
 * connection to the loopback port of the entry's "puerto" property is one scan: its bytes become
 * ScanData and raise a DataEvent. The entry's "idDispositivo" property is the device's id, given as
 * its PhysicalDeviceName. Only the members the program calls are served.
 */
public class EscanerSimulado implements JposServiceInstanceFactory, InvocationHandler {

	private JposEntry entrada;
	private EventCallbacks callbacks;
	private ServerSocket servidor;
	private boolean habilitado;
	private boolean eventosHabilitados;
	private byte[] datos = new byte[0];

	@Override
	public JposServiceInstance createInstance(String nombreLogico, JposEntry entrada) {
		EscanerSimulado servicio = new EscanerSimulado();
		servicio.entrada = entrada;
		return (JposServiceInstance) Proxy.newProxyInstance(EscanerSimulado.class.getClassLoader(),
				new Class<?>[] { ScannerService115.class, JposServiceInstance.class }, servicio);
	}

	@Override
	public synchronized Object invoke(Object proxy, Method metodo, Object[] args) throws Exception {
		switch (metodo.getName()) {
		case "open":
			callbacks = (EventCallbacks) args[1];
			servidor = new ServerSocket((Integer) entrada.getPropertyValue("puerto"), 50, InetAddress.getLoopbackAddress());
			new Thread(this::escuchar, "escaner-simulado").start();
			return null;
		case "getDeviceServiceVersion":
			return 1015000;
		case "claim":
		case "release":
			return null;
		case "setDeviceEnabled":
			habilitado = (Boolean) args[0];
			notifyAll();
			return null;
		case "getDeviceEnabled":
			return habilitado;
		case "setDataEventEnabled":
			eventosHabilitados = (Boolean) args[0];
			notifyAll();
			return null;
		case "getDataEventEnabled":
			return eventosHabilitados;
		case "getScanData":
			return datos;
		case "getPhysicalDeviceName":
			return entrada.getPropertyValue("idDispositivo");
		case "close":
		case "deleteInstance":
			servidor.close();
			return null;
		default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "El escaner simulado no tiene " + metodo.getName());
		}
	}

	/**
	 * Cada conexión es un escaneo, entregado cuando el lector y sus eventos están habilitados.
	 */
	private void escuchar() {
		while (!servidor.isClosed()) {
			try {
				byte[] escaneo;
				try (Socket conexion = servidor.accept()) {
					escaneo = conexion.getInputStream().readAllBytes();
				}
				synchronized (this) {
					while (!(habilitado && eventosHabilitados)) {
						wait();
					}
					datos = escaneo;
					eventosHabilitados = false;
				}
				callbacks.fireDataEvent(new DataEvent(callbacks.getEventSource(), JposConst.JPOS_SUCCESS));
			} catch (IOException | InterruptedException e) {
				System.err.println("Escaner simulado: " + e);
			}
		}
	}
}
