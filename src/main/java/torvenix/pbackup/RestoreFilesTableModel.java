/*
 * Presents the entries of the backup processor's directoryVec as a five-column restore table and
 * reorders that vector in place when the user sorts. getValueAt formats each DirEntry for its
 * column, while setSortCol keeps a most-recent-first list of clicked columns, marks up to three
 * headers with icons and calls refresh to re-sort. Only the first sort key is compared, but
 * Arrays.sort on objects is stable and each sort starts from the previous order, so earlier keys
 * survive as tie-breakers. The mainframe field must be assigned after construction, since the
 * processor reference is later fetched through it.
 */
package torvenix.pbackup;

import java.awt.Component;
import java.awt.Cursor;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RestoreFilesTableModel extends AbstractTableModel {
    Mainframe mainframe;
    BackupProcessor backupProcessor;
    
	static final int COL_FILEPATH = 0;
	static final int COL_FILENAME = 1;
	static final int COL_TIME = 2;
	static final int COL_SIZE = 3;
	static final int COL_BACKUPNUM = 4;
	static final int numDisplayCol = 5;
	
	DateFormat dateformat;

	/**
	 * Sort keys as model column indices, most recently clicked first; the two boolean arrays below
	 * run parallel to it, one flag per key.
	 */
	int[] displaySortCols;
	boolean[] displaySortReverse;
	boolean[] displaySortBack;
	/**
	 * Indexed by model column: the 1-based position of that column in the key list, 0 when it is
	 * not a key, and its reverse flag; rebuilt only when a new first column is clicked.
	 */
	int[] colSortSequences ;
	boolean[] colSortReverse ;
	/**
	 * Index 0 marks the first sort key, 1 the second and 2 the third, matching the icon loop in
	 * setSortCol.
	 */
	ImageIcon[] sortAscIcon = {
			new ImageIcon(ClassLoader.getSystemResource("torvenix/pbackup/sort_asc.png")),
			new ImageIcon(ClassLoader.getSystemResource("torvenix/pbackup/sort_asc_med.png")),
			new ImageIcon(ClassLoader.getSystemResource("torvenix/pbackup/sort_asc_sml.png")),
	};
	ImageIcon[] sortDescIcon = {
			new ImageIcon(ClassLoader.getSystemResource("torvenix/pbackup/sort_desc.png")),
			new ImageIcon(ClassLoader.getSystemResource("torvenix/pbackup/sort_desc_med.png")),
			new ImageIcon(ClassLoader.getSystemResource("torvenix/pbackup/sort_desc_sml.png")),
	};
	
	public RestoreFilesTableModel() {
		super();

		dateformat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
		displaySortCols = new int[0];
		displaySortReverse = new boolean[0];
		displaySortBack = new boolean[0];
		colSortSequences = new int[numDisplayCol];
		colSortReverse = new boolean[numDisplayCol];

		// The processor is fetched in a queued event-thread task because the constructor does not
		// set mainframe; it must be assigned before this task runs, and until then backupProcessor
		// is null.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				RestoreFilesTableModel.this.backupProcessor = RestoreFilesTableModel.this.mainframe.backupDoc.backupProcessor;
			}});
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		String str = null;
		int ix;
		
		// Rows map one-to-one onto directoryVec, so rowIndex is also the vector index.
		DirEntry entry = backupProcessor.directoryVec.get(rowIndex);
		
		switch (columnIndex) {
		case COL_FILEPATH:
			// Directories show their whole name as the path; files show everything before the last
			// '/', so a file name is expected to contain at least one '/'.
			if ((entry.FileAttributes & DirEntry.IS_DIRECTORY) != 0) {
				str = entry.FileName;
			} else {
				ix = entry.FileName.lastIndexOf('/');
				str = entry.FileName.substring(0, ix);				
			}
			break;
		case COL_FILENAME:
			if ((entry.FileAttributes & DirEntry.IS_DIRECTORY) != 0) {
				// Directories leave the name cell empty.
				str = null;
			}
			else {
				ix = entry.FileName.lastIndexOf('/');
				str = entry.FileName.substring(ix + 1);
			}
			break;

		case COL_TIME:
			// Long.MIN_VALUE marks an entry with no update time; it gets the bundle message here
			// and a blank size below.
			if (entry.UpdTime != Long.MIN_VALUE) {
				Date date = new Date(entry.UpdTime);
				str = dateformat.format(date);
			}
			else {
				str = Main.bundle.getString("MSG0034");
			}
			break;

		case COL_SIZE:
			// Units switch once a number would pass four digits, with truncating division:
			// 20,000,000 bytes exceeds 10,238,976 and shows 19 M, 50,000 shows 48 K, and 9,999
			// stays 9999 B.
			if (entry.UncompSize > 9999L * 1024) {
				str = String.format("%d M", entry.UncompSize / 1048576);
			} else if (entry.UncompSize > 9999) {
				str = String.format("%d K", entry.UncompSize / 1024);
			} else {
				str = String.format("%d B", entry.UncompSize);
			}
			if (entry.UpdTime == Long.MIN_VALUE) {
				str = "";
			}
			break;

		case COL_BACKUPNUM:
			str = String.format("%d", entry.bkupFileNum);
			break;

		default:
			str = null;
		}
		
		return str;
	}

	public int getRowCount() {
		// Reads through mainframe rather than the cached field, so the row count works even before
		// the queued task has filled backupProcessor.
		return mainframe.backupDoc.backupProcessor.directoryVec.size();
	}

	public int getColumnCount() {
		return numDisplayCol;
	}
	
	public String getColumnName(int col) {
		// Header text comes from the bundle; column 2, for example, reads key
		// Restore_table_colheader_2.
		return Main.bundle.getString("Restore_table_colheader_" + col);
	}

	void setSortCol(int col) {
		// Sort the table, and set up the data vector.
		TableColumnModel columnModel = mainframe.restoreTable.getColumnModel();
		
		// reset all header icons.
		resetHeaderIcons();
		
		// Clicking the column that is already the first key only flips its direction and keeps the
		// key list as it is.
		if (displaySortCols.length > 0 && col == displaySortCols[0]) {
			// First Sort Column was clicked.  Reverse its sort sequence, and
			// update the array.
			displaySortReverse[0] = ! displaySortReverse[0];
		} else {
			// New column prepended with block sort.
			int[] temp = new int[displaySortCols.length + 1];
			boolean[] tempRev = new boolean[displaySortCols.length + 1];
			boolean[] tempBack = new boolean[displaySortCols.length + 1];
			int iOut;

			// The clicked on column becomes first direction forward.
			temp[0] = col;
			tempRev[0] = false;
			
			// Shift over the entries other than the clicked on.
			// the clicked on becomes number 0.
			iOut = 1;
			// Copies the old keys after the new one, skipping the one equal to col. Example: keys
			// [2, 0] and a click on 0 give temp [0, 2] with iOut 2; the new first key gets
			// tempBack false.
			for (int iIn = 0; iIn < displaySortCols.length; iIn++) {
				boolean dup = false;
				for (int iPrev = 0; iPrev < iOut; iPrev++) {
					if (temp[iPrev] == displaySortCols[iIn]) {
						dup = true;
						break;
					}
				}
				if (! dup) {
					temp[iOut] = displaySortCols[iIn];
					tempRev[iOut] = displaySortReverse[iIn];
					tempBack[iOut] = displaySortBack[iIn];
					iOut++;
				}
			}
			// Shorten table to remove duplicates.
			displaySortCols = new int[iOut];
			displaySortReverse = new boolean[iOut];
			displaySortBack = new boolean[iOut];
			colSortSequences = new int[numDisplayCol];
			colSortReverse = new boolean[numDisplayCol];
			// Trims to iOut entries, which is the old length when col was already a key and one
			// more when it is new.
			for (int i = 0; i < iOut; i++) {
				displaySortCols[i] = temp[i];
				displaySortReverse[i] = tempRev[i];
				displaySortBack[i] = tempBack[i];
				colSortSequences[temp[i]] = i + 1;
				colSortReverse[temp[i]] = tempRev[i];
			}
		}

		// Set Sort Icon in top N headers.
		final int NUM_HEADER_TO_MARK = 3;
		// Only the first three keys get an icon, since each icon array holds three entries.
		for (int ix = 0; ix < NUM_HEADER_TO_MARK && ix < displaySortCols.length; ix++) {
			Icon sortIcon;
			if (displaySortReverse[ix]) {
				sortIcon = sortDescIcon[ix];
			} else {
				sortIcon = sortAscIcon[ix];
			}
			
			int textPosition;
			// displaySortBack chooses on which side of the icon the header text sits.
			if (displaySortBack[ix]) {
				textPosition = SwingConstants.LEADING;
			} else {
				textPosition = SwingConstants.TRAILING;
			}

			// Keys are model indices, so the header is looked up by view index in case columns
			// were dragged. The cast needs the MyRenderer headers that
			// RestorePage.createHeaderRenderers installs.
			int viewIndex = mainframe.restoreTable.convertColumnIndexToView(displaySortCols[ix]);
			TableColumn column = columnModel.getColumn(viewIndex);
			MyRenderer renderer = (MyRenderer) column.getHeaderRenderer();
			renderer.setIcon(sortIcon);
			renderer.setTextPosition(textPosition);
		}

		JTableHeader header = mainframe.restoreTable.getTableHeader();
		header.repaint();
		
		refresh();
	}
	
	/**
	 * Must run before the key list changes, because it finds the marked headers through the
	 * current displaySortCols.
	 */
	void resetHeaderIcons() {
		TableColumnModel columnModel = mainframe.restoreTable.getColumnModel();
		
		final int NUM_HEADER_TO_MARK = 3;
		for (int ix = 0; ix < NUM_HEADER_TO_MARK && ix < displaySortCols.length; ix++) {
			int viewIndex = mainframe.restoreTable.convertColumnIndexToView(displaySortCols[ix]);
			TableColumn column = columnModel.getColumn(viewIndex);
			MyRenderer renderer = (MyRenderer) column.getHeaderRenderer();
			renderer.setIcon(null);
		}
	}
	
	void refresh() {
		Component header = mainframe.restoreTable.getTableHeader();
		header.setCursor(null);
		// The wait cursor covers the sort and is cleared after fireTableDataChanged.
		mainframe.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		MyComparator<DirEntry> comparator =
			new MyComparator<DirEntry>(displaySortCols, displaySortReverse, displaySortBack);
		// The vector is copied to an array, sorted, and replaced by a new Vector, so a reference
		// to the old vector keeps the old order.
		DirEntry[] dirSort =  new DirEntry[backupProcessor.directoryVec.size()];
		dirSort = backupProcessor.directoryVec.toArray(dirSort);
		// Rows equal on the first key keep the order left by earlier sorts.
		Arrays.sort(dirSort, comparator);
		
		List<DirEntry> arrayList = Arrays.asList(dirSort);
		backupProcessor.directoryVec = new Vector<DirEntry>(arrayList);

		fireTableDataChanged();
		
		mainframe.setCursor(null);
	}

	/**
	 * Compares two entries on the first sort key only, negated when that key is reversed.
	 */
	class MyComparator<A extends DirEntry> implements Comparator<A> {
		int[] sortCols;
		// Reverse is indicated by negative value.
		int[] sortSign;
		boolean[] sortBack;

		MyComparator(int[] displaySortCols, boolean[] displaySortReverse, boolean[] displaySortBack) {
			sortCols = displaySortCols;
			// Example: reverse flags [true, false] give signs [-1, 1].
			sortSign = new int[displaySortCols.length];
			for (int i = 0; i < displaySortCols.length; i++) {
				if (displaySortReverse[i]) {
					sortSign[i] = -1;
				} else {
					sortSign[i] = 1;
				}
			}
			sortBack = displaySortBack;
		}
		
		public int compare(A t1, A t2) {			
			String p1;
			String p2;
			switch (sortCols[0]) {
			case COL_FILEPATH:
				if ((t1.FileAttributes & DirEntry.IS_DIRECTORY) != 0) {
					p1 = t1.FileName;
				} else {
					p1 = t1.FileName.substring(0, t1.FileName.lastIndexOf('/'));
				}
				if ((t2.FileAttributes & DirEntry.IS_DIRECTORY) != 0) {
					p2 = t2.FileName;
				} else {
					p2 = t2.FileName.substring(0, t2.FileName.lastIndexOf('/'));
				}
				// Case is ignored, so paths differing only in letter case sort together.
				return p1.compareToIgnoreCase(p2) * sortSign[0];

			case COL_FILENAME:
				if ((t1.FileAttributes & DirEntry.IS_DIRECTORY) != 0) {
					// Directories get an empty name and so sort before any file with a non-empty
					// name when ascending.
					p1 = "";
				} else {
					p1 = t1.FileName.substring(t1.FileName.lastIndexOf('/') + 1);
				}
				if ((t2.FileAttributes & DirEntry.IS_DIRECTORY) != 0) {
					p2 = "";
				} else {
					p2 = t2.FileName.substring(t2.FileName.lastIndexOf('/') + 1);
				}
				return p1.compareToIgnoreCase(p2) * sortSign[0];
			
			case COL_TIME:
				return Long.compare(t1.UpdTime, t2.UpdTime) * sortSign[0];
			
			case COL_SIZE:
				return Long.compare(t1.UncompSize, t2.UncompSize) * sortSign[0];
			
			case COL_BACKUPNUM:
				// Subtraction of the int backup numbers gives the sign of the comparison.
				return (t1.bkupFileNum - t2.bkupFileNum ) * sortSign[0];

			}
			// Can't get here.
			return 0;
		}
		
	}

	/**
	 * Clears icons before emptying the key list, for the same reason as setSortCol; mustFire lets
	 * a caller that re-sorts afterwards skip a redundant table event.
	 */
	void resetSort(boolean mustFire) {
		resetHeaderIcons();
		JTableHeader header = mainframe.restoreTable.getTableHeader();
		header.repaint();
		displaySortCols = new int[0];
		displaySortReverse = new boolean[0];
		if (mustFire) {
			fireTableDataChanged();
		}
	}

	void setInitialSort() {
		// Passes false because the table event fires once after sorting.
		resetSort(false);
		DirEntry dirSort[] =  new DirEntry[backupProcessor.directoryVec.size()];
		dirSort = backupProcessor.directoryVec.toArray(dirSort);

		DirEntryComparator<DirEntry> compNum = new DirEntryComparator<DirEntry>(4, 1);
		DirEntryComparator<DirEntry> compPath = new DirEntryComparator<DirEntry>(0, 1);
		DirEntryComparator<DirEntry> compName = new DirEntryComparator<DirEntry>(1, 1);

		// Three stable sorts in a row: the last comparator is the primary key and each earlier one
		// only breaks ties left by the later ones.
		Arrays.sort(dirSort, compNum);
		Arrays.sort(dirSort, compName);
		Arrays.sort(dirSort, compPath);
		
		List<DirEntry> arrayList = Arrays.asList(dirSort);
		backupProcessor.directoryVec = new Vector<DirEntry>(arrayList);

		fireTableDataChanged();
	}
}
