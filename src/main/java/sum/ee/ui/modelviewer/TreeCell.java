package sum.ee.ui.modelviewer;

/**
 * One element of a model graph: its index, symbol, colour, connector offset, place in the grid,
 * rewind index and source lines. The graph carries no columns, so both columns stay 0.
 */
class TreeCell {
	short index;
	String symbol;
	short r;
	short g;
	short b;
	short connectorOffset;
	short row;
	short column;
	short rewindIndex;
	short beginLine;
	short endLine;
	short beginColumn = 0;
	short endColumn = 0;

	TreeCell(short index, String symbol, short r, short g, short b, short connectorOffset, short row,
			short column, short rewindIndex, short beginLine, short endLine) {
		this.index = index;
		this.symbol = symbol;
		this.r = r;
		this.g = g;
		this.b = b;
		this.connectorOffset = connectorOffset;
		this.row = row;
		this.column = column;
		this.rewindIndex = rewindIndex;
		this.beginLine = beginLine;
		this.endLine = endLine;
	}
}
