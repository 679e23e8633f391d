/*
 * Checks that exportPlaylist returns null rather than throwing when the target's folder doesn't
 * exist.
 */
package selnoVel;

import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Set;

import org.junit.Test;

import renleVio.Station;

public class PlsExporterTest {

	@Test
	public void returnsNullWhenTheFileCannotBeWritten() {
		File target = new File("/nonexistent-folder/list.pls");
		assertNull(new PlsExporter(null).exportPlaylist(target, Set.of(new Station("alpha", "http://a"))));
	}
}
