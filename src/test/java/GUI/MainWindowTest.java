package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import renleVio.SiteStandIn;

/**
 * Drives the real window, run once on a thread of its own, against stubs/site.py; native dialogs
 * are answered with xdotool.
 */
public class MainWindowTest {

	static Process site;
	static Display display;
	/**
	 * X window id of the main window; answer treats any other visible SWT window as the dialog.
	 */
	static String windowId;
	/**
	 * The player started by Play Selection is expected to write here the path it was given, then
	 * that file's lines.
	 */
	static File playerLog = new File("/tmp/pls-player.log");

	@BeforeClass
	public static void startWindow() throws Exception {
		site = SiteStandIn.start();
		Thread ui = new Thread(() -> MainWindow.main(new String[0]));
		// Daemon, so the event loop, which no test ends, does not keep the JVM alive.
		ui.setDaemon(true);
		ui.start();
		while (MainWindow.shell == null) Thread.sleep(50);
		display = MainWindow.shell.getDisplay();
		// --sync makes xdotool wait until a visible window with this title exists.
		windowId = xdotool("search", "--sync", "--onlyvisible", "--name", "Greek Radio Playlist Generator").get(0);
	}

	@AfterClass
	public static void stopSite() {
		site.destroy();
	}

	@Before
	public void untickAll() {
		display.syncExec(() -> {
			// check also sends the selection event, so the window drops those categories' stations
			// as a real click would.
			for (TreeItem item : MainWindow.categoryTree.getItems()) if (item.getChecked()) check(item, false);
		});
	}

	@Test
	public void startListsLocationsAndCategoriesSortedIgnoringCase() throws Exception {
		// Case is ignored: "pop" sorts between "Patras" and "Rock".
		assertEquals(Arrays.asList("Athens", "News-Talk", "Patras", "pop", "Rock", "Thessaloniki"),
				display.syncCall(() -> texts(MainWindow.categoryTree.getItems())));
	}

	@Test
	public void tickingLoadsStationsOnceSortedIgnoringCase() throws Exception {
		tick("Rock", true);
		tick("pop", true);
		// alpha comes before Beta although plain String order would put uppercase first.
		assertEquals(Arrays.asList("alpha", "Beta"), rows());
		tick("Athens", true);
		assertEquals(Arrays.asList("alpha", "Beta", "Gamma News"), rows());
	}

	@Test
	public void untickingRemovesTheStationsNoOtherTickedCategoryHolds() throws Exception {
		tick("Athens", true);
		tick("Thessaloniki", true);
		tick("Rock", true);
		tick("Athens", false);
		assertEquals(Arrays.asList("alpha", "Beta"), rows());
		tick("Rock", false);
		// Beta stays because Thessaloniki is still ticked and holds it; alpha went with Rock.
		assertEquals(Arrays.asList("Beta"), rows());
	}

	@Test
	public void removeButtonAndDeleteKeyDropSelectedRows() throws Exception {
		tick("Rock", true);
		tick("Athens", true);
		// Row 1 is Beta in the list alpha, Beta, Gamma News.
		select(1);
		display.syncExec(() -> button("Remove Selected Stations").notifyListeners(SWT.Selection, new Event()));
		assertEquals(Arrays.asList("alpha", "Gamma News"), rows());
		select(0);
		display.syncExec(() -> {
			Event delete = new Event();
			// The table's key listener reacts to a KeyDown whose keyCode is SWT.DEL.
			delete.keyCode = SWT.DEL;
			MainWindow.stationsTable.notifyListeners(SWT.KeyDown, delete);
		});
		assertEquals(Arrays.asList("Gamma News"), rows());
	}

	@Test
	public void saveWritesThePlaylistOrRefusesAnEmptyList() throws Exception {
		press("Save Station list");
		// With nothing ticked, a dialog with some other title opens instead of the save dialog.
		assertNotEquals("Save playlist as...", answer("key", "Return"));

		tick("Rock", true);
		File target = new File(Files.createTempDirectory("save").toFile(), "list.pls");
		press("Save Station list");
		// ctrl+a selects the name field so the typed path replaces it; the trailing newline
		// confirms.
		assertEquals("Save playlist as...", answer("key", "ctrl+a", "type", target.getPath() + "\n"));
		answer("key", "Return");
		assertEquals(Arrays.asList("[playlist]", "File1=http://streams.example/beta", "Title1=Beta", "Length1=-1",
				"File2=http://streams.example/alpha", "Title2=alpha", "Length2=-1", "NumberofEntries=2", "Version=2"),
				Files.readAllLines(target.toPath()));
	}

