/*
 * Opens the main window of the card game Cruel, places a GamePanel in it and builds a menu bar
 * whose items all report to one Listener. The Listener matches each item's action command string
 * and calls the matching GamePanel method, so the panel holds the game logic while this frame only
 * routes user choices. The gamefield field is the state shared with the Listener; it is assigned
 * before the menus are built.
 */
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Cruel11 extends JFrame {

	/**
	 * Read by the inner Listener on every menu event; it must be assigned before buildMenuBar so
	 * that no menu action can reach a null panel.
	 */
	public GamePanel gamefield;
	
	public static void main(String[] args) {
		new Cruel11();
		
	}
	
	public Cruel11() {
		
		setTitle("Cruel");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setResizable(true);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers an 800 by 600 area on the screen; for example, a 1920 by 1080 screen gives
		// location (560, 240).
		setLocation(screenSize.width/2 - 400, screenSize.height/2 - 300);
		// getResource looks up the icon relative to this class's package, so the image has to be
		// packaged beside Cruel11.
		setIconImage(new ImageIcon(Cruel11.class.getResource("CruelIcon.png")).getImage());
		
		try {	//attempt to use the Windows look and feel
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			// Refreshes the components that already exist, so the new look also applies to the
			// frame created above.
			SwingUtilities.updateComponentTreeUI(this);
		}
		catch (Exception e) {	//default to Java's look and feel if problems arise
		}
		
		gamefield = new GamePanel();
		add(gamefield);
		
		buildMenuBar();
		
		setSize(808,600);
		setVisible(true);
		
	}	// end Cruel11
	
	public void buildMenuBar() {
		
		Listener listener = new Listener();
		
		JMenuBar menubar = new JMenuBar();
		
			JMenu game = new JMenu("File");
			game.setMnemonic(KeyEvent.VK_F);
			// The same key serves as the Alt mnemonic and, through menuItem, as the Ctrl
			// accelerator, so Ctrl+N starts a new game.
			game.add(menuItem("New", listener, "new", KeyEvent.VK_N, KeyEvent.VK_N));
			game.add(menuItem("Open...", listener, "open", KeyEvent.VK_O, KeyEvent.VK_O));
			game.add(menuItem("Save", listener, "save", KeyEvent.VK_S, KeyEvent.VK_S));
			game.addSeparator();
			game.add(menuItem("Undo", listener, "back", KeyEvent.VK_Z, KeyEvent.VK_Z));
			game.addSeparator();
			// An accelerator of 0 tells menuItem to add no Ctrl shortcut.
			game.add(menuItem("Exit", listener, "exit", KeyEvent.VK_X, 0));
			menubar.add(game);
			
			JMenu options = new JMenu("Options");
			options.setMnemonic(KeyEvent.VK_O);
			// Starts checked; the Listener receives only the command string, so each click just
			// calls the panel's toggle method.
			options.add(checkboxItem("Display messages on illegal moves", true, listener, "messages", KeyEvent.VK_M, 0));
			options.add(checkboxItem("Double click moves card to Foundation if possible", true, listener, "doubleclick", KeyEvent.VK_C, 0));
			menubar.add(options);
			
			JMenu help = new JMenu("Help");
			help.setMnemonic(KeyEvent.VK_H);
			help.add(menuItem("Help", listener, "help", KeyEvent.VK_H, 0));
			help.add(menuItem("About Cruel", listener, "about", KeyEvent.VK_B, 0));
			menubar.add(help);
			
			
		setJMenuBar(menubar);
		
	}	//end buildMenuBar
	
	public JMenuItem menuItem(String label, ActionListener listenerObject, String actionCommandString, int mnemonicKey, int acceleratorKey) {
		JMenuItem x = new JMenuItem(label);
		x.addActionListener(listenerObject);
		x.setActionCommand(actionCommandString);
		x.setMnemonic(mnemonicKey);
		// Accelerators always combine the key with Ctrl; 0 skips the shortcut.
		if (acceleratorKey != 0) x.setAccelerator( KeyStroke.getKeyStroke(acceleratorKey, ActionEvent.CTRL_MASK) );
		return x;
	}	//end function MenuItem
	
	public JCheckBoxMenuItem checkboxItem(String label, boolean checked, ActionListener listenerObject, String actionCommandString, int mnemonicKey, int acceleratorKey) {
		JCheckBoxMenuItem x = new JCheckBoxMenuItem(label, checked);
		x.addActionListener(listenerObject);
		x.setActionCommand(actionCommandString);
		x.setMnemonic(mnemonicKey);
		if (acceleratorKey != 0) x.setAccelerator( KeyStroke.getKeyStroke(acceleratorKey, ActionEvent.CTRL_MASK) );
		return x;
	}	//end function CheckboxItem
	
	public class Listener implements ActionListener {	// 	class that listens for menu actions
		
		public void actionPerformed(ActionEvent event) {
			// Commands are compared as exact strings against those set in buildMenuBar; an unknown
			// command matches no test and does nothing.
			if (event.getActionCommand().equals("new")) gamefield.createNewGame();
			if (event.getActionCommand().equals("open")) gamefield.openGame();
			if (event.getActionCommand().equals("save")) gamefield.saveGame();
			if (event.getActionCommand().equals("back")) gamefield.backSpace();
			if (event.getActionCommand().equals("exit")) System.exit(0);
			if (event.getActionCommand().equals("messages")) gamefield.changeMessageAlert();
			if (event.getActionCommand().equals("doubleclick")) gamefield.changeDoubleClick();
			if (event.getActionCommand().equals("help")) gamefield.showHelpMenu();
			if (event.getActionCommand().equals("about")) gamefield.showAboutMenu();
		}
		
	}	//end class Listener
	
}	//end class Cruel11
