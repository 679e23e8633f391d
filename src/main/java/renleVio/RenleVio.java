/*
 * Scrapes a radio directory site into PLS playlists. The main page's submenu gives category and
 * location links, which are kept as Category objects in static sets. Each listing page is fetched,
 * every "listen" link is followed to a station page, and the stream URL and name are read from
 * that page's script text into Station objects. Every station found is also merged into one shared
 * static set, which exportAllStations writes as a single playlist sorted by name. The export
 * methods return early on empty sets, so each load must run before its export, as main does.
 */
package renleVio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RenleVio {

	/**
	 * Sent on main-page and listing-page requests; station-page requests in
	 * getStationsFromCategoryPage are made without it.
	 */
	static String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30";

	/**
	 * Filled as a side effect of every getStationsFromCategoryPage call and never cleared; since
	 * Station equality is by stream URL, a station listed under both a category and a location is
	 * kept once.
	 */
	static Set<Station> allStationsList = new HashSet<Station>();
	static Set<Category> stationCategories = new HashSet<Category>();
	static Set<Category> stationLocations = new HashSet<Category>();
	
	public static void main(String[] args) {
		// Categories are loaded and scraped before locations; the combined station set is exported
		// last.
		loadCategories();
		exportCategories();
		loadLocations();
		exportLocations();
		exportAllStations();
	}
	
	/**
	 * Fetches the main page again on each call and adds into the same static set without clearing
	 * it first.
	 */
	public static Set<Category> getLocationList(){
		loadLocations();
		return stationLocations;
	}

	public static Set<Category> getCategoryList(){
		loadCategories();
		return stationCategories;
	}

	private static void exportAllStations() {
		if (allStationsList.size() == 0) {
			System.out.println("No stations collected!");
			return;
		}
		File exportFile = new File("/home/radiouser/RadioStationsGR/",
				"allStations.pls");
		// The result of mkdirs is ignored, so a directory that cannot be created shows up as an
		// IOException printed inside exportPlaylist.
		exportFile.getParentFile().mkdirs();
		exportPlaylist(exportFile, allStationsList);
	}

	private static void exportCategories() {
		if (stationCategories.size() == 0) {
			System.out.println("Categories not loaded!");
			return;
		}
		// A failed fetch skips only that category; the loop goes on with the rest.
		for (Category category : stationCategories) {
			Document categoryPage = null;
			try {
				categoryPage = Jsoup.connect(category.getUrl())
						.userAgent(userAgent).timeout(5000).get();
			} catch (IOException e) {
				System.out
						.println("Error loading stations from category"
								+ category.getName());
				e.printStackTrace();
				continue;
			}

			// The returned set is discarded; the stations survive through allStationsList.
			getStationsFromCategoryPage(categoryPage);

		}

	}

	private static void loadCategories() {
		try {
			Document mainPage = Jsoup.connect("http://live24.gr")
					.userAgent(userAgent).timeout(5000).get();
			Element subMenu = mainPage.getElementById("submenu");
			Elements rows = subMenu.select(".row");
			// The second .items block of the submenu holds the category links, and the first holds
			// the locations (see loadLocations).
			Elements categoryElements = rows.select(".items").get(1)
					.select("a");

			for (int i = 0; i < categoryElements.size(); i++) {
				Element categoryElement = categoryElements.get(i);
				String categoryTitle = categoryElement.attr("title");
				// The href is taken as site-relative and is prefixed with the host.
				String categoryLink = "http://live24.gr"
						+ categoryElement.attr("href");
				Category c = new  Category() ;
				// Backslashes and slashes become '-', so the stored name holds no path separator.
				c.setName(categoryTitle.replace('\\', '-').replace('/', '-'));
				c.setUrl(categoryLink);
				stationCategories.add(c);
				

				System.out.println(categoryTitle + "\t" + categoryLink);
			}
		} catch (IOException e) {
			System.out.println("Error getting categories!");
			e.printStackTrace();
		}

	}

	private static void exportLocations() {
		if (stationLocations.size() == 0) {
			System.out.println("Locations not loaded!");
			return;
		}
		for (Category category : stationLocations) {
			Document locationPage = null;
			try {
				locationPage = Jsoup.connect(category.getUrl())
						.userAgent(userAgent).timeout(5000).get();
			} catch (IOException e) {
				System.out
						.println("Error loading stations from location"
								+ category.getName());
				e.printStackTrace();
				continue;
			}

			getStationsFromCategoryPage(locationPage);

		}

	}

	private static void loadLocations() {
		try {
			Document mainPage = Jsoup.connect("http://live24.gr")
					.userAgent(userAgent).timeout(5000).get();
			Element subMenu = mainPage.getElementById("submenu");
			Elements rows = subMenu.select(".row");
			Elements locationElements = rows.select(".items").get(0)
					.select("a");

			// The bound stops one short, so the last anchor in the location block is never added.
			for (int i = 0; i < locationElements.size() - 1; i++) {

				Element locationElement = locationElements.get(i);
				String locationTitle = locationElement.attr("title");
				String locationLink = "http://live24.gr"
						+ locationElement.attr("href");
				Category l = new  Category() ;
				l.setName(locationTitle.replace('\\', '-').replace('/', '-'));
				l.setUrl(locationLink);
				stationLocations.add(l);
				

				System.out.println(locationTitle + "\t" + locationLink);
			}

		} catch (IOException e) {
			System.out.println("Error getting locations!");
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty set if the listing page cannot be fetched; on success, its stations are
	 * also merged into allStationsList.
	 */
	public static Set<Station> getStationsFromCategoryLink(String link) {
		Set<Station> retrievedStations = new HashSet<Station>();
		try {
			Document categoryPage = Jsoup.connect(link)
					.userAgent(userAgent).timeout(5000).get();
			retrievedStations = getStationsFromCategoryPage(categoryPage);
			
		} catch (IOException e) {
			System.out
					.println("Error connecting to: " + link);
			e.printStackTrace();
		}
		return retrievedStations;
	}

	private static Set<Station> getStationsFromCategoryPage(
			Document categoryPage) {
		Set<Station> categoryStationList = new HashSet<Station>();

		Element listParentDiv = categoryPage.getElementById("leftRadioList");
		// getAllElements includes the div and all its descendants, so list items at any depth are
		// picked up.
		Elements stationElements = listParentDiv.getAllElements().select("li");

		for (Element element : stationElements) {
			Elements listenButtons = element.select(".listen");
			for (Element listenButton : listenButtons) {
				String stationPageLink = "http://live24.gr"
						+ listenButton.attr("href");

				try {
					// No user agent or timeout is set here, so Jsoup's defaults apply to station
					// pages.
					Document stationPage = Jsoup.connect(stationPageLink)
							.get();
					Station station = getStationFromStationPage(stationPage);
					categoryStationList.add(station);
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("Error processing " + stationPageLink);
				}
			}
		}
		allStationsList.addAll(categoryStationList);
		return categoryStationList;
	}

	private static Station getStationFromStationPage(Document stationPage) {
		// The serialized page is split into lines, because the values are found by line prefix
		// rather than by DOM query.
		String stationPageText = stationPage.toString();
		String[] htmlRows = stationPageText.split("\n");
		String link = "unknown link";
		String stationName = "unknown station name";
		// The stream URL and station name appear as single-quoted values in the page's script
		for (String line : htmlRows) {
			if (line.trim().startsWith("streamsrc:")) {
				link = line.substring(line.indexOf('\'') + 1);
				link = link.substring(0, link.indexOf('\''));
			}
			// A later matching line overwrites an earlier one; if no line matches, the placeholder
			// strings are kept.
			if (line.trim().startsWith("radioStationName")) {
				stationName = line.substring(line.indexOf('\'') + 1);
				stationName = stationName.substring(0, stationName.indexOf('\''));
			}
		}
		Station extractedStation = new Station(stationName ,  link);
		System.out.println("Got data for: "
				+ extractedStation.getName());

		return extractedStation;

	}
	
	/**
	 * Writes the PLS format: a header, then File/Title/Length entries numbered from 1, then
	 * NumberofEntries and Version=2.
	 */
	public static void exportPlaylist(File playlistFile, Set<Station> stationList) {
		
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(playlistFile))) {
			bw.write("[playlist]");
			bw.newLine();
			int i=1;
			
			List<Station> stationListToSort = new ArrayList<Station>();
			stationListToSort.addAll(stationList);
			// Sorts by name case-sensitively; List.sort is stable, so stations with equal names
			// keep the set's iteration order.
			stationListToSort.sort(new Comparator<Station>() {

				@Override
				public int compare(Station o1, Station o2) {
					return o1.getName().compareTo(o2.getName());
				}});
			
			
			for (Station station : stationListToSort) {
				
				bw.write("File" + i + "=" + station.getUrl());
				bw.newLine();
				bw.write("Title" + i + "=" + station.getName());
				bw.newLine();
				// -1 is the PLS length for a stream of unknown duration.
				bw.write("Length" + i + "=-1");
				bw.newLine();
				i++;
			}
			// This count matches the entries written, because the sorted list was copied from the
			// same set.
			int entriesExported = stationList.size();
			bw.write("NumberofEntries=" + entriesExported);
			System.out.println(entriesExported+  " entries exported!");
			bw.newLine();
			bw.write("Version=2");

			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
