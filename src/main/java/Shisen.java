/*
 * Builds a Shisen game applet with two full-size screens: a menu panel with a logo, tile, symbol
 * and background lists and two mode buttons, and a hidden game panel with a toolbar above a
 * ShisenCanvas. Choosing a mode hides or shows the helper controls, then starts a thread that
 * loads any changed artwork, builds a board and switches to the game screen. Toolbar buttons and
 * mouse presses are passed to the canvas, and a counterUpdater thread, created paused, is reset
 * whenever a new board starts.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import symantec.itools.multimedia.ImageViewer;

/**
 * Runnable is implemented so that run() can do the slow image loading on its own thread, started
 * by prepGame().
 */
public class Shisen extends Applet implements Runnable {
	Panel panel3;
	Label label4;
	Panel panel4;
	List tileList;
	Label label6;
	List symbolList;
	Label label7;
	List bgList;
	Label label8;
	Button playButton;
	Button button6;
	Panel panel5;
	Label label9;
	Panel panel1;
	Panel panel2;
	Button button1;
	Button button2;
	Button button3;
	Label label1;
	Label label2;
	Checkbox checkbox1;
	Label label3;
	Button button4;
	Button button5;
	ShisenCanvas canvas1;
	counterUpdater cu;
	ImageViewer imageViewer1;

	/**
	 * Set by the two mode buttons before each game starts.
	 */
	boolean expertmode;
	boolean scoresent;
	String layoutName;

