/*
 * Drives the restore tab: it sizes the table columns, turns header clicks into sorts on
 * RestoreFilesTableModel, loads a history file into the backup processor and starts a restore of
 * the selected rows. Table setup runs in a queued event-thread task, and createHeaderRenderers
 * must have run before any sort, since sorting casts header renderers to MyRenderer. OnButtonStart
 * flags the chosen entries, drops same-named duplicates, orders the array by position and hands
 * it, with the overwrite mode and destination, to the processor.
 */
package torvenix.pbackup;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class RestorePage {
	BackupView backupView;
	Mainframe mainframe;
	
    /**
     * Relative widths; they sum to totalWidth, 440, so each column gets its share of the table's
     * current width.
     */
    static final int[] columnWidth = {110, 110, 140, 50, 30};
	static final int totalWidth = 440;
	
	/**
	 * Overwrite modes passed to the processor's restore.
	 */
	static final int OLDER = 1;
	static final int ALWAYS = 2;
	static final int NEVER = 3;

	RestorePage(BackupView backupView, Mainframe mainframeP) {
		this.backupView = backupView;
		this.mainframe = mainframeP;
		// Registers this page on the view so the view can reach it.
		backupView.restorePage = this;
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mainframe.restoreTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				setColumnWidths();
				addMouseListenerToHeaderInTable();
				createHeaderRenderers();
				mainframe.restoreDestText.setText("");
			}});
	}
		
	// Set column widths based on a total width.
	void setColumnWidths() {
		Dimension dim = mainframe.restoreTable.getSize();
		TableColumnModel colModel = mainframe.restoreTable.getColumnModel();
		int count = colModel.getColumnCount();
		for (int i = 0; i < count; i++) {
			TableColumn column = colModel.getColumn(i);
			// Multiplying before dividing keeps integer precision: with a table 880 pixels wide,
			// column 0 gets 110 * 880 / 440 = 220.
			column.setPreferredWidth(columnWidth[i] * dim.width / totalWidth);
		}
	}

	void addMouseListenerToHeaderInTable() {
		mainframe.restoreTable.setColumnSelectionAllowed(false);
		MouseAdapter listHeaderMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				boolean isIdle;
				// Sorting replaces directoryVec, so header clicks are ignored while a backup or
				// restore is running.
				isIdle = !mainframe.backupDoc.backupProcessor.m_IsBkupInProg 
					&& !mainframe.backupDoc.backupProcessor.m_IsRestInProg;
				if (!isIdle) {
					return;
				}
				
				// Ignore if the cursor is not a normal pointer (could be a resize cursor)
				Component header = mainframe.restoreTable.getTableHeader();
				Cursor cursor = header.getCursor();
				Cursor defaultCursor = Cursor.getDefaultCursor();
				if (cursor != defaultCursor) {
					return;
				}

				TableColumnModel columnModel = mainframe.restoreTable.getColumnModel();
				// A click past the last column yields -1, which the check below rejects.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = mainframe.restoreTable.convertColumnIndexToModel(viewColumn);
				// Only a single left click sorts; the value passed is a model column index.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1 && column != -1) {
					mainframe.restoreFilesTableModel.setSortCol(column);
				}
			}
		};
		JTableHeader th = mainframe.restoreTable.getTableHeader();
		th.addMouseListener(listHeaderMouseListener);
	}

	void createHeaderRenderers() {
		TableColumnModel columnModel = mainframe.restoreTable.getColumnModel();
		JTableHeader header = mainframe.restoreTable.getTableHeader();
		TableCellRenderer defaultHeaderRenderer = header.getDefaultRenderer();
		// Each header gets its own MyRenderer because each shows its own sort icon, while all body
		// cells share one renderer wrapping the String default.
		TableCellRenderer defaultCellRenderer = mainframe.restoreTable.getDefaultRenderer(String.class);
		MyRenderer cellRenderer = new MyRenderer(defaultCellRenderer);

		for (int col = 0; col < mainframe.restoreTable.getColumnCount(); col++) {
			TableColumn column = columnModel.getColumn(col);
			MyRenderer myRenderer = new MyRenderer(defaultHeaderRenderer);

			column.setHeaderRenderer(myRenderer);
			column.setCellRenderer(cellRenderer);
		}
	}

	void OnButtonSet() {
		BackupDoc pDoc = mainframe.backupDoc;
		BackupProcessor proc = pDoc.backupProcessor;

		// If the document is still dirty or still has a file name after fileNew, nothing is
		// loaded.
		pDoc.fileNew();
		if (pDoc.isDirty || pDoc.fileName != null) {
			return;
		}
		
		boolean isOK = false;
		// The chooser reopens until a history file reads successfully or the user cancels; a
		// cancel leaves isOK true and ends the loop.
		while (!isOK) {
			isOK = true;
			
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(Main.bundle.getString("MSG0005"));
			
			Preferences prefs = Preferences.userNodeForPackage(Main.class);
			String currentDirectory = prefs.get("pb1CurrentDirectory", null);
			if (currentDirectory != null) {
				fileChooser.setCurrentDirectory(new File(currentDirectory));
			}
			
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			FileFilter filter = new FileNameExtensionFilter(
					Main.bundle.getString("Dialoghist_filetype"), "pb2");

			fileChooser.setFileFilter(filter);
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);

			int returnVal = fileChooser.showOpenDialog(mainframe);
			currentDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
			// The folder is stored even when the dialog is cancelled, so the next chooser opens
			// there.
			prefs.put("pb1CurrentDirectory", currentDirectory);

			try {
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();

					proc.HistPath = file.getParent();
					mainframe.backupDoc.m_HistFileName = file.getName();

					// Old entries are cleared before ReadHist; a false result sends the user back
					// to the chooser.
					proc.CleanDirEntry();
					isOK = proc.ReadHist(false);

					if (isOK) {
						mainframe.restoreFilesTableModel.setInitialSort();
					}

					// Views hear of the directory change even when reading failed.
					mainframe.backupDoc.UpdateAllViews(BackupView.HINT_DIRCHG);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(mainframe, ex.toString(), Main.bundle.getString("Error_Title"),
						JOptionPane.ERROR_MESSAGE);
				// An exception shows its text and reopens the chooser.
				isOK = false;
			} finally {
				// Clear passwords after each attempt.
				proc.clearPasswords();
			}
		}
		
		pDoc.UpdateAllViews();
	}

	void onUpdate(int lHint) {
		// The hint is not used; the whole table is refreshed and the label shows the current
		// history file name.
		mainframe.restoreFilesTableModel.fireTableDataChanged();
		mainframe.restoreHistFileLabel.setText(mainframe.backupDoc.m_HistFileName);
	}
	
	void OnButtonStart() {
		boolean DupsFound = false;
		DirEntry restoreEntries[] = null;
		
		try {
			Utility.startWaitCursor(mainframe);
			int cursorCount = 0;
			// ActionMustRest marks an entry for restore.
			for (DirEntry pDir : mainframe.backupDoc.backupProcessor.directoryVec) {
				// The flag is first cleared on every entry so that only the current selection is
				// restored.
				pDir.ActionFlags &= ~DirEntry.ActionMustRest;
				// In long loops the wait cursor is applied again on every 100th step.
				if (++cursorCount > 99) {
					Utility.startWaitCursor(mainframe);
					cursorCount = 0;
				}
			}
			
			// Set selected flags.
			restoreEntries = new DirEntry[mainframe.backupDoc.backupProcessor.directoryVec
					.size()];
			restoreEntries = mainframe.backupDoc.backupProcessor.directoryVec
					.toArray(restoreEntries);

			// restoreEntries is in directoryVec order, so selected view row numbers index it
			// directly.
			int[] selectedRows = mainframe.restoreTable.getSelectedRows();
			for (int ix : selectedRows) {
				restoreEntries[ix].ActionFlags |= DirEntry.ActionMustRest;
				if (++cursorCount > 99) {
					Utility.startWaitCursor(mainframe);
					cursorCount = 0;
				}
			}

			// Verify no duplicates.
			Utility.startWaitCursor(mainframe);
			cursorCount = 0;
			// Sorting by name and position puts entries with the same name next to each other, so
			// duplicates are found by comparing neighbours.
			final DirEntryComparator<DirEntry> compNamePos = new DirEntryComparator<DirEntry>(
					DirEntryComparator.SORT_FILENAME_STARTPOS,
					1);
			Arrays.sort(restoreEntries, compNamePos);
			
			Utility.startWaitCursor(mainframe);
			DirEntry pDirPrev = null;
			// Name matching follows the case sensitivity recorded in the history file's header.
			boolean isCaseSensitive =
					(mainframe.backupDoc.backupProcessor.pHistFile.Header.attributes & DiskHeader.CASE_SENSITIVE) != 0;
			for (DirEntry pDir : restoreEntries) {
				if (++cursorCount > 99) {
					Utility.startWaitCursor(mainframe);
					cursorCount = 0;
				}
				// Unflagged entries are skipped without becoming pDirPrev, so two selected entries
				// with the same name still match with unselected ones between them.
				if ((pDir.ActionFlags & DirEntry.ActionMustRest) == 0) {
					continue;
				}
				if (pDirPrev != null) {
					// If comparison is same, mark as not restore.
					boolean isEqual;
					if (isCaseSensitive) {
						isEqual = pDirPrev.FileName.equals(pDir.FileName);
					} else {
						isEqual = pDirPrev.FileName.equalsIgnoreCase(pDir.FileName);
					}
					if (isEqual) {
						DupsFound = true;
						// The earlier entry of each pair is unflagged, leaving only the last of a
						// same-named run selected.
						pDirPrev.ActionFlags &= ~DirEntry.ActionMustRest;
					}
				}
				pDirPrev = pDir;
			}
			if (DupsFound) {
				// Deselect rows whose restore flag was cleared as duplicates.
				for (int ix = 0; ix < mainframe.backupDoc.backupProcessor.directoryVec
						.size(); ix++) {
					if (++cursorCount > 99) {
						Utility.startWaitCursor(mainframe);
						cursorCount = 0;
					}
					if (mainframe.restoreTable.isRowSelected(ix)) {
						DirEntry pEntry = mainframe.backupDoc.backupProcessor.directoryVec
								.get(ix);
						if ((pEntry.ActionFlags & DirEntry.ActionMustRest) == 0) {
							mainframe.restoreTable.removeRowSelectionInterval(
									ix, ix);
						}
					}
				}
				// The restore does not start; the user sees the message and the trimmed selection
				// and must press start again, and the finally block still stops the wait cursor.
				mainframe.backupDoc.LogMessageBox("MSG0059", BackupDoc.MESSAGE_OPTION, JOptionPane.INFORMATION_MESSAGE, true);
				return;
			}
			
			// Sort by historical position.
			DirEntryComparator<DirEntry> compPos = new DirEntryComparator<DirEntry>(
					DirEntryComparator.SORT_STARTPOS,
					1);
			// The whole array, unselected entries included, goes to the restore;
			// ActionMustRest marks the ones to restore.
			Arrays.sort(restoreEntries, compPos);
		} finally {
			Utility.stopWaitCursor(mainframe);
		}

		// If no radio button is selected, overwrite stays 0.
		int overwrite = 0;
		if (mainframe.restoreOvwAlwaysRadio.isSelected())
			overwrite = ALWAYS;
		if (mainframe.restoreOvwOlderRadio.isSelected())
			overwrite = OLDER;
		if (mainframe.restoreOvwNeverRadio.isSelected())
			overwrite = NEVER;
		
		String dest = mainframe.restoreDestText.getText().trim();
		boolean isOK = true;
		// An empty destination is passed on as an empty string.
		if (dest.length() > 0) {
			File destFile = new File(dest);
			// A missing absolute folder is created; mkdirs returns false on failure, for example
			// when the path names an existing file, and such a failure or a relative path gets the
			// MSG0082 error.
			if (destFile.isAbsolute() && !destFile.isDirectory()) {
				isOK = destFile.mkdirs();
			}
			if (!isOK || !destFile.isAbsolute()) {
				String msg = String.format(Main.bundle.getString("MSG0082"), dest);
				mainframe.backupDoc.LogMessageBox(msg, BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
				return;
			}
		}
		mainframe.backupDoc.backupProcessor.invoke(BackupProcessor.OP_RESTORE,
				dest, overwrite, restoreEntries);
	}

	void OnButtonDest() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(Main.bundle.getString("MSG0071"));
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		// The chooser starts in the folder already typed, if any.
		String existingSelection = mainframe.restoreDestText.getText();
		if (existingSelection != null && existingSelection.length() > 0) {
			fileChooser.setCurrentDirectory(new File(existingSelection));
		}
		int resp = fileChooser.showSaveDialog(mainframe);
		if (resp == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			String path = file.getAbsolutePath();
			
			mainframe.restoreDestText.setText(path);
		}
	}
	
	void OnButtonHist() {
		// Same guard as OnButtonSet: nothing happens unless fileNew leaves the document clean and
		// unnamed.
		mainframe.backupDoc.fileNew();
		if (mainframe.backupDoc.isDirty || mainframe.backupDoc.fileName != null) {
			return;
		}
		
		try {
			mainframe.backupDoc.backupProcessor.GetHistory();
		} catch (Exception ex) {
			ex.printStackTrace();
			mainframe.backupDoc.LogMessageBox(ex.toString(),
					BackupDoc.MESSAGE_OPTION,
					JOptionPane.ERROR_MESSAGE,
					true);
		} finally {
			// Passwords are cleared whether GetHistory succeeds or throws.
			mainframe.backupDoc.backupProcessor.clearPasswords();
		}
		
		mainframe.backupDoc.UpdateAllViews();
	}
}