	@Test
	public void playHandsTheSelectedStationsToThePlayer() throws Exception {
		tick("Rock", true);
		tick("Athens", true);
		playerLog.delete();
		press("Play Selection");
		answer("key", "Return");
		Thread.sleep(500);
		// With no row selected the player must not run, so no log may appear.
		assertFalse(playerLog.exists());

		// Rows 0 and 2 are alpha and Gamma News.
		select(0, 2);
		press("Play Selection");
		File played = new File(System.getProperty("java.io.tmpdir"), "tmpList.pls");
		List<String> playlist = Arrays.asList("[playlist]", "File1=http://streams.example/gamma", "Title1=Gamma News",
				"Length1=-1", "File2=http://streams.example/alpha", "Title2=alpha", "Length2=-1", "NumberofEntries=2",
				"Version=2");
		List<String> log = new ArrayList<>(playlist);
		log.add(0, played.getPath());
		// The player writes its log in pieces, so it is read until it is whole or time runs out.
		for (int i = 0; i < 100 && !(playerLog.exists() && Files.readAllLines(playerLog.toPath()).equals(log)); i++) {
			Thread.sleep(100);
		}
		assertEquals(playlist, Files.readAllLines(played.toPath()));
		assertEquals(log, Files.readAllLines(playerLog.toPath()));
	}

	/** Ticks or unticks a tree item as a click on its check box does. */
	static void check(TreeItem item, boolean checked) {
		// The state is set before the event so the listener reads the new value; SWT.CHECK marks a
		// check-box click, not a plain selection.
		item.setChecked(checked);
		Event click = new Event();
		click.item = item;
		click.detail = SWT.CHECK;
		MainWindow.categoryTree.notifyListeners(SWT.Selection, click);
	}

	static void tick(String name, boolean checked) {
		display.syncExec(() -> {
			// A name with no matching item is silently ignored.
			for (TreeItem item : MainWindow.categoryTree.getItems()) if (item.getText().equals(name)) check(item, checked);
		});
	}

	static List<String> texts(Item[] items) {
		List<String> texts = new ArrayList<>();
		for (Item item : items) texts.add(item.getText());
		return texts;
	}

	static List<String> rows() {
		return display.syncCall(() -> texts(MainWindow.stationsTable.getItems()));
	}

	static void select(int... rows) {
		display.syncExec(() -> MainWindow.stationsTable.setSelection(rows));
	}

	static Button button(String text) {
		// Buttons are looked for only among the children of the Group that is the shell's first
		// child; null means no such button.
		for (Control control : ((Group) MainWindow.shell.getChildren()[0]).getChildren()) {
			if (control instanceof Button && ((Button) control).getText().equals(text)) return (Button) control;
		}
		return null;
	}

	/** Presses a button without waiting, since the dialogs it may open block the window's thread. */
	static void press(String text) {
		// MouseDown is sent, not Selection, since that is the event these buttons are driven by
		// here.
		display.asyncExec(() -> button(text).notifyListeners(SWT.MouseDown, new Event()));
	}

	/** Waits for a dialog over the window, answers it with xdotool commands and returns its title. */
	static String answer(String... commands) throws Exception {
		String dialog = null;
		// Polls about ten seconds; if several other windows show, the last one listed is taken.
		for (int i = 0; i < 100 && dialog == null; i++) {
			for (String id : shownWindows()) {
				if (!id.equals(windowId)) dialog = id;
			}
			Thread.sleep(100);
		}
		assertNotNull("no dialog opened", dialog);
		String title = String.join("", xdotool("getwindowname", dialog));
		// Focus, a short pause, then the caller's commands all go in one xdotool call.
		List<String> args = new ArrayList<>(Arrays.asList("windowfocus", "--sync", dialog, "sleep", "0.3"));
		args.addAll(Arrays.asList(commands));
		xdotool(args.toArray(new String[0]));
		// A Return sent while the dialog settles, or taken by the file dialog's completion popup, is
		// lost, so Return is pressed again until the dialog closes.
		for (int i = 1; i < 100 && shownWindows().contains(dialog); i++) {
			// Every tenth poll, about once a second, Return is sent again.
			if (i % 10 == 0) xdotool("windowfocus", "--sync", dialog, "key", "Return");
			Thread.sleep(100);
		}
		assertFalse("dialog still open", shownWindows().contains(dialog));
		return title;
	}

	/** The window and the dialogs over it. */
	static List<String> shownWindows() throws Exception {
		// The classname matches both the main window and its dialogs.
		return xdotool("search", "--onlyvisible", "--classname", "SWT");
	}

	static List<String> xdotool(String... args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add("xdotool");
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Output is read fully before waitFor, so a full pipe can't stall xdotool; each line is
		// one window id or name.
		List<String> lines = new String(process.getInputStream().readAllBytes()).lines().toList();
		process.waitFor();
		return lines;
	}
}
