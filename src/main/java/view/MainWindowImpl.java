/*
 * A Swing window, kept as one shared instance, that first shows a login form and then, after a
 * login or a forced offline start, hides it and builds a check-in screen. That screen has a top
 * bar to pick entry or exit and toggle offline mode, a worker detail panel, a status banner and a
 * list of workers recorded this session. checkLogin stores the returned access token in
 * Config.token and calls cerrarLogin, and volverAlLogin tears the screen down and rebuilds the
 * login. The mode, the offline flag and the token live in static Config fields read by other
 * classes. Components use absolute bounds, and resizeElements recomputes their sizes from the
 * frame size and rebuilds the list from fichados.
 */
package view;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import controller.LoginServiceImpl;
import controller.ScanService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import model.Config;
import model.Trabajador;

import util.AppProperties;
import util.GestionOffline;

/**
 * The constructor is private, so getInstance hands out the one window. cargarVentana must run
 * before the window is shown, because it sets the title, size, close behaviour and resize
 * listeners.
 */
public class MainWindowImpl extends JFrame implements MainWindow {
	private static final long serialVersionUID = 1132749672000139981L;
	private static final Logger log = Logger.getLogger(MainWindowImpl.class
			.getName());
	/**
	 * Shared instance, null until the first getInstance call creates it.
	 */
	private static MainWindowImpl mw = null;
	/**
	 * Margin in pixels used both in the fixed bounds and in the resize arithmetic; for example,
	 * the login panel is placed at (10,10).
	 */
	private static final int HORIZONTAL_GAP = 10;
	private static final int VERTICAL_GAP = 10;
	
	/**
	 * Palette used across the screen: verde for entry and the login button, rojo for exit and for
	 * errors, azul for offline and informational text, grisOscuro for unselected buttons.
	 */
	public static Color grisClaro = new Color(246, 243, 243);
	public static Color grisOscuro = new Color(180, 179, 179);
	public static Color verde = new Color(0, 206, 89);
	public static Color rojo = new Color(247, 77, 62);
	public static Color azul = new Color(0, 154, 208);
	
	/**
	 * Formats check-in times as day-month-year with a 24-hour clock, both in the fecha label and
	 * in list rows.
	 */
	public SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	private JPanel panelBarraSuperior;
	private JPanel btnEntrada;
	private JPanel btnSalida;
	/**
	 * Offline toggle in the top bar; it is blue while Config.modoOffline is on and grey while it
	 * is off, except during hover.
	 */
	private JPanel btnOffiline;
	/**
	 * Indeterminate bar made visible by wait and hidden again by stopWait.
	 */
	private JProgressBar progreso;
	
	private JLabel lUsuario;
	/**
	 * Red strip on the login form, hidden until mostrarErrorLogin reveals it and sets its text.
	 */
	private JPanel zonaError;
	private JLabel lZonaError;
	private JLabel lPassword;
	private JTextField tUsuario;
	private JPasswordField tPassword;
	private JPanel btnAcceder;
	private JPanel btnOffilineForzado;
	private JPanel panelLogin;
	private JPanel cajaLogin;
	
	ImageIcon imageIcon = new ImageIcon(new ImageIcon("/img/default_profile.png").getImage().getScaledInstance(250, 250, Image.SCALE_DEFAULT));
	/**
	 * Placeholder photo loaded from the classpath; it is shown before any scan, after cleanData,
	 * in offline mode and when the photo download fails.
	 */
	private final ImageIcon defaultProfile = new ImageIcon(MainWindowImpl.class.getResource("/img/default_profile.png"));
	
	private JPanel panelInfoTrabajador;
	private JLabel nombre;
	private JLabel dni;
	private JLabel foto;
	private JLabel contrata;
	private JLabel fecha;
	private JTextArea informacionAdicional;
	/**
	 * Status banner text and its panel; wait, setEstadoLector, setLectorNoDisponible,
	 * setTrabajador and cleanData each rewrite its text and colours.
	 */
	private JLabel lblEstado;
	private JPanel panelEstado;
	
	/**
	 * Empty label nested inside lblEstado; stopWait clears its text.
	 */
	private JLabel lector;
	private JPanel panelTrabajadoresFichados;
	
	private JLabel lblInformacionAdicional;
	private JPanel listTrabajadoresFichados;
	private JScrollPane jScrollPaneInformacionAdicional;
	private JScrollPane jScrollPaneListaTrabajadoresFichados;
	
	/**
	 * Every worker added to the visible list this session, in order. resizeElements replays it to
	 * rebuild the rows at the new width, and volverAlLogin clears it.
	 */
	private ArrayList<Trabajador> fichados = new ArrayList<Trabajador>();
	/**
	 * True only while resizeElements replays fichados, so that addTrabajadorFichado does not
	 * append each worker to fichados a second time on every resize.
	 */
	private boolean redimension = false;
	private AppProperties appProperties = new AppProperties();

	/**
	 * Creates the window lazily on the first call, which also builds the login panel through the
	 * constructor. Later calls return the same object.
	 */
	public static MainWindowImpl getInstance() {
		if (mw == null) {
			log.info("Creando ventana por primera vez");
			mw = new MainWindowImpl();
		} 
		return mw;
	}
	
	/**
	 * The frame settings depend on the device id shown in the title, so they are applied here
	 * rather than in the constructor. The panels already exist by this point.
	 */
	public void cargarVentana(String idDispositivo) {
		initUI(idDispositivo);
	}

	

