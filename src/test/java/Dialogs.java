import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helper: runs a job on the event thread, as a menu or the mouse does, and answers the dialogs
 *  it shows from this thread, in turn: a JFileChooser with the next File, a JOptionPane with the next
 *  option. Gives the messages that were shown; a dialog beyond the answers is closed. */
public class Dialogs {

	public static List<String> answer(Runnable job, Object... answers) throws Exception {
		List<String> messages = new ArrayList<String>();
		List<Window> answered = new ArrayList<Window>();
		Exception[] failure = new Exception[1];
		// The job runs on the event thread from a second thread, so this thread stays free to find
		// and answer the modal dialogs the job waits on.
		Thread thread = new Thread(() -> {
			try { SwingUtilities.invokeAndWait(job); }
			catch (Exception e) { failure[0] = e; }
		});
		thread.start();
		int next = 0;
		while (thread.isAlive()) {
			for (Window w : Window.getWindows()) {
				// A dialog still showing after its answer was queued must not take a second
				// answer.
				if (!(w instanceof JDialog) || !w.isShowing() || answered.contains(w)) continue;
				answered.add(w);
				// Answers go to dialogs in the order they appear; past the last answer a dialog is
				// closed or cancelled.
				Object answer = next < answers.length ? answers[next++] : null;
				JOptionPane pane = find(w, JOptionPane.class);
				JFileChooser chooser = find(w, JFileChooser.class);
				if (pane != null) messages.add(String.valueOf(pane.getMessage()));
				// Answers are set on the event thread; setting a JOptionPane value closes its
				// dialog.
				SwingUtilities.invokeLater(() -> {
					if (pane != null) pane.setValue(answer == null ? JOptionPane.CLOSED_OPTION : answer);
					else if (answer == null) chooser.cancelSelection();
					else {
						chooser.setSelectedFile((File) answer);
						chooser.approveSelection();
					}
				});
			}
			Thread.sleep(10);
		}
		// A failure inside the job reaches the test, wrapped by invokeAndWait.
		if (failure[0] != null) throw failure[0];
		return messages;
	}

	/**
	 * Depth-first search; the first match is returned.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) return type.cast(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

}
