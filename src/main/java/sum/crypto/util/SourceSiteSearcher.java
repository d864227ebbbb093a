package sum.crypto.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SourceSiteSearcher {

	/** The logger. */
	static Logger LOG = Logger.getLogger(SourceSiteSearcher.class.getName());

	/** The default of the Sum.cfg setting COMMON/SOURCE_SITE_SEARCH_URL, the search the keyword is appended to. */
	static final String GOOGLE_SEARCH_URL = "http://www.google.com/search?q=";

	/** The Constant ENCODING. */
	static final String ENCODING = "UTF-8";

	/** The Constant USER_AGENT. */
	static final String USER_AGENT = "ExampleSearchBot 1.0 (+http://bot.example/bot)";

	/** The Constant SOURCE_SITES. */
	static final String[] SOURCE_SITES = { "grepcode.com", "findjar.com", "github.com" };

	/**
	 * Returns the source site matched by the last matching result, or null if none matches or the
	 * request fails.
	 */
	public static final String findSourceSite(String keyword) {
		String siteName = null;
		try {
			
			// We search using keywords
			Document doc;
			doc = Jsoup//
					.connect(SumUtil.getAddress("SOURCE_SITE_SEARCH_URL", GOOGLE_SEARCH_URL) + URLEncoder.encode(keyword, ENCODING))//
					.userAgent(USER_AGENT).get();

			// We use just the .g and .r selector because the real search results in the google page have this markup.
			Elements results = doc.select(".g>.r>a");
			for (Element result : results) {
				String linkText = result.text();
				String linkHref = result.absUrl("href");

				// We search for real links
				int paramEnd = linkHref.indexOf('&');
				if (paramEnd < 0) {
					paramEnd = linkHref.length();
				}
				String url = URLDecoder.decode(linkHref.substring(linkHref.indexOf('=') + 1, paramEnd), "UTF-8");
				if (!url.startsWith("http")) {
					continue; // Ads or news
				}

				String baseUrl = null;
				if (url.startsWith("https://")) {
					baseUrl = url.substring("https://".length());
				} else {
					baseUrl = url.substring("http://".length());
				}

				for (String site : SOURCE_SITES) {
					if (baseUrl.startsWith(site)) {
						siteName = site;
						break;
					}
				}
			}

		} catch (UnsupportedEncodingException e) {
			// Encoding and network errors are logged and the method returns whatever was found so
			// far.
			LOG.error(e, e);
		} catch (IOException e) {
			LOG.error(e, e);
		}

		return siteName;
	}
}
