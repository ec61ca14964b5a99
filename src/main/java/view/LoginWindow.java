/*
 * Lets a login window be told the reader is unavailable.
 */
package view;

public interface LoginWindow {
	void setLectorNoDisponible();
}
