package renleVio;

import java.util.HashSet;
import java.util.Set;

/**
 * A location or category of the site: its name, its page and the stations loaded from it.
 */
public class Category {

	String name;
	String url;
	/**
	 * Starts empty rather than null, so a category whose page was never read gives no stations.
	 */
	Set<Station> stations = new HashSet<Station>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Set<Station> getStations() {
		return stations;
	}

	public void setStations(Set<Station> stations) {
		this.stations = stations;
	}

}
