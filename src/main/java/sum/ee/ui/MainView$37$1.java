package sum.ee.ui;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import sum.crypto.util.SumUtil;

/**
 * Handles clicks on start-page links: "./" links name bundled pages that are copied out and
 * opened, "http" links go to openUri, and anything else is ignored.
 */
class MainView$37$1 implements HyperlinkListener {
final MainView$24 this$1;
  
  MainView$37$1(MainView$24 this$1) {
    this.this$1 = this$1;
  }
  
  public void hyperlinkUpdate(HyperlinkEvent event)
  {
    // Hover enter and exit events are ignored; only a click acts.
    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      String desc = event.getDescription();
      if (desc.startsWith("./")) {
        // Drops the leading "./", so "./serv_comp.html" becomes "serv_comp.html".
        String demoFilename = desc.substring(2);
        // Resolved relative to this class's package, that is under sum/ee/ui/resources.
        URL demoInstructionsURL = getClass().getResource("resources/" + demoFilename);
        if (null == demoInstructionsURL) {
          MainView.logger.warn("Couldn't find the resource: " + demoFilename);
          return;
        }
        // copy the page and the images it references to the temp dir so they can be opened outside the jar
        String localUriString = System.getProperty("java.io.tmpdir") + File.separator + demoFilename;
        try {
          final File tempFile = SumUtil.downloadFile(demoInstructionsURL, localUriString);
          // Each known page gets its images copied under their own names beside it in the temp
          // dir, so the page's relative image references resolve there.
          if (demoFilename.startsWith("running_demo.html")) {
            String[] images = { "r27-demo-run.png", "SUM-UI-r27.png" };
            URL[] imageURLs = new URL[3];

            for (int idx = 0; idx < images.length; idx++) {
              imageURLs[idx] = getClass().getResource("resources/" + images[idx]);
            }
            for (int idx = 0; idx < images.length; idx++) {
              String localPngUriString = System.getProperty("java.io.tmpdir") + File.separator + images[idx];
              SumUtil.downloadFile(imageURLs[idx], localPngUriString);
            }
          }
          else if (demoFilename.startsWith("explain_ui.html")) {
            String[] images = { "Click-1-on-Project-name.png", 
              "Click-2-of-3.png", "Click-3-of-3.png" };
            URL[] imageURLs = new URL[3];
            for (int idx = 0; idx < images.length; idx++) {
              imageURLs[idx] = getClass().getResource("resources/" + images[idx]);
            }

            for (int idx = 0; idx < images.length; idx++) {
              String localPngUriString = System.getProperty("java.io.tmpdir") + File.separator + images[idx];
              SumUtil.downloadFile(imageURLs[idx], localPngUriString);
            }
          }
          else if (demoFilename.startsWith("controlling_overhead.html")) {
            String[] images = { "RC_Filters.png", "Filters.png" };
            URL[] imageURLs = new URL[2];
            for (int idx = 0; idx < images.length; idx++) {
              imageURLs[idx] = getClass().getResource("resources/" + images[idx]);
            }

            for (int idx = 0; idx < images.length; idx++) {
              String localPngUriString = System.getProperty("java.io.tmpdir") + File.separator + images[idx];
              SumUtil.downloadFile(imageURLs[idx], localPngUriString);
            }
          }
          else if (demoFilename.startsWith("serv_comp.html")) {
            String[] images = { "Concurrency_Analysis_Service_800.png" };
            URL[] imageURLs = new URL[1];
            for (int idx = 0; idx < images.length; idx++) {
              imageURLs[idx] = getClass().getResource("resources/" + images[idx]);
            }

            for (int idx = 0; idx < images.length; idx++) {
              String localPngUriString = System.getProperty("java.io.tmpdir") + File.separator + images[idx];
              SumUtil.downloadFile(imageURLs[idx], localPngUriString);
            }
          }
          else if (demoFilename.startsWith("how_to_sum_enable.html")) {
            String[] images = { "NetBeans_Example.png" };
            URL[] imageURLs = new URL[1];
            for (int idx = 0; idx < images.length; idx++) {
              imageURLs[idx] = getClass().getResource("resources/" + images[idx]);
            }

            for (int idx = 0; idx < images.length; idx++) {
              String localPngUriString = System.getProperty("java.io.tmpdir") + File.separator + images[idx];
              SumUtil.downloadFile(imageURLs[idx], localPngUriString);
            }
          }
          // Computed here as final locals so the Runnable below can capture them.
          final boolean showJavaOptHelp = demoFilename.startsWith("how_to_sum_enable.html");
          final boolean showRunJtaHelp = demoFilename.startsWith("running_demo.html");
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              // The SUM4JAVA environment variable takes precedence over the SUMDIR system
              // property.
              String SUMDIR = System.getenv("SUM4JAVA");
              if (SUMDIR == null) SUMDIR = System.getProperty("SUMDIR");
              if (showJavaOptHelp) {
                // The Java option helper appears only when a directory is known, while the run
                // helper below is shown even when SUMDIR is null.
                if (SUMDIR != null) {
                  JavaOptHelperPanel.createAndShow(SUMDIR);
                  try {
                    // Gives the helper panel 200 ms before the page opens; an interruption is
                    // ignored.
                    Thread.sleep(200L);
                  }
                  catch (Exception e) {}
                }
              } else if (showRunJtaHelp) {
                RunJtaHelperPanel.createAndShow(SUMDIR);
                try {
                  Thread.sleep(200L);
                }
                catch (Exception e) {}
              }
              SumUtil.openFile(tempFile);
            }
          });
        }
        catch (IOException ioe) {
          MainView.logger.error(ioe, ioe);
        }
      }
      else if (desc.startsWith("http")) {
        try {
          // This catch only covers scheduling, since run executes later on the event thread.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              SumUtil.openUri(desc);
            }
          });
        }
        catch (Exception ux) {
          MainView.logger.error(ux, ux);
        }
      }
    }
  }
}
