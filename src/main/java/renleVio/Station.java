/*
 * Holds a station's display name and stream URL; for hashing and equality only the URL counts,
 * compared without regard to case.
 */
package renleVio;

public class Station {

	String streamURL;
	String name;
	
	public Station(String stationName, String link){
		this.name = stationName;
		this.streamURL =link;
	}
	
	public String getUrl() {
		return streamURL;
	}

	public void setUrl(String url) {
		streamURL = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof Station))return false;
		Station otherStation = (Station)obj;
		// The name is ignored, so two stations whose URLs differ only in letter case are equal
		// even if their names differ.
		if (this.streamURL.equalsIgnoreCase(otherStation.getUrl())) return true;
		else return false;
	}

	@Override
	public int hashCode(){
		// Each code point is folded as equalsIgnoreCase folds it, so equal stations share a hash.
		int hash = 0;
		for(int c: streamURL.codePoints().toArray()){
			hash = 31*hash + Character.toLowerCase(Character.toUpperCase(c));
		}
		return hash;
	}
	
}
