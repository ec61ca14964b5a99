package tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each subclass says which scans it handles and adds its own document fields to the shared request
 * layout.
 */
public abstract class BarCodeAction {

	public abstract boolean sabeProcesar(byte[] scanData);

	/**
	 * Genera un objeto JsonObject para la llamada al servicio, formado por los
	 * datos de los documentos leidos en el escaneo
	 */
	public JsonObject generarJSONRequest(String idDispositivo, byte[] scanData, Date horaFichaje, String tipoFichaje)
			throws ParseException {

		// The timestamp has no milliseconds or zone offset and uses the JVM default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		JsonObject jsonRequest = new JsonObject();

		jsonRequest.addProperty("idDispositivo", idDispositivo);

		// CREA EL JSON OBJECT FICHAJE
		JsonObject fichaje = new JsonObject();

		// ASIGNA ITEM
		fichaje.addProperty("idItem", "1");
		// ASIGNA FECHA
		fichaje.addProperty("fecha", sdf.format(horaFichaje));
		// ASIGNA ACCIÓN
		fichaje.addProperty("accion", tipoFichaje);

		// CREA LOS DATOS PARTICULARES DEL FICHAJE, (DNI, NIE, PASAPORTE)
		anadirDatosFichaje(scanData, fichaje);

		// CREA UN ARRAY CON LOS FICHAJES
		JsonArray fichajes = new JsonArray();

		// AÑADE EL FICHAJE AL ARRAY
		fichajes.add(fichaje);

		// ASIGNA EL ARRAY AL OBJETO JSON
		jsonRequest.add("fichajes", fichajes);

		// The request always holds exactly one fichaje, with idItem "1".
		return jsonRequest;

	}

	/**
	 * Fields are added to the fichaje object before it is placed in the array. Parse failures
	 * propagate to the caller.
	 */
	protected abstract void anadirDatosFichaje(byte[] scanData, JsonObject fichaje) throws ParseException;

}
