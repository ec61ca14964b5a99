package model;

import java.awt.Color;

/**
 * Estado de un trabajador en la plataforma, con los colores con que se muestra.
 */
public enum Estado {
	APTO("Apto", new Color(0, 206, 89), Color.WHITE),
	NO_APTO("No apto", new Color(247, 77, 62), Color.WHITE),
	PENDIENTE("Pendiente", new Color(255, 193, 7), Color.BLACK),
	/** Documento que la plataforma no conoce */
	NO_REGISTRADO("No registrado", new Color(180, 179, 179), Color.WHITE);

	private final String texto;
	private final Color backgroundColor;
	private final Color textColor;

	Estado(String texto, Color backgroundColor, Color textColor) {
		this.texto = texto;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
	}

	/**
	 * El estado cuyo texto es el que envía la plataforma; cualquier otro es NO_REGISTRADO.
	 */
	public static Estado desdeTexto(String texto) {
		for (Estado e : values()) {
			if (e.texto.equals(texto)) {
				return e;
			}
		}
		return NO_REGISTRADO;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public Color getTextColor() {
		return textColor;
	}

	@Override
	public String toString() {
		return texto;
	}
}
