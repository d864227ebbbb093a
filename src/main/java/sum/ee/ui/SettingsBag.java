package sum.ee.ui;

/**
 * A row of the unavailable packages table: column 0 the package name, column 1 its mark.
 */
public class SettingsBag extends PropertyHolder {

	public String getString() {
		return getName();
	}

	public void setString( String value ) {
		setName( value );
	}

	public Boolean getFlag() {
		return getFlagOne();
	}

	public void setFlag( boolean value ) {
		setFlagOne( value );
	}
}