	/**
	 * With a null layout every child is placed only by its setBounds or setLocation calls. Only
	 * the login panel is built here; the check-in panels are built later by cerrarLogin.
	 */
	private MainWindowImpl() {
		
		getContentPane().setLayout(null);
		crearPanelLogin();
	}
	
	/**
	 * Requires both fields to be non-empty before calling the login service. On success the
	 * service's result map carries a JSON body under "content", from which access_token is read.
	 * If access_token is missing, root.get returns null and getAsString throws a
	 * NullPointerException. The generic catch then shows "Error en el login", and the login form
	 * stays open.
	 */
	private void checkLogin() {
	    
		if (tUsuario.getText().length() > 0 && tPassword.getPassword().length > 0) {
			try {
	            Map<String, Object> resultado = LoginServiceImpl.getInstance().hacerLogin(tUsuario.getText(), tPassword.getText());
	            // Any responseCode text containing "Error" counts as a failure and is shown
	            // verbatim in the red strip; any other code is treated as success.
	            if (resultado.get("responseCode").toString().indexOf("Error") > -1) {
	            	mostrarErrorLogin(resultado.get("responseCode").toString());
	            } else {
	                String res = (String) resultado.get("content");
	                
			        JsonObject root = (JsonObject)new JsonParser().parse(res);
				    JsonElement jToken = root.get("access_token");
				    String token = jToken.getAsString();
	                // An empty token is rejected, so Config.token keeps its previous value and the
	                // form stays open.
	                if (token != null && !token.isEmpty()) {
	                	// setTrabajador later sends this token as a Bearer header when downloading
	                	// photos, and the offline toggle uses an empty token to recognise a
	                	// session started without login.
	                	Config.token = token;
	                	cerrarLogin();
	                } else {
	                	mostrarErrorLogin("Error: token no optenido");
	                }
	            }            
	        } catch (IOException e) {
	            e.printStackTrace();
	            mostrarErrorLogin("Error introduciendo el login");
	        } catch (Exception e) {
	            e.printStackTrace();
	            mostrarErrorLogin("Error en el login");
	        }
        } else {
        	mostrarErrorLogin("Introduzca usuario y la clave");
        }
    }
	
	/**
	 * The strip stays visible until crearPanelLogin replaces it with a new, hidden one.
	 */
	private void mostrarErrorLogin(String text) {
		zonaError.setVisible(true);
		lZonaError.setText(text);
	}

	/**
	 * Reached both after a successful login and from the forced offline button. The login panel is
	 * hidden rather than removed, because resizeElements chooses its layout branch from
	 * panelLogin.isVisible(). The status panel has to be built before the scanner check, otherwise
	 * setLectorNoDisponible returns without doing anything.
	 */
	private void cerrarLogin() {
		panelLogin.setVisible(false);
		crearPanelSuperior();
		crearPanelInfoTrabajador();
		crearPanelEstado();
		crearPanelListaTrabajadores();
		// With no scanner the banner turns red right away instead of showing the waiting text.
		if (ScanService.getInstance().getScanner() == null) {
			setLectorNoDisponible();
		}
		// The new panels are laid out now, so the status text shows before the first scan.
		revalidate();
	}