	public void init() {
		setLayout(null);
		resize(720, 524);
		setForeground(new Color(0));

		// panel3 is the menu screen. panel4 (choices) and panel5 (loading message) both sit at
		// y=216 inside it, and run() swaps which of them is visible.
		panel3 = new Panel();
		panel3.setLayout(null);
		panel3.reshape(0, 0, 720, 524);
		panel3.setForeground(new Color(16777215));
		panel3.setBackground(new Color(0));
		add(panel3);

		label4 = new Label("(C)2001 playsite.example -- All Rights Reserved.",
				1);
		label4.reshape(0, 492, 720, 24);
		label4.setFont(new Font("Serif", 1, 12));
		label4.setForeground(new Color(255));
		panel3.add(label4);

		panel4 = new Panel();
		panel4.setLayout(null);
		panel4.reshape(0, 216, 720, 276);
		panel3.add(panel4);

		tileList = new List(4);
		panel4.add(tileList);
		tileList.reshape(36, 36, 144, 132);
		tileList.setForeground(new Color(12632256));
		tileList.setBackground(new Color(4210752));

		label6 = new Label("Choose your Tiles:", 1);
		label6.reshape(36, 12, 144, 24);
		label6.setFont(new Font("Serif", 1, 12));
		label6.setForeground(new Color(16777215));
		panel4.add(label6);

		symbolList = new List(4);
		panel4.add(symbolList);
		symbolList.reshape(288, 36, 144, 132);
		symbolList.setForeground(new Color(12632256));
		symbolList.setBackground(new Color(4210752));

		label7 = new Label("Choose your Symbols:", 1);
		label7.reshape(288, 12, 144, 24);
		label7.setFont(new Font("Serif", 1, 12));
		label7.setForeground(new Color(16777215));
		panel4.add(label7);

		bgList = new List(4);
		panel4.add(bgList);
		bgList.reshape(540, 36, 144, 132);
		bgList.setForeground(new Color(12632256));
		bgList.setBackground(new Color(4210752));

		label8 = new Label("Choose your Background:", 1);
		label8.reshape(540, 12, 144, 24);
		label8.setFont(new Font("Serif", 1, 12));
		label8.setForeground(new Color(16777215));
		panel4.add(label8);

		playButton = new Button();
		playButton.setLabel("Beginners Mode");
		playButton.reshape(36, 216, 288, 36);
		playButton.setFont(new Font("Serif", 1, 24));
		playButton.setForeground(new Color(16777215));
		playButton.setBackground(new Color(4210752));
		panel4.add(playButton);

		button6 = new Button();
		button6.setLabel("Expert Mode");
		button6.reshape(396, 216, 288, 36);
		button6.setFont(new Font("Serif", 1, 24));
		button6.setForeground(new Color(16777215));
		button6.setBackground(new Color(4210752));
		panel4.add(button6);

		panel5 = new Panel();
		panel5.setLayout(null);
		panel5.reshape(0, 216, 720, 300);
		panel3.add(panel5);

		label9 = new Label("Loading Game Components...", 1);
		label9.reshape(0, 96, 720, 48);
		label9.setFont(new Font("Serif", 0, 48));
		label9.setForeground(new Color(65280));
		label9.setBackground(new Color(0));
		panel5.add(label9);

		// panel1 is the game screen. It starts hidden and is shown only when run() has finished
		// loading.
		panel1 = new Panel();
		panel1.setLayout(null);
		panel1.hide();
		panel1.reshape(0, 0, 720, 524);
		add(panel1);

		panel2 = new Panel();
		panel2.setLayout(null);
		panel2.reshape(0, 0, 720, 24);
		panel2.setBackground(new Color(0));
		panel1.add(panel2);

		button1 = new Button();
		button1.setLabel("New Game");
		button1.reshape(84, 0, 72, 24);
		button1.setFont(new Font("Serif", 1, 12));
		button1.setForeground(new Color(16777215));
		button1.setBackground(new Color(255));
		panel2.add(button1);

		button2 = new Button();
		button2.setLabel("Show Hint");
		button2.reshape(156, 0, 84, 24);
		button2.setFont(new Font("Serif", 1, 12));
		button2.setForeground(new Color(16777215));
		button2.setBackground(new Color(255));
		panel2.add(button2);

		button3 = new Button();
		button3.setLabel("Available Tiles");
		button3.reshape(240, 0, 96, 24);
		button3.setFont(new Font("Serif", 1, 12));
		button3.setForeground(new Color(16777215));
		button3.setBackground(new Color(255));
		panel2.add(button3);

		label1 = new Label("Matches:");
		label1.reshape(552, 0, 72, 24);
		label1.setFont(new Font("Serif", 1, 12));
		label1.setForeground(new Color(12632256));
		panel2.add(label1);

		label2 = new Label("Time:");
		label2.reshape(636, 0, 84, 24);
		label2.setFont(new Font("Serif", 1, 12));
		label2.setForeground(new Color(12632256));
		panel2.add(label2);

		checkbox1 = new Checkbox("");
		checkbox1.reshape(396, 0, 24, 24);
		panel2.add(checkbox1);

		label3 = new Label("Show Matching Tiles");
		label3.reshape(420, 0, 120, 24);
		label3.setFont(new Font("Serif", 1, 12));
		label3.setForeground(new Color(12632256));
		panel2.add(label3);

		button4 = new Button();
		button4.setLabel("Main Menu");
		button4.reshape(0, 0, 84, 24);
		button4.setFont(new Font("Serif", 1, 12));
		button4.setForeground(new Color(16777215));
		button4.setBackground(new Color(255));
		panel2.add(button4);

		button5 = new Button();
		button5.setLabel("Undo");
		button5.reshape(336, 0, 48, 24);
		button5.setFont(new Font("Serif", 1, 12));
		button5.setForeground(new Color(16777215));
		button5.setBackground(new Color(255));
		panel2.add(button5);

		canvas1 = new ShisenCanvas();
		canvas1.reshape(0, 24, 720, 524);
		canvas1.show();
		panel1.add(canvas1);
		// The canvas is given this applet so it can reach the applet's state.
		canvas1.init(this);

		imageViewer1 = new ImageViewer();
		try {
			imageViewer1.setImageURL(new URL(getCodeBase(), "logo.jpg"));
		} catch (MalformedURLException e) {
			;
		} catch (PropertyVetoException e) {
			;
		}
		imageViewer1.reshape(0, 0, 720, 216);
		panel3.add(imageViewer1);

		// boards.txt holds, for tiles, symbols and backgrounds in turn,
		// a count followed by that many names
		DataInputStream inputFile = null;
		try {
			URL url = new URL(getCodeBase(), "boards.txt");
			URLConnection connection = url.openConnection();
			inputFile = new DataInputStream(
					new BufferedInputStream(connection.getInputStream()));
			// Each count line must parse as an integer. Any failure jumps to the catch, which
			// leaves the lists that were already filled as they are and leaves later lists empty.
			int num = Integer.parseInt(inputFile.readLine());
			for (int i = 0; i < num; i++) {
				tileList.add(inputFile.readLine());
			}
			// Preselecting the first entry gives run() a selected name to load even if the user
			// never touches the list.
			tileList.select(0);
			num = Integer.parseInt(inputFile.readLine());
			for (int i = 0; i < num; i++) {
				symbolList.add(inputFile.readLine());
			}
			symbolList.select(0);
			num = Integer.parseInt(inputFile.readLine());
			for (int i = 0; i < num; i++) {
				bgList.add(inputFile.readLine());
			}
			bgList.select(0);
		} catch (Exception e) {
			;
		} finally {
			try {
				if (inputFile != null)
					inputFile.close();
			} catch (Exception e) {
				;
			}
		}

		SymAction s = new SymAction();
		button1.addActionListener(s);
		button2.addActionListener(s);
		button3.addActionListener(s);
		// A single SymMouse is registered on both the applet and the canvas. AWT reports each
		// event's coordinates relative to the component that received it.
		SymMouse m = new SymMouse(this);
		addMouseListener(m);
		playButton.addActionListener(s);
		button4.addActionListener(s);
		button5.addActionListener(s);
		button6.addActionListener(s);
		canvas1.addMouseListener(m);

		cu = new counterUpdater(this);
		// The timer thread starts paused and stays paused until a game begins and cu.reset() is
		// called.
		cu.paused = true;
		new Thread(cu).start();
		layoutName = "";
	}

