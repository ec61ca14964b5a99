/*
 * Starts the desktop app and either opens the main window or sends the user off to download a
 * newer version. The root log level is set first: `--debug` lowers it. The library path is then
 * checked, and a progress bar is drawn on the launcher's splash screen between steps. The steps
 * are: set the look and feel, claim the scanner through ScanService, then compare the server's
 * version with the local one through CheckUpdateService. A version mismatch sets noIniciarApp,
 * opens the download URL and exits. Otherwise the main window is built on the event thread, bound
 * to the scanner service and shown.
 */
package main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import controller.CheckUpdateService;
import controller.ScanService;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import util.AppProperties;

import view.MainWindowImpl;

public class Main {


  private static final Logger log = Logger.getLogger(Main.class
      .getName());


  /**
   * Turned on by a `--debug` argument or by setDebugOn, and read through isDebug.
   */
  private static boolean debug = false;


  /**
   * These splash coordinates are only filled in by main from the splash size, so they must be set
   * before drawProgress or drawText runs.
   */
  private static int TEXTO_SPLASH_X;
 
  private static int TEXTO_SPLASH_Y;
  
  private static int PROGRESSBAR_SPLASH_X;
 
  private static int PROGRESSBAR_SPLASH_Y;
 
  private static int PROGRESSBAR_SPLASH_WIDTH;
  
  private static int PROGRESSBAR_SPLASH_HEIGHT;
  

  
  /**
   * Assigned on the event thread, and only when startup is not cut short by a version mismatch.
   */
  private static MainWindowImpl mw = null;


  private static SplashScreen splash = null;


  /**
   * Becomes true only when the server answers 200 with a different versionName, and then decides
   * between showing the window and exit(0).
   */
  private static boolean noIniciarApp = false;


  public static boolean isDebug() {
    return debug;
  }

  public static void setDebugOn() {
    debug = true;
  }

  public static void main(String[] args) {

    // WARNING hides the info messages logged here unless `--debug` lowers the root level to INFO.
    Logger.getLogger("").setLevel(Level.WARNING);


    // Every argument is checked, and arguments other than `--debug` are ignored.
    if (args.length > 0) {
      for (String arg : args) {
        if (arg.equals("--debug")) {
          debug = true;
          Logger.getLogger("").setLevel(Level.INFO);
        }
      }
    }
    
    // java.library.path is read only once, when the JVM starts, so the launcher
    // (ControlDeAccesos.bat) must pass -Djava.library.path=dll/. Without it the DLLs cannot be loaded:
    // the dialog is shown and the app exits with code 15.
	if(!"dll/".equals(System.getProperty("java.library.path"))) {
		JOptionPane.showMessageDialog(null, "No se han podido cargar las DLL.\nPor favor, ejecute el fichero ControlDeAccesos.bat", "Error", JOptionPane.ERROR_MESSAGE);
		System.exit(15);
	}
	System.out.println("Version de App : "+new AppProperties().GetAppVersion());


    splash = SplashScreen.getSplashScreen();
    
    TEXTO_SPLASH_X=30;
    // For a 400x300 splash this gives text at y=270, the bar at y=280 and a bar width of 320.
    TEXTO_SPLASH_Y=(int)(splash.getSize().getHeight()-30);
    PROGRESSBAR_SPLASH_X=30;
    PROGRESSBAR_SPLASH_Y=(int)(splash.getSize().getHeight()-20);
    PROGRESSBAR_SPLASH_WIDTH=(int)(splash.getSize().getWidth()*0.8);
    PROGRESSBAR_SPLASH_HEIGHT=5;
    // This one Graphics2D is shared by every drawProgress call, including those made later from
    // the event-thread lambda.
    Graphics2D g = splash.createGraphics();
    
    //Set system L&F
    drawProgress(g, 20);
    // Look-and-feel failures are swallowed, which leaves Swing's default look in place.
    try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } 
    catch (UnsupportedLookAndFeelException e) {
    }
    catch (ClassNotFoundException e) {
    }
    catch (InstantiationException e) {
    }
    catch (IllegalAccessException e) {
    }

    drawProgress(g, 40);

