package renleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RenleVioTest {

	static Process site;

	@BeforeClass
	public static void startSite() throws Exception {
		site = SiteStandIn.start();
	}

	@AfterClass
	public static void stopSite() {
		site.destroy();
	}

	@Test
	public void mainExportsEveryStationOnceSortedByName() throws Exception {
		File exported = new File("/home/radiouser/RadioStationsGR/allStations.pls");
		// Deleted first so a file left by an earlier run can't make the test pass.
		exported.delete();

		RenleVio.main(new String[0]);

		List<String[]> stations = new ArrayList<>();
		for (String line : Files.readAllLines(new File("stubs/stations.tsv").toPath())) {
			// Lines starting with # are skipped; the columns are name, then URL.
			if (!line.startsWith("#")) stations.add(line.split("\t"));
		}
		// Plain compareTo, so this order is case sensitive.
		stations.sort((a, b) -> a[0].compareTo(b[0]));
		List<String> expected = new ArrayList<>();
		expected.add("[playlist]");
		// Entries are numbered from 1, and the count line matches the last number.
		for (int i = 1; i <= stations.size(); i++) {
			expected.add("File" + i + "=" + stations.get(i - 1)[1]);
			expected.add("Title" + i + "=" + stations.get(i - 1)[0]);
			expected.add("Length" + i + "=-1");
		}
		expected.add("NumberofEntries=" + stations.size());
		expected.add("Version=2");
		assertEquals(expected, Files.readAllLines(exported.toPath()));
	}

	@Test
	public void aPageThatFailsToLoadGivesNoStations() {
		assertTrue(RenleVio.getStationsFromCategoryLink("http://live24.gr/missing").isEmpty());
	}

	@Test
	public void stationsWhoseUrlsDifferOnlyInCaseAreOneStation() {
		// The names and URLs differ only in case, and the set keeps one.
		assertEquals(1, new HashSet<>(Arrays.asList(new Station("alpha", "http://streams.example/alpha"),
				new Station("Alpha", "http://streams.example/Alpha"))).size());
	}
}
