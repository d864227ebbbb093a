package sum.ee.ui.connections;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sum.ee.ui.ProcessInfo;
import sum.crypto.util.SumUtil;

/**
 *
 * This class represents a source of data for a connection list which
 * maintains the state of what's need to be known about a connection but
 * where it's not painful to have to scan a UI table.  This
 * also encapsulated routine to populate, edit and refresh and elements
 * in the map and encapsulates routines to show, hide, and refresh the UI table
 * for the list.
 *
 */
public class ConnectionManager
{
	private final static Logger LOG =
			Logger.getLogger(ConnectionManager.class.getName());

	/**
	 * Static, so every ConnectionManager shares these entries, while table and tableModel belong
	 * to each instance.
	 */
	private static final Map<String, ConnectionInfo> connections =
			Collections.synchronizedMap(new HashMap<String, ConnectionInfo>());

	ConnectionTable                table;
	ConnectionTable.ConnectionTableModel tableModel;

	public void resetTimes()
	{
		// The key set is a view, so iterating it requires holding the map's own lock, as the block
		// below does.
		Set<String> IDList = connections.keySet();
		synchronized(connections)
		{
			for (String machine : IDList)
			{
				ConnectionInfo info = connections.get(machine);
				info.setLostTime(0);
				info.setStartTime(0);
				info.setWaitTime(0);
			}
		}
	}

	public void setTable(ConnectionTable connectionTable)
	{
		this.table = connectionTable;
		// The table's model must be a ConnectionTableModel, or this cast throws.
		tableModel = (ConnectionTable.ConnectionTableModel) connectionTable.getModel();
	}

	public final boolean hasTable()
	{
		return table != null;
	}


	/** mark all known connections as being 'lost'.
	 */
	public void markAllLost()
	{
		// Does nothing until setTable has been called.
		if (tableModel != null)
		{
			tableModel.setAllConnectionsLost();
		}
	}

	public void updateConnection(final String connectionKey, final ConnectionInfo connection)
	{
		// This replaces any earlier info under the same key. The table row is then looked up by
		// machine name, so two keys with the same machine name share one row.
		connections.put(connectionKey, connection);
		SumUtil.ensureProjectDir(connection.getMachineName());
		final long lostTime = connection.getLostTime();
		final boolean enabled  = connection.isEnabled();
		final int row = tableModel.findMachineNameRow(connection.getMachineName());
		if (row != -1)
		{
			tableModel.update(row, connectionKey, connection, true);
		}
		else
		{
			// add a new row for the connection
			ConnectionRow connectionRow = new ConnectionRow();
			connectionRow.setMachineName(connection.getMachineName());
			connectionRow.setAddress(connectionKey);
			Object icon = null;
			// A lostTime of 0 gives a new row the green icon. Any other value gives it the red
			// icon.
			if (lostTime == 0)
			{
				icon = ConnectionTable.greenLight;
			}
			else
			{
				icon = ConnectionTable.raceNowRed;
			}
			connectionRow.setIcon((ImageIcon)icon);
			// add new shown
			connectionRow.setShown(true);
			connectionRow.setAlerting(enabled);
			tableModel.addRow(connectionRow);
		}
	}

	/** Remove the connection with key "machineConnection"; its table row is removed if its lost time is zero.*/
	public void removeConnection(String machineConnection)
	{
		// The key must be present: remove returns null for an unknown key.
		ConnectionInfo connection = connections.remove(machineConnection);
		// Rows of connections with a nonzero lost time stay in the table after the map entry is
		// removed.
		if (connection.getLostTime() == 0)
		{
			tableModel.deleteAddressRow(machineConnection);
		}
	}

	/** Set the flag that marks whether the connection is shown or not of one
	 * row of the Connection Table
	 * @param machineConnection the connection key
	 * @param state true if shown; unchecking also turns alerting off
	 */
	public void setShown(String machineConnection, boolean state)
	{
		ConnectionInfo connection = connections.get(machineConnection);
		if (connection != null)
		{
			final int row = tableModel.findMachineNameRow(connection.getMachineName());
			if (row != -1)
			{
				// Unchecking also clears alerting. A row refresh is requested only in that case.
				tableModel.setValueAt(state, row, ConnectionRow.SHOWN);
				if (!state)
				{
					// unchecked - make blinking bell off as well
					tableModel.setValueAt(false, row, ConnectionRow.ALERTING);
					tableModel.refreshRowView(row);
				}
			}
		}
		else
		{
			LOG.warn("Missing data on reporting host with address " + machineConnection);
		}
	}

	/** @return true if connections is empty */
	public boolean  isEmpty()
	{
		return connections.isEmpty();
	}

	/** Return the entry for the connection name passed.  Or
	 * null if the entry is not found.
	 * @param machineConnection - the connection key.
	 */
	public ConnectionInfo getConnection(String machineConnection)
	{
		ConnectionInfo connection = connections.get(machineConnection);
		return connection;
	}

	public Set <Map.Entry<String, ConnectionInfo>> getConnections()
	{
		// This is a live view, so later changes to the map show through it.
		return connections.entrySet();
	}