    /**
     * Both listeners call resizeElements: the component listener on ordinary resizes, and the
     * window-state listener when the frame is maximized or restored.
     */
    private void initUI(String idDispositivo) {
		setTitle("Nalanda - Control de accesos - ID : " + idDispositivo + " - Ver. " + appProperties.GetAppVersion());
		setSize(550, 600);
		// Making the initial 550x600 size the minimum keeps the subtractions in resizeElements
		// positive. For example, at height 600 the list scroll pane gets 600-410 = 190 pixels.
		setMinimumSize(getSize());
		setIconImage(new ImageIcon(MainWindowImpl.class.getResource("/img/logo_obralia_peque.png")).getImage());
		setLocationRelativeTo(null);
		// Closing the window ends the JVM.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		addComponentListener(new ComponentListener() {
			@Override
			public void componentShown(ComponentEvent arg0) {
			}
			@Override
			public void componentResized(ComponentEvent e) {
				resizeElements();
			}
			@Override
			public void componentMoved(ComponentEvent arg0) {
			}
			@Override
			public void componentHidden(ComponentEvent arg0) {
			}
		});
		// The window state is a bit mask that can combine MAXIMIZED_BOTH with other flags such as
		// ICONIFIED, so each side is tested with &. Only a change of the maximized bit, either on
		// or off, triggers a resize; iconifying alone does not.
		WindowAdapter listener = new WindowAdapter() {
		    @Override
		    public void windowStateChanged(WindowEvent evt) {
		        int oldState = evt.getOldState();
		        int newState = evt.getNewState();

		        if ((oldState & Frame.MAXIMIZED_BOTH) == 0 
		                && (newState & Frame.MAXIMIZED_BOTH) != 0) {
		        	resizeElements();
		        }
		        else if ((oldState & Frame.MAXIMIZED_BOTH) != 0
		                && (newState & Frame.MAXIMIZED_BOTH) == 0) {
		        	resizeElements();
		        }
		    }
		};
		this.addWindowStateListener(listener);
	}

	/**
	 * Builds a 35-pixel-high bar with ENTRADA at x 0 to 120, SALIDA at 120 to 240, the progress
	 * bar at 240 to 410 and the offline button at 410 to 535. Entry starts out highlighted green
	 * and exit grey.
	 */
	private void crearPanelSuperior() {
    	Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		attributes.put(TextAttribute.SIZE, 14);
		ImageIcon iEntrada = new ImageIcon(MainWindowImpl.class.getResource("/img/iconEntradaW.png"));
		
		panelBarraSuperior = new JPanel();
		btnEntrada = new JPanel();
        btnSalida = new JPanel();
        btnOffiline = new JPanel();
        progreso = new JProgressBar(0, 100);
        
        panelBarraSuperior.setVisible(true);
        panelBarraSuperior.setBackground(Color.WHITE);
        panelBarraSuperior.setBounds(0,0,544,35);
        getContentPane().add(panelBarraSuperior);
        panelBarraSuperior.setLayout(null);
        
        btnEntrada.setBounds(0,0,120,35);
        panelBarraSuperior.add(btnEntrada);
        
        btnEntrada.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnEntrada.setForeground(Color.WHITE);
		btnEntrada.setBackground(verde);
		
		JLabel lEntrada = new JLabel("ENTRADA", iEntrada, SwingConstants.LEFT);
		lEntrada.setForeground(Color.white);
		lEntrada.setIconTextGap(10);
		lEntrada.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
		btnEntrada.add(lEntrada);
		
        btnSalida.setBounds(120,0,120,35);
        panelBarraSuperior.add(btnSalida);
        
        btnSalida.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnSalida.setForeground(Color.WHITE);
		btnSalida.setBackground(grisOscuro);
		
		JLabel lSalida = new JLabel("SALIDA", new ImageIcon(MainWindowImpl.class.getResource("/img/iconSalidaW.png")), SwingConstants.LEFT);
		lSalida.setForeground(Color.white);
		lSalida.setIconTextGap(10);
		lSalida.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
		btnSalida.add(lSalida);
        
        progreso.setBounds(240,0,170,35);
        panelBarraSuperior.add(progreso);
        progreso.setIndeterminate(true);
        progreso.setVisible(false);
        
        btnOffiline.setBounds(410,0,125,35);
        panelBarraSuperior.add(btnOffiline);
        
        btnOffiline.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnOffiline.setForeground(Color.WHITE);
		// The offline button's colour is taken from Config.modoOffline when the bar is built, so
		// after a forced offline start it already shows blue.
		if (!Config.modoOffline) {
			btnOffiline.setBackground(grisOscuro);
		} else {
			btnOffiline.setBackground(azul);
		}
		JLabel lOffiline = new JLabel("Modo off-line", new ImageIcon(MainWindowImpl.class.getResource("/img/iconOfflineW.png")), SwingConstants.LEFT);
        lOffiline.setForeground(Color.white);
        lOffiline.setIconTextGap(10);
        lOffiline.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
        btnOffiline.add(lOffiline);

		//CLICK SALIDA
		btnSalida.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent arg0) {
			}
			@Override
			public void mousePressed(MouseEvent arg0) {
			}
	        // Hovering turns SALIDA red. On exit it goes back to grey only while the mode text
	        // contains "ENTRADA", so in exit mode the red stays as the selection marker.
	        @Override
	        public void mouseExited(MouseEvent e) {
	        	if (Config.entradaSalida.contains("ENTRADA")) {
	        		btnSalida.setBackground(grisOscuro);
	        	}
	        	btnSalida.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        }
	        @Override
	        public void mouseEntered(MouseEvent e) {
	        	btnSalida.setBackground(rojo);
	        	btnSalida.setCursor(new Cursor(Cursor.HAND_CURSOR));
	        }
	        @Override
	        public void mouseClicked(MouseEvent e) {
	        	setTipoFichaje("SALIDA");
	        	btnEntrada.setBackground(grisOscuro);
	        }			
		});
		
		//CLICK ENTRADA
		btnEntrada.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent arg0) {
			}
			@Override
			public void mousePressed(MouseEvent arg0) {
			}
	        @Override
	        public void mouseExited(MouseEvent e) {
	        	if (Config.entradaSalida.contains("SALIDA")) {
	        		btnEntrada.setBackground(grisOscuro);
	        	}
	        	btnEntrada.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        }
	        @Override
	        public void mouseEntered(MouseEvent e) {
	        	btnEntrada.setBackground(verde);
	        	btnEntrada.setCursor(new Cursor(Cursor.HAND_CURSOR));
	        }
	        @Override
	        public void mouseClicked(MouseEvent e) {
	        	setTipoFichaje("ENTRADA");
	        	btnSalida.setBackground(grisOscuro);
	        }
		});
		btnOffiline.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}
			@Override
			public void mousePressed(MouseEvent e) {
			}
			@Override
	        public void mouseExited(MouseEvent e) {
	        	if (!Config.modoOffline) {
	        		btnOffiline.setBackground(grisOscuro);
	        	}
	        	btnOffiline.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        }
	        @Override
	        public void mouseEntered(MouseEvent e) {
	        	btnOffiline.setBackground(azul);
	        	btnOffiline.setCursor(new Cursor(Cursor.HAND_CURSOR));
	        }
	        @Override
	        public void mouseClicked(MouseEvent e) {
	        	if (Config.modoOffline) {
	        		if ("".equals(Config.token)) {
	        			volverAlLogin();
	        		} else {
	        			btnOffiline.setBackground(grisOscuro);
	        			Config.modoOffline = false;	
	        		}
	        	} else {
	        		btnOffiline.setBackground(azul);
	        		Config.modoOffline = true;
	        	}
	        }
		});
   }
   
	/**
	 * Resets the shared Config state to online, ENTRADA and no token, and drops the session's
	 * list. Every component is then removed and the login form rebuilt while the content pane is
	 * hidden. resizeElements runs last because crearPanelLogin uses fixed bounds and has to be
	 * fitted to the current frame size.
	 */
	private void volverAlLogin() {
		Config.modoOffline = false;
		Config.entradaSalida = "ENTRADA";
		Config.token = "";	
		fichados.clear();
		getContentPane().removeAll();
		getContentPane().setVisible(false);
		crearPanelLogin();
		getContentPane().setVisible(true);
		resizeElements();
	}
    
	/**
	 * Puts a 190x190 photo label at (10,46), just below the bar, and a 324-wide white panel at x
	 * 200 to its right. Inside that panel sit the name at y 25, the company at y 56, the date on
	 * the left and the ID on the right at y 82, and the additional-info title and text from y 115.
	 * Every field starts as "-", which cleanData restores.
	 */
	private void crearPanelInfoTrabajador() {
    	panelInfoTrabajador = new JPanel();
        
        nombre = new JLabel("-");       
        dni = new JLabel("-");
        foto = new JLabel(defaultProfile);
        contrata = new JLabel("-");
        fecha = new JLabel("-");
        // Read-only, word-wrapped text. Its scroll pane never scrolls horizontally, so long text
        // wraps and scrolls vertically.
        informacionAdicional = new JTextArea();
        lblInformacionAdicional = new JLabel("INFORMACIÓN ADICIONAL:");
        
        foto.setLocation(HORIZONTAL_GAP, 36+VERTICAL_GAP);
        getContentPane().add(foto);
        foto.setSize(190,190);
        
        panelInfoTrabajador.setBackground(Color.WHITE);
        panelInfoTrabajador.setBounds(200,36+VERTICAL_GAP,324,190);
        panelInfoTrabajador.setLayout(null);
        
        JLabel lblInformacionTrabajador = new JLabel("INFORMACIÓN TRABAJADOR:");
        lblInformacionTrabajador.setLocation(5,5);
        lblInformacionTrabajador.setSize(314, 25);
        lblInformacionTrabajador.setBorder(BorderFactory.createEmptyBorder(0, 2, 10, 2));
		lblInformacionTrabajador.setForeground(grisOscuro);
		lblInformacionTrabajador.setFont(new Font("Tahoma", lblInformacionTrabajador.getFont().getStyle(), 14));
		panelInfoTrabajador.add(lblInformacionTrabajador);
        
        nombre.setIcon(new ImageIcon(MainWindowImpl.class.getResource("/img/user.png")));
        nombre.setBounds(5,25,329,35);
        nombre.setBorder(BorderFactory.createEmptyBorder(2, 2, 10, 2));
        nombre.setFont(new Font("Tahoma", Font.BOLD, 16));
        
        dni.setIcon(new ImageIcon(MainWindowImpl.class.getResource("/img/card.png")));
        dni.setHorizontalAlignment(JLabel.RIGHT);
        dni.setLocation(210,82);
        dni.setSize(114,30);
        dni.setBorder(BorderFactory.createEmptyBorder(2, 2, 10, 2));
        dni.setFont(new Font("Tahoma", dni.getFont().getStyle(), 13));
        
        contrata.setIcon(new ImageIcon(MainWindowImpl.class.getResource("/img/company.png")));
        contrata.setLocation(5,56);
        contrata.setSize(329,25);
        contrata.setBorder(BorderFactory.createEmptyBorder(2, 2, 10, 2));
        contrata.setFont(new Font("Tahoma", contrata.getFont().getStyle(), 14));
        
        fecha.setIcon(new ImageIcon(MainWindowImpl.class.getResource("/img/date.png")));
        fecha.setLocation(5,82);
        fecha.setSize(227,30);
        fecha.setBorder(BorderFactory.createEmptyBorder(2, 2, 10, 2));
        fecha.setFont(new Font("Tahoma", Font.PLAIN, 12));
        
        panelInfoTrabajador.add(nombre);
        panelInfoTrabajador.add(dni);
        panelInfoTrabajador.add(contrata);
        panelInfoTrabajador.add(fecha);
        
        informacionAdicional.setBackground(Color.WHITE);
        informacionAdicional.setWrapStyleWord(true);
        informacionAdicional.setFont(new Font("Tahoma", Font.PLAIN, 12));
        informacionAdicional.setLineWrap(true);
        informacionAdicional.setText("-");
        informacionAdicional.setEditable(false);
        informacionAdicional.setBounds(5,128,329,60);
        informacionAdicional.setEditable(false);
        
        jScrollPaneInformacionAdicional = new JScrollPane(informacionAdicional);
        jScrollPaneInformacionAdicional.setLocation(5,120+13);	//13 de padding para añadir el tittle
        jScrollPaneInformacionAdicional.setSize(319, 57);
        
        jScrollPaneInformacionAdicional.setHorizontalScrollBarPolicy(
        		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPaneInformacionAdicional.setMinimumSize(
        	new Dimension(jScrollPaneInformacionAdicional.getMinimumSize().width,100));
        jScrollPaneInformacionAdicional.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        
        panelInfoTrabajador.add(jScrollPaneInformacionAdicional);
        
        lblInformacionAdicional.setVerticalAlignment(JLabel.TOP);
        lblInformacionAdicional.setForeground(grisOscuro);
        lblInformacionAdicional.setBorder(BorderFactory.createEmptyBorder(0, 2, 10, 2));
        lblInformacionAdicional.setBounds(5,115,314,20);
        
        panelInfoTrabajador.add(lblInformacionAdicional);
      
        getContentPane().add(panelInfoTrabajador);
	}
	    
    /**
     * Creates fresh instances of every login component on each call, so after volverAlLogin no
     * earlier error text or typed credentials remain. The box holds the user field at y 50, the
     * password field at y 130 and the two buttons at y 190 and 240.
     */
    private void crearPanelLogin() {
    	lUsuario = new JLabel("Usuario:");
    	zonaError = new JPanel();
    	lZonaError = new JLabel("Error:");
    	lPassword = new JLabel("Clave:");
    	tUsuario = new JTextField();
    	tPassword = new JPasswordField();
    	btnAcceder = new JPanel();
    	btnOffilineForzado = new JPanel();
    	panelLogin = new JPanel();
    	cajaLogin = new JPanel();
    	
    	panelLogin.setVisible(true);
    	panelLogin.setBackground(Color.white);
    	panelLogin.setBounds(HORIZONTAL_GAP, VERTICAL_GAP, 514, 540);
    	panelLogin.setLayout(null);
    	
    	zonaError.setBackground(rojo);
    	zonaError.setLocation(57,107);
    	// setBounds replaces the location set just before it, so the strip starts at (110,100)
    	// until resizeElements repositions it.
    	zonaError.setBounds(110,100,300, 30);
    	zonaError.setLayout(null);
    	zonaError.setVisible(false);
    	lZonaError.setForeground(Color.white);
    	lZonaError.setBounds(10, 5, 280, 20);
    	zonaError.add(lZonaError);
		panelLogin.add(zonaError);
    	
    	cajaLogin.setForeground(grisOscuro);
    	cajaLogin.setLocation(57,107);
    	// As with the strip, the box starts at (0,0) and only gets centred by resizeElements.
    	cajaLogin.setBounds(0, 0, 300, 295);
    	cajaLogin.setLayout(null);
    	panelLogin.add(cajaLogin);
    	
    	lUsuario.setBounds(10, 110, 280, 35);
    	lUsuario.setFont(new Font("Tahoma", Font.PLAIN, 16));
    	lUsuario.setLocation(10,10);
    	cajaLogin.add(lUsuario);
    	
    	tUsuario.setBounds(5,25,280,35);
        tUsuario.setFont(new Font("Tahoma", Font.PLAIN, 16));
        tUsuario.setLocation(10,50);
        cajaLogin.add(tUsuario);
        
        lPassword.setBounds(5,25,280,35);
    	lPassword.setFont(new Font("Tahoma", Font.PLAIN, 16));
    	lPassword.setLocation(10,90);
    	cajaLogin.add(lPassword);
    	
    	tPassword.setBounds(5,25,280,35);
        tPassword.setFont(new Font("Tahoma", Font.PLAIN, 16));
        tPassword.setLocation(10,130);
        cajaLogin.add(tPassword);

        btnAcceder.setBounds(5,25,280,40);
        btnAcceder.setFont(new Font("Tahoma", Font.PLAIN, 14));
    	btnAcceder.setForeground(Color.WHITE);
    	btnAcceder.setBackground(verde);
    	btnAcceder.setLocation(10,190);

    	JLabel lAcceder = new JLabel("ACCEDER", SwingConstants.CENTER);
		lAcceder.setForeground(Color.white);
		lAcceder.setFont(new Font(Font.DIALOG, Font.PLAIN, 20));
	 
		btnAcceder.add(lAcceder);
		
		btnAcceder.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}
			@Override
			public void mousePressed(MouseEvent e) {
			}
	        @Override
	        public void mouseExited(MouseEvent e) {
	        	btnAcceder.setBackground(verde);
	        	btnAcceder.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        }
	        @Override
	        public void mouseEntered(MouseEvent e) {
	        	btnAcceder.setBackground(azul);
	        	btnAcceder.setCursor(new Cursor(Cursor.HAND_CURSOR));
	        }
	        @Override
	        public void mouseClicked(MouseEvent e) {
	        	checkLogin();
	        }
		});
		cajaLogin.add(btnAcceder);
		
    	btnOffilineForzado.setBounds(5,25,280,40);
    	btnOffilineForzado.setFont(new Font("Tahoma", Font.PLAIN, 14));
    	btnOffilineForzado.setForeground(Color.WHITE);
    	btnOffilineForzado.setBackground(azul);
    	btnOffilineForzado.setLocation(10,240);

		JLabel lOffilineForzado = new JLabel("Modo Offline", SwingConstants.CENTER);
            lOffilineForzado.setForeground(Color.white);
            lOffilineForzado.setFont(new Font(Font.DIALOG, Font.PLAIN, 20));
            
            btnOffilineForzado.add(lOffilineForzado);
            
            btnOffilineForzado.addMouseListener(new MouseListener() {
    			@Override
    			public void mouseReleased(MouseEvent e) {
    			}
    			@Override
    			public void mousePressed(MouseEvent e) {
    			}
    	        @Override
    	        public void mouseExited(MouseEvent e) {
    	        	btnOffilineForzado.setBackground(azul);
    	        	btnOffilineForzado.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    	        }
    	        @Override
    	        public void mouseEntered(MouseEvent e) {
    	        	btnOffilineForzado.setBackground(verde);
    	        	btnOffilineForzado.setCursor(new Cursor(Cursor.HAND_CURSOR));
    	        }
    	        @Override
    	        public void mouseClicked(MouseEvent e) {
    	        	Config.token = "";
    	        	btnOffilineForzado.setBackground(azul);
    	        	Config.modoOffline = true;
    	        	cerrarLogin();
    	        }
    		});
                
    		cajaLogin.add(btnOffilineForzado);
      
        getContentPane().add(panelLogin);
	}
    
    /**
     * The panel's y comes to 36+30+190+83 = 339, and with a height of 211 it ends at 550. The
     * inner list uses a vertical BoxLayout inside a scroll pane, so 30-pixel rows stack from the
     * top and scroll once they overflow.
     */
    private void crearPanelListaTrabajadores() {
    	panelTrabajadoresFichados = new JPanel();
        listTrabajadoresFichados = new JPanel();
    	
        panelTrabajadoresFichados.setBackground(Color.WHITE);
        panelTrabajadoresFichados.setBounds(10,36+3*VERTICAL_GAP+190+83,514,211);
        getContentPane().add(panelTrabajadoresFichados);
        panelTrabajadoresFichados.setLayout(null);
        
        JLabel lblTrabajadoresFichados = new JLabel("TRABAJADORES FICHADOS:");
        lblTrabajadoresFichados.setBounds(5,5,366,25);
        panelTrabajadoresFichados.add(lblTrabajadoresFichados);
        lblTrabajadoresFichados.setBorder(BorderFactory.createEmptyBorder(0, 2, 10, 2));
        lblTrabajadoresFichados.setForeground(grisOscuro);
        lblTrabajadoresFichados.setFont(new Font("Tahoma", lblTrabajadoresFichados.getFont().getStyle(), 14));
        lblTrabajadoresFichados.setVerticalAlignment(JLabel.TOP);
        
		listTrabajadoresFichados.setBackground(Color.WHITE);
		listTrabajadoresFichados.setBounds(10,25,505,188);
		jScrollPaneListaTrabajadoresFichados = new JScrollPane(listTrabajadoresFichados);
		listTrabajadoresFichados.setLayout(new BoxLayout(listTrabajadoresFichados, BoxLayout.Y_AXIS));
		
        jScrollPaneListaTrabajadoresFichados.setLocation(5,25+3);	//3 de padding para añadir el tittle
        jScrollPaneListaTrabajadoresFichados.setSize(519, 183);
        
        jScrollPaneListaTrabajadoresFichados.setHorizontalScrollBarPolicy(
        		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPaneListaTrabajadoresFichados.setMinimumSize(
                new Dimension(jScrollPaneListaTrabajadoresFichados.getMinimumSize().width,100));
        jScrollPaneListaTrabajadoresFichados.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        
        panelTrabajadoresFichados.add(jScrollPaneListaTrabajadoresFichados);
    }
    
    /**
     * The banner's y comes to 37+20+190 = 247, and with a height of 81 it ends at 328, just above
     * the list at 339. BorderLayout puts lblEstado in the centre region so the text spans the full
     * width.
     */
    private void crearPanelEstado() {
    	lblEstado = new JLabel("En espera a que escanee un código");
    	panelEstado = new JPanel();
    	lector = new JLabel("");
    	
        panelEstado.setBackground(Color.WHITE);
        panelEstado.setBounds(10,37+2*VERTICAL_GAP+190,514,81);
        panelEstado.setLayout(new BorderLayout(0, 0));
        
        lblEstado.setForeground(azul);
        lblEstado.setHorizontalAlignment(SwingConstants.CENTER);
        lblEstado.setFont(new Font("Tahoma", Font.PLAIN, 22));
        panelEstado.add(lblEstado);
        
        lblEstado.add(lector);
        
        getContentPane().add(panelEstado);    	
    }
    
	/**
	 * The check-in branch is only taken after cerrarLogin hides the login panel, which is also
	 * when its panels are built. At 550x600 the login panel becomes 514x542, the box is centred at
	 * x (550-300-30)/2 = 110 and y (600-295-80)/2 = 112, and the error strip sits at y 87, 25
	 * pixels above the box.
	 */
	public void resizeElements() {
		int wPanel = getWidth();
		int hPanel = getHeight();
		if (panelLogin.isVisible()) {
			panelLogin.setSize(wPanel-(16+HORIZONTAL_GAP*2),hPanel-(28+VERTICAL_GAP*2+HORIZONTAL_GAP));
			cajaLogin.setLocation((wPanel-cajaLogin.getWidth()-20-HORIZONTAL_GAP)/2,(hPanel-cajaLogin.getHeight()-(HORIZONTAL_GAP+50+VERTICAL_GAP*2))/2);
			zonaError.setBounds((wPanel-cajaLogin.getWidth()-20-HORIZONTAL_GAP)/2,(hPanel-cajaLogin.getHeight()-(HORIZONTAL_GAP+10+90+VERTICAL_GAP*2))/2,300,30);
		} else {
			// Widths follow the frame width, and heights stay fixed except for the list, which
			// takes the frame height minus 390 for its panel and minus 410 for its scroll pane.
			// The offline button's x is width-140, which gives 410 at width 550, matching its
			// built position.
			panelBarraSuperior.setSize(wPanel-17,panelBarraSuperior.getHeight());
			panelInfoTrabajador.setSize(wPanel-(HORIZONTAL_GAP+190+HORIZONTAL_GAP+15),panelInfoTrabajador.getHeight());
			panelEstado.setSize(wPanel-((HORIZONTAL_GAP*2+15)),panelEstado.getHeight());
			panelTrabajadoresFichados.setSize(wPanel-((HORIZONTAL_GAP*2+15)),hPanel-(390));
			progreso.setSize(wPanel-(200),progreso.getHeight());
			nombre.setSize(wPanel-(HORIZONTAL_GAP+190+HORIZONTAL_GAP+15),nombre.getHeight());
			contrata.setSize(wPanel-(HORIZONTAL_GAP+190+HORIZONTAL_GAP+15),contrata.getHeight());
			informacionAdicional.setSize(wPanel-(HORIZONTAL_GAP+190+HORIZONTAL_GAP+VERTICAL_GAP*3),informacionAdicional.getHeight());
			jScrollPaneInformacionAdicional.setSize(wPanel-(HORIZONTAL_GAP+180+HORIZONTAL_GAP+VERTICAL_GAP*3),jScrollPaneInformacionAdicional.getHeight());
			listTrabajadoresFichados.setSize(wPanel-(3*VERTICAL_GAP+35),hPanel-(410));
			jScrollPaneListaTrabajadoresFichados.setSize(wPanel-(3*VERTICAL_GAP+15),hPanel-(410));
			btnOffiline.setBounds(wPanel-(10+115+15),0,125,35);
			// Each row's width is read from the frame width when the row is built, so the rows are
			// thrown away and rebuilt. The flag keeps fichados from growing during the replay.
			cleanPanelFichajes();
			redimension = true;
			for (Trabajador t : fichados) {
				addTrabajadorFichado(t);
			}
			redimension = false;
		}
	}
	
	/**
	 * Appends one 30-pixel row with an entry or exit icon, the text "name surname - company (tax
	 * id)", the check-in time or "Modo Off-line", and a status badge coloured by the worker's
	 * estado. The save through GestionOffline runs on every call made while Config.modoOffline is
	 * false, including replays from resizeElements.
	 */
	private void addTrabajadorFichado(Trabajador t) {
		if (!redimension) {
			fichados.add(t);
		}
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
				
		// The row width is the frame width minus 70, for example 480 at width 550. The name label
		// then gets 480-226 = 254 pixels.
		p.setSize(new Dimension(this.getWidth()-(HORIZONTAL_GAP+30+3*VERTICAL_GAP), 30));
		p.setPreferredSize(new Dimension(this.getWidth()-(HORIZONTAL_GAP+30+3*VERTICAL_GAP), 30));
		p.setMaximumSize(new Dimension(this.getWidth()-(HORIZONTAL_GAP+30+3*VERTICAL_GAP), 30));
		p.setBorder(BorderFactory.createMatteBorder(0,0,2,0, Color.WHITE));
		p.setBackground(grisClaro);
		
		JLabel lIcon;
		// The icon depends on the worker's own entradaSalida, not on the current mode; any value
		// other than exactly "ENTRADA" gets the exit icon.
		if ("ENTRADA".equals(t.getEntradaSalida())) {
			lIcon = new JLabel((new ImageIcon(MainWindowImpl.class.getResource("/img/iconEntradaV.png"))));
		} else {
			lIcon = new JLabel((new ImageIcon(MainWindowImpl.class.getResource("/img/iconSalidaR.png"))));
		}
		lIcon.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 10));
		p.add(lIcon);
		
		JLabel lNombre = new JLabel(t.getNombre()+" "+t.getApellidos()+" - "+t.getNombreEmpresa()+" ("+t.getCifEmpresa()+")");
		lNombre.setAlignmentX(Component.LEFT_ALIGNMENT);
		lNombre.setPreferredSize(new Dimension(p.getWidth()-(120+70+36), 30));
		p.add(lNombre);
		
		JLabel lFecha;
		if (t.getFichadoOffline()) {
			lFecha = new JLabel("Modo Off-line");
		} else {
			lFecha = new JLabel(sdf.format(t.getFecha_fichaje()));
		}
		lFecha.setAlignmentX(Component.LEFT_ALIGNMENT);
		lFecha.setPreferredSize(new Dimension(120, 30));
		p.add(lFecha);

		
		JLabel lEstado = new JLabel(t.getEstado().toString());
		lEstado.setAlignmentX(Component.CENTER_ALIGNMENT);
		lEstado.setForeground(Color.WHITE);
		lEstado.setHorizontalAlignment(JLabel.CENTER);
		JPanel pEstado = new JPanel(new BorderLayout());
		pEstado.setBackground(t.getEstado().getBackgroundColor());
		pEstado.setPreferredSize(new Dimension(70,28));
		pEstado.add(lEstado);
		p.add(pEstado);
		
		listTrabajadoresFichados.add(p);
		if (!Config.modoOffline) {
			GestionOffline.guardarEnfichero(t);
		}
	}
	
	@Override
	public void wait(String msg) {
		progreso.setVisible(true);
		try {
			lblEstado.setText(new String(msg.getBytes(),"UTF-8"));
			panelEstado.setBackground(Color.WHITE);
			lblEstado.setFont(new Font(lblEstado.getFont().getName(), Font.PLAIN, 22));
			lblEstado.setForeground(azul);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopWait() {
		progreso.setVisible(false);
		lector.setText("");
		panelEstado.setBackground(Color.WHITE);
	}

	@Override
	public void setLectorNoDisponible() {
		// Before login the status panel doesn't exist yet: cerrarLogin shows the reader as
		// unavailable once it has built it.
		if (panelEstado == null) {
			return;
		}
		panelEstado.setBackground(rojo);
		lblEstado.setForeground(Color.WHITE);
		lblEstado.setText("Lector no disponible");
		lblEstado.setToolTipText("Compruebe que el lector se encuentra conectado al ordenador");
	}
	
	@Override
	public void setEstadoLector(String s) {
		EventQueue.invokeLater(() -> {
			panelEstado.setBackground(rojo);
			lblEstado.setFont(new Font(lblEstado.getFont().getName(), Font.PLAIN, 16));
			lblEstado.setForeground(Color.WHITE);
			lblEstado.setText(s);
		});
	}
	
	@Override
	public void setTrabajador(Trabajador t) {
		// The photo is downloaded here, on the calling thread (the reader's), so a slow photo
		// server doesn't freeze the window. All other work runs later on the event thread.
		ImageIcon icon = defaultProfile;
		if (!Config.modoOffline) {
			try {
				URL url = new URL(t.getUrlImagen());
				URLConnection conn = url.openConnection();
				conn.setRequestProperty("Authorization", "Bearer " + Config.token);
				
				try (BufferedInputStream in = new BufferedInputStream(conn.getInputStream())) {
					ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
					int c;
					// Reads the whole response one byte at a time into memory; the buffered stream
					// keeps each read cheap.
					while ((c = in.read()) != -1) {
					    byteArrayOut.write(c);
					}
					Image image = Toolkit.getDefaultToolkit().createImage(byteArrayOut.toByteArray());
					icon = new ImageIcon(image);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A lambda may capture only effectively final locals, and icon is reassigned above, so it
		// is copied first.
		ImageIcon fotoTrabajador = icon;
		EventQueue.invokeLater(() -> {
			try {				
				// Photo, date and additional info are filled only online; in offline mode those
				// fields keep the previous worker's values while name, ID, status and company are
				// updated.
				if (!Config.modoOffline) {
					foto.setIcon(fotoTrabajador);
					
					// The date label is prefixed by the current mode, and falls back to "Fecha:"
					// when the mode text contains neither word.
					if (Config.entradaSalida.contains("ENTRADA")) {
						fecha.setText("Entrada: "+sdf.format(t.getFecha_fichaje()));
					} else if(Config.entradaSalida.contains("SALIDA")) {
						fecha.setText("Salida: "+sdf.format(t.getFecha_fichaje()));
					} else {
						fecha.setText("Fecha: "+sdf.format(t.getFecha_fichaje()));
					}
					if ("".equals(t.getInfoAdicional())) {
						informacionAdicional.setText("-");
					} else {
						informacionAdicional.setText(new String(t.getInfoAdicional().getBytes(),"UTF-8"));
					}
				}
				
				// "".equals(null) is false, so a null name reaches getBytes and throws, which
				// sends the update to the catch below; the same holds for the other text fields.
				if ("".equals(t.getNombreYApellidos())) {
					nombre.setText("-");
				} else {
					nombre.setText(new String(t.getNombreYApellidos().getBytes(),"UTF-8"));
				}				
				
				if ("".equals(t.getDni())) {
					dni.setText("-");
				} else {
					dni.setText(t.getDni());
				}
				
				lblEstado.setText(new String(t.getEstado().toString().getBytes(),"UTF-8"));
				lblEstado.setForeground(t.getEstado().getTextColor());
				panelEstado.setBackground(t.getEstado().getBackgroundColor());
				
				if ("".equals(t.getContrataNombre())) {
					contrata.setText("-");
				} else {
					contrata.setText(new String(t.getContrataNombre().getBytes(),"UTF-8"));
				}
				
				// Only a status whose text is exactly one of these three values adds the worker to
				// the list; any other status is shown in the banner but not recorded.
				if("No apto".equals(t.getEstado().toString()) || "Apto".equals(t.getEstado().toString()) || "Pendiente".equals(t.getEstado().toString())) {
					addTrabajadorFichado(t);
				}
				
				
			} catch (Exception ex) {
				// Any failure, such as a null field or a null date reaching sdf.format, wipes the
				// worker panel and then shows a red error. The message depends on whether the app
				// is offline.
				cleanData();
	
				panelEstado.setBackground(rojo);
				lblEstado.setForeground(Color.WHITE);
				lblEstado.setFont(new Font(lblEstado.getFont().getName(), Font.PLAIN, 16));
				if (!Config.modoOffline) {
					lblEstado.setText("Se ha producido un error identificando al trabajador.");
				} else {
					lblEstado.setText("El estado de este trabajador no está guardado en local");
				}
			}
		});
	}
	
	@Override
	public void cleanData() {
		foto.setIcon(defaultProfile);
		nombre.setText("-");
		dni.setText("-");
		lblEstado.setText("En espera a que escanee un código");
		lblEstado.setForeground(azul);
		lblEstado.setFont(new Font(lblEstado.getFont().getName(), Font.PLAIN, 22));
		panelEstado.setBackground(Color.WHITE);
		contrata.setText("-");
		fecha.setText("-");
		informacionAdicional.setText("-");
	}

	public void cleanPanelFichajes() {
		// Removes the row panels from a copy of the child array; fichados is left as it is, so
		// resizeElements can replay it.
		Component[] componentList = listTrabajadoresFichados.getComponents();

		for(Component c : componentList){
			listTrabajadoresFichados.remove(c);
		}
	}

	@Override
	public String getTipoFichaje() {
		return Config.entradaSalida;
	}

	@Override
	public void setTipoFichaje(String es) {
		Config.entradaSalida = es;
	}
}
