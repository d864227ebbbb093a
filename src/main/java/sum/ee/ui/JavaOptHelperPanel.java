/*
 * Shows the -javaagent option for a given install path in a text field inside a small non-modal,
 * always-on-top dialog. The constructor builds the option from the path and replaces the
 * placeholder that initComponents puts in the field. createAndShow wraps the panel in the dialog
 * and places it through SumUtil.placeBottomRight.
 */
package sum.ee.ui;

import java.awt.Font;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;

public class JavaOptHelperPanel extends JPanel {

	private static final Logger logger = Logger.getLogger(JavaOptHelperPanel.class.getName());

	private JTextField jTextField_javaAgent;

	/**
	 * Appends lib and the jar name to the path and quotes everything after the colon only when the
	 * path contains a space. For example, /opt/a gives an unquoted /opt/a/lib/ path, while /opt/my
	 * a is wrapped in double quotes.
	 */
	public JavaOptHelperPanel(String path) {
		initComponents();

		if(path.contains(" ")) {
			String txt = "-javaagent:\"" + path + File.separator + "lib" + File.separator + "RaceCatcher.jar\"";			
			jTextField_javaAgent.setText(txt);

		} else {
			String txt = "-javaagent:" + path + File.separator + "lib" + File.separator + "RaceCatcher.jar";			
			jTextField_javaAgent.setText(txt);
		}
	}



	private void initComponents() {

		// The field keeps JTextField's default of being editable, so the user can select the
		// option text and change it.
		jTextField_javaAgent = new JTextField();

		jTextField_javaAgent.setFont(new Font("SansSerif", 1, 14));   
		jTextField_javaAgent.setText("-javaagent:");
		jTextField_javaAgent.setToolTipText(null);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jTextField_javaAgent, GroupLayout.DEFAULT_SIZE, 596, Short.MAX_VALUE)
						.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(29)
						.addComponent(jTextField_javaAgent, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(27, Short.MAX_VALUE))
				);

	}

	/**
	 * Non-modal, so the call returns at once and the dialog stays up alongside other windows. Any
	 * failure while building it is only logged.
	 */
	protected static void createAndShow(String projectPath){
		try{
			JavaOptHelperPanel javaOptHelper = null;
			javaOptHelper = new JavaOptHelperPanel(projectPath);
			JDialog dlg = new JDialog();
			dlg.setTitle("Race Catcher");
			dlg.setIconImage(Const.iconMainImage);
			dlg.setContentPane(javaOptHelper);
			dlg.setModal(false);
			dlg.setResizable(false);

			dlg.pack();
			
			dlg.setAlwaysOnTop(true);

			SumUtil.getCenterPoint(dlg);
			SumUtil.placeBottomRight(dlg);

			dlg.setVisible(true);
		}
		catch(Exception ex){
			logger.error(ex);
		}
	}


}
