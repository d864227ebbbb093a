package sum.ee.ui;

import sum.util.RecordEntry;

/**
 * An aggregator machine entry: name = ip, owner = user, version = key file.
 */
public class NameTriple extends RecordEntry {

	public String getName() { return getPrimary(); }
	public void setName(String name) { setPrimary(name); }
	public String getOwner() { return getSecondary(); }
	public void setOwner(String owner) { setSecondary(owner); }
	public String getVersion() { return getTertiary(); }
	public void setVersion(String version) { setTertiary(version); }
}