    final ScanService ss = ScanService.getInstance();
    try {

      // A launch failure only shows a dialog and startup carries on; the window later checks
      // ss.getScanner() for null.
      ScanService.launch();

    } catch (Exception e1) {
      e1.printStackTrace();
      log.severe("JposException: " + e1.getMessage());
      JOptionPane.showMessageDialog(null, "Failed to claim scanner.\n" + e1.getMessage(),
          "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    drawProgress(g, 60);
    try {
    	// Only a responseCode of "200" triggers the version comparison; any other code, or an
    	// IOException, lets startup continue.
    	JsonObject resultado=new CheckUpdateService().checkUpdates();
    	JsonElement responseCode=resultado.get("responseCode");
    	if(responseCode.getAsString().equals("200")) {
    		JsonElement versionName=resultado.get("versionName");
    		
    		// Startup continues only when versionName is the local version.
    		if(versionName.getAsString().equals(new AppProperties().GetAppVersion())) {
    			//SIGUE LA APLICACION
    			log.info("COINCIDE VERSION: SEGUIMOS CARGANDO LA APP");
    		}else {
    			//SIN VERIFICAR LA URL HAY QUE DESCARGARLA
    			log.info("HAY QUE ACTUALIZAR");
    			// Setting the flag makes main exit after the browser is opened instead of building
    			// the window.
    			noIniciarApp=true;


    			JOptionPane.showMessageDialog(null, "La versión actual no está actualizada.\n Se va a descargar la nueva versión.", "Error versión no actualizada", JOptionPane.ERROR_MESSAGE);
                JsonElement url=resultado.get("url");
    			try {
    				// If the URL text is malformed, the dialog below shows it raw so the user can
    				// download by hand.
    				URI uri = new URI(url.getAsString());
    				openWebpage(uri);
    			} catch ( URISyntaxException e) {
    				e.printStackTrace();
    				JOptionPane.showMessageDialog(null, "No se ha podido iniciar la descarga.\n Puede descargarla desde la dirección:\n "+url.getAsString(), "Error descargando actualización", JOptionPane.ERROR_MESSAGE);
                }
    			
    			
    		}

    	
    	}
    } catch ( IOException e) {
		e.printStackTrace();
	}
    if(!noIniciarApp) {
    	// The window is built on the event dispatch thread, and showing it also closes the splash
    	// screen.
    	EventQueue.invokeLater(() -> {

            mw = MainWindowImpl.getInstance();
            
            drawProgress(g, 70);
            ss.setWindow(mw);
            drawProgress(g, 80);
            // The scanner's serial number is passed in as the device ID shown in the window title.
            mw.cargarVentana(ScanService.getInstance().getSerialNumber());
            drawProgress(g, 100);
            mw.setVisible(true);

            if (ss.getScanner() == null) {
              mw.setLectorNoDisponible();
            }

          });

    }else {
    	 System.exit(0);
    }


  }
  
  /**
   * The whole splash is first cleared with AlphaComposite.Clear, then paint mode is restored so
   * the bar is drawn opaque. An IllegalStateException, thrown once the splash has closed, is only
   * logged.
   */
  private static void drawProgress(Graphics2D g,int percent){
	  try{
		  g.setComposite(AlphaComposite.Clear);
		  g.fillRect(0,0,splash.getSize().width, splash.getSize().height);
		  g.setPaintMode();
		  g.setColor(Color.decode("#0099cd"));
		  drawProgressBar(g,percent);
		  splash.update();
	  }catch (IllegalStateException ex){
		  log.info(ex.getMessage());
	  }
	}

  /**
   * Uses whatever colour and composite the caller last set on g.
   */
  private static void drawText(Graphics2D g, String text){
	  g.drawString(text,TEXTO_SPLASH_X,TEXTO_SPLASH_Y);
		
	}
  private static void drawProgressBar(Graphics2D g, int percent){
		// The multiplication comes before the division so integer rounding stays small; 60% of a
		// 320 px bar gives 60*320/100 = 192 px.
		g.fillRect(PROGRESSBAR_SPLASH_X,PROGRESSBAR_SPLASH_Y, percent*PROGRESSBAR_SPLASH_WIDTH/100, PROGRESSBAR_SPLASH_HEIGHT);
	}
  /**
   * Nothing happens, and no message is shown, when the desktop or its BROWSE action is
   * unsupported; browse errors are only printed.
   */
  private static void openWebpage(URI uri) {
      Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
      if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
          try {
              desktop.browse(uri);
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
  }

}
