/*
 * Contract for writing a station set to a playlist file.
 */
package selnoVel;

import java.io.File;
import java.util.Set;

import renleVio.Station;

public interface PlaylistExporter {
	File exportPlaylist(File targetFile, Set<Station> selectedStations);
	String getFormatFileExtention();
}
