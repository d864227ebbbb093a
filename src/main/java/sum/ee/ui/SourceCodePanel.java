/*
 * Shows one Java source file read-only in a syntax-colored editor and marks lines in it from the
 * highlights held by a shared HighlightAggregator. It also turns line ranges picked with the mouse
 * into new highlights. showTextWithHighlights loads the text only when the path or modification
 * time differs from the cached one, and it rebuilds the offset table of line start positions that
 * the line lookups, scrolling and mouse selection all read. When the aggregator supplies no
 * highlights, findLineForMethodName scans the text line by line to find calls of a method inside a
 * named class and method. It tracks comments and brace depth in the _curlyCount fields as it goes.
 * setAggregator links the panel and the aggregator both ways, and changes made by the panel itself
 * are pushed through updateAggregator.
 */
package sum.ee.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.Utilities;

import jsyntaxpane.DefaultSyntaxKit;
import jsyntaxpane.SyntaxDocument;

import org.apache.log4j.Logger;

import sum.ee.ui.callstack.CallStackPanel;
import sum.ee.ui.callstack.CallStackTable;
import sum.ee.ui.contentions.ContentionReportTable;
import sum.crypto.util.Const;
import sum.crypto.util.LineColumnInfo;
import sum.crypto.util.SumUtil;
import sum.util.FileReader2;
import sum.util.JavaSourceParser;
import sum.util.OsUtils;

@SuppressWarnings("serial")
public class SourceCodePanel extends JPanel implements ClipboardOwner, AggregatorAware {

	private static final Logger logger = Logger.getLogger(SourceCodePanel.class.getName());

	static {
		// Runs once when the class loads and only if no font was set yet. It starts from the
		// monospaced default and then tries the stored setting.
		if(null==MainView.sourcePanelFont) {
			MainView.sourcePanelFont = Const.monospacedFont;
			String font = SettingsRepository.getInstance().getSrcFont();
			if(null!=font && false==font.isEmpty()) {
				String[] arr = font.split(",");
				// The stored value must have exactly three comma-separated parts, name, style and
				// size; "Monospaced,0,12" gives a plain 12-point font. Any other count keeps the
				// default.
				if(3==arr.length) {
					try {
						// A non-numeric style or size throws here, and the catch logs it and
						// leaves the default font in place.
						MainView.sourcePanelFont = new Font(arr[0], Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
					} catch(Exception e) {
						logger.warn("could not initialize source panel font from db data " + e);
					}
				}
			}
		}
	}
	
	public SourceCodePanel() {
		// The jsyntaxpane kit must be registered before setContentType("text/java") below, or the
		// editor would not use the syntax document that clearSourcePane and showTextWithHighlights
		// cast to.
		DefaultSyntaxKit.initKit();
	
		editorScrollPane = new JScrollPane();
		editorPane = new JEditorPane();
		editorScrollPane.setViewportView(editorPane);
		editorPane.setSize(new Dimension(1, 1));
		
		final GroupLayout groupLayout = new GroupLayout(this);
		this.setLayout(groupLayout);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(editorScrollPane, GroupLayout.DEFAULT_SIZE, 128, Short.MAX_VALUE)
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(editorScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE)
		);

		editorPane.setContentType("text/java");
		// The pane stays read-only, so the text always matches the file and the offset table built
		// from it.
		editorPane.setEditable(false);
		editorPane.addMouseListener(mouseInputAdapter);
		editorPane.addMouseMotionListener(mouseInputAdapter);	
		editorPane.addKeyListener(keyAdapter);
		editorPane.setSelectionColor(Highlight.BLUE_GRAY);
				
		// Kept so every method draws into and clears the same highlight layer. The mouse handlers
		// and showTextWithHighlights each remove all highlights before drawing their own.
		highlighter = editorPane.getHighlighter();
		cursorIsDefault = true;
		lastCycledHighlightMark = null;
	}
	
	/**
	 * While the wait cursor is shown, cursorIsDefault is false and the mouse handlers ignore
	 * presses and releases.
	 */
	public void startWaitCursor() {
		cursorIsDefault = false;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	public void stopWaitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		cursorIsDefault = true;
	}
	
	final boolean isCursorDefault() {
		return cursorIsDefault;
	}
	
