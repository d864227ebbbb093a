package sum.ee.ui;

import java.util.Arrays;

import org.apache.log4j.Logger;

import sum.util.NamedCount;

public class ConditionEvaluator {
	
	private final static Logger LOG = Logger.getLogger(ConditionEvaluator.class.getName()); 
	/**
	 * replaces condition operator to its opposite
	 * @param condition - operator branch condition
	 * @param operator - opertator
	 * @return - condition with replaced operator
	 */
	private static String replaceOperator(String condition, NamedCount operator) {
		// Splices the inverted operator in at its position, e.g. "x>=3" with ">=" at 1 becomes
		// "x<3".
		String originalOp = operator.getName();
		String oppositeOp = invertOperator(originalOp); 
		int oprPos = operator.getCount();
		int length = condition.length();
		StringBuilder sb = new StringBuilder();
		for (int i=0;i<oprPos;i++)  {
			sb.append(condition.charAt(i));
		}
		sb.append(oppositeOp);
		for (int i=oprPos+originalOp.length(); i<length; i++) sb.append(condition.charAt(i));
		return sb.toString();
		
	}
	
	/**
	 * Changes operator to its opposit
	 * @param operator opoerator to be inverted
	 * @return opposit operator
	 */
	private static String invertOperator (String operator) {
		// Gives the logical negation, not the mirrored operator: ">" becomes "<=", so the
		// condition's outcome flips. Any other operator gives "".
		String resultOperator = "";
		if (operator.equals(">")) {
			resultOperator = "<=";
		} else if (operator.equals("<")) {
			resultOperator = ">=";
		} else if (operator.equals(">=")) {
			resultOperator = "<";
		} else if (operator.equals("<=")) {
			resultOperator = ">";
	    } else if (operator.equals("==")) {
			resultOperator = "!=";
		} else if (operator.equals("!=")) {
			resultOperator = "==";
		} 
		return resultOperator;
	}
	
	/**
	 * Analyzes conditions in trace and dump files.
	 * 
	 * @param trace parsed trace condition
	 * @param dump parsed dump condition
	 * @return TRUE if conditions are the same, FALSE if they differ, null if it can't be decided
	 */
	private static Boolean compareConditions (String[] trace, String[] dump) {
		/** true means resulting conditions are  the same  **/
		Boolean result = null;
		int jump = 1; /** index of condition predicate in parsed trace/dump elements **/
		// Checks run in order, and later blocks may overwrite result. "*" on either side matches
		// anything, and "?" against "bt" or "bf" is undecided. The "b" blocks rewrite the caller's
		// arrays in place.
		if (trace[0].equals("*")||dump[0].equals("*")) {
			result = true;
			return result;
		}
		if (trace[0].equals("?") && (dump[0].equals("bt")||dump[0].equals("bf"))){
			return null;
		}
		
		if (dump[0].equals("?") && (trace[0].equals("bt")||trace[0].equals("bf"))) {
			return null;
		}
		
		if ((trace[0].equals("bt")&& dump[0].equals("bt")) || (trace[0].equals("bf")&& dump[0].equals("bf")) ){
			result = true;
		} else if ((trace[0].equals("bt") && dump[0].equals("bf")) || (trace[0].equals("bf") && dump[0].equals("bt"))) {
			result = false;
		} else if (trace[0].equals("b")){
			/** invert operator is trace condition **/
			for (int i = 1; i < trace.length;i++){
				String originalCondition = trace[i];
				NamedCount operator = findOperator(originalCondition);
			    /** invert operator if it is found **/
			    if (operator!= null) {
			    	trace[i] = replaceOperator(originalCondition, operator);
			    }
			}
		}
		if (dump[0].equals("b")){
			/** invert operator is dump condition **/
			for (int i = 1; i < dump.length;i++){
				String originalCondition = dump[i];
				NamedCount operator = findOperator(originalCondition);
			    /** invert operator if it is found **/
			    if (operator!= null) {
			    	dump[i] = replaceOperator(originalCondition, operator);
			    }
			}
		}
		// "B" needs a second field such as " true"; the leading space comes from splitting "(B,
		// true)" on the comma.
		if (trace[0].equals("B") && dump[0].equals("B")) {
			if ((trace[1].equals(" true") && dump[jump].equals(" false"))||(trace[jump].equals(" false") && dump[jump].equals(" true"))) {
				result = false;
			} else if ((trace[jump].equals(" true") && dump[jump].equals(" true")) || (trace[jump].equals(" false") && dump[jump].equals(" false"))) {
				result = true;
			}
		}
		
		if (trace[0].equals("B")){
			if ((trace[jump].equals(" true") && dump[0].equals("bf"))||(trace[jump].equals(" false") && dump[0].equals("bt"))) {
				result = false;
			} else if ((trace[jump].equals(" true") && dump[0].equals("bt")) || (trace[jump].equals(" false") && dump[0].equals("bf"))) {
				result = true;
			}
		}
		
		if (dump[0].equals("B")){
			if ((dump[jump].equals(" true") && trace[0].equals("bf"))||(dump[jump].equals(" false") && trace[0].equals("bt"))) {
				result = false;
			} else if ((dump[jump].equals(" true") && trace[0].equals("bt")) || (dump[jump].equals(" false") && trace[0].equals("bf"))) {
				result = true;
			}
		}
		
		if (trace[0].equals("E")&& dump[0].equals("E")) {
			// the same if any comma-separated path occurs in both
			String [] tracePaths = Arrays.copyOfRange(trace, 1, trace.length);
			String [] dumpPaths = Arrays.copyOfRange(dump, 1, dump.length);
			for (String tracePath: tracePaths) {
				for (String dumpPath: dumpPaths){
					if (tracePath.equals(dumpPath)) return true;
				}
			}
			return false;
		}
		return result;
	}
	
