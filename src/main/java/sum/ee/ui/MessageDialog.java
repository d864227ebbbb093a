/*
 * Builds and shows a non-modal dialog with one bordered label, all within the constructor, so
 * creating an instance is enough to display it. The label's preferred width is measured from the
 * message using the font of MainView.statusMessageLabel. The dialog is centered on the owner when
 * one is given and placed at the bottom right otherwise. close disposes the dialog.
 */
package sum.ee.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;

/**
 * Message dialog
 */
public class MessageDialog
{

	private String message;
	private String title;
	private JDialog dialog;
	private JComponent owner;

	// ********************************************************************
	public MessageDialog(String message, String title, JComponent owner)
	{

		this.message = message;
		this.title = title;
		this.owner = owner;
		buildLayout();
	}

	// ********************************************************************
	private void buildLayout()
	{

		JPanel panel = new JPanel();
		panel.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		JLabel label = new JLabel();

		label.setText(message);
		label.setName("jLabel");

		// Needs statusMessageLabel to be displayable, since getGraphics returns null for a
		// component that is not.
		Graphics2D g = (Graphics2D) MainView.statusMessageLabel.getGraphics();
		FontRenderContext frc = g.getFontRenderContext();
		int width = (int) g.getFont().getStringBounds(this.message, frc).getWidth();
		// The Graphics from getGraphics is a copy, so it is released here once the width is known.
		g.dispose();
		
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		// The label's preferred width is the measured text width, and it may stretch up to
		// Short.MAX_VALUE.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(label, GroupLayout.DEFAULT_SIZE, width, Short.MAX_VALUE)
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(label, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addContainerGap())
		);
		
		dialog = new JDialog();

		// The title and icon are set only when a title is given; otherwise the dialog keeps the
		// default empty title.
		if (title != null)
		{

			dialog.setTitle(title);
			dialog.setIconImage(Const.iconMainImage);
		}

		dialog.setContentPane(panel);
		dialog.pack();
		dialog.setModal(false);
		dialog.setResizable(false);

		if (owner != null)
			SumUtil.centerOn(dialog, owner);
		else
			SumUtil.placeBottomRight(dialog);

		// Because the dialog is non-modal, the constructor returns right after showing it.
		dialog.setVisible(true);
	}

	/**
	 * Close the dialog
	 */
	protected void close()
	{

		try
		{
			// Any exception from dispose is swallowed.
			if (dialog != null)
			{

				dialog.dispose();
			}
		}
		catch (Exception e)
		{
		}
	}
}
