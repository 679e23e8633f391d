/*
 * Builds the SWT window that turns radio station categories into PLS playlists: a checkbox tree
 * lists every location and category fetched through RenleVio, and a table shows the stations of
 * the checked ones. The static fields hold the state shared by all listeners, chiefly
 * checkedCategories and selectedStations. Checking a category loads and merges its stations, and
 * unchecking drops the stations no other checked category holds. Both paths end by rebuilding the
 * table from selectedStations. Saving and playing both pass through exportPlaylist, which hands
 * the writing to PlsExporter. main must build the widgets before any listener or helper runs,
 * since these read the static fields.
 */
package GUI;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import selnoVel.PlsExporter;

import renleVio.Category;
import renleVio.Station;
import renleVio.RenleVio;

public class MainWindow {

	/**
	 * Categories currently checked in the tree; the uncheck handler consults it so stations still
	 * held by another checked category stay listed.
	 */
	final static Set<Category> checkedCategories = new HashSet<>();
	/**
	 * Stations shown in the table, kept as a set so a station found in two checked categories is
	 * listed once.
	 */
	static Set<Station> selectedStations = new HashSet<>();
	static Table stationsTable;
	static Shell shell;
	static Set<Category> allCategories;
	static SelectionAdapter loadListListener;
	static Tree categoryTree;

	/**
	 * Static so the Delete-key listener, created before this button exists, can reach it once
	 * events start flowing.
	 */
	private static Button btnRemoveSelectedStations;

	private static Button btnPlaySelection;

