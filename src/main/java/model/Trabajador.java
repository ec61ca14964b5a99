package model;

import java.util.Date;

/**
 * Trabajador identificado por la plataforma al fichar. Los campos de texto que la respuesta no
 * trae quedan en "". Los datos del fichaje (fecha, tipo, off-line) no se guardan en local.
 */
public class Trabajador {

	private String nombre = "";
	private String apellidos = "";
	private String dni = "";
	private String nombreEmpresa = "";
	private String cifEmpresa = "";
	private String contrataNombre = "";
	private String infoAdicional = "";
	private String estado = "";
	/** Ruta de la foto en la plataforma */
	private String foto = "";

	private transient Date fecha_fichaje;
	private transient String entradaSalida;
	private transient boolean fichadoOffline;

	public String getNombre() {
		return nombre;
	}

	public String getApellidos() {
		return apellidos;
	}

	public String getNombreYApellidos() {
		return (nombre + " " + apellidos).trim();
	}

	public String getDni() {
		return dni;
	}

	public String getNombreEmpresa() {
		return nombreEmpresa;
	}

	public String getCifEmpresa() {
		return cifEmpresa;
	}

	public String getContrataNombre() {
		return contrataNombre;
	}

	public String getInfoAdicional() {
		return infoAdicional;
	}

	public Estado getEstado() {
		return Estado.desdeTexto(estado);
	}

	public String getUrlImagen() {
		return Config.pathImagePro + foto;
	}

	public Date getFecha_fichaje() {
		return fecha_fichaje;
	}

	public void setFecha_fichaje(Date fecha_fichaje) {
		this.fecha_fichaje = fecha_fichaje;
	}

	public String getEntradaSalida() {
		return entradaSalida;
	}

	public void setEntradaSalida(String entradaSalida) {
		this.entradaSalida = entradaSalida;
	}

	public boolean getFichadoOffline() {
		return fichadoOffline;
	}

	public void setFichadoOffline(boolean fichadoOffline) {
		this.fichadoOffline = fichadoOffline;
	}
}
