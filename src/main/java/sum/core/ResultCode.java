package sum.core;

/**
 * ResultCode: the classification of a method by the analyser; CBPT = can be parallel,
 * CANTBE_P = cannot be parallel.
 */
public enum ResultCode
{
	CBPT, CANTBE_P
}