	public static void main(String[] args) {
		Display display = new Display();
		shell = new Shell(display);
		shell.setSize(779, 300);
		shell.setLayout(new GridLayout(1, false));
		shell.setText("Greek Radio Playlist Generator");

		Group outerGroup = new Group(shell, SWT.NONE);
		outerGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		outerGroup.setLayout(new GridLayout(4, true));

		// The wait cursor covers the blocking fetch of both lists on the UI thread.
		shell.setCursor(display.getSystemCursor(SWT.CURSOR_WAIT));
		allCategories = RenleVio.getLocationList();
		// Locations and categories share one set and one tree.
		allCategories.addAll(RenleVio.getCategoryList());
		shell.setCursor(display.getSystemCursor(SWT.CURSOR_ARROW));

		ArrayList<Category> allCategoryList = new ArrayList<>();
		allCategoryList.addAll(allCategories);
		// Case-insensitive ordering by name, so "athens" sorts before "Crete".
		allCategoryList.sort(new Comparator<Category>() {
			@Override
			public int compare(Category o1, Category o2) {
				return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
			}
		});

		/*
		 * We create the Category Tree. It will be used to load the
		 * stations for each category
		 */
		CheckboxTreeViewer categoryTreeViewer = new CheckboxTreeViewer(outerGroup, SWT.BORDER |
				SWT.H_SCROLL|SWT.V_SCROLL);

		categoryTree = categoryTreeViewer.getTree();
		categoryTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		categoryTree.setLayout(new GridLayout(2, true));

		for(Category c: allCategoryList){
			TreeItem item = new TreeItem(categoryTree, SWT.NONE);
			// The viewer reports this data object as the check event's element, which the check
			// listener casts back to Category.
			item.setData(c);
			item.setText(c.getName());
		}

		/*
		 * We create the stations list table. Once any category is checked/unchecked
		 * we update it's stations in the main categories list. Then in the table we
		 * display the missing stations if any category got added/removed from the category
		 * tree.
		 */

		stationsTable = new Table(outerGroup, SWT.MULTI  |SWT.BORDER|SWT.FULL_SELECTION);
		stationsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		stationsTable.setLinesVisible(true);
		// One column for the station's name and one for its stream URL.
		new TableColumn(stationsTable, SWT.NONE).setWidth(150);
		new TableColumn(stationsTable, SWT.NONE).setWidth(250);
		stationsTable.setToolTipText("Click to select stations. Hold 'CTRL' for multiple selection, 'SHIFT' for selecting a range");
		stationsTable.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {    }
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete reuses the remove button's handler by firing a synthetic Selection event,
				// so both paths behave the same.
				if(e.keyCode == SWT.DEL){
					System.out.println("del pressed!");
					btnRemoveSelectedStations.notifyListeners(SWT.Selection, new Event());
				}
			}
		});

		categoryTreeViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				final Category targetCategory = (Category) event.getElement();
				// A check merges the stations of every checked category into the table.
				if(event.getChecked()){
					categoryTreeViewer.setSubtreeChecked(targetCategory, true);
					System.out.println(targetCategory.getName()+" check changed!");
					checkedCategories.add(targetCategory);
					addStationsFromCategoriesToList();
				}
				if(!event.getChecked()){
					checkedCategories.remove(targetCategory);
					/*
					 * We remove the stations of the category that no other checked category
					 * holds from the final list and we refresh the table used to display the list.
					 */
					Set<Station> stationsToRemove = new HashSet<>(targetCategory.getStations());
					// Stations held by another checked category are kept: if A holds {x, y} and
					// checked B holds {y}, unchecking A removes only x.
					for(Category category: checkedCategories){
						stationsToRemove.removeAll(category.getStations());
					}
					selectedStations.removeAll(stationsToRemove);
					refreshStationTable();
				}
			}
		});

		Button btnSaveStationList = new Button(outerGroup, SWT.NONE); 
		btnSaveStationList.setText("Save Station list");

		new Label(outerGroup, SWT.NONE);

		btnRemoveSelectedStations = new Button(outerGroup, SWT.NONE);
		btnRemoveSelectedStations.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HashSet<Station> stationsToRemove = new HashSet<>();
				// Collects the Station stored on each selected row; with no selection nothing is
				// removed and the table is simply rebuilt.
				for(TableItem item: stationsTable.getSelection()){
					Station s = (Station)item.getData();
					stationsToRemove.add(s);
				}
				selectedStations.removeAll(stationsToRemove);
				refreshStationTable();
			}
		});
		btnRemoveSelectedStations.setToolTipText("Removes the selected stations from the list");
		btnRemoveSelectedStations.setText("Remove Selected Stations");

		btnPlaySelection = new Button(outerGroup, SWT.NONE);
		btnPlaySelection.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnPlaySelection.setText("Play Selection");

		btnSaveStationList.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {	    	}
			@Override
			public void mouseDown(MouseEvent e) {
				// A null target makes exportPlaylist open a save dialog; a null result (cancelled
				// dialog, empty list or write error) shows no confirmation.
				File listFile = exportPlaylist(null, selectedStations);
				if(listFile!=null){
					MessageBox listSaved = new MessageBox(shell);
					listSaved.setMessage("Playlist saved in: "+listFile.getAbsolutePath());
					listSaved.setText("Playlist saved!");
					listSaved.open();
				}
			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {			
			}
		});

		btnPlaySelection.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {}
			@Override
			public void mouseDown(MouseEvent e) {
				HashSet<Station> stationsToPlayNow = new HashSet<>();
				TableItem[] itemsToPlayNow = stationsTable.getSelection();
				// Without a selected row there is nothing to play, so the user is told and no file
				// is written.
				if(itemsToPlayNow.length==0){
					MessageBox noStationSelected = new MessageBox(shell);
					noStationSelected.setMessage("Please select a station first!");
					noStationSelected.setText("No station selected!");
					noStationSelected.open();
					return;
				}
				for(TableItem item: itemsToPlayNow){
					Station s = (Station)item.getData();
					stationsToPlayNow.add(s);
				}

				String tempDir = System.getProperty("java.io.tmpdir");
				// The same fixed file name in the temp directory is overwritten on every play.
				File tempFile = new File(tempDir,"tmpList.pls");
				File exportedFile = exportPlaylist(tempFile, stationsToPlayNow);
				if(exportedFile!=null && exportedFile.exists()){
					// Opens the playlist with whatever application the operating system associates
					// with .pls files.
					Program.launch(exportedFile.getAbsolutePath());
				}

			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {	}
		});

		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Runs after a category is checked. It fetches stations only for checked categories whose list
	 * is still empty, then re-adds the stations of all checked categories. A station removed by
	 * hand therefore returns when any category holding it is checked again.
	 */
	static void addStationsFromCategoriesToList(){

		shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		categoryTree.setEnabled(false);

		/*
		 * If all categories have been unchecked we clear the table
		 */
		if(checkedCategories.size()==0){
			stationsTable.removeAll();
			selectedStations.clear();
			return;
		}

		for(Category category:checkedCategories){
			// An empty list means "not loaded yet", so a category whose fetch returned nothing is
			// fetched again on every later check.
			if(category.getStations().isEmpty()){
				category.setStations(RenleVio.getStationsFromCategoryLink(category.getUrl()));
			}
			selectedStations.addAll(category.getStations());
		}

		categoryTree.setEnabled(true);
		refreshStationTable();
		shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	private static void refreshStationTable(){
		// The table is always rebuilt from scratch; an empty selectedStations leaves it cleared.
		stationsTable.removeAll();
		if(selectedStations.size()>0){
			List<Station> stationListToSort = new ArrayList<>();
			stationListToSort.addAll(selectedStations);
			// Same case-insensitive name order as the category tree.
			stationListToSort.sort(new Comparator<Station>() {
				@Override
				public int compare(Station o1, Station o2) {
					return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
				}
			});

			stationsTable.update();

			for(Station station: stationListToSort){
				TableItem item = new TableItem(stationsTable, SWT.NONE);
				item.setData(station);

				// Column order matches the two columns created in main: name, then URL.
				String stationText[] = {station.getName(), station.getUrl()};
				item.setText(stationText);
			}		
			stationsTable.update();
		}
	}

	private static File exportPlaylist(File targetFile, Set<Station> stationsToExport){

		// The guard tests the whole table list, selectedStations, rather than stationsToExport;
		// when it fails, an empty-list message is shown and null is returned.
		if(selectedStations.size()>0){
			if(targetFile==null){
				FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
				fileDialog.setText("Save playlist as...");
				fileDialog.setFilterExtensions(new String[] { "*.pls"});
				fileDialog.setFileName("playlist.pls");
				String targetFilePath = fileDialog.open();
				// A cancelled dialog returns null, so no file is written.
				if(targetFilePath==null){
					return null;
				}
				System.out.println("saving in... "+targetFilePath);
				targetFile = new File(targetFilePath);
			}
			PlsExporter plsExp = new PlsExporter(shell);
			return plsExp.exportPlaylist(targetFile, stationsToExport);
		}
		else{
			MessageBox emptyList = new MessageBox(shell);
			emptyList.setMessage("Please select some categories and generate a list first!");
			emptyList.setText("Empty station list!");
			emptyList.open();	    	
			return null;
		}

	}
}
