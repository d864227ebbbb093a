package sum.ee.ui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import org.apache.log4j.Logger;
import org.jdesktop.application.FrameView;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.crypto.util.SumUtil;

public final class MainView extends FrameView implements LicenseCheckListener {

	private static Color statusMessageLabelOrigForegrounColor;
	static final Logger logger;

	private static             JPanel cardsPanel;
	private static             JList contentionsList;
	private static   JScrollPane jContentionsScrollPane;

	JPanel mainPanel;
	private  JList processList;
	protected static  JProgressBar progressBar;
	public static    JLabel statusMessageLabel;

	static ProcessInfoList processInfoList ;
	private       static  ProcessContentionsList  processContentionsList;
	ProcessPanel currentPanel;
	
    private void defineContentionsListModel() {
        try {
        	// If this throws, the model stays null, so clearProcessContentionsList checks for
        	// null.
        	processContentionsList = ProcessContentionsList.getInstance();
        } catch (IOException ioe) {
        	logger.error("Could not create the ProcessContentionsList: " + ioe);
        }
     }
	
	private void configureProcessPane() {
		cardsPanel.addMouseListener(
			new java.awt.event.MouseAdapter() {
			// Both pressed and released are handled because Swing reports the popup trigger on
			// either one, depending on the platform.
			@Override public void mouseReleased(java.awt.event.MouseEvent evt) {
				handleMouse(evt);
			}
			@Override public void mousePressed(java.awt.event.MouseEvent evt) {
				handleMouse(evt);
			}
			private void handleMouse(java.awt.event.MouseEvent evt) { 
	
			}});
		cardsPanel.addKeyListener(
				new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
							DynamicTree.stopSwingWorkerBuildTask() ;
							MainView.abortCollection();
						}
					}
		});
	}


	private void configureProcessContentionsList() {
		// The list and the shared model share one instance, so clearing or reloading the model
		// changes what the list shows.
		contentionsList.setModel(processContentionsList);
    	contentionsList.setCellRenderer(new ProcessContentionsListCellRenderer());
    	contentionsList.setToolTipText("Click here first to see the Contention");
    	contentionsList.addMouseListener(
    			new java.awt.event.MouseAdapter() {
    				@Override public void mouseEntered(MouseEvent evt) {
    					if (contentionsList.getModel().getSize()==0) {
    						return;
    					}
    					if (contentionsList.getSelectedIndex()==-1) {
    						restoreStatusMessageLabelForeground() ;
    						setStatusText("Select a Contention from the list to see the result of the analysis", Color.BLUE);
    					} else {
    						setStatusText("See the top grid for the analysis of the selection", Color.BLUE);
    					}
    				}
    				@Override public void mouseExited(MouseEvent evt) {
    					// Only the selection hint is cleared, so other status messages stay when
    					// the mouse leaves.
    					if (statusMessageLabel.getText().startsWith("Select")) {
    						setStatusText("");
    					}
    				}
    				@Override public void mouseClicked(MouseEvent evt) {
    					if (contentionsList.getSelectedIndex()==-1) {
    						return;
    					}
    					// The tooltip is removed once a row has been clicked.
    					contentionsList.setToolTipText(null);
						setStatusText("", statusMessageLabelOrigForegrounColor) ;
						setStatusText("See the top grid for the analysis of the selection", Color.BLUE);
    					actionOnContentionSelection();
    				}
    				
    				@Override public void mouseReleased(java.awt.event.MouseEvent evt) {
    					handleMouse(evt);
    				}
    				@Override public void mousePressed(java.awt.event.MouseEvent evt) {
    					handleMouse(evt);
    				}
    				private void handleMouse(java.awt.event.MouseEvent evt) {
        				// No popup while the wait cursor is shown.
        				if (isCursorWaiting()) {
        					return;
        				}
    					if (evt.isPopupTrigger()) {
    		    			JPopupMenu popupJPopupMenu = getContentionListPopupMenu(evt.getSource());
    		    			if (popupJPopupMenu != null) {
    							int x = evt.getX() ;
    							int y = evt.getY() ;
    							int processListIndex = processList.getSelectedIndex();
    							// getCellBounds is null for index -1, so the popup shows only when
    							// a process row is selected.
    							if (null != processList.getCellBounds(processListIndex, processListIndex)) {
    								popupJPopupMenu.show(evt.getComponent(), x, y);
    							}
    		    			}
    					}
    				}
   			});
    	contentionsList.addKeyListener(
    			new KeyAdapter() {
    				public void keyPressed(KeyEvent e) {
    					// keyPressed runs before the list moves its selection, so the target row
    					// is worked out here: selected 2 with Down gives 3, selected 0 with Up
    					// gives -1, which the range check below drops.
    					int rowOffset = -1 ;
    					int listsize = processContentionsList.size() ;
    					if (KeyEvent.VK_DOWN != e.getKeyCode() && KeyEvent.VK_KP_DOWN != e.getKeyCode() ) {
    						if (KeyEvent.VK_UP != e.getKeyCode() && KeyEvent.VK_KP_UP != e.getKeyCode()) {
    							return ;
    						}
    						rowOffset = contentionsList.getSelectedIndex() ;
    						rowOffset=rowOffset-1;
    					} else {
    						rowOffset = contentionsList.getSelectedIndex() ;
    						rowOffset++ ;
    					}
    					if (rowOffset > -1 && rowOffset < listsize) {
    						NamedToggle nbt = (NamedToggle) processContentionsList.get(rowOffset);
							ProcessInfo p = (ProcessInfo) processInfoList.get(processList.getSelectedIndex());
							// The pending code is the row that a later reload of the contentions
							// list selects again.
							p.setPendingCode(rowOffset);
							p.refreshStatus(false);
							p.getPanel().showContentionTableCard(nbt.getName());
    					} 
    				}
    			});
	}
	
	// Called by the mouse listener of the contentionsList on a click
	protected void actionOnContentionSelection() {
		try {
    		if (processInfoList.size() == 0) { // No projects
    			return ;
    		}
    		int contentionListIndex = contentionsList.getSelectedIndex();
    		if (contentionListIndex==-1) {
    			return; // no selection in the list
    		}
    		int processListIndex = processList.getSelectedIndex();
    		if (processListIndex < 0 || processListIndex >= processInfoList.size()) {
    			return ;
    		}
			NamedToggle selectedContentionLine = (NamedToggle) processContentionsList.get(contentionListIndex);
			ProcessInfo p = (ProcessInfo) processInfoList.get(processListIndex);
			// Clicks on a process that is not resumable do nothing.
			if (!p.isResumable()) {
				return ;
			}
			p.refreshStatus(false) ;
			p.setPendingCode(contentionListIndex);
			p.getPanel().clickedOnContention(p, selectedContentionLine);
		} catch (Exception e2) {
			logger.error(e2, e2);
		}
	}

	public static void clearProcessContentionsList() {
		if (processContentionsList != null) {
			processContentionsList.clear();
		}
	}
	
	// Shows the selected contention in the panel of the selected process.
	public void clickContentionListSelection() {
		int contentionListIndex = contentionsList.getSelectedIndex();
		if (contentionListIndex==-1) {
			return; // no selection in the list
		}
		NamedToggle nbt = (NamedToggle) processContentionsList.get(contentionListIndex);
		try {
			int processListIndex = processList.getSelectedIndex();
			ProcessInfo p = (ProcessInfo) processInfoList.get(processListIndex);
			ProcessPanel panel = p.getPanel();
			panel.showContentionTableCard(nbt.getName());
			panel.visualizeLeftAndRight(false, nbt.getName());
		} catch (Exception e2) {
			logger.info(e2);
		}
	}
	
    /**
     * Returns null when no contention is selected.
     */
    public final String getSelectedContentionListName() {
    	String returned = null;
    	int contentionListIndex = contentionsList.getSelectedIndex();
    	if (contentionListIndex != -1) {
    		NamedToggle nbt = (NamedToggle) processContentionsList.get(contentionListIndex);
    		returned = nbt.getName();
    	} else {
    		returned = null;
    	}
        return returned;

    }
    /**
     * Returns null for an empty list or on any exception.
     */
    protected final String getZeroIndexContentionListName() {
    	String returned = null;
    	try {
    		if (processContentionsList.isEmpty()) {
    			return null;
    		}
        	NamedToggle nbt0 = (NamedToggle) processContentionsList.get(0);
        	returned = nbt0.getName();
    	} catch (Exception e) {
    		
    	}
        return returned;
    }

	
    private void showClassViewTree() {
    	int processListIndex = processList.getSelectedIndex();
    	if (processListIndex >= 0) {
			ProcessInfo p = (ProcessInfo) processInfoList.get(processListIndex);
			DynamicTree tree = p.getClassTree();
			// Skipped when the tree was already shown or is still being built.
			if (tree.wasTreeShown() || tree.isViewTaskInProgress()) {
				return;
			}
			tree.listProjectClasses(0, null,null,null);
    	}
    }

	private void showRaceManExplanation() {
		ProcessInfo p = getSelectedProject();
		if (p != null) {
			String pname = p.getProjectName() ;
			// Names starting with "0_" get an empty status line instead of the explanation.
			if (pname.startsWith("0_")) {
				statusMessageLabel.setText("");
				return ;
			}
			Object[] statusMessage = p.buildStatusMessage() ;
			if (statusMessage == null) {
				// Nothing to show
			} else {
				Color c = null ;
				String s = null ;
				// Slot 0 is used only if it is a Color and slot 1 only if it is a String.
				// Otherwise null is passed to setStatusText.
				Object o = statusMessage[0] ;
				if (o instanceof Color) {
					c = (Color) o;
				} // else nothing
				o = statusMessage[1] ;
				if (o instanceof String) {
					s = (String) o ;
				}
				setStatusText(s, c);
			}
		}
	}

	/**
	 * Add a method to listen to selected processes within the processList container.
	 */
	private void configureProcessList() {
		processList.setToolTipText("Select a project to see the contention list, or to visualize the code");
		processList.setModel(processInfoList);
		processList.setCellRenderer(new ProcessListCellRenderer());
		
		processList.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override public void mouseClicked(MouseEvent evt) {
				processList.setToolTipText(null);
			}
			@Override public void mouseEntered(MouseEvent evt) {
				// The key help is shown only when no progress bar is visible.
				if (!progressBar.isVisible()) {
					setStatusText("'V'(or space)-View project classes;'B'-Build project models;<Esc>-stop Build;'Z'-view Packages;'C'-view Classes",
							Color.BLUE);
				}
			}
			@Override public void mouseExited(MouseEvent evt) {
				statusMessageLabel.setText("");
			}
			@Override public void mouseReleased(java.awt.event.MouseEvent evt) {
				java.awt.Point p = evt.getPoint();
		    	// JList returns -1 here only when the list has no rows. Otherwise it returns the
		    	// nearest row, even below the last one.
		    	if (-1 == processList.locationToIndex(p)) {
		    		return;
		    	}
		    	updateCardPaneFromList();
		    	handleMouse(evt);
		    	updateProcessContentionsListView();
		    	showClassViewTree() ;
				showRaceManExplanation() ;
			}
			@Override public void mousePressed(java.awt.event.MouseEvent evt) {
				handleMouse(evt);
			}
			
			private void handleMouse(java.awt.event.MouseEvent evt) {
				if (isCursorWaiting()) {
					return;
				}
				if (evt.isPopupTrigger()) {
					JPopupMenu popupJPopupMenu = getProcessPopupMenu(evt.getSource());
					if (popupJPopupMenu != null) {
						int x = evt.getX();
						int y = evt.getY();
						int processListIndex = processList.getSelectedIndex();
						if (null != processList.getCellBounds(processListIndex, processListIndex)) {
							try {
								popupJPopupMenu.show(evt.getComponent(), x, y);
							} catch (Exception e) {
								logger.error(e,e);
							}
						}
					}
				}
			}});

		processList.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
		    	if (KeyEvent.VK_DELETE==e.getKeyCode()
		    	 ||KeyEvent.VK_BACK_SPACE==e.getKeyCode()) {
		    		deleteProcess();
		    	} else if (KeyEvent.VK_SPACE==e.getKeyCode()) {
		    		int processListIndex = processList.getSelectedIndex();
		    		if (processListIndex >= 0) {
		    			ProcessInfo processInfo = (ProcessInfo) processInfoList.get(processListIndex);
						DynamicTree.allowSwingWorkerBuildTask() ;
		    			processInfo.getClassTree().listProjectClasses(0,null,null,null);
		    		}
		    	} else if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
					DynamicTree.stopSwingWorkerBuildTask() ;
					MainView.abortCollection();
		    	} else {
		    		showClassViewTree() ;
		    	}
			}			
			public void keyPressed(KeyEvent e) {
				if (KeyEvent.VK_DOWN ==e.getKeyCode()
						 ||KeyEvent.VK_UP ==e.getKeyCode()
						 ||KeyEvent.VK_KP_DOWN ==e.getKeyCode()
						 ||KeyEvent.VK_KP_UP ==e.getKeyCode()
				){
					// Both calls defer their work with invokeLater, so they read the process
					// selection after the list has handled the arrow key.
					updateCardPaneFromList();
					updateProcessContentionsListView() ;
				}
			}
		});
	}
	
	protected void updateProcessContentionsListView() {
		// Deferred to the event thread. The list is cleared first, so it stays empty when no
		// process is selected.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				clearProcessContentionsList();
				try {
					int selectedIndex = processList.getSelectedIndex();
					if (-1 == selectedIndex) {
						return;
					}
					// Reload the contentions list
					ProcessInfo selectedProcess = (ProcessInfo) processInfoList.get(selectedIndex);
					// The source is rechecked only when ownership was verified before.
					if (selectedProcess.getOwnerVerified() == Boolean.TRUE) {
						selectedProcess.checkOwnerSource();
					}
					boolean refilled = processContentionsList.reload(selectedProcess); 
					if (refilled) {
						// Restores the row the user last picked for this process, if there is one.
						Integer selCode = selectedProcess.getPendingCode() ;
						if (selCode != null) {
							contentionsList.setSelectedIndex(selCode);
						}
						jContentionsScrollPane.repaint() ;
					}
				} catch (Exception e) {
					logger.info(e) ;
				}
			}});

	}

	public void refreshListIfactive(final ProcessInfo selected) {
		try {
			int processListIndex = processList.getSelectedIndex();
			if (-1 == processListIndex) {
				return;
			} 
			final ProcessInfo p = (ProcessInfo) processInfoList.get(processListIndex);
			// Only the selected process is reloaded. An update for any other process is ignored
			// here.
			if (p.equals(selected)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							clearProcessContentionsList();
							boolean refilled = processContentionsList.reload(p); 
							if (refilled) {
								Integer selCode = p.getPendingCode() ;
								if (selCode != null) {
									contentionsList.setSelectedIndex(selCode);
								}
								jContentionsScrollPane.repaint() ;
							}
						} catch (Exception e) {
							logger.info(e) ;
						}
					}});
			}
		} catch (Exception e) {
		}

	}

	private void updateCardPaneFromList() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int currIndex = -1 ;
				try {
					currIndex = processList.getSelectedIndex();
					if (-1 == currIndex) {
						return;
					}
					ProcessInfo p = (ProcessInfo) processInfoList.get(currIndex);
					p.refreshStatus(false) ;
					
					specialEnabling(p.getName2());
					p.getPanel().showLastCard() ;
					String entryName = p.getDisplayName();
					int prangeIndex = getCardIndex(entryName);
					
					// Reset first, so currentPanel stays null when the process has no card.
					currentPanel = null ;
					// The View menu works only with an open card. Adding packages also needs UI
					// mode.
					enableViewMenu(-1 != prangeIndex);
					enableAddPackagesToProject(-1 != prangeIndex
							&& (getUiMode() == Boolean.TRUE.booleanValue())) ;

					if (-1 != prangeIndex) {
						currentPanel = p.getPanel();
						CardLayout cl = (CardLayout) (cardsPanel.getLayout());
						cl.show(cardsPanel, entryName);
						
						// Close these if open
						closeModelessDialogs() ;
					}
				} catch (Exception e) {
					logger.info(e + " could not get index " + currIndex, e);
				}
			}});

	}
	
	private static int getCardIndex(String entryName) {
		int countComponents = cardsPanel.getComponentCount();
		int prangeIndex = -1;
		// Index 0 is skipped, so component 0 is never matched as a card. Returns -1 when no
		// ProcessPanel carries this display name, which the callers read as "process closed".
		for (int i = 1; i < countComponents; i++) {
			Component c = (Component) cardsPanel.getComponent(i); // ignore component 0
			if (c instanceof ProcessPanel) {
				ProcessInfo p = ((ProcessPanel) c).getProcessInfo(); 
				if (p.getDisplayName().equals(entryName)) {
					prangeIndex = i ;
					break ;
				}
			}
		}
		return prangeIndex;
	}

	private static boolean specialEnabling(String name) {
		// True in UI mode, or when SourceFilter filters the name.
		boolean uimodeFlag = getUiMode() ;
		if (!uimodeFlag && SourceFilter.isFiltered(name)) {
			uimodeFlag=true ;
		}
		return uimodeFlag;
	}

	
	private void generateProcessCard() {
    	// When called off the event thread, this reposts itself there and returns, so the rest
    	// always runs on the event thread.
    	if (!SwingUtilities.isEventDispatchThread()) {
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				generateProcessCard() ;
    			}});
    		return ;
    	}
    	// A card is built only when none exists yet for the selected display name.
    	if (isSelectedProcessClosed()) {
    		ProcessInfo p2 = (ProcessInfo) processInfoList.getElementAt(processList.getSelectedIndex());
    		boolean success = addProcess(p2);
    		if (success) {
    			CardLayout cl = (CardLayout) (cardsPanel.getLayout());
    			cl.show(cardsPanel, p2.getDisplayName());
    		} else {
    			SumUtil.showMessage(mainPanel, "Unable to open process "
    							+ p2.getFullDisplayName(),
    							"Unable to open ARM enabled process",
    							JOptionPane.ERROR_MESSAGE, null);
    		}
    	}
    }
	
	private boolean isProcessClosed(ProcessInfo p) {
		String processName = p.getDisplayName();
		// Closed means no card exists for the display name.
		return -1 == getCardIndex(processName);
	}
	
	private boolean isSelectedProcessClosed()
	{
		ProcessInfo p1 = (ProcessInfo) processInfoList.getElementAt(processList.getSelectedIndex());
		String processName = p1.getDisplayName();
		return -1 == getCardIndex(processName);
	}

	public static void fireIgnoreProjectChanged() {
		// Sends the ignore-change event to every process in the list, whether selected or not.
		int listsize = processInfoList.size() ;
		for (int i = 0 ; i < listsize; i++) {
			ProcessInfo p = (ProcessInfo) processInfoList.getElementAt(i) ;
			p.fireChange((Object) "IGNORE_RACE_CHANGEEVENT") ;
		}
	}

	/** Builds the popup menu of the contentionsList */
	private JPopupMenu getContentionListPopupMenu(Object source) {
		JPopupMenu returned = null;
		try {
			int processListIndex = processList.getSelectedIndex();
			ProcessInfo p = (ProcessInfo) processInfoList.get(processListIndex) ;
			// A process in DEADLOCK state gets no popup.
			if (p.contentionState==ProcessInfo.ContentionState.DEADLOCK) {
				return null ;
			}
			returned = new JPopupMenu() ;
			JMenuItem menuItem2 = null ;
			String selProjectName = getSelectedProject().getProjectName() ;
			// The project name prefix picks the action: inside the filtered-out project the item
			// removes the race, elsewhere it adds it.
			boolean culpritsFlag = selProjectName.startsWith("0_filtered_out_races") ;
			
			
			int contentionListIndex = contentionsList.getSelectedIndex();
			final NamedToggle nbt = (NamedToggle) processContentionsList.get(contentionListIndex);
			if (culpritsFlag) { 
				menuItem2 = new JMenuItem("Remove from " + "filtered_out_races");
			
				menuItem2.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						p.getPanel().removeRaceFromIgnoreProject(nbt.getName()) ;
						}});
			} else { 
				menuItem2 = new JMenuItem("Add to " + "filtered_out_races");
				menuItem2.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						p.getPanel().addRaceToIgnoreRacesProject(nbt.getName()) ;
						}});
			}
			returned.add(menuItem2) ;
		} catch (Exception e) {
			returned = null ;
		}
		return returned;
	}

	
}
