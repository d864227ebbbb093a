/*
 * Tells whether a short class name starts with any prefix in SumConstants.demoClassNames, after
 * stripping one leading "00_"; for example, "00_DemoA" is tested as "DemoA".
 */
package sum.ee.ui;

import sum.util.SumConstants;

final class SourceFilter {

	protected static boolean isFiltered(String shortNm) {
		return matchesAnyPrefix(shortNm, SumConstants.demoClassNames);
	}
	
	private static boolean matchesAnyPrefix(String shortNm, String[] prefixes) {
		boolean result = false;
		for (String x:prefixes){
			if (shortNm.startsWith("00_")){
				if (shortNm.substring("00_".length()).startsWith(x)){
					result = true;
					break;
				}
			} else {
				if (shortNm.startsWith(x)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

}
