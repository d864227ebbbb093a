package sum.ee.ui;

import java.io.IOException;
import java.net.URL;

class MainView$24 implements Runnable {
final MainView this$0;
  
  MainView$24(MainView this$0) {
    this.this$0 = this$0;
  }
  
  public void run() {
    MainView.startPageEditorPane.setEditable(false);
    final String filename = "StartPage.html";
    // The relative path resolves against this class's package, so the page is looked up under
    // sum/ee/ui/resources.
    URL contentURL = getClass().getResource("resources/" + filename);
    if (null == contentURL) {
      MainView.logger.warn("Couldn't find the file: " + filename);
    }
    else {
      try {
        MainView.startPageEditorPane.setPage(contentURL);
      } catch (IOException ex) {
        MainView.logger.error("" + ex + " Attempted to read a bad Start Page URL: " + contentURL);
      }
    }
    
    // The listener is added even when the page failed to load.
    MainView.startPageEditorPane.addHyperlinkListener(new MainView$37$1(this));
  }
}
