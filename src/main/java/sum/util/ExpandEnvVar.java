package sum.util;

import java.util.Objects;

public class ExpandEnvVar {


    /**
     * Expands only the first %NAME% pair: a%B%c%D% becomes a, the value of B, then c%D%. Input
     * without two % signs is returned unchanged. Input must not be null. As in SumConfig, a system
     * property of that name (-DSUMDIR=...) comes before the environment variable.
     */
    public static String expand(String input) {
        if (input.contains("%")) {
            int index = input.indexOf("%");
            int indexNext = input.indexOf("%", index + 1);
            if (indexNext != -1) {
                StringBuilder result = new StringBuilder();
                if (index == 0) {
                    String vName = input.substring(1, indexNext);
                    result.append(Objects.toString(System.getProperty(vName, System.getenv(vName)), ""));
                    result.append(input.substring(indexNext + 1));
                } else if (index > 0) {
                    String vName = input.substring(index + 1, indexNext);
                    result.append(input.substring(0, index));
                    result.append(Objects.toString(System.getProperty(vName, System.getenv(vName)), ""));
                    if (indexNext < input.length() - 1) {
                        result.append(input.substring(indexNext + 1));
                    }
                }
                return result.toString();
            } else {
                return input;
            }
        } else {
            return input;
        }
    }
           
}
