/*
 * A single login frame with a white top bar holding an ENTRAR panel that acts as a button, next to
 * a hidden progress bar. The constructor builds the bar; cargarVentana then sets the title, size,
 * icon and resize listeners. Clicking ENTRAR opens MainWindowImpl and wires it to ScanService the
 * same way Main does at startup.
 */
package view;

import controller.ScanService;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SplashScreen;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import model.Config;

import util.AppProperties;

/**
 * Clase responsable de cargar la ventana de la app
 */

public class LoginWindowImpl extends JFrame implements LoginWindow{

	private static final long serialVersionUID = 1132749672000139981L;
	private static final Logger log = Logger.getLogger(LoginWindowImpl.class.getName());
	/**
	 * Set by goToMain.
	 */
	private static MainWindowImpl mw = null;
	/**
	 * Created on the first getInstance call; later calls return the same frame.
	 */
	private static LoginWindowImpl lw = null;
	private static SplashScreen splash = null;

	// AJUSTES DE DISEÑO
	private static final int HORIZONTAL_GAP = 10;
	private static final int VERTICAL_GAP = 10;

	// COLORES BASE DE LA PANTALLA
	public static Color grisClaro = new Color(246, 243, 243);
	public static Color grisOscuro = new Color(180, 179, 179);
	public static Color verde = new Color(0, 206, 89);
	public static Color rojo = new Color(247, 77, 62);
	public static Color azul = new Color(0, 154, 208);

	// FORMATOS DE FECHA
	public SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	// ELEMENTOS PRINCIPALES DE LA VENTANA
	private JPanel btnEntrada = new JPanel();
	private final JPanel panelBarraSuperior = new JPanel();

	/**
	 * Starts hidden and indeterminate; nothing in this class makes it visible.
	 */
	private final JProgressBar progreso = new JProgressBar(0, 100);

	/**
	 * Only ever set back to false, by resizeElements.
	 */
	private boolean redimension = false;

	
	private AppProperties appProperties=new AppProperties();
	/**
	 * A null layout means every child is placed by its absolute bounds.
	 */
	private LoginWindowImpl() {
		getContentPane().setLayout(null);

		crearPanelSuperior();

	}
	
	public static LoginWindowImpl getInstance() {
		if (lw == null) {
			log.info("Creando ventana por primera vez");
			lw = new LoginWindowImpl();
		}
		return lw;
	}
	/**
	 * Each call adds another component listener and window-state listener, so calling it twice
	 * doubles the resize handling.
	 */
	public void cargarVentana(String idDispositivo) {
		initUI(idDispositivo);
	}
	private void initUI(String idDispositivo) {
		setTitle("Plataforma - Control de accesos - ID : " + idDispositivo+" - Ver. "+appProperties.GetAppVersion());
		setSize(550, 600);
		// The minimum size is pinned to the initial 550x600, so the frame cannot shrink below it.
		setMinimumSize(getSize());
		setIconImage(new ImageIcon(LoginWindowImpl.class.getResource("/img/logo_obralia_peque.png")).getImage());

		setLocationRelativeTo(null);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		addComponentListener(new ComponentListener() {
			@Override
			public void componentResized(ComponentEvent e) {
				resizeElements();
			}

			@Override
			public void componentMoved(ComponentEvent e) {
			}

			@Override
			public void componentShown(ComponentEvent e) {
			}

			@Override
			public void componentHidden(ComponentEvent e) {
			}
		});
		WindowAdapter listener = new WindowAdapter() {
			@Override
			public void windowStateChanged(WindowEvent evt) {
				int oldState = evt.getOldState();
				int newState = evt.getNewState();
				// Only a change into or out of the maximized state resizes; for example,
				// iconifying a normal window does not.
				if ((oldState & Frame.MAXIMIZED_BOTH) == 0 && (newState & Frame.MAXIMIZED_BOTH) != 0) {
					resizeElements();
				} else if ((oldState & Frame.MAXIMIZED_BOTH) != 0 && (newState & Frame.MAXIMIZED_BOTH) == 0) {
					resizeElements();
				}
			}
		};

		addWindowStateListener(listener);

		System.out.println("LOGIN CARGADO");
	}
	
	
	private void crearPanelSuperior() {

		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		

		attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		attributes.put(TextAttribute.SIZE, 14);

		ImageIcon iEntrada = new ImageIcon(LoginWindowImpl.class.getResource("/img/iconEntradaW.png"));

		panelBarraSuperior.setBackground(Color.WHITE);
		// 544 px is the starting width; resizeElements later recomputes it from the frame width.
		panelBarraSuperior.setBounds(0, 0, 544, 35);

		getContentPane().add(panelBarraSuperior);
		panelBarraSuperior.setLayout(null);

		btnEntrada.setBounds(0, 0, 120, 35);
		panelBarraSuperior.add(btnEntrada);
		btnEntrada.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnEntrada.setForeground(Color.WHITE);
		btnEntrada.setBackground(verde);
		



		// LABEL BOTON ENTRADA
		final JLabel lEntrada = new JLabel("ENTRAR", iEntrada, SwingConstants.LEFT);
		lEntrada.setForeground(Color.white);
		lEntrada.setIconTextGap(10);
		lEntrada.setFont(new Font("Dialog", Font.BOLD, 12));
		btnEntrada.add(lEntrada);


		

		// EVENTO PULSAR BOTON ENTRADA
		btnEntrada.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {

			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseExited(MouseEvent e) {

				// Only greys out when Config.entradaSalida contains "SALIDA", so the default
				// "ENTRADA" keeps it green.
				if (Config.entradaSalida.contains("SALIDA")) {
					btnEntrada.setBackground(grisOscuro);
				}

			}

			@Override
			public void mouseEntered(MouseEvent e) {

				btnEntrada.setBackground(verde);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Fires after a press and release on the panel, and only then opens the main
				// window.
				goToMain();
			}
		});


		progreso.setBounds(240, 0, 170, 35);
		panelBarraSuperior.add(progreso);
		progreso.setIndeterminate(true);
		progreso.setVisible(false);

	}
	
	public void resizeElements() {
		int wPanel = getWidth();
		int hPanel = getHeight();

		// Subtracting 17 keeps the bar inside the frame borders; an 800 px frame gives a 783 px
		// bar.
		panelBarraSuperior.setSize(wPanel - 17, panelBarraSuperior.getHeight());


		redimension = false;
	}
	
	@Override
	public void setLectorNoDisponible() {
		// Only prints; the login frame itself shows nothing.
		System.out.println("LECTOR NO DISPONIBLE");
		
	}
	
	
	/**
	 * Runs on the event thread, and the login frame is left open behind the main window.
	 */
	public void goToMain() {
		EventQueue.invokeLater(() -> {
			final ScanService ss = ScanService.getInstance();
            mw = MainWindowImpl.getInstance();
            ss.setWindow(mw);
            mw.cargarVentana(ScanService.getInstance().getSerialNumber());
            mw.setVisible(true);

            if (ss.getScanner() == null) {
              mw.setLectorNoDisponible();
            }

          });
	}
	

}