	public void setEnabled(String connectionKey, boolean enabled)
	{
		final ConnectionInfo info = getConnection(connectionKey);
		if (info != null)
		{
			info.setEnabled(enabled);
			// Puts the same object back and updates its table row or adds one.
			updateConnection(connectionKey, info);
		}
		else
		{
			LOG.info(ConnectionManager.class.getName() + ": Could not find key " + connectionKey);
			logKnownKeys();
		}
	}

	private void logKnownKeys()
	{
		LOG.info("available keys :");
		Set <Map.Entry<String, ConnectionInfo>> entrySet = getConnections();
		if (entrySet != null)
		{
			synchronized(connections)
			{
				for (Map.Entry<String, ConnectionInfo> entry : entrySet)
				{
					LOG.info("key: " + entry.getKey());
				}
			}
		}
		else
		{
			LOG.info("entry set is null");
		}
	}

	public void setLostTime(String connectionKey, long lostTime)
	{
		final ConnectionInfo info = getConnection(connectionKey);
		if (info != null)
		{
			info.setLostTime(lostTime);
			updateConnection(connectionKey, info);
		}
	}

	public void setWaitTime(String connectionKey, long waitTime)
	{
		final ConnectionInfo info = getConnection(connectionKey);
		if (info != null)
		{
			info.setWaitTime(waitTime);
			updateConnection(connectionKey, info);
		}
	}

	public boolean isTableEmpty()
	{
		return tableModel.getRowCount() == 0;
	}

	public void startBlinking(String connectionKey)
	{
		// Rows here are found by address (the connection key), unlike updateConnection, which
		// matches on machine name.
		final int row = tableModel.findAddressRow(connectionKey);
		if (row != -1)
		{
			tableModel.setValueAt(ConnectionTable.raceBlink, row, ConnectionRow.ICON);
		}
		else
		{
			LOG.error("blink1: not found row for address " + connectionKey);
		}
	}

	public void setRowNormal(String connectionKey)
	{
		final int row = tableModel.findAddressRow(connectionKey);
		if (row != -1)
		{
			tableModel.setValueAt(ProcessInfo.iconOwnedLock, row, ConnectionRow.ICON);
		}
		else
		{
			LOG.error("not found row for address " + connectionKey);
		}
	}

	/** Briefly flash the icon of a row with the red icon */
	public void flashRed(final String connectionKey, final int flashDuration)
	{
		// For a duration of 1000 the calling thread waits 500 ms, shows red, waits 500 ms and
		// shows the blink icon. Later, a background thread sleeps 1000 ms and then shows red again
		// on the Swing event thread. An odd duration loses a millisecond to integer division.
		final int row = tableModel.findAddressRow(connectionKey);
		if (row != -1)
		{
			try
			{
				// Interruption is ignored, so the icon sequence always runs to the end.
				SumUtil.sleepMillis(flashDuration / 2);
			}
			catch (InterruptedException e)
			{
				// ignore
			}
			tableModel.setValueAt(ConnectionTable.raceNowRed, row, ConnectionRow.ICON);
			try
			{
				SumUtil.sleepMillis(flashDuration / 2);
			}
			catch (InterruptedException e)
			{
				// ignore
			}
			tableModel.setValueAt(ConnectionTable.raceBlink, row, ConnectionRow.ICON);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						SumUtil.sleepMillis(flashDuration);
					}
					catch (InterruptedException e)
					{
						// ignore
					}
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							tableModel.setValueAt(ConnectionTable.raceNowRed, row, ConnectionRow.ICON);
						}
					});
				}
			}).start();
		}
		else
		{
			LOG.error("Could not find row of connection table for address " + connectionKey);
		}
	}

	public void flashLock(final String connectionKey, final int flashDuration)
	{
		// Same timing as flashRed, alternating the lock icons instead of the red and blink icons.
		final int row = tableModel.findAddressRow(connectionKey);
		if (row != -1)
		{
			try
			{
				SumUtil.sleepMillis(flashDuration / 2);
			}
			catch (InterruptedException e)
			{
				// ignore
			}
			tableModel.setValueAt(ConnectionTable.lockNow, row, ConnectionRow.ICON);
			try
			{
				SumUtil.sleepMillis(flashDuration / 2);
			}
			catch (InterruptedException e)
			{
				// ignore
			}
			tableModel.setValueAt(ProcessInfo.iconOwnedLock, row, ConnectionRow.ICON);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						SumUtil.sleepMillis(flashDuration);
					}
					catch (InterruptedException e)
					{
						// ignore
					}
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							tableModel.setValueAt(ConnectionTable.lockNow, row, ConnectionRow.ICON);
						}
					});
				}
			}).start();
		}
		else
		{
			LOG.error("Could not find row of connection table for address " + connectionKey);
		}
	}

	public void reload()
	{
		try
		{
			// setTable must have been called first. Any failure during the load is only logged.
			table.load();
		}
		catch(Exception e)
		{
			LOG.error(e, e);
		}
	}

	public void setStartTime(final String connectionKey, final long startTime)
	{
		final ConnectionInfo info = getConnection(connectionKey);
		if (info != null)
		{
			info.setStartTime(startTime);
			updateConnection(connectionKey, info);
		}
	}
}
