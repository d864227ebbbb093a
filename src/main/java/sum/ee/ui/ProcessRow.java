package sum.ee.ui;

/**
 * A row of the long background task table: column 0 the project name, column 1 the cancel flag.
 */
public class ProcessRow extends PropertyHolder {

	public void setString( String value ) {
		setName( value );
	}

	public void setBoolean( boolean value ) {
		setFlagOne( value );
	}
}
