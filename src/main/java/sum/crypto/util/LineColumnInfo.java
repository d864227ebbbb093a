/*
 * Holds an immutable source range as four short values set once by the constructor; getStartLine
 * and getBeginLine both return the same start line.
 */
package sum.crypto.util;

/**
 * A source range: start and end line and column, 1-based.
 */
public class LineColumnInfo {
	/**
	 * Being shorts, these values cannot exceed 32767.
	 */
	private final short startLine;
	private final short startColumn;
	private final short endLine;
	private final short endColumn;

	public LineColumnInfo(short startLine, short startColumn, short endLine, short endColumn) {
		this.startLine = startLine;
		this.startColumn = startColumn;
		this.endLine = endLine;
		this.endColumn = endColumn;
	}

	public short getStartLine() { return startLine; }
	public short getBeginLine() { return startLine; }
	public short getStartColumn() { return startColumn; }
	public short getEndLine() { return endLine; }
	public short getEndColumn() { return endColumn; }
}
