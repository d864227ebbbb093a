package sum.util;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
* This configuration class can initialize log4j with
* either a property or xml file.
*/
public class LogConfigurator {

	public static void configure() {
        var sumConf = SumConfig.getInstance();
        String logConf = sumConf.getCommonValue("LOG4J");

        if (logConf.endsWith(".xml")) {
            DOMConfigurator.configure(logConf);
        } else {
            PropertyConfigurator.configure(logConf);
        }
    }

}
