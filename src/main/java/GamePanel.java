/*
 * Runs a Cruel Solitaire board in a Swing panel. Twelve tableau piles and four foundations are
 * held as short arrays of card codes, filled from index 0 and ended by zeros; a code is rank times
 * ten plus suit (1 diamond, 2 spade, 3 club, 4 heart), so 134 is the king of hearts. Piles are
 * addressed by a stack number whose tens digit is the screen row and whose units digit is the
 * column: 2–5 are foundations, 11–16 and 21–26 are tableau piles, and 6 is the Deal slot.
 * getStack, getXYNums_X/Y and getStackNum translate between these numbers, the arrays and pixels.
 * Mouse presses, drags and releases pick a source and a target and call moveCard, which checks
 * isMoveValid, records the move for backSpace and detects a win; createNewGame, dealCards and
 * openGame all rebuild the board through updateCards, which also clears the undo history and runs
 * the game-over check.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.InputMismatchException;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Scanner;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class GamePanel extends JPanel implements MouseListener, MouseMotionListener, ActionListener, ComponentListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Move history for backSpace: row 0 holds each move's destination stack and row 1 its source,
	 * one column per move in order; moveCard grows it by one, backSpace shrinks it, and
	 * updateCards resets it to empty.
	 */
	protected int[][] undo = new int[2][0];

	/**
	 * Upper tableau row, stacks 11 to 16; each pile lists its cards bottom to top from index 0.
	 * updateCards fills only the first 15 slots, leaving the 16th zero to end getLastIndex's scan.
	 */
	protected short[] cs11 = new short[16];
	protected short[] cs12 = new short[16];
	protected short[] cs13 = new short[16];
	protected short[] cs14 = new short[16];
	protected short[] cs15 = new short[16];
	protected short[] cs16 = new short[16];
	
	/**
	 * Lower tableau row, stacks 21 to 26, laid out the same way.
	 */
	protected short[] cs21 = new short[16];
	protected short[] cs22 = new short[16];
	protected short[] cs23 = new short[16];
	protected short[] cs24 = new short[16];
	protected short[] cs25 = new short[16];
	protected short[] cs26 = new short[16];
	
	/**
	 * Foundation piles, stacks 2 to 5 in this order, each starting with its suit's ace (codes 11
	 * to 14); updateCards fills 13 of the 14 slots.
	 */
	protected short[] diamond = new short[14];
	protected short[] spade = new short[14];
	protected short[] club = new short[14];
	protected short[] heart = new short[14];
	
	protected short[] cardsonfield;
	protected short[] cardsinfoun;
	
	/**
	 * gameRunning gates mouse presses and backSpace; it is cleared on a win or game over and by a
	 * confirmed quit in createNewGame or openGame.
	 */
	private boolean gameRunning = false, drawRectangle = false, drawGameEndLabel = false;
	private boolean displayMessages = true, allowDoubleClick = true;
	/**
	 * pressedX/Y track the last pointer position during a drag, moveStart and moveEnd hold the
	 * source and target stacks (0 for none), and origPressedX/Y hold the previous press for
	 * double-click matching.
	 */
	private int pressedX = 0, pressedY = 0, moveStart, moveEnd, origPressedX = 0, origPressedY = 0;
	/**
	 * Layout scale relative to an 800 by 549 panel, minus one: 0 at that size, and never below
	 * -0.325 after componentResized.
	 */
	double widthratio = 0, heightratio = 0;
	/**
	 * Indexed directly by card code, so codes 11 to 134 map to images and the other slots stay
	 * null.
	 */
	private Image[] images = new Image[135];
	private String label = "";
	
	private Rectangle indicator = new Rectangle(0,0,72,97);
	/**
	 * Double-click window: the first press starts it and actionPerformed stops it after 300 ms, so
	 * a second press counts only while it runs.
	 */
	private Timer timer = new Timer(300, this);
	
	public GamePanel (){

		setBackground (new Color(1,127,1));
		
		addMouseMotionListener(this);
		addMouseListener (this);
		addComponentListener (this);
		
		// a steps by ten per rank so that images[10 * rank + suit] holds that card; for example,
		// the rank 12 spade lands at 122.
		for (int i = 1, a = 11; i<14; i++, a+=10){
			images[a] = (new ImageIcon(GamePanel.class.getResource("diamond" + i + ".png"))).getImage();
			images[a+1] = (new ImageIcon(GamePanel.class.getResource("spade" + i + ".png"))).getImage();
			images[a+2] = (new ImageIcon(GamePanel.class.getResource("club" + i + ".png"))).getImage();
			images[a+3] = (new ImageIcon(GamePanel.class.getResource("heart" + i + ".png"))).getImage();
		}

		// gameRunning is still false here, so no quit confirmation is shown.
		createNewGame();
		
	}

	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		
		// Only each pile's top card is drawn. Numbers without a pile (6 to 10, 17 to 20) get a
		// fresh zero array from getStack and draw nothing.
		for (int i = 2, cardVal; i < 27; i++){
			cardVal = getStack(i)[getLastIndex(getStack(i))];
			if(cardVal > 0) g.drawImage(images[cardVal],getXYNums_X(i),getXYNums_Y(i), this);
		}

		// The Deal button sits inside the column 6 slot of the top row; getStackNum reports that
		// whole card slot as stack 6.
		g.setColor(new Color(191, 191, 191));
		g.fill3DRect(getXYNums_X(6), 34, 71, 48, true);
		
		g.setColor(Color.BLACK);
		
		g.setFont(new Font("Tahoma", Font.BOLD, 14));
		g.drawString("Deal", getXYNums_X(6)+21, 63);
		
		if(drawRectangle) {
			g.setColor(Color.BLACK);
			g.drawRect(indicator.x, indicator.y, indicator.width, indicator.height);
		}
		
		if(drawGameEndLabel) {
			g.setColor(Color.WHITE);
			g.setFont(new Font("Tahoma", Font.BOLD, 16));
			// widthratio + 1 and heightratio + 1 recover width/800 and height/549, so the label
			// starts 100 px left of centre and 5 px above the bottom; at 800 by 549 that is (300,
			// 544).
			g.drawString(label, (int)(400*(widthratio + 1) - 100), (int)(549*(heightratio + 1) - 5));
		}
	}

	public void mousePressed(MouseEvent event){
		if(gameRunning) {
		pressedX = event.getX();
		pressedY = event.getY();
		moveStart = getStackNum(pressedX, pressedY);
		
		// A second press within the timer window at exactly the same pixel sends the card to the
		// highest-numbered foundation that accepts it. A press at another spot leaves the running
		// timer alone.
		if(allowDoubleClick){
			if(timer.isRunning()){
				if(event.getX() == origPressedX && event.getY() == origPressedY) {
					int highest = 0;
					for(int n = 2; n <= 5; n++){
						if(isMoveValid(moveStart, n)) highest = n;
					}
					if(highest != 0) moveCard(moveStart, highest);
					timer.stop();
				}
			}
			else {
				timer.start();
			}
		}
		
		// Stored after the double-click test, so the next press is compared against this one.
		origPressedX = pressedX;
		origPressedY = pressedY;
		// Only a non-empty tableau pile can start a drag. A press on a foundation, an empty pile
		// or a blank area sets moveStart to 0, so drag and release do nothing.
		if(moveStart > 10 && getStack(moveStart)[getLastIndex(getStack(moveStart))] != 0){
			indicator.setLocation(getXYNums_X(moveStart), getXYNums_Y(moveStart));
			drawRectangle = true;
			// Repaint just the outline's area, with a 2 px margin for the stroke.
			this.repaint(indicator.x-2,indicator.y-2,indicator.width+4,indicator.height+4);
		}
		else if(moveStart == 6) {
			dealCards();
			moveStart = 0;
		}
		else moveStart = 0;
		}
	}
	
	public void mouseDragged(MouseEvent event){
		if(moveStart > 10){
			// The old area is repainted with the outline hidden, the outline is shifted by the
			// pointer's movement since the last event, and then the new area is painted with it
			// shown.
			drawRectangle = false;
			this.repaint(indicator.x-2,indicator.y-2,indicator.width+4,indicator.height+4);
			indicator.setLocation(indicator.getLocation().x - pressedX + event.getX(), indicator.getLocation().y - pressedY + event.getY());
			pressedX = event.getX();
			pressedY = event.getY();
			drawRectangle = true;
			this.repaint(indicator.x-2,indicator.y-2,indicator.width+4,indicator.height+4);
		}
	}

	public void mouseReleased(MouseEvent event){
		moveEnd = getStackNum(event.getX(), event.getY());
		// When the pointer is not over a pile, each corner of the dragged outline is tried in the
		// order top-left, top-right, bottom-left, bottom-right, and the last corner over a pile
		// that accepts the card wins.
		if(moveEnd == 0) {
			int[] indEnds = {getStackNum(indicator.x, indicator.y),
							 getStackNum(indicator.x + indicator.width, indicator.y),
							 getStackNum(indicator.x, indicator.y + indicator.height),
							 getStackNum(indicator.x + indicator.width, indicator.y + indicator.height)};
			for(int i = 0; i < indEnds.length; i++){
				if(indEnds[i] > 0 && isMoveValid(moveStart, indEnds[i]))
					moveEnd = indEnds[i];
			}
		}
		
		drawRectangle = false;
		this.repaint(indicator.x-2,indicator.y-2,indicator.width+4,indicator.height+4);
		
		// moveStart is above 10 only after a press on a non-empty tableau pile in a running game;
		// otherwise the release just clears the outline.
		if(moveStart <= 10 || moveEnd == 0){
			
		}
		else moveCard(moveStart, moveEnd);
		// Reset so that a later drag or release without a valid press does nothing.
		pressedX = 0;
		pressedY = 0;
		moveStart = 0;
		moveEnd = 0;
	}

	/**
	 * Moves the top card of tableau pile a onto stack b when isMoveValid allows it; a foundation
	 * or any stack at or below 10 is refused as a source. An illegal move shows a dialog only when
	 * displayMessages is set.
	 */
	public void moveCard(int a, int b){
		if (a > 10 && isMoveValid(a, b)){
			// Dropping a card back on its own pile passes isMoveValid and changes nothing, with no
			// dialog.
			if(a == b){  
			}
			else{
				// The card is read before its slot is zeroed.
				short s = getStack(a)[getLastIndex(getStack(a))];
				switch (a){
				case 11: cs11[getLastIndex(cs11)] = 0;  break;
				case 12: cs12[getLastIndex(cs12)] = 0;  break;
				case 13: cs13[getLastIndex(cs13)] = 0;  break;
				case 14: cs14[getLastIndex(cs14)] = 0;  break;
				case 15: cs15[getLastIndex(cs15)] = 0;  break;
				case 16: cs16[getLastIndex(cs16)] = 0;  break;
				case 21: cs21[getLastIndex(cs21)] = 0;  break;
				case 22: cs22[getLastIndex(cs22)] = 0;  break;
				case 23: cs23[getLastIndex(cs23)] = 0;  break;
				case 24: cs24[getLastIndex(cs24)] = 0;  break;
				case 25: cs25[getLastIndex(cs25)] = 0;  break;
				case 26: cs26[getLastIndex(cs26)] = 0;  break;
				}
				// Appending at getLastIndex + 1 needs a non-empty target; isMoveValid rejects
				// empty tableau piles, and foundations start with their ace.
				switch (b){
				case 11: cs11[getLastIndex(cs11) + 1] = s;  break;
				case 12: cs12[getLastIndex(cs12) + 1] = s;  break;
				case 13: cs13[getLastIndex(cs13) + 1] = s;  break;
				case 14: cs14[getLastIndex(cs14) + 1] = s;  break;
				case 15: cs15[getLastIndex(cs15) + 1] = s;  break;
				case 16: cs16[getLastIndex(cs16) + 1] = s;  break;
				case 21: cs21[getLastIndex(cs21) + 1] = s;  break;
				case 22: cs22[getLastIndex(cs22) + 1] = s;  break;
				case 23: cs23[getLastIndex(cs23) + 1] = s;  break;
				case 24: cs24[getLastIndex(cs24) + 1] = s;  break;
				case 25: cs25[getLastIndex(cs25) + 1] = s;  break;
				case 26: cs26[getLastIndex(cs26) + 1] = s;  break;
				case 2: diamond[getLastIndex(diamond) + 1] = s; break;
				case 3:   spade[getLastIndex(spade) + 1] = s;   break;
				case 4:   club[getLastIndex(club) + 1] = s;     break;
				case 5:   heart[getLastIndex(heart) + 1] = s;   break;
				}
				// 76 by 101 covers a card plus a 2 px border at each pile's slot.
				this.repaint(getXYNums_X(a)-2, getXYNums_Y(a)-2, 76, 101);
				this.repaint(getXYNums_X(b)-2, getXYNums_Y(b)-2, 76, 101);

				// Appends (b, a) by copying into arrays one column longer. Storing the destination
				// first lets backSpace pass the pair straight to moveCardUndo.
				int[][] undoTmp = undo;
				undo = new int[2][undo[0].length + 1];
				for(int i = 0; i < 2; i++){
					for(int j = 0; j < undoTmp[0].length; j++){
						undo[i][j] = undoTmp[i][j];
					}
				}
				undo[0][undo[0].length-1] = b;
				undo[1][undo[1].length-1] = a;
				
				// Counts only foundation cards, so 0 means all 52 are home; the win dialog shows
				// and input stops.
				if (this.getCardsLeft() == 0) {
					this.repaint();
					gameRunning = false;
					JOptionPane.showMessageDialog(null, "Congratulations!");
				}
			}
		}
		else if(displayMessages) JOptionPane.showMessageDialog(null,"That move is not allowed.");
	}
	
	/**
	 * Reverses a recorded move. It takes the top card from a, the former destination (which may be
	 * a foundation), and puts it back on b with no legality check and no new history entry.
	 */
	public void moveCardUndo(int a, int b){
		short s = getStack(a)[getLastIndex(getStack(a))];
		switch (a){
		case 11: cs11[getLastIndex(cs11)] = 0;  break;
		case 12: cs12[getLastIndex(cs12)] = 0;  break;
		case 13: cs13[getLastIndex(cs13)] = 0;  break;
		case 14: cs14[getLastIndex(cs14)] = 0;  break;
		case 15: cs15[getLastIndex(cs15)] = 0;  break;
		case 16: cs16[getLastIndex(cs16)] = 0;  break;
		case 21: cs21[getLastIndex(cs21)] = 0;  break;
		case 22: cs22[getLastIndex(cs22)] = 0;  break;
		case 23: cs23[getLastIndex(cs23)] = 0;  break;
		case 24: cs24[getLastIndex(cs24)] = 0;  break;
		case 25: cs25[getLastIndex(cs25)] = 0;  break;
		case 26: cs26[getLastIndex(cs26)] = 0;  break;
		case 2: diamond[getLastIndex(diamond)] = 0; break;
		case 3:   spade[getLastIndex(spade)] = 0;   break;
		case 4:   club[getLastIndex(club)] = 0;     break;
		case 5:   heart[getLastIndex(heart)] = 0;   break;
		}
		// an emptied source pile receives the card at index 0
		int t = 1;
		// For an empty pile getLastIndex returns 0, so adding 1 would put the card at index 1,
		// behind a zero that hides it from every scan.
		if(getStack(b)[0] == 0) t = 0;
		switch (b){
		case 11: cs11[getLastIndex(cs11) + t] = s;  break;
		case 12: cs12[getLastIndex(cs12) + t] = s;  break;
		case 13: cs13[getLastIndex(cs13) + t] = s;  break;
		case 14: cs14[getLastIndex(cs14) + t] = s;  break;
		case 15: cs15[getLastIndex(cs15) + t] = s;  break;
		case 16: cs16[getLastIndex(cs16) + t] = s;  break;
		case 21: cs21[getLastIndex(cs21) + t] = s;  break;
		case 22: cs22[getLastIndex(cs22) + t] = s;  break;
		case 23: cs23[getLastIndex(cs23) + t] = s;  break;
		case 24: cs24[getLastIndex(cs24) + t] = s;  break;
		case 25: cs25[getLastIndex(cs25) + t] = s;  break;
		case 26: cs26[getLastIndex(cs26) + t] = s;  break;
		case 2: diamond[getLastIndex(diamond) + t] = s; break;
		case 3:   spade[getLastIndex(spade) + t] = s;   break;
		case 4:   club[getLastIndex(club) + t] = s;     break;
		case 5:   heart[getLastIndex(heart) + t] = s;   break;
		}	
		this.repaint(getXYNums_X(a)-2, getXYNums_Y(a)-2, 76, 101);
		this.repaint(getXYNums_X(b)-2, getXYNums_Y(b)-2, 76, 101);
	}
	
	/**
	 * Foundations (b below 10) accept the same suit one rank higher, since codes differ by 10 per
	 * rank (52 onto 42); tableau piles accept one rank lower (41 onto 51). An empty pile has top
	 * 0, and no card code is 10 or -10, so empty piles neither give nor take cards.
	 */
	public boolean isMoveValid(int a, int b){
		if (a == b) return true;
		short[] fromStack = getStack(a);
		short[] toStack = getStack(b);
		if ((b < 10
				&& fromStack[getLastIndex(fromStack)] == 10 + toStack[getLastIndex(toStack)])
				|| (b > 10
				&& fromStack[getLastIndex(fromStack)] + 10 == toStack[getLastIndex(toStack)])){
			return true;
		}
		else return false;
	}

	/**
	 * The game is not over while any tableau pile can move its top card to a foundation or to
	 * another tableau pile. Stack numbers 6 to 10 and 17 to 20 are skipped because they hold no
	 * piles, and a board with no cards left counts as over.
	 */
	public boolean isGameOver(){
		if (getCardsLeft() == 0) return true;
		for(int i = 11; i < 27; i++){
			if(i >= 17 && i <= 20) continue;
			for(int j = 2; j < 27; j++){
				if((j < 6 || (j > 10 && j < 17) || j > 20) && j != i && isMoveValid(i, j))
					return false;
			}
		}
		return true;
	}

	/**
	 * Keeps positive entries in their original order; for example, {21, 0, 34, 0} becomes {21,
	 * 34}.
	 */
	public short[] removeZeros(short[] s) {
		int count = 0;
		for (int i = 0; i < s.length; i++) {
			if (s[i] > 0)
				count++;
		}
		short[] newS = new short[count];
		for (int i = 0, c = 0; i < s.length; i++) {
			if (s[i] > 0) {
				newS[c] = s[i];
				c++;
			}
		}
		return newS;
	}

	/**
	 * Deals a card list into the 180-slot field, four cards per 15-slot pile. After every fourth
	 * card k jumps 11, so card 4 goes to slot 15 and card 8 to slot 30; twelve groups end exactly
	 * at slot 180, so the input may hold at most 48 cards.
	 */
	public short[] addZeros(short[] s){
		short[] newS = new short[180];
		int j = 0, k = 0;
		while(j < s.length){
			newS[k] = s[j];
			if(Math.ceil((j+1.0)/4) == (j+1.0)/4) k += 11;
			j++;
			k++;
		}
		return newS;
	}


	/**
	 * Field in reverse pile order, cs26 at slot 0 and cs11 at slot 165, for dealCards to regroup
	 * from the end; 15 of each pile's 16 slots are copied.
	 */
	public short[] combineField() {
		short[] a = new short[180];
		for (int i = 0; i < 15; i++) {
			a[i+165] = cs11[i];
			a[i+150] = cs12[i];
			a[i+135] = cs13[i];
			a[i+120] = cs14[i];
			a[i+105] = cs15[i];
			a[i+90] = cs16[i];
			a[i+75] = cs21[i];
			a[i+60] = cs22[i];
			a[i+45] = cs23[i];
			a[i+30] = cs24[i];
			a[i+15] = cs25[i];
			a[i] = cs26[i];
		}
		return a;
	}

	/**
	 * Foundations in 13-slot blocks, in the order diamond, spade, club, heart; the 14th slot of
	 * each is left out.
	 */
	public short[] combineFound() {
		short[] b = new short[52];
		for (int i = 0; i < 13; i++) {
			b[i] = diamond[i];
			b[i+13] = spade[i];
			b[i+26] = club[i];
			b[i+39] = heart[i];
		}
		return b;
	}
	
	/**
	 * Field in pile order cs11 to cs26, the layout used by updateCards, saveGame and openGame.
	 */
	public short[] getField(){
		short[] a = new short[180];
		for(int i = 0; i < 15; i++){
			a[i] = cs11[i];
			a[i+15] = cs12[i];
			a[i+30] = cs13[i];
			a[i+45] = cs14[i];
			a[i+60] = cs15[i];
			a[i+75] = cs16[i];
			
			a[i+90] = cs21[i];
			a[i+105] = cs22[i];
			a[i+120] = cs23[i];
			a[i+135] = cs24[i];
			a[i+150] = cs25[i];
			a[i+165] = cs26[i];
		}
		return a;
	}
	
	public short[] getFound(){
		return combineFound();
	}

	/**
	 * Counts the leading positive entries and returns the index of the last one, for example 1 for
	 * {31, 21, 0}. An empty pile also returns 0, so callers tell it apart by the value at index 0.
	 * The scan needs a zero after the last card.
	 */
	public int getLastIndex(short[] a) {
		int k = 0;
		while (a[k] > 0)
			k++;
		return k - ((k == 0) ? 0 : 1);
	}

	/**
	 * Foundations start with four aces, so a new game reports 48 and a win reports 0.
	 */
	public int getCardsLeft() {
		return 52 - removeZeros(combineFound()).length;
	}

	public void dealCards() {
			short[] field = removeZeros(combineField());
			short[] field2 = new short[field.length];
			int j = 0;
			// Groups of four are taken from the end of the reversed field, so the first group
			// comes from cs11's end. When every pile holds four cards, each group returns to its
			// own pile. A short group is the leftover at the front: with 10 cards the order is
			// 6–9, 2–5, then 0–1, and k >= 0 drops the negative slots.
			for (int i = field.length; i > 0;) {
				i -= 4;
				for (int k = i; k < i + 4; k++) {
					if (k >= 0){
						field2[j] = field[k];
						j++;
					}
				}
			}
			drawGameEndLabel = false;
			// The foundations are passed through unchanged.
			updateCards(addZeros(field2), combineFound());
	}
	
	/**
	 * Loads a field layout and the 52 foundation slots into the piles; a 48-card list is spread
	 * with addZeros first. It repaints each pile and the label area, clears the undo history, and
	 * ends play if no move remains.
	 */
	public void updateCards(short[] s1, short[] s2){
		
		if(s1.length < 180)
			s1 = addZeros(s1);
		
		for(int i = 0; i < 15; i++){
			cs11[i] = s1[i];
			cs12[i] = s1[i+15];
			cs13[i] = s1[i+30];
			cs14[i] = s1[i+45];
			cs15[i] = s1[i+60];
			cs16[i] = s1[i+75];
			
			cs21[i] = s1[i+90];
			cs22[i] = s1[i+105];
			cs23[i] = s1[i+120];
			cs24[i] = s1[i+135];
			cs25[i] = s1[i+150];
			cs26[i] = s1[i+165];
		}
		
		for(int i = 0; i < 13; i++){
			diamond[i] = s2[i];
			spade[i] = s2[i+13];
			club[i] = s2[i+26];
			heart[i] = s2[i+39];
		}
		
		// Only the 16 stacks that hold piles are repainted, each with a 1 px margin.
		for (int i = 2; i <= 26; i++){
			if(i < 6 || (i > 10 && i < 17) || i > 20)
				this.repaint(getXYNums_X(i)-1, getXYNums_Y(i)-1, 73, 98);
		}
		
		this.repaint((int)(400*(widthratio + 1) - 100), (int)(549*(heightratio + 1) - 5), 100, 55);

		// Recorded stack pairs refer to the previous layout, so undo cannot cross into this one.
		undo = new int[2][0];
		
		// A layout with no move ends play: an empty tableau shows the win dialog, and anything
		// else draws the cards-left label.
		if(isGameOver()) {
			gameRunning = false;
			if (getCardsLeft() == 0) {
				this.repaint();
				JOptionPane.showMessageDialog(null, "Congratulations!");
			} else{
				label =  "Game Over - " + getCardsLeft() + " cards left";
				drawGameEndLabel = true;
				this.repaint();
			}
		}
	}

	/**
	 * Column i (0–5) matches when x lies in that column's 71 px band and row i (0–2) when y lies
	 * in its 94 px band, giving 11–36, from which 10 is subtracted. The top row yields 2–6, and
	 * its column 1, like any miss, yields 0. At scale 0, point (180, 200) gives 2 + 20 - 10 = 12.
	 */
	public int getStackNum(int a, int b) {
		int y = 10;
		int h = 94 + (int) (75 + heightratio * 169);
		int x = (int)(47 + widthratio * 165 / 2);
		int g = 71 + (int)(56 + widthratio * 127);
		int stack = 0;
		for (int i = 0; i < 6; i++) {
			if (x + i * g <= a && a <= x + i * g + 71) {
				stack = i + 1;
			}
		}
		if (stack > 0) {
			for (int i = 0; i < 3; i++) {
				if (y + i * h <= b && b <= y + 94 + i * h) {
					stack += 10 * (i + 1);
				}
			}
		}
		if (stack < 12)
			stack = 10;
		return stack - 10;
	}

	/**
	 * Keeps only the column digit (23 becomes 3) and returns that column's left edge; stack 6
	 * gives the Deal slot.
	 */
	public int getXYNums_X(int x) {
		int x0 = (int) (47 + widthratio * 165 / 2);
		int g = 71 + (int)(56 + widthratio * 127);
		while (x > 10)
			x -= 10;
		return x0 + (x - 1) * g;
	}

	/**
	 * Integer division gives the row: 2–6 map to 0, 11–16 to 1 and 21–26 to 2.
	 */
	public int getXYNums_Y(int x) {
		int y0 = 10;
		int h = 94 + (int) (75 + heightratio * 169);
		return y0 + x / 10 * h;
	}
	
	/**
	 * Returns the pile's own array, so writes change the board. Any other number gets a fresh zero
	 * array that reads as an empty pile.
	 */
	public short[] getStack(int stack){
		switch(stack) {
		case 11: return cs11;
		case 12: return cs12;
		case 13: return cs13;
		case 14: return cs14;
		case 15: return cs15;
		case 16: return cs16;
		case 21: return cs21;
		case 22: return cs22;
		case 23: return cs23;
		case 24: return cs24;
		case 25: return cs25;
		case 26: return cs26;
		case 2: return diamond;
		case 3: return spade;
		case 4: return club;
		case 5: return heart;
		default: return new short[15];
		}
	} 

	/**
	 * Stops the timer on its first tick, so each double-click window lasts one 300 ms period.
	 */
	public void actionPerformed(ActionEvent e) {
		timer.stop();
	}
	
	public void mouseClicked(MouseEvent event){}
	public void mouseMoved(MouseEvent event){}
	public void mouseExited(MouseEvent event){}
	public void mouseEntered(MouseEvent event){}
	public void componentHidden(ComponentEvent event){}
	public void componentShown(ComponentEvent event){}
	public void componentMoved(ComponentEvent event){}
	
	public void componentResized(ComponentEvent event){
		String s = event.toString();
		// Takes the text between the space after '(' and the closing ')', which holds width and
		// height split at 'x'.
		s = s.substring(s.indexOf(' ', s.indexOf('(')) + 1, s.indexOf(')'));
        // Each ratio is size / base - 1; for example, a 1000 px width gives 0.25. The clamp stops
        // the layout shrinking below 67.5% of 800 by 549.
        heightratio = Double.parseDouble(s.substring(s.indexOf('x') + 1, s.length())) / (549) - 1;
        widthratio = Double.parseDouble(s.substring(0, s.indexOf('x'))) / (800) - 1;
        if (heightratio < -.325) heightratio = -.325;
        if (widthratio < -.325) widthratio = -.325;        
        this.repaint();
	}

	public void createNewGame(){
		// Declining the quit keeps gameRunning true and skips the rest.
		if(gameRunning){
			if(JOptionPane.YES_OPTION == JOptionPane
				.showConfirmDialog(null, "Are you sure you want to quit the current game?","Are you sure?", JOptionPane.YES_NO_OPTION))
					gameRunning = false;
		}
		if(!gameRunning){
			label = "";
			// The 48 non-ace cards, ranks 2 to 13 of each suit; the aces start on the foundations.
			short[] a = {21, 31, 41, 51, 61, 71, 81, 91, 101, 111, 121, 131,
					  22,32,42,52,62,72,82,92,102,112,122,132,
					  23,33,43,53,63,73,83,93,103,113,123,133,
					  24,34,44,54,64,74,84,94,104,114,124,134 };
			// A random draw followed by ten perfect riffles of the two halves.
			a = shuffle(a, 0);
			a = shuffle(a, 10);
			// Aces 11 to 14 go to slots 0, 13, 26 and 39, the bottom of each foundation block.
			short[] f = new short[52];
			for(int i = 0; i < 4; i++)
				f[i*13] = (short)(i+11);
			gameRunning = true;
			drawRectangle = false;
			drawGameEndLabel = false;
			
			updateCards(a, f);
		}
	}

	public void openGame() {
		if(gameRunning){
			if(JOptionPane.YES_OPTION == JOptionPane
				.showConfirmDialog(null, "Are you sure you want to quit the current game?","Are you sure?", JOptionPane.YES_NO_OPTION))
					gameRunning = false;
		}
		if(!gameRunning){
		    JFileChooser fileChooser = new JFileChooser();
		    String messg = "";
		    int zeros = 0;
		    short[] onField = new short[180];
		    short[] onTop = new short[52];
		    // Saved format: 232 numbers, the 180 field slots in getField order followed by the 52
		    // foundation slots.
		    short[] all = new short[232];
		    // Each code is zeroed here once read, so a repeated card no longer matches.
		    short[] chkgood = { 11, 21, 31, 41, 51, 61, 71, 81, 91, 101, 111, 121, 131, 
			     12, 22, 32, 42, 52, 62, 72, 82, 92, 102, 112, 122, 132,
				 13, 23, 33, 43, 53, 63, 73, 83, 93, 103, 113, 123, 133,
				 14, 24, 34, 44, 54, 64, 74, 84, 94, 104, 114, 124, 134 };
		    if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
		        try {
		        	File opn_file = fileChooser.getSelectedFile();
		        	Scanner scanner = new Scanner (opn_file);
		        	try{
		        		// every value must be an empty slot or a card not yet read
		        		for (int j = 0; j < 232; j++) {
		        			all[j] = scanner.nextShort();
		        			int found = 0;
		        			for (int i = 0; i < chkgood.length; i++) {
		        				if (found == 0 && (all[j] == chkgood[i] || all[j] == 0)) {
		        					if(all[j] == 0) zeros++;	
		            				found = 1;
		            				if (all[j] == chkgood[i]) chkgood[i] = 0;
		        				}
		        			}	
		        			// At most 180 zeros among 232 values leaves at least 52 cards, and
		        			// each of the 52 codes can be used only once, so every card appears
		        			// exactly once.
		        			if(found == 0 || zeros > 180) throw new InputMismatchException();
		        		}
		        		for(int i = 0; i < 232; i++)
		        			if(i < 180) onField[i] = all[i];
		        			else onTop[i-180] = all[i];
		        	}
		        	catch (InputMismatchException error) {
		        		// InputMismatchException extends NoSuchElementException, so it must be
		        		// caught first: a token that is not a short reports corrupt data, and a
		        		// file that ends early reports missing data.
		        		messg = "The Data is Corrupt.";
		        	}

		        	catch (NoSuchElementException error) {
		        		messg = "There is Missing Data.";
		        	}
		        	finally { scanner.close(); }
		        } catch (FileNotFoundException error) {
		            messg = "File was not found.";
		        }

		        // Only a fully read and checked file replaces the board; after an error the dialog
		        // shows, the board stays as it was, and gameRunning stays false.
		        if(messg.equals("")) {
		        	drawGameEndLabel = false;
		        	gameRunning = true;
		        	updateCards(onField, onTop);
		        }
		        else {
		        	JOptionPane.showMessageDialog(null,messg);
		        	messg = "";
		        }
		    }
		    else {
		    	// Cancelling the chooser resumes the current game unless it had already ended.
		    	if(!isGameOver())
		    		gameRunning = true;
		    }
		}
	}

	/**
	 * Writes the board as one line of 232 space-separated numbers in the order openGame reads.
	 * Declining to overwrite throws FileNotFoundException only to leave the try block, where it is
	 * caught and dropped, along with any error opening the file.
	 */
	public void saveGame() {
		JFileChooser fileChooser = new JFileChooser();
		try{	
			if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
				File new_file = fileChooser.getSelectedFile();
				if (new_file.exists()){
					if(JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(null, "The file already exists.\nDo you want to overwrite?","Existing File", JOptionPane.YES_NO_OPTION))
						throw new FileNotFoundException();
				}
				PrintWriter w = new PrintWriter(new_file);
				String holder = "";
				short[] tmp = getField();
				for(int i = 0; i < tmp.length; i++) 
					holder += tmp[i] + " ";
				tmp = getFound();
				for(int i = 0; i < tmp.length; i++) 
					holder += tmp[i] + " ";
				w.println(holder);
				w.close();
			}
		}
        catch(FileNotFoundException error){
        	
        }
	}

	public void showHelpMenu(){
		// Opens a centred 350 by 370 rules window; closing it disposes only that window.
		JFrame frameA = new JFrame("Help");
		frameA.setSize(350,370);
		frameA.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		frameA.setLocation((int) (dim.getWidth() / 2) - 175, (int) (dim.getHeight() / 2) - 185);
		frameA.setIconImage(new ImageIcon(GamePanel.class.getResource("CruelIcon.png")).getImage());
		JPanel p = new JPanel();
		p.add(new JLabel("<html>" + "<p><font size=+1>Rules of Cruel Solitaire</font></p>"
				+ "<br><p>Object:</p>"
				+ "<p style=\"margin-left: 69.5pt;\">"
				+ "The object of Cruel Solitaire is to move all cards to<br>"
				+ "the foundation piles.</p>"
				+ "<p>Layout:</p>"
				+ "<p style=\"margin-left: 69.5pt;\">"
				+ "Foundation - 4 piles in the top row; the <b>Aces</b> are<br>"
				+ "&nbsp;&nbsp;&nbsp;placed here upon the start of the game.</p>"
				+ "<p style=\"margin-left: 69.5pt;\">"
				+ "Tableau - twelve piles with 4 cards each.</p>"
				+ "<p style=\"margin-left: 69.5pt;\">"
				+ "Deal Button - at top right.</p>"
				+ "<p>Play:</p>"
				+ "<p style=\"margin-left: 69.5pt;\">"
				+ "Build foundations up in suit and tableau piles down<br>"
				+ "in suit. If no moves are available, (or you just feel<br>"
				+ "like it), click on the Deal button for a redeal.<br>"
				+ "Redeals are unlimited, and are accomplished by<br>"
				+ "placing the tableau piles on top of each other in<br>"
				+ "order, starting from the first pile. Then the deck is<br>"
				+ "redealt. If no moves are made, redealing will not<br>"
				+ "alter the arrangement of the cards. Therefore, the<br>"
				+ "game is lost if no move is possible immediately<br>"
				+ "after a redeal.</p>"
				+ "<p>Chance of Winning:</p>"
				+ "<p style=\"margin-left: 69.5pt;\">"
				+ "50% chance by Skill and Luck.</p></html>"));
		frameA.add(p);
        frameA.setVisible(true);
	}
	
	public void showAboutMenu(){
		// Opens a centred 200 by 125 window with the version text; closing it disposes only that
		// window.
		JFrame frameA = new JFrame("About");
		frameA.setSize(200,125);
		frameA.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		frameA.setLocation((int) (dim.getWidth() / 2) - 100, (int) (dim.getHeight() / 2) - 62);
		frameA.setIconImage(new ImageIcon(GamePanel.class.getResource("CruelIcon.png")).getImage());
		JPanel p = new JPanel();
		p.add(new JLabel("<html><center><font size=+1>Cruel</font></center>"
				+ "<br>Version 1.0.1"
				+ "<br><hr>Copyright \u00A9 2007-2008"
				+ "<br>Developed by Jane Doe</html>"));
		frameA.add(p);
        frameA.setVisible(true);
	}
	
	public void changeMessageAlert(){
		displayMessages = !displayMessages;
	}
	
	public void changeDoubleClick(){
		allowDoubleClick = !allowDoubleClick;
	}

	public short[] shuffle(short[] num, int n){
		Random randomGenerator = new Random();
		short[] shuffled = new short[48];
		int m;
		// Random branch: retries until an unused slot comes up and zeroes each drawn entry of num.
		// So num must hold 48 non-zero values, and it is left empty.
		if(n <= 0){
			for (int i = 0; i < 48; i++){
				m = randomGenerator.nextInt(48);
				while(num[m] == 0) m = randomGenerator.nextInt(48);
				shuffled[i] = num[m];
				num[m] = 0;
			}
		}else{
			// Riffle branch: each of n rounds interleaves the two halves as c0, c24, c1, c25, …
			// and copies the result back into num.
			for (int i = 0, n1 = 0; i < n; i++, n1 = 0){
				for(int j = 0; j < 24; j++, n1 += 2){
					shuffled[n1] = num[j];
					shuffled[n1 + 1] = num[j + 24];
				}
				for(int j = 0; j < shuffled.length; j++)
					num[j] = shuffled[j];
			}
		}
		return shuffled;
	}

	/**
	 * Undoes the latest move by moving the card from its recorded destination back to its source,
	 * then drops that entry by copying into arrays one column shorter. It does nothing when no
	 * game runs or the history is empty.
	 */
	public void backSpace(){
		if(gameRunning){		
			int a = undo[0].length;
			if(a>0){
				moveCardUndo(undo[0][a-1],undo[1][a-1]);
				int[][] undoTmp = undo;
				undo = new int[2][a-1];
				for(int i = 0; i < 2; i++){
					for(int j = 0; j < a-1; j++){
						undo[i][j] = undoTmp[i][j];
					}
				}
			}
		}
	}

}