  /**
   * Strips the enclosing brackets of a condition and splits it into its comma-separated fields.
   */
  private static String[] parseCondition(String condition) {
	// Drops the first and last character, e.g. "(bt)" gives ["bt"] and "(B, true)" gives ["B", "
	// true"]. A one-character body gives two empty fields, and a leading or trailing comma gives
	// an empty first or second field. The condition needs at least two characters.
	String str = condition.substring(1);
	str = str.substring(0, str.length()-1);
	String [] conditions =null;
	if (str.length()==1) {
		conditions = new String[2];
		conditions[0] = "";
		conditions[1] = "";
	} else if (str.startsWith(",")) {
		conditions = new String[2];
		conditions[0] = "";
		conditions[1] = str.substring(1);
	}else if (str.endsWith(",")) {
		conditions = new String[2];
		conditions[0] = str.substring(0, str.length()-1);
		conditions[1] = "";
	} else {
		conditions = str.split(",");
	}
	return conditions;
 

}

  /**
   * Compares brances condition if branches from trace and dump are the same
   * @param trace - store element of trace
   * @param dump - stored element of dump
   * @return result 0 - branches are different, the leading number of trace if the branches are the same, -1 - undefined
   */
	static int evaluateBranch (String trace, String dump) {
		// Input is "N:cond;cond...". dump must have at least as many conditions as trace, matched
		// by position. The first different or undecided condition ends the loop. A leading number
		// of 0 reads the same as "different".
		int result = 0;
		String[] tracesPlusBranch = trace.split(":");
		String[] dumpPlusBrunch = dump.split(":");
		// leading number of trace, returned when all conditions are the same
		int distance = Integer.parseInt(tracesPlusBranch[0]);
		// extract conditions
		String [] traceConditions = tracesPlusBranch[1].split(";");
		String [] dumpConditions = dumpPlusBrunch[1].split(";");
		Boolean isConditionTheSame = true;
		for (int i=0; i<traceConditions.length;i++) {
			String traceCond = traceConditions[i];
			String[] traceCondParsed = parseCondition(traceCond);
			String dumpCond = dumpConditions[i];
			String[] dumpCondParsed = parseCondition(dumpCond);
			Boolean condResult = compareConditions(traceCondParsed, dumpCondParsed);
			if (condResult==null) {
				isConditionTheSame = null;
				break;
			} else if (condResult == false) {
				isConditionTheSame = false;
				break;
			}
		}
		// The identity test works because isConditionTheSame only ever holds autoboxed literals,
		// which are the Boolean.TRUE and Boolean.FALSE constants.
		if (isConditionTheSame == Boolean.TRUE) result = distance;
		else if (isConditionTheSame == null) {
			result = -1;
		}
		
		return result;
		
	}
	
	/**
	 * Finds operator in condition and returns it with its position
	 * @param condition - a condition to be analyzed
	 * @return Object that contains operator and its position in condition string
	 */
	private static NamedCount findOperator (String condition) {
		// break only leaves the switch, so a later '<' or '>' replaces an earlier one. The first
		// '=' or '!' ends the scan and returns what was found so far, e.g. "a<b!c" gives "<". The
		// character after any of these four is read unconditionally, so none may come last.
		NamedCount operator = null; 
		int length = condition.length();
		for (int i = 0; i<length; i++) {
			switch (condition.charAt(i)) {
			case '>': { 
				operator = new NamedCount();
				operator.setCount(i);
				operator.setName(">");
				int j = i+1;
				if (condition.charAt(j)=='=') {
					operator.setName(">=");
				} 
				break;
			}
			case '<': {
				operator = new NamedCount();
				operator.setCount(i);
				operator.setName("<");
				int j = i+1;
				if (condition.charAt(j)=='=') {
					operator.setName("<=");
				} 
				break;
			}
			case '=': {
				int j = i+1;
				if (condition.charAt(j)=='=') {
					operator = new NamedCount();
					operator.setCount(i);
					operator.setName("==");
				}
				return operator;
			}
			case '!': {
				int j = i+1;
				if (condition.charAt(j)=='=') {
					operator = new NamedCount();
					operator.setCount(i);
					operator.setName("!=");
				}
				return operator;
			}
			}
			
		}
		return operator;
	}
	
}
