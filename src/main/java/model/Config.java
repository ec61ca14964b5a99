package model;

/**
 * Configuración de la aplicación
 */

public class Config {
	/**
	 * Every endpoint is one of these two base addresses plus a fixed path. The *Pre constants all
	 * use TEST, the others PRODUCCION, which the system property plataforma.url can point
	 * at another address.
	 */
	private static final String PRODUCCION = System.getProperty("plataforma.url", "https://www.plataforma.example");
	private static final String TEST = "https://pre.plataforma.example";

	public static final String url = PRODUCCION + "/gestiona/fichaje/fichar.action";

	public static final String pathImagePro = PRODUCCION;
	public static final String urlCheckUpdatePro = PRODUCCION + "/gestiona/fichaje/getDesktopAppInfo.action";
	public static final String urlLogin = PRODUCCION + "/remote/auth/login.action";
	public static final String urlPre = TEST + "/gestiona/fichaje/fichar.action";
	
	public static final String pathImagePre = TEST;
	public static final String urlCheckUpdatePre = TEST + "/gestiona/fichaje/getDesktopAppInfo.action";
	public static final String urlLoginPre = TEST + "/remote/auth/login.action";
	
	public static final String ENCODING = "UTF-8";

	/**
	 * These are mutable static values shared by the whole app.
	 */
	public static boolean modoOffline = false;

	/**
	 * The login window only checks whether this contains "SALIDA".
	 */
	public static String entradaSalida="ENTRADA";
	
	public static String filePath="trabajadores.txt";
	
	public static String token="";

}
