package view;

import model.Trabajador;

/**
 * Ventana principal a la que informa el lector (ScanService) mientras procesa cada escaneo.
 */
public interface MainWindow extends LoginWindow {

	void wait(String msg);

	void stopWait();

	void setEstadoLector(String s);

	void setTrabajador(Trabajador t);

	void cleanData();

	String getTipoFichaje();

	void setTipoFichaje(String es);
}