	public void destroy() {
		// Tells the timer thread to stop so that it does not outlive the applet.
		cu.stop = true;
	}

	/**
	 * Starts a fresh board on the current artwork. Setting both selection coordinates to -1 clears
	 * any half-made pick, and scoresent is cleared for the new game.
	 */
	void button1_ActionPerformed(ActionEvent event) {
		canvas1.loadBoard();
		canvas1.xselect = -1;
		canvas1.yselect = -1;
		canvas1.drawBoard();
		canvas1.repaint();
		scoresent = false;
		cu.reset();
	}

	/**
	 * showHint is true only for this one drawBoard call, so the hint appears in the off-screen
	 * drawing once and is gone on the next redraw.
	 */
	void button2_ActionPerformed(ActionEvent event) {
		canvas1.showHint = true;
		canvas1.drawBoard();
		canvas1.showHint = false;
		canvas1.repaint();
	}

	/**
	 * Uses the same set, draw, clear pattern as the hint button, with showAvailable instead.
	 */
	void button3_ActionPerformed(ActionEvent event) {
		canvas1.showAvailable = true;
		canvas1.drawBoard();
		canvas1.showAvailable = false;
		canvas1.repaint();
	}

	void playButton_ActionPerformed(ActionEvent event) {
		button2.show();
		button3.show();
		label1.show();
		checkbox1.show();
		label3.show();
		button5.show();
		expertmode = false;
		prepGame();
	}

	/**
	 * Runs run() on a new thread so the event thread stays free while images download.
	 */
	public void prepGame() {
		new Thread(this).start();
	}

