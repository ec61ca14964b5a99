package tasks;

/**
 * NIE: la tarjeta de extranjero tiene la misma zona que el DNI, pero empieza por IRESP y su campo
 * opcional trae el NIE.
 */
public class NieBarCodeAction extends DniBarCodeAction {

	@Override
	protected String prefijo() {
		return "IRESP";
	}

	@Override
	protected String tipoDocumento() {
		return "NIE";
	}
}
