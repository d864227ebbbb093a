package sum.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class JavaSourceParser
{
	/**
	 * Checks whether the byte at markerPos is enclosed in single quotes.
	 */
	private static boolean isCharLiteralAt(byte[] bytes, int markerPos)
	{
		// True only when both neighbours are single quotes, as in '{'; a byte at the first or last
		// position never counts because the bounds checks fail first.
		boolean isCharLiteral = false;
		if(markerPos - 1 >= 0 && bytes[markerPos - 1] == '\'')
		{
			if(markerPos + 1 < bytes.length && bytes[markerPos + 1] == '\'')
			{
				isCharLiteral = true;
			}
		}
		return isCharLiteral;
	}

	/**
	 * Checks whether the run of backslashes directly before markerPos has an even length.
	 */
	private static boolean isEvenBackslashRun(byte[] bytes, int markerPos)
	{
		// Walks left from markerPos - 1 until a non-backslash or the array start; zero or two
		// backslashes give true (quote not escaped), one or three give false.
		int nBackslashes = 0;
		for(int nPos = markerPos - 1; nPos >= 0; nPos--)
		{
			if(bytes[nPos] != '\\')
			{
				break;
			}
			else
			{
				nBackslashes++;
			}
		}
		return 0 == (nBackslashes % 2);
	}

	/**
	 * Returns the package declared in a Java source file, or an empty string.
	 */
	public static String getPackageName(String srcFile) throws IOException
	{
		final char[] package_marker = new char[] {'p', 'a', 'c', 'k', 'a', 'g', 'e'};
		// Returned unchanged when no package declaration is found, as for a file in the default
		// package.
		String packageName = "";
		// 0 means waiting for a 'p'; 1 means a 'p' was seen and a later non-blank byte must start
		// the rest of the keyword.
		int nPackageMarkerState = 0;
		boolean bPackageFound = false;
		boolean bInBlockComment = false;
		byte[] bytes = FileUtils.readFileFully(new File(srcFile));
		int nSize = bytes.length;
		// Stops one byte short of the end so every bytes[nPos + 1] lookahead stays in range.
		for(int nPos = 0; nPos < (nSize - 1); nPos++)
		{
			if(bytes[nPos] == '/' && false == bInBlockComment)
			{
				if(bytes[nPos + 1] == '/')
				{
					// Consumes the line comment up to its newline; the loop increment then steps
					// past it.
					nPos++;
					while(nPos < nSize && bytes[nPos] != '\n')
					{
						nPos++;
					}
				}
				else if(bytes[nPos + 1] == '*')
				{
					bInBlockComment = true;
				}
			}
			else if(bytes[nPos] == '*' && bInBlockComment)
			{
				if(bytes[nPos + 1] == '/')
				{
					bInBlockComment = false;
					// Skips the '/' so it is not read as the start of a new comment.
					nPos++;
				}
			}
			else if(!(bytes[nPos] == ' ' || bytes[nPos] == '\t' || bytes[nPos] == '\n') && false == bInBlockComment)
			{
				if(0 == nPackageMarkerState && bPackageFound == false)
				{
					if(package_marker[0] == bytes[nPos])
					{
						// Only the 'p' is matched here; the remaining six letters are checked at
						// the next non-blank byte.
						nPackageMarkerState = 1;
					}
				}
				else if(1 == nPackageMarkerState && nPos < (nSize - 6))
				{
					// Requires the rest of the keyword followed by a blank, so a word such as
					// packages does not match; the nPos < nSize - 6 guard keeps nPos + 6 in range.
					if(package_marker[1] == bytes[nPos] &&
						package_marker[2] == bytes[nPos + 1] &&
						package_marker[3] == bytes[nPos + 2] &&
						package_marker[4] == bytes[nPos + 3] &&
						package_marker[5] == bytes[nPos + 4] &&
						package_marker[6] == bytes[nPos + 5] &&
						(' ' == bytes[nPos + 6] || '\t' == bytes[nPos + 6] || '\n' == bytes[nPos + 6]))
					{
						// Leaves nPos on the blank after the keyword; the loop increment moves
						// past it.
						nPos += 6;
						bPackageFound = true;
						nPackageMarkerState = 0;
					}
				}
				else if(bPackageFound)
				{
					/*
					 * package marker found: skip white spaces
					 */
					while(bytes[nPos] == ' ' || bytes[nPos] == '\t' || bytes[nPos] == '\n')
					{
						nPos++;
					}
					// Collects up to the first space or ';', so package a.b; yields a.b and
					// returns at once.
					StringBuilder buf = new StringBuilder();
					while(bytes[nPos] != ' ' && bytes[nPos] != ';')
					{
						buf.append((char) bytes[nPos]);
						nPos++;
					}
					return buf.toString();
				}
			}
		}
		return packageName;
	}

	/**
	 * Lists the class, interface and enum names declared in a Java source file,
	 * inner classes as Outer$Inner.
	 */
	public static ArrayList<String> listClassNames(String srcFile) throws IOException
	{
		// True while inside a string literal; braces and keywords there are ignored.
		boolean bInTextField = false;
		boolean bInBlockComment = false;
		// Brace depth counted outside strings, comments and char literals.
		int nBrackets = 0;
		boolean bWaitCLassName = true;
		boolean bWaitFullClassName = false;
		// Holds NamedInt entries of an enclosing type name and the depth of its body, innermost on
		// top.
		ObjectStack stack = new ObjectStack();
		// Set after a name is read so the next '{' is taken as that type's body opening.
		boolean bClassNameFound = false;
		byte[] bytes = FileUtils.readFileFully(new File(srcFile));
		int nSize = bytes.length;
		ArrayList<String> classnames = new ArrayList<String>();
		for(int nPos = 0; nPos < (nSize - 1); nPos++)
		{
			if(bytes[nPos] == '/' && false == bInTextField && false == bInBlockComment)
			{
				if(bytes[nPos + 1] == '/')
				{
					nPos++;
					while(nPos < nSize && bytes[nPos] != '\n')
					{
						nPos++;
					}
				}
				else if(bytes[nPos + 1] == '*')
				{
					bInBlockComment = true;
				}
			}
			else if(bytes[nPos] == '*' && bInBlockComment)
			{
				if(bytes[nPos + 1] == '/')
				{
					bInBlockComment = false;
					nPos++;
				}
			}
			else if(!(bytes[nPos] == ' ' || bytes[nPos] == '\t' || bytes[nPos] == '\n') && false == bInBlockComment)
			{
				if(bytes[nPos] == '"')
				{
					byte previousByte = 0;
					byte nextByte = bytes[nPos + 1];
					boolean bEscaped = false;
					if(nPos >= 1)
					{
						previousByte = bytes[nPos - 1];
						// A quote between two single quotes is a char literal and neither starts
						// nor ends a string.
						if((previousByte == '\'' && nextByte == '\''))
						{
							continue;
						}
						if(bInTextField && previousByte == '\\')
						{
							// quote escaped by an odd number of backslashes
							if(false == isEvenBackslashRun(bytes, nPos))
							{
								continue;
							}
						}
					}
					// Skips the escaped char literal form: single quote, backslash, quote, single
					// quote.
					if(!(nPos >= 2 && bytes[nPos - 2] == '\'' && previousByte == '\\' && nextByte == '\''))
					{
						if(bInTextField == false)
						{
							bInTextField = true;
						}
						else
						{
							bInTextField = false;
						}
					}
				}
				else if(bInTextField == false)
				{
					if('{' == bytes[nPos])
					{
						// A brace inside a char literal does not change the depth.
						if(false == isCharLiteralAt(bytes, nPos))
						{
							nBrackets++;
						}
						if(bClassNameFound)
						{
							bClassNameFound = false;
							int nClassNames = classnames.size();
							if(nClassNames > 0)
							{
								String classname = classnames.get(nClassNames - 1);
								// Pushes the last added name with the depth just reached; for
								// class A { the depth is 1, so A stays on the stack until a '}'
								// brings the depth back to 0.
								stack.push(new NamedInt(classname, nBrackets));
							}
						}
					}
					else if('}' == bytes[nPos])
					{
						if(false == isCharLiteralAt(bytes, nPos))
						{
							nBrackets--;
						}
						if(false == stack.isEmpty())
						{
							NamedInt namedInt = (NamedInt)stack.peek();
							// Pops once the closing brace ends the top type's body, e.g. A pushed
							// at depth 1 is popped when nBrackets falls to 0.
							if(namedInt.getValue() > nBrackets)
							{
								stack.pop();
							}
						}
					}
					else if(bWaitCLassName)
					{
						// The byte before the keyword must not be an identifier character and the
						// byte after must be a blank, so subclass or classes do not match.
						if((0 == nPos || false == Character.isJavaIdentifierPart((char) bytes[nPos - 1])) &&
							'c' == bytes[nPos] &&
							'l' == bytes[nPos + 1] &&
							'a' == bytes[nPos + 2] &&
							's' == bytes[nPos + 3] &&
							's' == bytes[nPos + 4] && (' ' == bytes[nPos + 5] || '\t' == bytes[nPos + 5] || '\n' == bytes[nPos + 5]))
						{
							// Leaves nPos on the blank after the keyword.
							nPos += 5;
							bWaitCLassName = false;
							bWaitFullClassName = true;
						}
						else if((0 == nPos || false == Character.isJavaIdentifierPart((char) bytes[nPos - 1])) &&
							'i' == bytes[nPos] &&
							'n' == bytes[nPos + 1] &&
							't' == bytes[nPos + 2] &&
							'e' == bytes[nPos + 3] &&
							'r' == bytes[nPos + 4] &&
							'f' == bytes[nPos + 5] &&
							'a' == bytes[nPos + 6] &&
							'c' == bytes[nPos + 7] &&
							'e' == bytes[nPos + 8] &&
							(' ' == bytes[nPos + 9] || '\t' == bytes[nPos + 9] || '\n' == bytes[nPos + 9]))
						{
							nPos += 9;
							bWaitCLassName = false;
							bWaitFullClassName = true;
						}
						else if((0 == nPos || false == Character.isJavaIdentifierPart((char) bytes[nPos - 1])) &&
							'e' == bytes[nPos] &&
							'n' == bytes[nPos + 1] &&
							'u' == bytes[nPos + 2] &&
							'm' == bytes[nPos + 3] && (' ' == bytes[nPos + 4] || '\t' == bytes[nPos + 4] || '\n' == bytes[nPos + 4]))
						{
							nPos += 4;
							bWaitCLassName = false;
							bWaitFullClassName = true;
						}
					}
					else if(bWaitFullClassName)
					{
						/*
						 * skip white spaces, line break
						 */
						while(bytes[nPos] == ' ' || bytes[nPos] == '\t' || bytes[nPos] == '\n')
						{
							nPos++;
						}
						if('.' == bytes[nPos])
						{
							/*
							 * false positive: keyword followed by a dot
							 */
							bWaitFullClassName = false;
							bWaitCLassName = true;
						}
						else
						{
							// read all possible characters
							StringBuilder buf = new StringBuilder();
							// Stops at a blank, '<' or '{', so class A<T> { gives A.
							while(bytes[nPos] != ' ' &&
								bytes[nPos] != '<' && bytes[nPos] != '{' && bytes[nPos] != '\t' && bytes[nPos] != '\n' && bytes[nPos] != '\r')
							{
								buf.append((char) bytes[nPos]);
								nPos++;
							}
							if('{' == bytes[nPos])
							{
								// Steps back so the loop increment lands on the '{' and the brace
								// branch counts it and pushes this name.
								nPos--;
							}

							String classname = buf.toString();
							if(classname.toString().length() > 0)
							{
								NamedInt namedInt = null;
								if(!stack.isEmpty())
								{
									namedInt = (NamedInt)stack.peek();
								}
								if(namedInt != null)
								{
									String outerClassname = namedInt.getName();
									// Names chain through the stack: B inside A becomes A$B, and
									// since A$B is what gets pushed, C inside it becomes A$B$C.
									String innerClassname = outerClassname + "$" + classname;
									classnames.add(innerClassname);
								}
								else
								{
									classnames.add(classname);
								}
								bWaitFullClassName = false;
								bClassNameFound = true;
							}
							bWaitCLassName = true;
						}
					}
				}
			}
		}
		return classnames;
	}

	/**
	 * Returns the class name (inner classes as Outer$Inner) found while scanning
	 * the source file up to the given line, or null.
	 */
	public static String getClassNameAt(String srcFile, int lineNum) throws IOException
	{
		// Most recently read type name, already prefixed with enclosing names; closing braces
		// change only the stack, not this value, and it stays null until a class or interface name
		// is read.
		String className = null;
		boolean bInTextField = false;
		boolean bInBlockComment = false;
		int nBrackets = 0;
		boolean bWaitCLassName = true;
		boolean bWaitFullClassName = false;
		boolean bClassNameFound = false;
		byte[] bytes = FileUtils.readFileFully(new File(srcFile));
		int nSize = bytes.length;
		boolean bIsCharLiteral;
		// Counts newlines seen; reaching lineNum means line lineNum, counted from 1, has ended, so
		// lineNum 3 returns at the third newline.
		int nLineNum = 0;
		ObjectStack stack = new ObjectStack();
		for(int nPos = 0; nPos < (nSize - 1); nPos++)
		{
			if(bytes[nPos] == '/' && false == bInTextField && false == bInBlockComment)
			{
				if(bytes[nPos + 1] == '/')
				{
					nPos++;
					while(nPos < nSize && bytes[nPos] != '\n')
					{
						nPos++;
					}
					// The newline ending a line comment is counted here because the loop increment
					// skips over it.
					nLineNum++;
					if(lineNum == nLineNum)
					{
						return className;
					}
				}
				else if(bytes[nPos + 1] == '*')
				{
					bInBlockComment = true;
				}
			}
			else if(bytes[nPos] == '*' && bInBlockComment)
			{
				if(bytes[nPos + 1] == '/')
				{
					bInBlockComment = false;
					nPos++;
				}
			}
			else if(!(bytes[nPos] == ' ' || bytes[nPos] == '\t'))
			{
				// Newlines reach this branch, unlike in the other scanners, so they are counted,
				// including those inside block comments.
				if(bytes[nPos] == '\n')
				{
					nLineNum++;
					if(lineNum == nLineNum)
					{
						return className;
					}
				}
				else if(false == bInBlockComment)
				{
					if(bytes[nPos] == '"')
					{
						byte previousByte = 0;
						byte nextByte = bytes[nPos + 1];
						boolean bEscaped = false;
						if(nPos >= 1)
						{
							previousByte = bytes[nPos - 1];
							if((previousByte == '\'' && nextByte == '\''))
							{
								continue;
							}
							if(bInTextField && previousByte == '\\')
							{
								// quote escaped by an odd number of backslashes
								if(false == isEvenBackslashRun(bytes, nPos))
								{
									continue;
								}
							}
						}
						if(!(nPos >= 2 && bytes[nPos - 2] == '\'' && previousByte == '\\' && nextByte == '\''))
						{
							if(bInTextField == false)
							{
								bInTextField = true;
							}
							else
							{
								bInTextField = false;
							}
						}
					}
					else if(bInTextField == false)
					{
						bIsCharLiteral = false;
						if('{' == bytes[nPos])
						{
							bIsCharLiteral = isCharLiteralAt(bytes, nPos);
							if(false == bIsCharLiteral)
							{
								nBrackets++;
							}
							if(bClassNameFound)
							{
								bClassNameFound = false;
								if(className != null)
								{
									// Pushes the full name, possibly already Outer$Inner, with the
									// depth just reached.
									stack.push(new NamedInt(className, nBrackets));
								}
							}
						}
						else if('}' == bytes[nPos])
						{
							bIsCharLiteral = isCharLiteralAt(bytes, nPos);
							if(false == bIsCharLiteral)
							{
								nBrackets--;
							}
							if(false == stack.isEmpty())
							{
								NamedInt namedInt = (NamedInt)stack.peek();
								if(namedInt.getValue() > nBrackets)
								{
									stack.pop();
								}
							}
						}
						else if(bWaitCLassName)
						{
							// Only class and interface are matched here; enum declarations do not
							// update className.
							if((0 == nPos || false == Character.isJavaIdentifierPart((char) bytes[nPos - 1])) &&
								'c' == bytes[nPos] &&
								'l' == bytes[nPos + 1] &&
								'a' == bytes[nPos + 2] &&
								's' == bytes[nPos + 3] &&
								's' == bytes[nPos + 4] && (' ' == bytes[nPos + 5] || '\t' == bytes[nPos + 5] || '\n' == bytes[nPos + 5]))
							{
								// The newline after the keyword is jumped over by nPos, so it is
								// counted here without comparing the count to lineNum.
								if('\n' == bytes[nPos + 5])
								{
									nLineNum++;
								}
								nPos += 5;
								bWaitCLassName = false;
								bWaitFullClassName = true;
							}
							else if((0 == nPos || false == Character.isJavaIdentifierPart((char) bytes[nPos - 1])) &&
								'i' == bytes[nPos] &&
								'n' == bytes[nPos + 1] &&
								't' == bytes[nPos + 2] &&
								'e' == bytes[nPos + 3] &&
								'r' == bytes[nPos + 4] &&
								'f' == bytes[nPos + 5] &&
								'a' == bytes[nPos + 6] &&
								'c' == bytes[nPos + 7] &&
								'e' == bytes[nPos + 8] &&
								(' ' == bytes[nPos + 9] || '\t' == bytes[nPos + 9] || '\n' == bytes[nPos + 9]))
							{
								if('\n' == bytes[nPos + 9])
								{
									nLineNum++;
								}
								nPos += 9;
								bWaitCLassName = false;
								bWaitFullClassName = true;
							}
						}
						else if(bWaitFullClassName)
						{
							/*
							 * skip white spaces, line break
							 */
							while(bytes[nPos] == ' ' || bytes[nPos] == '\t' || bytes[nPos] == '\n')
							{
								if(bytes[nPos] == '\n')
								{
									// Newlines skipped before the name are counted here, also
									// without comparing to lineNum.
									nLineNum++;
								}
								nPos++;
							}
							if('.' == bytes[nPos])
							{
								/*
								 * false positive: keyword followed by a dot
								 */
								bWaitFullClassName = false;
								bWaitCLassName = true;
							}
							else
							{
								// read all possible characters
								StringBuilder buf = new StringBuilder();
								while(bytes[nPos] != ' ' &&
									bytes[nPos] != '<' && bytes[nPos] != '{' && bytes[nPos] != '\t' && bytes[nPos] != '\n' && bytes[nPos] != '\r')
								{
									buf.append((char) bytes[nPos]);
									nPos++;
								}
								if('{' == bytes[nPos] || '\n' == bytes[nPos])
								{
									// Also steps back on a newline so the main loop sees and
									// counts it.
									nPos--;
								}
								String classname = buf.toString();
								if(classname.length() > 0)
								{
									NamedInt namedInt = null;
									if(!stack.isEmpty())
									{
										namedInt = (NamedInt)stack.peek();
									}
									if(namedInt != null)
									{
										String outerClassname = namedInt.getName();
										String innerClassname = outerClassname + "$" + classname;
										className = innerClassname;
									}
									else
									{
										className = classname;
									}
								}
								bWaitFullClassName = false;
								bWaitCLassName = true;

								bClassNameFound = true;
								// Catches a count that reached lineNum in the keyword or skip-loop
								// paths; for class, newline, Foo { with lineNum 1, the keyword
								// path sets the count to 1 and this returns Foo.
								if(lineNum <= nLineNum)
								{
									return className;
								}

							}
						}
					}
				}
			}
		}
		// Reached when the file ends before line lineNum closes: the last name read, or null.
		return className;
	}
}