	public String getSourceByLineNumber(int lineNr) {
		String currentLine = null;
		try {
			if (lineNr > 0) {
				int startingPositionOfLine = offset[lineNr - 1];
				int lineLength = Utilities.getRowEnd(editorPane, startingPositionOfLine) - startingPositionOfLine;
				currentLine = editorPane.getText(startingPositionOfLine, lineLength);
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
		
		return (null==currentLine)? "": currentLine;
	}

	/**
	 * Returns the 1-based numbers of the lines inside method contextY of class contextX that call
	 * methodName, or an empty list. The scan walks every line, drops comment text, keeps brace
	 * depth through updateCurlyCount, then finds the class, then the method declaration, then
	 * collects call lines until the depth drops below the method body. showTextWithHighlights
	 * passes the aggregator's file name, start line, contextX and contextY into these four
	 * parameters in that order.
	 */
	public ArrayList<Integer> findLineForMethodName(String contextX, String contextY, String methodName, String paramTypes) {
		boolean stillLookingForClass = false;
		int tempCurlyCount = 0;
		boolean inMultiLineComment = false;
		boolean pastMultiLineCommentBegin = false;
		final String mlcBegin = "/*";
		final String mlcEnd = "*/";
		final String slcEnd = "//";
		ArrayList<Integer> lineNo = new ArrayList<Integer>();
		String[] arr2;
	
		// For a constructor call, the searched name becomes the simple class name from paramTypes:
		// "a.b.Foo" gives "Foo", and "a.b.Outer$Inner" splits on '$' and gives "Inner".
		if (methodName.equals("<init>") && paramTypes != null) {
			arr2 = null;
			if (!paramTypes.contains("$")) {
				arr2 = paramTypes.split("\\.");
			} else {
				arr2 = paramTypes.split("\\$");
			}
			methodName = arr2[arr2.length - 1];
		}
	
		// A constructor as the enclosing method is searched by its declaration, which carries the
		// simple class name taken from contextX in the same way.
		if (contextY.equals("<init>")) {
			arr2 = null;
			if (!contextX.contains("$")) {
				arr2 = contextX.split("\\.");
			} else {
				arr2 = contextX.split("\\$");
			}
			contextY = arr2[arr2.length - 1];
		}
	
		// Splits the class part after the last dot into nesting levels: "a.b.Outer$Inner" gives
		// ["Outer", "Inner"]. candidateClass[i] is set once level i has been matched in order.
		final String[] classNameArray = contextX.substring(contextX.lastIndexOf('.') + 1).split("\\$");
		Boolean[] candidateClass = new Boolean[classNameArray.length];
		int memberClassShadow = 0;
		int shadowClassCurlyCount = 0;
		try {
	
		    // A numeric innermost level, as in "Outer$1", makes the scan take its method start
		    // from a line number given by the aggregator instead of from a declaration.
		    int lastcstVarNr = -1;
		    try {
		        // This parse is only a test. A non-numeric name throws NumberFormatException,
		        // which is ignored, and lastcstVarNr stays -1.
		        Integer.valueOf(classNameArray[classNameArray.length - 1]);
		        String remoteSrc = this.aggregator.buildRemoteSource();
		        if (null!=remoteSrc && false==remoteSrc.isEmpty()) {
		            String[] arr = remoteSrc.split(",");
		            // The second comma-separated field of the aggregator's remote source is the
		            // line where method scanning starts. A value with no comma throws, the outer
		            // catch ends the scan, and an empty list is returned.
		            lastcstVarNr = Integer.valueOf(arr[1]);
		        }
		    } catch(NumberFormatException e) {
		    }
	
			FlagHolder multiverseFlag = new FlagHolder();
	
			String currentLine = null;
			boolean pastMethodStart = false;
			stillLookingForClass = false;
			tempCurlyCount = 0;
			// Both depth counters are fields shared with updateCurlyCount, so they are reset at
			// the start of every scan.
			_curlyCount = 0;
	        inMethodScope_curlyCount = 0;
			for (int ln = 1; ln <= offset.length; ++ln) {
				pastMultiLineCommentBegin = false;
				currentLine = getSourceByLineNumber(ln).trim();
				if (!currentLine.isEmpty()) {
	
					if (inMultiLineComment) {
						if (currentLine.contains(mlcEnd)) {
							inMultiLineComment = false;
							currentLine = currentLine.substring(currentLine.indexOf(mlcEnd) + 2);
						}
					} else {
						if (currentLine.contains(mlcBegin)) {
							String leftStr = null;
							String rightStr = null;
							int indx = currentLine.indexOf(mlcBegin);
							// The line is already trimmed, so an index above zero means there is
							// code before the comment. pastMultiLineCommentBegin lets that code be
							// processed even though the comment stays open.
							if (indx > 0) {
								leftStr = currentLine.substring(0, indx);
								pastMultiLineCommentBegin = true;
							}
							inMultiLineComment = true;
							if (currentLine.contains(mlcEnd)) {
								inMultiLineComment = false;
								rightStr = currentLine.substring(currentLine.indexOf(mlcEnd) + 2);
							}
							StringBuilder sb = new StringBuilder("");
							if (leftStr != null) {
								sb.append(leftStr);
							}
							if (rightStr != null) {
								sb.append(rightStr);
							}
							currentLine = sb.toString();
						}
	
					}
	
					if (!inMultiLineComment || pastMultiLineCommentBegin) {
						// A line comment removes everything from "//" to the end of the line, so
						// braces and names inside it are not counted.
						if (currentLine.contains(slcEnd)) {
							currentLine = currentLine.substring(0, currentLine.indexOf(slcEnd));
						}
	
						// determine our position in the code, as far as curly
						// braces are concerned
						if (lastcstVarNr != -1 && lastcstVarNr == ln) {
							pastMethodStart = true;
						}
	
						// Depth is updated before any class or method matching on this line. A
						// declaration line with "{" is therefore already counted when
						// tempCurlyCount or shadowClassCurlyCount is set below.
						updateCurlyCount(currentLine, stillLookingForClass, pastMethodStart);
	
						// Class matching happens only before the target class body is entered,
						// while no other nested class is being skipped, and before a method start.
						if (!stillLookingForClass && memberClassShadow == 0 && !pastMethodStart) {
	
							for (int i = 0; i < classNameArray.length; ++i) {
								// The first level not yet matched whose name follows " class " on
								// a class declaration line is matched. The name must be followed
								// by the end of the line, a space, '<' or '{', so "Outer" does not
								// match "class OuterX".
								if (null==candidateClass[i] && ClassKeywordChecker.isClassDeclaration(currentLine)) {
									if (currentLine.contains(classNameArray[i])) {
										String classNameStr = "";
										String property = " class ";
										String paddedLine = " " + currentLine;
										// The line is padded with a space so that a declaration
										// starting with "class" at column zero still contains "
										// class ".
										int pos = paddedLine.indexOf(property);
										if (pos != -1) {
											classNameStr = paddedLine.substring(pos + property.length());
											if (classNameStr.startsWith(classNameArray[i])) {
												String lastChar = classNameStr.substring(classNameArray[i].length());
												boolean classNameEnds = false;
												if(lastChar.isEmpty()) {
													classNameEnds = true;
												} else {
													int ch = (int)lastChar.charAt(0);
													if('\n'==ch || ' '==ch 
															|| '<'==ch || '{'==ch
															) {
														classNameEnds = true;
													} 
												}
												if(classNameEnds) {
													candidateClass[i] = Boolean.FALSE;
													// Only a match of the innermost level enters the
													// target class. tempCurlyCount is the depth of its
													// body: the current depth if "{" is on this line,
													// and one more if the brace comes on a later line.
													if (i == classNameArray.length - 1) {
														stillLookingForClass = true;
														if (!currentLine.contains("{")) {
															tempCurlyCount = _curlyCount + 1;
														} else {
															tempCurlyCount = _curlyCount;
														}
													}
													break;
												}
											} // classNameStr
										}// " class "
									} // class name
								}
							}// for
							if (stillLookingForClass) {
								// the target class starts here; its members follow on the next lines
								continue;
							}
						}
		
						// While a nested class inside the target is being skipped, lines are
						// ignored until a brace line leaves the depth below the one recorded for
						// that class. Member search then resumes with the text after the last '}'.
						if (memberClassShadow != 0) {
							if (currentLine.contains("{") || currentLine.contains("}")) {
								if (shadowClassCurlyCount > _curlyCount) {
									memberClassShadow = 0;
									stillLookingForClass = true;
									currentLine = currentLine.substring(currentLine.lastIndexOf("}") + 1);
								} else {
									continue;
								}
							} else {
								continue;
							}
						}
	
						if (stillLookingForClass) {
	
							// Another class declaration met while searching members starts a
							// nested class that is skipped. If the depth has already fallen below
							// the target body, the target class has ended and the lines found so
							// far are returned.
							if (ClassKeywordChecker.isClassDeclaration(currentLine)) {
								memberClassShadow++;
								if (_curlyCount < tempCurlyCount) {
									return lineNo;
								}
								stillLookingForClass = false;
								if (!currentLine.contains("{")) {
									shadowClassCurlyCount = _curlyCount + 1;
								} else {
									shadowClassCurlyCount = _curlyCount;
								}
								continue;
		
							} else if (!multiverseFlag.getFlag()) {
								// A member declaration naming contextY starts the method when
								// defineteMatch finds the name as a whole word. If the name ends
								// the line, the flag makes the next line be checked for a "("
								// instead.
								if (MemberDeclarationDetector.looksLikeDeclaration(currentLine)) {
									if (currentLine.contains(contextY)) {
										int[] indices = defineteMatch(currentLine, contextY, multiverseFlag);
		
										if (indices != null) {
											pastMethodStart = true;
											stillLookingForClass = false;
	
											// Drops the declaration up to the method name and then
											// up to the last ')'. A call of methodName inside the
											// parameter list is therefore not counted on this
											// line.
											currentLine = currentLine.substring(indices[1]);
											int jj = currentLine.lastIndexOf(")");
											if (jj != -1) {
												currentLine = currentLine.substring(jj + 1);
											}
		
										} else if (multiverseFlag.getFlag()) {
											continue;
										}
									}
								}
	
							} else {
								// Second half of a declaration split across lines. A line starting
								// with "(" confirms the method, and its parameter text is dropped
								// in the same way.
								if (multiverseFlag.getFlag()) {
									currentLine = currentLine.trim();
									multiverseFlag.setFlag(false);
		
									if (currentLine.startsWith("(")) {
										pastMethodStart = true;
										stillLookingForClass = false;
										int jj = -1;
										currentLine = currentLine.substring(1);
										jj = currentLine.lastIndexOf(")");
										if (jj != -1) {
											currentLine = currentLine.substring(jj + 1);
										}
									}
								}
		
							}
						}
		
						// Once the method has started, the scan ends when the depth falls below
						// the method body depth. While inMethodScope_curlyCount is still zero,
						// this check never ends it.
						if (pastMethodStart) {
	
							if (_curlyCount < inMethodScope_curlyCount) {
								return lineNo;
							} else {
								// The special name "_cst_0_row_" records the line where the method
								// starts and then goes back to looking for the next member. Every
								// matching declaration in the class is collected this way.
								if (methodName.equals("_cst_0_row_")) {
									lineNo.add(ln);
									stillLookingForClass = true;
									pastMethodStart = false;
								} else {
									// A plain substring hit is confirmed by MethodCallMatcher, so
									// only lines that the matcher reports as holding a call of
									// methodName are kept.
									if (currentLine.contains(methodName)) {
										if (MethodCallMatcher.containsMethodCall(currentLine, methodName)) {
											lineNo.add(ln);
										}
									}
								}
							}
						}
					} // end if (!inMultiLineComment||pastMultiLineCommentBegin)
				}
			}	// end for (int ln = 1; ln <= offset.length ; ln++)
	
		} catch (Exception e) {
			logger.error(e, e);
		}
	
		return lineNo;
	}

	/**
	 * Update the curly bracket count according to each code line. This helps
	 * to detect the Java scopes while looking for a particular class or
	 * method.
	 */
	private void updateCurlyCount(String codeline, boolean lookingForClass, boolean pastMethodStart) {

		// A line holding both kinds of brace is counted character by character so their order is
		// kept. For "} else {" the depth goes down one and back up.
		if (codeline.contains("{") && codeline.contains("}")) {
			for (int i = 0, m = codeline.length(); i < m; ++i) {
				char ch = codeline.charAt(i);
				if (ch == '{') {
					++_curlyCount;
					// The method body depth is fixed at the first "{" counted while the method has
					// started and member search is off, and it is never reset until the next scan.
					if (inMethodScope_curlyCount == 0 && !lookingForClass && pastMethodStart) {
						inMethodScope_curlyCount = _curlyCount;
					}
				} else if (ch == '}') {
					--_curlyCount;
				}
			} // next i

		} else if (codeline.contains("{")) {
			++_curlyCount;
			if (inMethodScope_curlyCount == 0 && !lookingForClass && pastMethodStart) {
				inMethodScope_curlyCount = _curlyCount;
			}
		} else if (codeline.contains("}")) {
			// Every '}' on the line lowers the depth. The count is the number of characters
			// removed by deleting them: "}}" lowers it by two.
			_curlyCount -= codeline.length() - codeline.replace("}", "").length();
		} // end if contains curly

	}// end updateCurlyCount

	/**
	 * Extracts the source text for a line and column range. Columns are 1-based and inclusive. Any
	 * failure, including a column past the line, returns the text built so far, which is "" before
	 * any extraction.
	 */
	public String getSourceByLinesColumns(LineColumnInfo lineColInfo) {
		String currentLine = "";
		short startLineNr = lineColInfo.getStartLine();
		short endLineNr = lineColInfo.getEndLine();
		short endIndx = lineColInfo.getEndColumn();
		short startIndx = lineColInfo.getStartColumn();
		
		try {
			// The start line must lie from 1 to offset.length - 1, the last slot of the table
			// holds no line start.
			if (offset != null && startLineNr > 0 && startLineNr < offset.length) {
				int startingPositionOfLine = offset[startLineNr - 1];
				int rowEnd = Utilities.getRowEnd(editorPane, startingPositionOfLine);
				if (startLineNr == endLineNr) {
					currentLine = editorPane.getText(startingPositionOfLine, rowEnd - startingPositionOfLine);
					String orig = currentLine;
					// Counts the trailing spaces so that the leading whitespace count sCount can
					// be taken from the difference between the raw and trimmed lengths.
					int trCount = 0;
					for(int i=orig.length()-1; i>=0; --i) {
					    if(orig.charAt(i)==' ') {
					        ++trCount;
					    }else {
					        break;
					    }
					}
					
	                String bog = currentLine.trim();
					int sCount = orig.length()-bog.length()-trCount;
					
					// Columns count from the raw line start but are applied to the trimmed text.
					// For "    foo(bar);" with columns 5 to 7, sCount is 4 and the result is
					// "foo"; columns 9 to 11 give start 4 and "bar".
					int exctStartIndx = startIndx - sCount;
					int length = endIndx-startIndx + 1;
					if (exctStartIndx == 1) {
						currentLine = bog.substring(0, length);
					} else {
						int start = startIndx - sCount - 1;
						currentLine = bog.substring(start, start+length);
					}
				} else if (endLineNr == 0) {
					currentLine = editorPane.getText(startingPositionOfLine, rowEnd - startingPositionOfLine).trim();
				} else {

					// A multi-line range spans from the start line's first character to the end of
					// the end line's row.
					int spn = offset[endLineNr-1];
					int len = Utilities.getRowEnd(editorPane, spn) - startingPositionOfLine;
					
					currentLine = editorPane.getText(startingPositionOfLine, len );
					
					String[] arr = currentLine.split("\n");
					StringBuilder sb = new StringBuilder();
					for(int i=0; i<arr.length; ++i) {
						sb.append(arr[i].trim()).append(" ");
					}
					currentLine = sb.toString();
					
					// Each line was trimmed and joined with one space, and this pass also
					// collapses runs of spaces inside the lines. "a(  b," and "  c)" become "a( b,
					// c)".
					String[] arr2 = currentLine.split(" ");
					sb.delete(0, sb.length());
					for(int i=0; i<arr2.length; ++i) {
						if ( arr2[i].length() > 0) {
							sb.append(arr2[i]).append(" ");
						}
					}
					currentLine = sb.toString().trim();
				}
			}
		} catch (Exception e) {
		}

		return currentLine;
	}

	/**
	 * Links the panel and the aggregator both ways. The listener redraws after changes made by
	 * other components.
	 */
	@Override
	public final void setAggregator(final HighlightAggregator h) {
		this.aggregator = h;
		aggregator.setSourcePanel(this);
		aggregator.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				// Changes sent from a SourceCodePanel, such as the one updateAggregator sends with
				// this panel as source, are ignored so the panel does not redraw its own
				// selection.
				if(null==e) {
					return;
				}
				try {
					if (true == SourceCodePanel.class.isInstance(e.getSource())) {
						return;
					}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// A change from a contention table keeps the aggregator's highlights as
						// they are. Any other source first rebuilds them from the selected lines.
						// Both cases then redraw on the event thread.
						if (false == ContentionReportTable.class.isInstance(e.getSource())) {
							determineHighlighting();
						}						
						showTextWithHighlights(h.getSourcePath2(), h.getHighlights());
					}});} catch(Exception ee) {}
			}
		});
	}
	
	/**
	 * Turns the mouse-selected line numbers into plain highlights on the aggregator and notifies
	 * its listeners with this panel as source. An empty collection only disables the animate
	 * button.
	 */
	final void updateAggregator(final Collection<Integer> lineNumbers) {
		if(null==aggregator) {
			return;
		}
		aggregator.disableAnimateButtonIfVisible2();
		List<Highlight> highlights = new ArrayList<Highlight>();
		int firstLineNumber = -1;
		// firstLineNumber is the first value in the collection's iteration order, and it is used
		// only to find the enclosing class.
		for (Integer lineNumber : lineNumbers) {
			if(-1==firstLineNumber) {
				firstLineNumber = lineNumber;
			}
			Highlight h = new Highlight.Builder(lineNumber).build();
			highlights.add(h);
		}
		if (!highlights.isEmpty()) {
			final String aggFqcn = aggregator.getFileName();
			if(null!=aggFqcn) {
				final String aggSourcePath = aggregator.getSourcePath2();
				if(null!=aggSourcePath) {
					String clsName = null;
				    try {
			            // Asks the parser which class encloses that line in the source file. A
			            // read error is logged and leaves the aggregator's class unchanged.
			            clsName = JavaSourceParser.getClassNameAt(aggSourcePath, firstLineNumber);
			        } catch (IOException e1) {
			            logger.error("cannot get name of class for source line of file " + aggSourcePath + " " + e1.toString());
			        } 
		            if(null!=clsName) {
		                // When the selection lies in a different class of the same file, the class
		                // name is swapped and the package is kept: "a.b.Outer" with "Helper" gives
		                // "a.b.Helper", and a name without a dot gives "Helper" alone.
		                if(false==aggFqcn.endsWith(clsName)) {
		                    final int endNdx = aggFqcn.lastIndexOf('.');
		                    String newFqcn = (-1 == endNdx ? "" : aggFqcn.substring(0, endNdx) + '.') + clsName;                      
		                    aggregator.start();

		                    aggregator.setSource(newFqcn, "", "", "", "");
		                }
		            }      
				}
			}
			
			aggregator.setHighlights(highlights);
			aggregator.notifyChange(this);
		}
	}

	/**
	 * Rebuilds the aggregator's highlights from its selected lines. For each line it sets the line
	 * as extra info in mode "N", lets the aggregator compute highlights, and gathers the results.
	 */
	final void determineHighlighting(){
	    
	    // A set, so highlights that the aggregator returns for several lines and that are equal
	    // under Highlight's equals are kept once.
	    Collection<Highlight> highlightLines = new HashSet<Highlight>();
	    this.aggregator.setSuffix(null);

	    try {
    	    for (Integer i : aggregator.getSelectedLines()) {
    	        aggregator.setExtraInfo("," + i);
    	        aggregator.setMode("N");
    	        // An exception stops the loop. The highlights already gathered are still applied
    	        // below.
    	        aggregator.highlightWithError(" ");
    	        List<Highlight> hlts = aggregator.getHighlights();
                highlightLines.addAll(hlts);
    	    }  
	    } catch(Exception e) {
	        logger.error(e,e);
	    }
	    
	    //set all the highlights additionally
	    if (!highlightLines.isEmpty()) {
            final List<Highlight> highlights = new ArrayList<Highlight>(highlightLines);
            this.aggregator.setHighlights(highlights);
        }
	}	


	
	/**
	 * Empties the editor, drops its undo history and puts the caret at the start.
	 */
	private void clearSourcePane() {
		if(null != editorPane) {
			final SyntaxDocument document = (SyntaxDocument) editorPane.getDocument();
			if(null != document ) {
				document.clearUndos();
				editorPane.setText(null);
				editorPane.setCaretPosition(0);
			}
		}
	}
	
	/**
	 * Returns the file's modification time, or 0 when the file is missing or not a regular file.
	 * An empty path also clears the editor and forgets the loaded file, while a null path only
	 * returns 0.
	 */
	private long getFileModifiedTime(final String filePath) {
		long modTime = 0L;
		if (null != filePath) {
			if (0 < filePath.length()) { 
				final File file = new File(filePath);
				if (file.exists() && file.isFile()) {
					modTime = file.lastModified();
				}
			} else {
				final SyntaxDocument document = (SyntaxDocument) editorPane.getDocument();
				document.clearUndos();
				editorPane.setText(null);
				editorPane.setCaretPosition(0);
				loadedFile = null;
			}
		}
		return modTime;
	}
	
	public void setNullLoadedFile() {
		loadedFile = null;
	}
	
	/**
	 * Returns the first candidate, in list order, that lies within 2 lines of fl, or fl itself if
	 * none does. For candidates [10, 40], fl 41 gives 40 and fl 20 gives 20.
	 */
	private int pickOneLine(List<Integer> candidate, int fl) {
		int finalLine = fl;
		for (Integer d : candidate) {
			// A candidate equal to fl keeps diff at 10 and is not picked itself. fl is still
			// returned when no other candidate is close.
			int diff = 10;
			if (fl > d) {
				diff = fl - d;
			} else if (fl < d) {
				diff = d - fl;
			}
			if (diff <= 2) {
				finalLine = d;
				break;
			}
		} // rof candidate
		return finalLine;
	}
	
	/**
	 * Sets the aggregator's flag from whether the file text contains a fixed marker word. A file
	 * that cannot be read leaves the flag untouched.
	 */
	private void setDecompiledSourceIr(File sourcePath) {
	    final String data = FileReader2.readText(sourcePath);
	    if (null == data) {
	        return;
	    }
	    final boolean flag = true == data.contains("Decompiled");        
        aggregator.setFlag(flag);
	}
	
	/**
	 * Loads the file if needed, works out which lines to mark, draws the marks and scrolls the
	 * first one into view. It always runs on the event thread: a call from another thread is
	 * re-posted there.
	 */
	final void showTextWithHighlights(final String filePath, final List<Highlight> highlights) {
		if(false==SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showTextWithHighlights(filePath, highlights);
				}
			});
			return;
		}
		boolean fileChanged = false;
		boolean fileValid = false;
		// The same path is re-read only when its modification time differs from the cached one.
		// fileChanged actually ends up true when the time is unchanged, and that skips the reload.
		if ((loadedFile != null) && (loadedFile.getAbsolutePath().equals(filePath))) {
			final long modTime = getFileModifiedTime(filePath);
			if (modTime > 0L) {
				fileValid = true;
				if (known == modTime) {
					fileChanged = true;
				} else {
					known = modTime;
				}
			}
		} else {
			clearSourcePane();
			final long modTime = getFileModifiedTime(filePath);
			if (modTime > 0L) {
				fileValid = true;
				known = modTime;
			}			
		}
		// A missing file, or an empty or null path, leaves nothing loaded and draws no highlights.
		if (false == fileValid) {
			loadedFile = null;
			return;
		}
		if (false == fileChanged) { 
			loadedFile = new File(filePath);
			setDecompiledSourceIr(loadedFile);
			String editorText = FileReader2.readSource(loadedFile);
			
			String tabReplace = "        ";
			editorText.replaceAll("\\t", tabReplace);
			
			SyntaxDocument document = (SyntaxDocument) editorPane.getDocument();
			editorPane.setText(editorText);
			document.clearUndos();
			String[] arr = editorText.split("\n");
			// offset[i] is the document position where line i+1 starts. The array has one more
			// slot than there are lines, and that last slot stays 0.
			offset = new int[arr.length+1];
			offset[0] = 0;
			// On Windows only the line length is added for each line. Elsewhere one more is added
			// for the '\n' removed by the split, so "ab\ncd" gives starts 0 and 3.
			if(OsUtils.isWindows()) {
    				for(int i=1; i<arr.length;++i) {
    					offset[i] = offset[i-1]+arr[i-1].length();
    				}
			} else {
					for(int i=1; i<arr.length;++i) {
							offset[i] = offset[i-1]+arr[i-1].length() + 1;
					}
			}
		}
			
		int xy = 1;
		editorPane.setFont(MainView.sourcePanelFont);
		lineHight = editorPane.getFontMetrics(editorPane.getFont()).getHeight();
		highlighter.removeAllHighlights();
		editorPane.setCaretPosition(0);
        List<Highlight> highlightsN = null;
		// A null list draws nothing. An empty list means the lines must be found from the
		// aggregator's context, and a non-empty one is drawn as given.
		if (null != highlights) {
		    final String contextX = aggregator.getContextX();
		    final String contextY = aggregator.getContextY();
	        if(highlights.isEmpty()) {	
	            List<Integer> candidate = null;

	            if (null != contextX) {
	                candidate = findLineForMethodName(aggregator.getFileName(), aggregator.getStartLine(), contextX, contextY);
	            }
	            if (null == candidate) {
	                candidate = new ArrayList<Integer>();
	            }
	            // With no candidate, or with several when the aggregator prefers the first line, a
	            // single line is taken from elsewhere: the last text or the top call stack frame.
	            final boolean proceedAnyway = aggregator.isPreferFirstLine();
	            int size = candidate.size();
	            if (size == 0 || (proceedAnyway && size > 1)) {
	            	int fl = -1;
	            	// When the aggregator's flag is set, no line is chosen and the user is asked
	            	// to attach sources.
	            	if(false==aggregator.isFlag()) {
	            		final String contextXuy = aggregator.getContextX();
	            		String lastString = "";
	            		if(null!=contextXuy) {
	            			lastString = aggregator.getLastText();
	            		} else {
	            		    String tabe = RaceCatcher.getMainView().getSelectedContentionListName();
	            		    if(null != tabe) {		            		        
	            		        String threadID = null;
	            		        final CallStackPanel csp = aggregator.getCallStackPanel();
	            		        ContentionReportTable crt = aggregator.getContentionPane().getCRTable(tabe);
	            		        int selectedRow = crt.getSelectedRow();
	            		        // take the line of the top call stack frame of the thread in the selected row
	            		        try {
	    	            		    // Row 0 of the contention table stands for the list itself, so
	    	            		    // the list name is used as the thread id. No selection leaves
	    	            		    // no thread.
	    	            		    if(0==selectedRow) {
	    	            		        threadID=tabe;
	    	            		    } else if(-1!=selectedRow) {
	    	                            threadID = crt.getThreadID(selectedRow);
	    	            		    } else {
	    	            		        logger.info("there is no selection in call stack table");
	    	            		    }
	                                if(null != threadID) {
	                                    final CallStackTable cst = csp.getCallStackTable(threadID);	                                                
	                                    if(null != cst) {
	                                    	
	                                        lastString = cst.getLineNr(0);
	    	                            }
	                                }
	            		        } catch(Exception e) {
	            		            logger.error(e,e);
	            		        }
	            		    }
	            		}
	            		// An empty line text leaves the candidates unchanged. "-1" means the code
	            		// has no line numbers, so nothing is marked and the status bar says so.
	            		if(false==lastString.isEmpty()) {
	            		    if(false==lastString.equals("-1")) {            
	            		        int i = Integer.valueOf(lastString);
	            		        fl = (int)i;
	            		        candidate.clear();
	            		        candidate.add(fl);
	            		    } else {
	            		        int noColor = 0;
	            		        SumUtil.showStatus("Executable compiled without Line Number information; You can still follow this call stack to trace the cause of deadlock", Color.RED, noColor);
	            		        candidate.clear();
	            		    }
	            		}
	            	} else {
	            		int sizeColour = 0;
	            		SumUtil.showStatus("Original Source Code is required. Right Click on the parent node in Class Tree panel and select  \"Attach Sources from folder\"", Color.RED, sizeColour);
	            		candidate.clear();
	            	}
	            }
	            try {
	                highlightsN = new ArrayList<Highlight>();
                    if (!candidate.isEmpty()) {
                        // A single candidate is drawn as an active highlight, which covers to the
                        // end of the row.
                        if (candidate.size() == 1) {
                            int lne = candidate.get(0);
                            Highlight hgt = new Highlight.Builder(lne).setActive(true).build();
                            highlightsN.add(hgt);
                        } else if (candidate.size() > 1) {
                            
                            int cLine = -1;
                            // When several lines call the method, the one within 2 lines of the
                            // last known line is kept. If the last text is empty or the source is
                            // not present, cLine stays -1 and all candidates are marked.
                            if (aggregator.isSourcePresent(aggregator.getFileName())) {
                                final String ln = aggregator.getLastText();
                                if(false==ln.isEmpty()) {
                                    cLine = Integer.parseInt(ln , 10);
                                    int finalLine = -1;
                                    //here if more than 1 candidates then pick one still having close proximity with current line
                                    finalLine = pickOneLine(candidate, cLine);
                                    Highlight hgt = new Highlight.Builder(finalLine).setActive(true).build();
                                    highlightsN.add(hgt);
                                }
                            }
                            if(cLine==-1) {
                                for (final Integer lineNr : candidate) {
                                    Highlight hgt = new Highlight.Builder(lineNr).setActive(true).build();
                                    highlightsN.add(hgt);
                                }
                            }
                        }
                    }
	            } catch(Exception e) {
	                logger.error(e,e);
	            }
	        }else {
	        	highlightsN = highlights;
	        }
            // Sorting by Highlight's ordering makes the first drawn highlight, the one scrolled
            // into view, the lowest in that order.
            Collections.sort(highlightsN);
	        for(final Highlight highlight : highlightsN) {
		        int newLineNr = highlight.getIndex();
		        if (newLineNr <= offset.length-1) {
		            if (newLineNr >= 1) {
		                int fromValue = offset[newLineNr - 1];
		                // xy counts the valid highlights drawn, so only the first one is centered
		                // in the view.
		                if (1 == xy++) {
		                    try {
		                        showLineIntheMiddle(newLineNr, false);
		                    } catch(IllegalArgumentException e) {
		                    }
		                }
		                try {
		                    int newFromValue = 0;
		                    // A group of -1 starts at the line's first word, skipping indentation.
		                    // Any other group is a character offset from the line start.
		                    if(-1==highlight.getGroup()) {
		                        newFromValue = Utilities.getNextWord(editorPane, fromValue);
		                    } else {
		                        newFromValue = fromValue + highlight.getGroup();
		                    }
		                    int toValue = 0;
		                    // Active highlights run to the end of the row. Others cover one word.
		                    if(highlight.isActive()) {
		                        toValue = Utilities.getRowEnd(editorPane, newFromValue);
		                    } else {
		                        toValue = Utilities.getWordEnd(editorPane, newFromValue);
		                        // A word end one character after the start means a
		                        // single-character word. If it is '_', the mark is stretched to
		                        // the next operator, bracket, space or punctuation character.
		                        if(toValue == newFromValue+1) {
		                            int rowEndValue = Utilities.getRowEnd(editorPane, newFromValue);
		                            String wordBundle = editorPane.getText(newFromValue, rowEndValue - newFromValue);
		                            // a word starting with '_' reaches up to the next delimiter
		                            if(wordBundle.startsWith("_")) {
		                                char[] arr = wordBundle.toCharArray();
		                                int i = 1;
		                                for(; i < arr.length; ++i) {
		                                    if(arr[i]==' ' || arr[i]=='(' || arr[i]==')' || arr[i]=='+' || arr[i]=='-' 
		                                            || arr[i]=='*' || arr[i]=='/' || arr[i]=='%'  || arr[i]=='!' || arr[i]=='=' 
		                                            || arr[i]=='<' || arr[i]=='>' || arr[i]=='.'  || arr[i]==',' || arr[i]==']'
		                                            || arr[i]=='[' || arr[i]=='{' || arr[i]=='}'  || arr[i]=='~' || arr[i]==';') {
		                                        break;
		                                    }
		                                }
		                                // i is the index of the delimiter in the line text. For
		                                // "_x1 = 2" the loop stops at i = 3, and toValue grows by
		                                // 2 so the mark covers "_x1".
		                                toValue += (i-1);
		                            }
		                        } else {
		                            // A word with a '-' in it is cut at the '-'.
		                            String str = editorPane.getText(newFromValue, toValue - newFromValue);
		                            int ndx = str.indexOf("-");
		                            if(ndx >=0) {
		                                toValue = newFromValue + ndx;
		                            }
		                        }
		                    }

		                    // A mark that would cover only a lone "{" is left out.
		                    boolean skipOpeningCurlyBraceHighlight = false;
		                    if(1 == (toValue-newFromValue)) {
		                        String str = editorPane.getText(newFromValue, 1);
		                        if(str.equals("{")) {
		                            skipOpeningCurlyBraceHighlight = true;
		                        }
		                    }
		                    if(!skipOpeningCurlyBraceHighlight) {
		                        highlighter.addHighlight(newFromValue, toValue, highlight.getPainter());
		                    }
		                } catch (BadLocationException e) {
		                }
		            }
		        }
	        }
		}
		// Paints the highlight layer at once instead of waiting for the next repaint. The graphics
		// context is disposed only when the pane provided one.
		editorPane.validate();
		final java.awt.Graphics g = editorPane.getGraphics();
		highlighter.paint(g);
		if (null != g) g.dispose();
	}	
	
	/* Returns the highlight of the given line number, or null if there is none. */
	private Highlight getLineHighlightInfo(final int newLineNr) {
	    Highlight result = null;
        final List<Highlight> highlights = aggregator.getHighlights();
	    // When several highlights share the line, the first one in the aggregator's list is
	    // returned.
	    for(final Highlight h : highlights ) {
	        final int lineIndex = h.getIndex();
	        if(lineIndex == newLineNr) {
	            result = h;
	            break;
	        }
	    }
	    return result;
	}
	
	/**
	 * Scrolls so that the given 1-based line sits in the middle of the view. With removeOldHlt it
	 * also replaces the previous one-character cycling mark with one at this line. lineHight is
	 * set by showTextWithHighlights: before that it is zero, the division throws, and the outer
	 * catch leaves the view unmoved.
	 */
	public void showLineIntheMiddle(final int newLineNr, final boolean removeOldHlt) {

		try {
            // lineM is the number of whole lines that fit in the visible area.
            final int lineM = editorPane.getVisibleRect().height/this.lineHight;
    		final int viewPositionOfNewLine = (newLineNr-1)*this.lineHight;		         
    		try {
		        if (null != lastCycledHighlightMark) {
		            highlighter.removeHighlight(lastCycledHighlightMark);
		        }
	            // The new mark covers only the first character of the line and uses the painter of
	            // that line's highlight. It is remembered so the next call removes it, and a line
	            // with no highlight gets no mark.
	            if(removeOldHlt) {
	                final int fromValue = offset[newLineNr - 1];
	                Object hm = null;
	                final Highlight h = getLineHighlightInfo(newLineNr);
	                if(null != h) {
	                    hm = highlighter.addHighlight(fromValue, fromValue+1, h.getPainter() );
	                    this.lastCycledHighlightMark = hm;
	                }
	            }
	        } catch(Exception e) {
	            
	        }
    		// A line that fits on the first screen just shows the top of the file.
    		if (newLineNr < lineM) {
    			editorPane.setCaretPosition(0);
    			return;
    		}
    		// Moving the caret to the line start makes the editor scroll far enough to show that
    		// line before it is centered.
    		final int fromValue = offset[newLineNr - 1];
    		editorPane.setCaretPosition(fromValue);
    		final JViewport viewPort = editorScrollPane.getViewport();
    		final Point viewPosition = viewPort.getViewPosition();
    		int expectedMin = viewPositionOfNewLine+(lineHight/2);
    		
    		final double displayRegion = viewPort.getHeight();
    		final double lowerExpectedVal = (double)viewPosition.getY() + displayRegion; 
    		// If that middle is already inside the viewport, the view is not moved.
    		if((expectedMin> (int)viewPosition.getY()) && (expectedMin< (int)lowerExpectedVal)) {
    			return;
	    	}
    		
    		// Shifts the view up by half the viewport height so the line's middle lands at the
    		// center. With a 400-pixel viewport, 1608 becomes 1408.
    		expectedMin = expectedMin - (int)displayRegion/2;
    		viewPosition.y = expectedMin;
    		
    		//now addjust the maximum value
    		final int expectedMax = offset.length*(lineHight) - (int)displayRegion;
    		
    		// expectedMax is the total text height minus the viewport. Positions outside 0 to
    		// expectedMax are not applied, so the view never scrolls past either end.
    		if(viewPosition.y >= 0 && viewPosition.y < expectedMax) {
    			try {
    				viewPort.setViewPosition(viewPosition);
    			} catch(Exception e) {
    			}
    		}
		} catch(Exception e) {
		    
		}
	}
	
	
	public String getLoadedFilename() {
	    if(null==loadedFile) {
	        return null;
	    }
		return loadedFile.getAbsolutePath();
	}
	
	
	/**
	 * Checks that contextY appears in the line as a whole name. It must be at the start or after a
	 * space, and followed by a space or "(". It returns its start and end indexes, or null.
	 */
	private int[] defineteMatch(final String currentLine, final String contextY, final FlagHolder multiverseFlag) {
		boolean terminate = false;
		int[] indices = null;
		int i = currentLine.indexOf(contextY);
		// Only the first occurrence of the name is tested. A hit preceded by any other character
		// gives null even if a later one would match.
		if (i > 0) {
			String x = currentLine.substring(i - 1, i);
			if (x.equals(" ")) {
				terminate = true;
			}
		} else {
			terminate = true;
		}
		if (terminate) {
			int j = i + contextY.length();
			String tail = currentLine.substring(j);
	            if(tail.length() > 0) {
	    				String tailZero = tail.substring(0, 1);
	    				if (tailZero.equals(" ") || tailZero.equals("(")) {
	    					indices = new int[2];
	    					indices[0] = i;
	    					indices[1] = j;
	    				}
	            } else {
	                // When the name ends the line, the flag is set so the next line is tested for
	                // a "(". Null is still returned for this line.
	                multiverseFlag.setFlag(true);
	            }
		} // fi !terminate
		return indices;
	}

	/**
	 * Puts the text on the system clipboard with this panel as owner. Any exception is ignored and
	 * the clipboard is left as it was.
	 */
	public void setClipboardContents(String aString){
		try {
	    	StringSelection stringSelection = new StringSelection( aString );
	        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	        clipboard.setContents( stringSelection, this );
		} catch(Exception e) {
		}
    }

    /**
     * Returns a menu with a single Copy item for the given text, or null for null or empty text,
     * so that no menu is shown.
     */
    final JPopupMenu getPopupMenu(final String text) {
        JPopupMenu result = null;
        if(null!=text && false==text.isEmpty()) {
            result = new JPopupMenu();
            final JMenuItem cpyMI = result.add(new JMenuItem("Copy"));
            cpyMI.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    setClipboardContents(text);
                }
            });
        }
        return result;
    }
    
    /**
     * Turns a press and a drag or release in the editor into a contiguous set of selected line
     * numbers between the anchor line and the current line. It highlights from the pressed row's
     * first word and sends the set to the aggregator on each drag and on release.
     */
    private final MouseInputAdapter mouseInputAdapter = new MouseInputAdapter() {
    	// Document position of the first word on the row where the press happened. It is one end
    	// of the drawn selection mark.
    	private int start;
    	// The first line added after the set was cleared. Pruning keeps only lines between it and
    	// the current line.
    	private int anchorLine;
    	private Collection<Integer> lineNumbers = new HashSet<Integer>();

    	// Shows the copy menu when the event is the platform's popup trigger and text is selected.
    	// The caller then skips the line selection, and the menu's y position is shifted by the
    	// editor's offset inside the scroll view.
    	private boolean mousePressedOrReleased(final MouseEvent event) {
    	    boolean result = false;
            if (event.isPopupTrigger()) {
                final JPopupMenu popUpMenu = getPopupMenu(editorPane.getSelectedText());
                if (null != popUpMenu) {
                    int verticalOffset = (int) editorPane.getLocation(null).getY();
                    final int x = event.getX();
                    final int y = event.getY() + verticalOffset;
                    popUpMenu.show(SourceCodePanel.this, x, y);
                    result = true;
                }
            }
            return result;
    	}
    	
    	@Override
    	public void mouseEntered(MouseEvent e) {
    	    if(false==hasFocus()) {
                requestFocusInWindow(true);
            }
            MainView.setStatusText("Select statement(s) to see corresponding model element(s)", Color.BLUE);
    	}
    	
    	@Override
    	public void mouseExited(MouseEvent e) {
    	    MainView.setHelpTextMouseSenceHlp("");
    	}
    	
        @Override
        public final void mousePressed(final MouseEvent event) {
            // Presses are ignored while the wait cursor is shown.
            if(false==isCursorDefault()) {
                return;
            }
            // Re-posted to the event thread because the handler reads the caret and changes
            // highlights.
            if(false==SwingUtilities.isEventDispatchThread()) {
            
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        mousePressed(event);
                    }
                });
                return;
            }       
            if(mousePressedOrReleased(event)) {
                return;
            }
            // A new press starts a new selection, so the old lines and all highlights are dropped
            // first.
            lineNumbers.clear();
            highlighter.removeAllHighlights();
            int theStartNdx = editorPane.getCaretPosition();
            try {
                // Starts the mark at the first word of the row, skipping indentation. If the row
                // start cannot be found, the caret position is used.
                start = Utilities.getRowStart(editorPane, theStartNdx);
                if(-1==start) {
                    start = theStartNdx;
                } else {
                    start = Utilities.getNextWord(editorPane, start);
                }
            } catch (BadLocationException e1) {}
            addHighlight();
            updateLineNumbers();
    	}
        @Override
        public final void mouseReleased(final MouseEvent event) {
            if(false==isCursorDefault()) {
                return;
            }
            if(mousePressedOrReleased(event)) {
                return;
            }
        	updateLineNumbers();
            // Each release, and each drag step because it calls this method, sends the current
            // line set to the aggregator.
            updateAggregator(this.lineNumbers);
    	}
    	@Override
    	public final void mouseDragged(final MouseEvent event) {
            mouseReleased(event);
    	}

    	

        // Marks from the pressed row's first word to the end of the last word on the caret's row.
        // Taking min and max of the two positions lets the mark work when dragging upward.
        private void addHighlight() {
        	try {
    	    	int currentNdx = editorPane.getCaretPosition();
    	    	int rowEndNdx = Utilities.getRowEnd(editorPane, currentNdx);
                if(-1!=rowEndNdx) {
                	int lineLastWordNdx = Utilities.getPreviousWord(editorPane, rowEndNdx);
                	int toValue = Utilities.getWordEnd(editorPane, lineLastWordNdx);
                	highlighter.addHighlight(StrictMath.min(start, toValue), StrictMath.max(start, toValue), Highlight.DEFAULT_PAINTER);
                }
        	} catch(BadLocationException e) {}
    	}
    	
    	
    	
    	private void updateLineNumbers() {
    		if(null!=offset && null!=lineNumbers) {
    			final int currentNdx = editorPane.getCaretPosition();
    			int lineNr = 0;
    			
    			for(final int i : offset ) {
    				if(currentNdx > i && lineNr < offset.length - 1) {
    					++lineNr;
    					continue;
    				}
    				break;
    			}
    			// The first line after the set was cleared becomes the anchor.
    			if(lineNumbers.isEmpty()) {
    				anchorLine = lineNr;
    			}
    			
    			lineNumbers.add(lineNr);
    			cleanLineNumbers(lineNr);
    		}
    	}
    	
    	// Removes every line outside the range from the anchor to the current line, inclusive, so
    	// that dragging back shrinks the selection. With anchor 5, moving to 8 and then back to 6
    	// removes 7 and 8. When the current line equals the anchor, nothing is removed.
    	private void cleanLineNumbers(final int currentLineNr) {
    	    final Iterator<Integer> iter = lineNumbers.iterator();
    	    if(currentLineNr < anchorLine) {
    	        while(iter.hasNext()) {
    	            final Integer i =iter.next();
    	            if(false==(anchorLine>=i && i>=currentLineNr)) {
    	                iter.remove();
    	            }
    	        }
    	    } else if(anchorLine < currentLineNr) {
                while(iter.hasNext()) {
                    final Integer i =iter.next();
                    if(false==(currentLineNr >= i && i>=anchorLine)) {
                        iter.remove();
                    }
                }
    	    }
    	}
    };
    
    private final KeyListener keyAdapter = new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent e) {
            final int modifiers = e.getModifiers();
            // The modifiers must equal Ctrl alone. Ctrl+Shift+C does not copy.
            if(KeyEvent.CTRL_MASK==modifiers && KeyEvent.VK_C==e.getKeyCode()) {
                final String text = editorPane.getSelectedText();
                if(null!=text && false==text.isEmpty()) {
                    setClipboardContents(text);
                }
            }
        }
    };

	/**
	 * Losing the clipboard needs no action because the copied text is not kept by the panel.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
	
	final JEditorPane editorPane;
	final JScrollPane editorScrollPane;
	final Highlighter highlighter;

	/**
	 * The file shown now. It is compared by absolute path with the requested one to decide whether
	 * to reload.
	 */
	private File loadedFile;
	/**
	 * Modification time of the loaded file when last read. The text is kept while the time stays
	 * the same.
	 */
	private long known;
	private HighlightAggregator aggregator;
	/**
	 * Start positions of the lines, indexed by line number minus one, with one extra slot left at
	 * 0. It is rebuilt on each reload and read by the line lookups, scrolling and selection.
	 */
	int[] offset;
	/**
	 * False while the wait cursor is shown. The mouse handlers check it and ignore input
	 * meanwhile.
	 */
	private boolean cursorIsDefault;
	/**
	 * Pixel height of one line in the current font. It is set on each show and used to center
	 * lines.
	 */
	private int lineHight;
	/**
	 * Handle of the one-character mark added by showLineIntheMiddle. It is removed on the next
	 * call so only one such mark exists at a time.
	 */
	private Object lastCycledHighlightMark;
	
	/**
	 * Current brace depth during findLineForMethodName. It is reset at the start of each scan and
	 * updated by updateCurlyCount.
	 */
	private int _curlyCount;
    /**
     * Depth of the searched method's body, or 0 while it is not known yet. The scan ends when
     * _curlyCount falls below it.
     */
    private int inMethodScope_curlyCount = 0;

}
