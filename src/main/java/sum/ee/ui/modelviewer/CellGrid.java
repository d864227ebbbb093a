package sum.ee.ui.modelviewer;

/**
 * Holds an array of TreeCell objects. This allows us to map a line and column
 * to the code of the matching cell.
 * 
 */
class CellGrid {

	TreeCell cells[][] = null;

	CellGrid(int rows, int columns) {
		cells = new TreeCell[rows][columns];
	}

	void setCell(short row, short column, TreeCell cell) {
		cells[row][column] = cell;
	}

	/**
	 * Indices past the end give null rather than throwing. The column bound is taken from row 0.
	 */
	TreeCell getCell(short row, short column) {
		if (row < cells.length && column < cells[0].length) {
			return cells[row][column];
		}
		return null;
	}
	
	int getRowLength(int row) {
		return cells[row].length;
	}

	/**
	 * returns the first code in a specific cell that matches the line and
	 * column specified, or -1 if none matches
	 */
	int findCode(int line, int column) {
		// The first matching cell in row order wins, but '*' cells are kept only as a fallback. A
		// '*' cell coded 7 scanned before a plain cell coded 3 yields 3. If several '*' cells
		// match, the last one scanned is returned.
		short code = -1;
		short codeWithSquigglies = -1;
	findcode:
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				try {
					// first find the line we're looking for;
					TreeCell c = cells[i][j];
					if (c != null && line >= c.beginLine
							&& line <= c.endLine) {
						if (column == 0) { // no column given, the line alone decides
							code = c.index;
							break findcode;
						}

						// a cell spanning several lines matches on the line alone
						if (c.beginLine != c.endLine) {
							code = c.index;
							break findcode;
						}

						if (column >= c.beginColumn
								&& column <= c.endColumn) {
							// cells marked with '*' are only returned
							// as a last resort
							if (!c.symbol.equals("*")) {
								code = c.index;								
								break findcode;
							} else {
								codeWithSquigglies = c.index;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		
		if (code == -1 && codeWithSquigglies != -1) {
			code = codeWithSquigglies;
		}

		return code;
	}

}
