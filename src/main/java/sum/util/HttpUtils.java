/*
 * Sends one HTTP request and returns the response body as lines without line terminators.
 * Parameters are URL-encoded in UTF-8 as "key=value&" pairs. For POST they go in the request body;
 * for any other method they go in the query string. No request method is set on the connection:
 * for an HTTP URL, writing to the output stream is what turns the request into a POST.
 */
package sum.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtils {

   public static String[] requestLines(String targetURL, String method, Map<String, String> params) throws IOException {

       List<String> list = new ArrayList<String>();
       StringBuilder sb = new StringBuilder();
       
       
       // Append the parameter name, value pairs
       if ((params != null) && (!params.isEmpty())) {
           String value;
           for (String key: params.keySet() ) {
               value = params.get(key);
               // Entries with a null value are skipped and reported on stderr. Every included pair
               // keeps its trailing "&".
               if (value != null) {
                   sb.append(URLEncoder.encode(key, "UTF-8"));
                   sb.append("=").append(URLEncoder.encode(value, "UTF-8"));
                   sb.append("&");
               } else {
                   System.err.println("Skipping encoding of a null value for key = "+ key);
               }
           }
       }

       // Open a connection
       if (!"POST".equalsIgnoreCase(method) && sb.length() > 0) {
           targetURL += (targetURL.indexOf('?') < 0 ? "?" : "&") + sb.toString();
       }
       URL myURL = new URL(targetURL);

       URLConnection myURLConnection = myURL.openConnection();
       myURLConnection.setUseCaches(false);
       myURLConnection.setDoInput(true);
       
       // Determine if URLConnection will be used to POST data
       if ("POST".equalsIgnoreCase(method)) {
           myURLConnection.setDoOutput(true);
       } else {
           myURLConnection.setDoOutput(false);
       }

       // Send encoded parameters to the server
       if (("POST".equalsIgnoreCase(method)) && (params != null) && (!params.isEmpty())) {
           // Flushing pushes the encoded body out before the response stream is requested.
           OutputStreamWriter wr = new OutputStreamWriter(myURLConnection.getOutputStream());
           wr.write(sb.toString());
           wr.flush();
       }

       // Get the return data stream of the server
       BufferedReader br = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream()));
       
       String line;
       try {
           // Add each line to the list
           while ((line = br.readLine()) != null) {
               list.add(line);

           }
       } finally {
           // Close the input stream
           br.close();
       }
       // An empty response body yields an empty array.
       return list.toArray(new String[] {});
   }    
}
