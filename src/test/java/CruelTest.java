/*
 * Drives the Cruel solitaire window through its menus and mouse handlers and checks the cards it
 * holds afterwards. Each test gets a fresh Cruel11 frame, often sets a known layout with
 * updateCards, then clicks menu items or fires press and release events at a stack's drawn corner.
 * These actions run through Dialogs.answer, so any dialog they open on the event thread is
 * answered in turn and its message compared. Cards are coded as rank times ten plus suit. The
 * field is twelve tableau piles of fifteen slots, and the foundations are four runs of thirteen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DebugGraphics;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CruelTest {

	/**
	 * Message of the confirmation that New and Open... show while a game is still in play.
	 */
	private static final String QUIT = "Are you sure you want to quit the current game?";
	private static final String NOT_ALLOWED = "That move is not allowed.";
	/**
	 * Tableau stack numbers in the same order as the 15-slot blocks of the field array, so
	 * PILES[p] lands on STACKS[p].
	 */
	private static final int[] STACKS = {11, 12, 13, 14, 15, 16, 21, 22, 23, 24, 25, 26};
	// piles 11-16 and 21-26, bottom to top, aces on the foundations: 2D alone on 11, 6S on 12 above 5S on 22
	private static final int[][] PILES = {{21}, {132, 122, 112, 62}, {131, 121, 111, 104, 94, 84, 31}, {134, 124, 114, 73},
		{101, 91, 81, 22}, {102, 92, 82, 23}, {103, 93, 83, 24}, {133, 123, 113, 52},
		{71, 61, 51, 32}, {72, 42, 41, 33}, {63, 53, 43, 34}, {74, 64, 54, 44}};

	/**
	 * Gives each test a fresh directory for the save and open files, removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Cruel11 frame;
	private GamePanel game;

	@Before
	public void start() throws Exception {
		// Constructing the frame also shows it, as the first test asserts.
		frame = new Cruel11();
		game = frame.gamefield;
		// a deal with no move ends the game at once; tests need one that runs
		while (game.isGameOver()) play(() -> item("New").doClick());
	}

	@After
	public void close() {
		// Disposes the main frame and any Help or About windows so nothing carries over into the
		// next test.
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test
	public void startOpensTheWindowWithADealtGame() {
		assertTrue(frame.isShowing());
		assertEquals("Cruel", frame.getTitle());
		assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
		assertEquals("Options", frame.getJMenuBar().getMenu(1).getText());
		assertEquals("Help", frame.getJMenuBar().getMenu(2).getText());
		Set<Short> cards = new HashSet<Short>();
		for (int s : STACKS) {
			short[] pile = game.getStack(s);
			// Slot 4 must be empty because the opening deal puts exactly four cards on each pile.
			assertEquals(0, pile[4]);
			for (int i = 0; i < 4; i++) {
				// For example 132 decodes as rank 13, suit 2; aces (rank 1) must not appear since
				// they start on the foundations.
				assertTrue(pile[i] / 10 >= 2 && pile[i] / 10 <= 13 && pile[i] % 10 >= 1 && pile[i] % 10 <= 4);
				cards.add(pile[i]);
			}
		}
		// Distinct codes prove no card is dealt twice: 52 cards less four aces leaves 48.
		assertEquals(48, cards.size());
		assertArrayEquals(aces(), game.getFound());
	}

	@Test
	public void newGameAsksWhileAGameRuns() throws Exception {
		game.updateCards(field(PILES), aces());
		// Option 1 declines the question, so the layout must stay as set.
		assertEquals(List.of(QUIT), Dialogs.answer(() -> item("New").doClick(), 1));
		assertArrayEquals(field(PILES), game.getField());
		assertEquals(List.of(QUIT), Dialogs.answer(() -> item("New").doClick(), 0));
		assertFalse(Arrays.equals(field(PILES), game.getField()));
		// After a new deal all 48 non-ace cards are back on the field.
		assertEquals(48, game.removeZeros(game.getField()).length);
	}

	@Test
	public void dragMovesUpInSuitToFoundationsAndDownInSuitOnPiles() throws Exception {
		game.updateCards(field(PILES), aces());
		play(() -> drag(11, 2));
		assertEquals(21, top(2));
		assertEquals(0, top(11));
		// released between the piles: the card goes where the dragged outline lies
		play(() -> {
			// Pressing 90 pixels below pile 22's corner picks up its top card, 52.
			game.mousePressed(at(MouseEvent.MOUSE_PRESSED, 22, 5, 90));
			game.mouseDragged(at(MouseEvent.MOUSE_DRAGGED, 12, 5, 150));
			game.mouseReleased(at(MouseEvent.MOUSE_RELEASED, 12, 5, 150));
		});
		assertEquals(52, top(12));
		assertEquals(113, top(22));
		short[] before = game.getField();
		// 73 on 52 is neither one rank lower nor the same suit, so the move is refused; option 0
		// dismisses the message.
		assertEquals(List.of(NOT_ALLOWED), Dialogs.answer(() -> drag(14, 12), 0));
		assertArrayEquals(before, game.getField());
	}

	@Test
	public void illegalMoveGivesNoMessageOnceMessagesAreOff() throws Exception {
		game.updateCards(field(PILES), aces());
		// Messages are on at the start, as the previous test shows, so one click turns them off.
		play(() -> item("Display messages on illegal moves").doClick());
		play(() -> drag(14, 12));
		assertArrayEquals(field(PILES), game.getField());
	}

	@Test
	public void doubleClickSendsACardToItsFoundationUntilTurnedOff() throws Exception {
		game.updateCards(field(PILES), aces());
		// 22 is the two of suit 2 and goes onto the ace 12 held by foundation stack 3.
		play(() -> doubleClick(15));
		assertEquals(22, top(3));
		assertEquals(81, top(15));
		// With this off, 23 would fit on ace 13 but must stay on pile 16.
		play(() -> item("Double click moves card to Foundation if possible").doClick());
		play(() -> doubleClick(16));
		assertEquals(23, top(16));
		assertEquals(13, top(4));
	}

	@Test
	public void undoTakesMovesBackNewestFirst() throws Exception {
		game.updateCards(field(PILES), aces());
		play(() -> drag(11, 2));
		play(() -> drag(22, 12));
		// The first undo returns only the later move: 52 goes back to pile 22 while 21 stays on
		// its foundation.
		play(() -> item("Undo").doClick());
		assertEquals(52, top(22));
		assertEquals(21, top(2));
		play(() -> item("Undo").doClick());
		assertArrayEquals(field(PILES), game.getField());
		assertArrayEquals(aces(), game.getFound());
	}

	@Test
	public void dealGathersThePilesAndDealsThemInFours() throws Exception {
		short[] dealt = game.getField();
		// Every pile already holds four, so gathering and redealing them in fours leaves the field
		// as it was.
		play(() -> pressDeal());
		assertArrayEquals(dealt, game.getField());
		game.updateCards(field(PILES), aces());
		play(() -> drag(11, 2));
		play(() -> drag(22, 12));
		play(() -> pressDeal());
		// After the two moves 47 cards lie on the field, so eleven piles get four cards and the
		// last gets three.
		int[][] redealt = {{122, 112, 62, 52}, {94, 84, 31, 132}, {131, 121, 111, 104}, {134, 124, 114, 73},
			{101, 91, 81, 22}, {102, 92, 82, 23}, {103, 93, 83, 24}, {32, 133, 123, 113},
			{33, 71, 61, 51}, {34, 72, 42, 41}, {44, 63, 53, 43}, {74, 64, 54}};
		assertArrayEquals(field(redealt), game.getField());
	}

	@Test
	public void gameEndsWithNoMoveAfterADealOrWithAllCardsHome() throws Exception {
		int[][] piles = new int[12][0];
		piles[0] = new int[] {22, 31};
		piles[1] = new int[] {41};
		game.updateCards(field(piles), aces());
		play(() -> pressDeal());
		// The count is 48 with only three cards on the field, which matches 52 cards less the four
		// aces on the foundations.
		assertTrue(drawn().contains("Game Over - 48 cards left"));
		play(() -> drag(11, 2));	// play has stopped: an illegal move gives no message
		play(() -> item("New").doClick());
		short[] found = new short[52];
		// Fills every foundation to its king: i = 12 gives 13 * 10 + 0 + 1 = 131, and i = 13 gives
		// 12, the ace of suit 2.
		for (int i = 0; i < 52; i++) found[i] = (short) ((i % 13 + 1) * 10 + i / 13 + 1);
		// Removes king 131 from foundation 2 so that moving it from pile 11 is the last card home.
		found[12] = 0;
		piles[0] = new int[] {131};
		piles[1] = new int[0];
		game.updateCards(field(piles), found);
		assertEquals(List.of("Congratulations!"), Dialogs.answer(() -> drag(11, 2), 0));
		assertEquals(131, top(2));
	}

	@Test
	public void saveWritesTheGameAndAsksBeforeReplacingAFile() throws Exception {
		File file = new File(folder.getRoot(), "game.txt");
		game.updateCards(field(PILES), aces());
		// The chooser receives the file, and play asserts that no message appears.
		play(() -> item("Save").doClick(), file);
		short[] saved = read(file);
		// The file holds 232 numbers: the 180 field slots, then the 52 foundation slots.
		assertArrayEquals(field(PILES), Arrays.copyOf(saved, 180));
		assertArrayEquals(aces(), Arrays.copyOfRange(saved, 180, 232));
		play(() -> drag(11, 2));
		String exists = "The file already exists.\nDo you want to overwrite?";
		// Option 1 refuses to overwrite, so the file keeps the earlier layout.
		assertEquals(List.of(exists), Dialogs.answer(() -> item("Save").doClick(), file, 1));
		assertArrayEquals(saved, read(file));
		assertEquals(List.of(exists), Dialogs.answer(() -> item("Save").doClick(), file, 0));
		assertArrayEquals(game.getFound(), Arrays.copyOfRange(read(file), 180, 232));
	}

	@Test
	public void openReadsASavedGameAndRefusesBadFiles() throws Exception {
		File saved = new File(folder.getRoot(), "saved.txt");
		game.updateCards(field(PILES), aces());
		play(() -> item("Save").doClick(), saved);
		play(() -> drag(11, 2));
		// Answers go in order: yes to quitting the moved game, then the saved file for the
		// chooser, which restores the layout from before the move.
		assertEquals(List.of(QUIT), Dialogs.answer(() -> item("Open...").doClick(), 0, saved));
		assertArrayEquals(field(PILES), game.getField());
		assertArrayEquals(aces(), game.getFound());
		String corrupt = "The Data is Corrupt.";
		assertEquals(List.of(QUIT, corrupt), Dialogs.answer(() -> item("Open...").doClick(), 0, write("21 21"), 0));
		// From this attempt on, the quit question no longer appears, as the expected lists show.
		assertEquals(List.of(corrupt), Dialogs.answer(() -> item("Open...").doClick(), write("21 x"), 0));
		assertEquals(List.of(corrupt), Dialogs.answer(() -> item("Open...").doClick(), write("0 ".repeat(181)), 0));
		assertEquals(List.of("There is Missing Data."), Dialogs.answer(() -> item("Open...").doClick(), write("21 22"), 0));
		File none = new File(folder.getRoot(), "none.txt");
		assertEquals(List.of("File was not found."), Dialogs.answer(() -> item("Open...").doClick(), none, 0));
		// None of the failed opens changed the layout loaded from the saved file.
		assertArrayEquals(field(PILES), game.getField());
	}

	@Test
	public void helpAndAboutOpenTheirWindows() throws Exception {
		play(() -> item("Help").doClick());
		play(() -> item("About Cruel").doClick());
		List<String> titles = new ArrayList<String>();
		for (Window w : Window.getWindows())
			if (w instanceof Frame && w.isShowing()) titles.add(((Frame) w).getTitle());
		assertTrue(titles.containsAll(List.of("Help", "About")));
	}

	@Test
	public void afterAResizeAPressFindsThePileWhereItIsDrawn() throws Exception {
		play(() -> {
			// Resizes on the event thread; the empty job then waits for the layout events this
			// queues.
			frame.setSize(1100, 800);
			frame.validate();
		});
		play(() -> {});
		assertTrue(game.widthratio > 0.3);
		for (int s : new int[] {2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 16, 21, 22, 23, 24, 25, 26}) {
			// A point just inside a stack's corner and one 70 by 93 pixels in must both map back
			// to that same stack at this size.
			assertEquals(s, game.getStackNum(game.getXYNums_X(s) + 1, game.getXYNums_Y(s) + 1));
			assertEquals(s, game.getStackNum(game.getXYNums_X(s) + 70, game.getXYNums_Y(s) + 93));
		}
	}

	/**
	 * Asserts that the job showed no message; file answers only go to file choosers.
	 */
	private void play(Runnable job, Object... answers) throws Exception {
		assertEquals(List.of(), Dialogs.answer(job, answers));
	}

	private MouseEvent at(int id, int stack, int dx, int dy) {
		// Event at an offset from the stack's drawn corner, with no modifiers and a click count of
		// one.
		return new MouseEvent(game, id, 0, 0, game.getXYNums_X(stack) + dx, game.getXYNums_Y(stack) + dy, 1, false);
	}

	/**
	 * A press and release with no drag event between them; on the same stack this acts as a click.
	 */
	private void drag(int from, int to) {
		game.mousePressed(at(MouseEvent.MOUSE_PRESSED, from, 5, 5));
		game.mouseReleased(at(MouseEvent.MOUSE_RELEASED, to, 5, 5));
	}

	/**
	 * Each event counts one click, so the double click is two press-release pairs in a row on one
	 * stack.
	 */
	private void doubleClick(int stack) {
		drag(stack, stack);
		drag(stack, stack);
	}

	private void pressDeal() {
		// Stack 6 is the spot that triggers a deal when clicked.
		drag(6, 6);
	}

	private int top(int stack) {
		// Reads the slot at the pile's last index; an empty stack reads as 0, as the checks on
		// stack 11 show.
		return game.getStack(stack)[game.getLastIndex(game.getStack(stack))];
	}

	private JMenuItem item(String text) {
		for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
			JMenu menu = frame.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && menu.getItem(i).getText().equals(text)) return menu.getItem(i);
		}
		throw new AssertionError("no menu item " + text);
	}

	private List<String> drawn() {
		List<String> texts = new ArrayList<String>();
		BufferedImage image = new BufferedImage(game.getWidth(), game.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Paints the panel into an image with a graphics wrapper that records each string drawn
		// instead of drawing it.
		game.paintComponent(new DebugGraphics(image.getGraphics()) {
			@Override
			public void drawString(String s, int x, int y) {
				texts.add(s);
			}
		});
		return texts;
	}

	private static short[] field(int[][] piles) {
		short[] field = new short[180];
		for (int p = 0; p < piles.length; p++)
			for (int i = 0; i < piles[p].length; i++) field[p * 15 + i] = (short) piles[p][i];
		return field;
	}

	private static short[] aces() {
		short[] found = new short[52];
		// Puts ace codes 11 to 14 at slots 0, 13, 26 and 39, the base of each foundation.
		for (int i = 0; i < 4; i++) found[i * 13] = (short) (i + 11);
		return found;
	}

	private File write(String text) throws Exception {
		File file = folder.newFile();
		Files.writeString(file.toPath(), text);
		return file;
	}

	private static short[] read(File file) throws Exception {
		// Relies on the save file separating its numbers by single spaces.
		String[] words = Files.readString(file.toPath()).trim().split(" ");
		short[] numbers = new short[words.length];
		for (int i = 0; i < words.length; i++) numbers[i] = Short.parseShort(words[i]);
		return numbers;
	}

}
