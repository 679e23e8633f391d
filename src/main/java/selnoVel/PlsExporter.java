/*
 * Writes a station set as a PLS playlist: a header, three numbered keys per station, then the
 * entry count and version. Returns the written file, or null on failure.
 */
package selnoVel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

import renleVio.Station;

public class PlsExporter implements PlaylistExporter {

	String formatExtention = ".pls";
	Shell shell;

	public PlsExporter(Shell shell) {
		this.shell = shell;
	}

	@Override
	public File exportPlaylist(File targetFile, Set<Station> stationList) {

		File exportedFile = null;

		// FileWriter truncates any existing file at the target path, so an earlier playlist there
		// is replaced.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(targetFile))) {
			bw.write("[playlist]");
			bw.newLine();

			List<Station> stationListToSort = new ArrayList<>();
			stationListToSort.addAll(stationList);
			// Case-sensitive name order, so "Zeta" sorts before "alpha", unlike the
			// case-insensitive table.
			stationListToSort.sort(new Comparator<Station>() {
				@Override
				public int compare(Station o1, Station o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});

			// We now write the station list into the PLS file
			int i = 1;
			for(Station station: stationListToSort){
				bw.write("File"+i+"="+station.getUrl());
				bw.newLine();
				bw.write("Title"+i+"="+station.getName());
				bw.newLine();
				bw.write("Length"+i+"=-1");
				bw.newLine();
				i++;
			}

			// We then write the final lines in the PLS file
			final int entriesExported = stationList.size();
			bw.write("NumberofEntries="+entriesExported);
			System.out.println(entriesExported+" entries exported!");
			bw.newLine();
			bw.write("Version=2");
			bw.close();

			exportedFile = new File(targetFile.getAbsolutePath());

		} catch (IOException e) {
			// On an IO error the exception is printed and null is returned.
			e.printStackTrace();
		}

		// The file is returned only if it exists after writing; an IOException leaves exportedFile
		// null, so callers get null.
		if(exportedFile!=null && exportedFile.exists()){
			return exportedFile;
		}
		else{
			return null;
		}
	}

	@Override
	public String getFormatFileExtention() {
		return formatExtention;
	}
}
