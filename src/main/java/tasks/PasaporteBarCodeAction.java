package tasks;

import com.google.gson.JsonObject;

import java.text.ParseException;

/**
 * Pasaporte: dos líneas de 44 caracteres, la primera empieza por P. La segunda trae el número de
 * pasaporte y las fechas de nacimiento y de caducidad.
 */
public class PasaporteBarCodeAction extends BarCodeAction {

	@Override
	public boolean sabeProcesar(byte[] scanData) {
		String[] lineas = Mrz.lineas(scanData);
		return Mrz.tieneLineas(lineas, 2, 44) && lineas[0].startsWith("P");
	}

	@Override
	protected void anadirDatosFichaje(byte[] scanData, JsonObject fichaje) throws ParseException {
		String segunda = Mrz.lineas(scanData)[1];
		fichaje.addProperty("tipoDocumento", "PASAPORTE");
		fichaje.addProperty("numeroDocumento", Mrz.campo(segunda.substring(0, 9)));
		fichaje.addProperty("fechaNacimiento", Mrz.fecha(segunda.substring(13, 19)));
		fichaje.addProperty("fechaCaducidad", Mrz.fecha(segunda.substring(21, 27)));
	}
}