    public void run() {
		scoresent = false;
		panel4.hide();
		panel5.show();
		MediaTracker tracker = new MediaTracker(this);
		boolean dowait = false;
		// Each image is fetched again only when its list choice differs from the name the canvas
		// holds. For example, changing only the background queues just the .jpg. This relies on
		// the canvas name fields being non-null, because equals is called on them.
		if (!canvas1.bgsName.equals(tileList.getSelectedItem())) {
			canvas1.bgs = getImage(getCodeBase(), "tiles/"
					+ tileList.getSelectedItem() + ".gif");
			// All images share tracker ID 0, so one waitForAll covers every image that was queued.
			tracker.addImage(canvas1.bgs, 0);
			canvas1.bgsName = tileList.getSelectedItem();
			dowait = true;
		}
		if (!canvas1.tilesName.equals(symbolList.getSelectedItem())) {
			canvas1.tiles = getImage(getCodeBase(), "symbols/"
					+ symbolList.getSelectedItem() + ".gif");
			tracker.addImage(canvas1.tiles, 0);
			canvas1.tilesName = symbolList.getSelectedItem();
			dowait = true;
		}
		if (!canvas1.backdropName.equals(bgList.getSelectedItem())) {
			canvas1.backdrop = getImage(getCodeBase(), "backgrounds/"
					+ bgList.getSelectedItem() + ".jpg");
			tracker.addImage(canvas1.backdrop, 0);
			canvas1.backdropName = bgList.getSelectedItem();
			dowait = true;
		}
		// When nothing changed, nothing was queued and the wait is skipped. An interrupted wait is
		// ignored, and loading goes on.
		if (dowait)
			try {
				tracker.waitForAll();
			} catch (Exception e) {
				;
			}
		canvas1.loadBoard();
		panel5.hide();
		panel3.hide();
		// panel4 is shown again while the menu is hidden, so that returning via Main Menu shows
		// the choices rather than the loading message.
		panel4.show();
		panel1.show();
		canvas1.drawBoard();
		canvas1.repaint();
		// The timer restarts only after the board is built and drawn.
		cu.reset();
	}

	void button4_ActionPerformed(ActionEvent event) {
		panel1.hide();
		panel3.show();
		// Returning to the menu pauses the timer but keeps the board. A new mode choice builds a
		// new one.
		cu.paused = true;
	}

	void button5_ActionPerformed(ActionEvent event) {
		canvas1.undo();
	}

	/**
	 * Expert mode hides the hint, available-tiles, undo and matching controls. It also unchecks
	 * the checkbox so matches stay unhighlighted even though the box can no longer be seen.
	 */
	void button6_ActionPerformed(ActionEvent event) {
		button2.hide();
		button3.hide();
		label1.hide();
		checkbox1.hide();
		checkbox1.setState(false);
		label3.hide();
		button5.hide();
		expertmode = true;
		prepGame();
	}

	/**
	 * A single listener is shared by all seven buttons. It picks the handler by comparing the
	 * event source against each button field by reference, and a source matching no button is
	 * ignored.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == button1)
				button1_ActionPerformed(event);
			else if (object == button2)
				button2_ActionPerformed(event);
			else if (object == button3)
				button3_ActionPerformed(event);
			else if (object == playButton)
				playButton_ActionPerformed(event);
			else if (object == button4)
				button4_ActionPerformed(event);
			else if (object == button5)
				button5_ActionPerformed(event);
			else if (object == button6)
				button6_ActionPerformed(event);
		}
	}

	static class SymMouse extends MouseAdapter {

		private Shisen shisen;

		/**
		 * Every press, on either the applet or the canvas, is passed to the canvas as x and y
		 * coordinates. The canvas's own logic decides whether a tile was hit.
		 */
		public void mousePressed(MouseEvent event) {
			shisen.canvas1.clickTiles(event.getX(), event.getY());
		}

		SymMouse(Shisen applet) {
			shisen = applet;
		}
	}
}
