package tasks;

import com.google.gson.JsonObject;

import java.text.ParseException;

/**
 * DNI: tres líneas de 30 caracteres que empiezan por IDESP. El número de DNI va en el campo
 * opcional de la primera línea; la segunda trae las fechas de nacimiento y de caducidad.
 */
public class DniBarCodeAction extends BarCodeAction {

	protected String prefijo() {
		return "IDESP";
	}

	protected String tipoDocumento() {
		return "DNI";
	}

	@Override
	public boolean sabeProcesar(byte[] scanData) {
		String[] lineas = Mrz.lineas(scanData);
		return Mrz.tieneLineas(lineas, 3, 30) && lineas[0].startsWith(prefijo());
	}

	@Override
	protected void anadirDatosFichaje(byte[] scanData, JsonObject fichaje) throws ParseException {
		String[] lineas = Mrz.lineas(scanData);
		fichaje.addProperty("tipoDocumento", tipoDocumento());
		fichaje.addProperty("numeroDocumento", Mrz.campo(lineas[0].substring(15, 30)));
		fichaje.addProperty("fechaNacimiento", Mrz.fecha(lineas[1].substring(0, 6)));
		fichaje.addProperty("fechaCaducidad", Mrz.fecha(lineas[1].substring(8, 14)));
	}
}
