package torvenix.pbackup;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Application document class.
 * <p>
 * Saves and loads configuration file.
 * <p>
 * Document data format is little-endian.
 */
class BackupDoc {

	Mainframe mainframe;

	/**
	 * Backup include list text.
	 * <p>
	 * One entry per line: the file name, quoted where needed, followed by
	 * the options /D, /S, /H and /X.
	 */
	String m_BkupList = new String();

	/** Last Full Backup Time */
	long m_LastFull;

	/** Last Incremental Backup Time */
	long m_LastIncr;

	/** Backup History File Name */
	String m_HistFileName = new String();

	/** Incremental backup number */
	short m_IncrNumber;

	/**
	 * Backup disk number.
	 *
	 * @see #m_BkupFileNumber
	 */
	short m_BkupDiskNumber;

	/**
	 * Force New disk for Increments.
	 */
	boolean m_IncrNewDisk;

	/** Path for History and Backup Files */
	String m_BkupPath = new String();

	/** Backup Type (0 = Full Backup, 1 = Incremental) */
	int m_BkupType;

	static final int BACKUP_FULL = 0;

	static final int BACKUP_INCREMENTAL = 1;

	/** Use DirectCD Style Disk Spanning */
	boolean m_DirectCD;

	/**
	 * Backup file number.
	 *
	 * @see #m_Unattend
	 */
	short m_BkupFileNumber;

	/**
	 * Unattended backup.
	 *
	 * @see #m_BkupFileNumber
	 */
	boolean m_Unattend;

	/**
	 * Maximum backup file size.
	 */
	long maxFileSize;

	/**
	 * Backup is encrypted.
	 */
	boolean isEncrypted;

	/**
	 * Backups directories and files are case sensitive
	 */
	boolean isCaseSensitive;

	/**
	 * Remember the password.
	 */
	boolean rememberPassword;

	/**
	 * Encrypted password.
	 */
	byte[] passwordEncrypted;

	/**
	 * Maximum directory size.
	 */
	long maxDirectorySize;

	/**
	 * Free space.
	 */
	long freeSpace;

	/** Eight byte salt for {@link #passwordEncrypted}  */
	byte[] passwordSalt = new byte[8];

	/**
	 * Progress page
	 */
	ProgressPage m_pPageProgress;

	/**
	 * Backup list first entry pointer.
	 */
	BkupEntry pEntryFirst;

	/**
	 * Backup list last entry pointer.
	 */
	BkupEntry pEntryLast;

	/** Backup configurations file name */
	String fileName;

	/**
	 * Document has unsaved changes.
	 */
	boolean isDirty;

	BackupProcessor backupProcessor;

	/**
	 * Maximum number of MRU items
	 */
	static final int mruLimit = 10;

	/**
	 * List of MRU items.
	 * <p>
	 * The size of this list is limited by {@link #mruLimit}.
	 */
	Vector<String> mruList = new Vector<String>(mruLimit);

	/**
	 * List of MRU menu items on menu.
	 * <p>
	 * The size of this list is limited by {@link #mruLimit} + 1 for separator.
	 */
	Vector<Component> mruComponents = new Vector<Component>(mruLimit + 1);

	BackupDoc(Mainframe mainframeP) {
		mainframe = mainframeP;

		// Set before the processor and view are created, so mainframe.backupDoc is already this
		// document while they are built.
		mainframe.backupDoc = this;

		backupProcessor = new BackupProcessor(this);
		new BackupView(mainframe);

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					mainframe.backupView.optionsPage.setDefaults();
					// Cleared after the defaults are applied, so a new document does not prompt to
					// save.
					isDirty = false;
					UpdateAllViews();
					getMRUList();
					installMRUList();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void AddEntry(BkupEntry pEntry) {
		if (pEntryLast != null) {
			pEntryLast.pNext = pEntry;
			pEntry.pPrev = pEntryLast;
			pEntry.pNext = null;
			pEntryLast = pEntry;
		} else {
			pEntryFirst = pEntry;
			pEntryLast = pEntry;
			pEntry.pPrev = null;
			pEntry.pNext = null;
		}
	}

	/**
	 * Clear BkupEntry include list.
	 */
	void ClearList() {
		pEntryFirst = null;
		pEntryLast = null;
	}

	/**
	 * Parse include list into Backup Entries configurations
	 */
	void Parse() {
		int pCh = 0;

		ClearList();

		while (pCh < m_BkupList.length()) {
			BkupEntry pEntry = new BkupEntry();

			pEntry.DoExclude = false;
			pEntry.DoHiddenDirs = false;
			pEntry.DoSubdirs = false;
			pEntry.SubdirWildCard = false;
			pEntry.File = null;
			// A quoted name runs to the last quote on its line, so the name may contain quotes or
			// " /". If there is no closing quote, the line is read unquoted, keeping the opening
			// quote in the name.
			if (m_BkupList.charAt(pCh) == '"') {
				int lineEnd = m_BkupList.indexOf('\n', pCh);
				// When there is no newline, indexOf gives -1, and the search uses the last
				// character instead.
				if (lineEnd < pCh) {
					lineEnd = m_BkupList.length() - 1;
				}
				int fnEnd = m_BkupList.lastIndexOf('"', lineEnd);
				if (fnEnd > -1 && fnEnd > pCh) {
					pEntry.File = m_BkupList.substring(pCh + 1, fnEnd);
					pCh = fnEnd + 1;
				}
			}
			if (pEntry.File == null) {
				pEntry.File = "";
				while (pCh < m_BkupList.length() && m_BkupList.charAt(pCh) == ' ') {
					pCh++;
				}
				// An unquoted name may contain spaces. It ends at a newline or at a space followed
				// by '/', and is then trimmed.
				while (pCh < m_BkupList.length() && (m_BkupList.charAt(pCh) != ' ' || pCh + 1 >= m_BkupList.length() || m_BkupList.charAt(pCh + 1) != '/') && m_BkupList.charAt(pCh) != '\n') {
					pEntry.File += m_BkupList.charAt(pCh++);
				}
				pEntry.File = pEntry.File.trim();
			}
			while (pCh < m_BkupList.length() && m_BkupList.charAt(pCh) == ' ') {
				pCh++;
			}
			while (pCh < m_BkupList.length() && m_BkupList.charAt(pCh) != '\n') {
				// Only the first letter after each '/' is used, in either case. Any other text up
				// to the next '/' or newline is skipped, and unknown letters are ignored.
				if (m_BkupList.charAt(pCh) == '/') {
					pCh++;
				}
				if (pCh >= m_BkupList.length()) {
					break;
				}
				if (m_BkupList.charAt(pCh) == 'S' || m_BkupList.charAt(pCh) == 's') {
					pEntry.DoSubdirs = true;
				}
				if (m_BkupList.charAt(pCh) == 'X' || m_BkupList.charAt(pCh) == 'x') {
					// /X also sets the hidden flag, which is why Format writes no /H for excluded
					// entries.
					pEntry.DoExclude = true;
					pEntry.DoHiddenDirs = true;
				}
				if (m_BkupList.charAt(pCh) == 'H' || m_BkupList.charAt(pCh) == 'h') {
					pEntry.DoHiddenDirs = true;
				}
				if (m_BkupList.charAt(pCh) == 'D' || m_BkupList.charAt(pCh) == 'd') {
					pEntry.SubdirWildCard = true;
				}
				while (pCh < m_BkupList.length() && m_BkupList.charAt(pCh) != '/' && m_BkupList.charAt(pCh) != '\n') {
					pCh++;
				}
			}
			if (pCh < m_BkupList.length() && m_BkupList.charAt(pCh) == '\n') {
				pCh++;
			}
			if (!pEntry.File.isEmpty()) {
				AddEntry(pEntry);
			}
		}
		// Rewrites the text in normal form, with upper-case options in D, S, H, X order and empty
		// names dropped. For example, "abc /x/s" becomes "abc /S/X\n".
		Format();

		UpdateAllViews(0);
	}

	void Format() {
		m_BkupList = "";

		String fName;

		for (BkupEntry pEntry = pEntryFirst; pEntry != null; pEntry = pEntry.pNext) {
			// Quotes exactly the names the unquoted reader would alter: those with leading or
			// trailing spaces, a leading quote, or " /".
			if (pEntry.File.startsWith(" ") || pEntry.File.startsWith("\"") || pEntry.File.indexOf(" /") >= 0 || pEntry.File.endsWith(" ")) {
				fName = "\"";
				fName += pEntry.File;
				fName += "\"";
			} else {
				fName = pEntry.File;
			}
			m_BkupList += fName;
			m_BkupList += ' ';

			if (pEntry.SubdirWildCard) {
				m_BkupList += '/';
				m_BkupList += 'D';
			}
			if (pEntry.DoSubdirs) {
				m_BkupList += '/';
				m_BkupList += 'S';
			}
			if (pEntry.DoHiddenDirs && !pEntry.DoExclude) {
				m_BkupList += '/';
				m_BkupList += 'H';
			}
			if (pEntry.DoExclude) {
				m_BkupList += '/';
				m_BkupList += 'X';
			}
			m_BkupList += "\n";
		}
	}

	void DeleteContents() {
		m_LastFull = 0;
		m_LastIncr = 0;
		m_BkupType = BACKUP_FULL;
		m_BkupList = "";
		backupProcessor.BkupFileName = "";
		m_BkupPath = "";
		m_IncrNumber = 0;
		m_BkupDiskNumber = 0;
		m_BkupFileNumber = 0;
		m_IncrNewDisk = false;
		m_DirectCD = false;
		m_Unattend = false;
		m_HistFileName = "";
		backupProcessor.HistPath = "";
		fileName = null;
		ClearList();
		mainframe.backupView.optionsPage.setDefaults();

		backupProcessor.CleanDirEntry();
		
		UpdateAllViews(BackupView.HINT_DIRCHG);
		UpdateAllViews(BackupView.HINT_OPEN);
		UpdateAllViews();
		updateWindowTitle();
		isDirty = false;
	}

	/**
	 * Read the backup history for an opened configuration document.
	 *
	 * @param lpszPathName {@link #fileName}
	 * @return success
	 */
	boolean OnOpenDocument(String lpszPathName) {
		boolean isOK = true;

		backupProcessor.CleanDirEntry();
		// History is read only for incremental configurations. If the read fails, the last backup
		// times are zeroed.
		if (m_BkupType != BACKUP_FULL) {
			File histFile = new File(lpszPathName);
			backupProcessor.HistPath = histFile.getParent();
			try {
				isOK = backupProcessor.ReadHist(false);
			} catch (IOException ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(mainframe, ex.toString(), Main.bundle.getString("Main_title"), JOptionPane.ERROR_MESSAGE);
				isOK = false;
			} finally {
				// Passwords are cleared whether or not the history read succeeded.
				backupProcessor.clearPasswords();
			}
			if (isOK) {
				mainframe.restoreFilesTableModel.setInitialSort();
			} else {
				m_LastFull = 0;
				m_LastIncr = 0;
				UpdateAllViews();
			}
		}
		UpdateAllViews(BackupView.HINT_DIRCHG);
		UpdateAllViews(BackupView.HINT_OPEN);
		isDirty = false;

		return true;
	}

	Object syncCancel = new Object();

	/**
	 * Version 5 used for configurations file.
	 */
	static final short version = 5;

	/**
	 * Marker short written before each string.
	 */
	static final short unicodeMarker = -257;

	/**
	 * Marker short written after {@link #unicodeMarker}, before the string length.
	 */
	static final short highValues = -1;

	static final int MESSAGE_OPTION = 99;
	
	static final int DEFAULT_RETURN = 100;
	
	/**
	 * Ask the user whether to cancel a running backup or restore.
	 *
	 * @param pCancelMsg Optional cancel message
	 * @return result
	 */
	int CancelRun(String pCancelMsg) {
		// Returns 1 if no backup or restore is running, 2 if cancelling (now or already), and 0 if
		// the user chose to continue.
		int Ret = 1;
		if (!backupProcessor.m_IsBkupInProg && !backupProcessor.m_IsRestInProg) {
			// Nothing.
			Ret = 1;
		} else if (backupProcessor.m_MustCancel) {
			// Already cancelled.
			Ret = 2;
		} else {
			String theMessage;
			if (pCancelMsg != null) {
				theMessage = pCancelMsg;
			} else {
				theMessage = Main.bundle.getString("MSG0043");
			}
			// Holding the lock while the prompt is shown and the cancel flags are set means
			// callers on other threads answer one at a time.
			synchronized (syncCancel) {
				int Resp = LogMessageBox(theMessage, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, true);
				// Only No cancels. Yes or a closed dialog returns 0.
				if (Resp == JOptionPane.NO_OPTION) {
					// set command to abort.
					Ret = 2;
					backupProcessor.m_MustCancel = true;
					backupProcessor.pBkupFile.Cancel();
					backupProcessor.pHistFile.Cancel();

					backupProcessor.Operation = Main.bundle.getString("MSG0044");
					UpdateAllViews(0);
				} else {
					Ret = 0;
				}
			}
		}
		return Ret;
	}

	void UpdateAllViews() {
		UpdateAllViews(0);
	}

	/**
	 * Update view windows.
	 *
	 * @param hint update hint
	 */
	void UpdateAllViews(int hint) {
		mainframe.backupView.onUpdate(hint);
	}

	/**
	 * Load application configurations file.
	 *
	 * @param in input stream
	 * @param streamLength length of the file
	 * @return false if the file was rejected as newer than this version
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @see FileInputStream
	 */
	boolean loadData(InputStream in, int streamLength) throws UnsupportedEncodingException, IOException {
		boolean isOK = true;

		ByteBuffer docBuffer = ByteBuffer.allocate(streamLength);
		docBuffer.order(ByteOrder.LITTLE_ENDIAN);

		int readCount = in.read(docBuffer.array());
		docBuffer.limit(readCount);

		// A file newer than this code's version is rejected and the document is cleared. Older
		// versions are read field by field, with defaults for fields added later.
		int fileVersion = docBuffer.getShort();
		if (fileVersion > version) {
			JOptionPane.showMessageDialog(mainframe,
					Main.bundle.getString("MSG0004"),
					Main.bundle.getString("Error_Title"), JOptionPane.ERROR_MESSAGE);
			isOK = false;
		}
		if (isOK) {
			// Versions before 5 stored times in MFC format.
			if (fileVersion >= 5) {
				m_LastFull = docBuffer.getLong();
				m_LastIncr = docBuffer.getLong();
			} else {
				m_LastFull = Utility.getMfcTime(docBuffer);
				m_LastIncr = Utility.getMfcTime(docBuffer);
			}
			m_BkupType = docBuffer.getInt();

			m_HistFileName = getString(docBuffer);
			m_BkupPath = getString(docBuffer);

			// Short
			m_IncrNumber = docBuffer.getShort();
			m_BkupDiskNumber = docBuffer.getShort();
			m_IncrNewDisk = getBoolean(docBuffer);

			if (fileVersion >= 3) {
				m_DirectCD = getBoolean(docBuffer);
			} else {
				m_DirectCD = false;
			}

			if (fileVersion >= 4) {
				m_BkupFileNumber = docBuffer.getShort();
				m_Unattend = getBoolean(docBuffer);
			} else {
				// Files before version 4 had no separate file number, so it starts from the
				// incremental number.
				m_BkupFileNumber = m_IncrNumber;
				m_Unattend = false;
			}
			
			if (fileVersion >= 5) {
				// Long.
				maxFileSize = docBuffer.getLong();
				isEncrypted = getBoolean(docBuffer);
				isCaseSensitive = getBoolean(docBuffer);
				rememberPassword = getBoolean(docBuffer);
				// Length of salt plus encrypted password, zero if none.
				int passLeng = docBuffer.getInt();
				if (passLeng == 0) {
					passwordEncrypted = null;
				} else {
					docBuffer.get(passwordSalt);
					passwordEncrypted = new byte[passLeng - passwordSalt.length];
					docBuffer.get(passwordEncrypted);
				}
				// Long.
				maxDirectorySize = docBuffer.getLong();
				freeSpace = docBuffer.getLong();
			}

			pEntryFirst = null;
			pEntryLast = null;

			BkupEntry pEntry = new BkupEntry();

			// End of assignment to header entities.
			while (true) {
				pEntry.File = getString(docBuffer);
				if (pEntry.File.isEmpty()) {
					// End of data.
					break;
				}

				pEntry.DoSubdirs = getBoolean(docBuffer);
				pEntry.DoExclude = getBoolean(docBuffer);
				pEntry.DoHiddenDirs = false;
				// Version 1 files hold an exclude value that is ignored, and they have no hidden
				// flag. Version 2 and later read the hidden flag.
				if (fileVersion == 1) {
					pEntry.DoExclude = false;
				}
				if (fileVersion > 1) {
					pEntry.DoHiddenDirs = getBoolean(docBuffer);
				}
				if (fileVersion >= 4) {
					pEntry.SubdirWildCard = getBoolean(docBuffer);
				} else {
					pEntry.SubdirWildCard = false;
				}
				AddEntry(pEntry);

				// More data to read.
				pEntry = new BkupEntry();
			}
			Format();
		}
		if (!isOK) {
			DeleteContents();
		}
		return isOK;
	}

	/**
	 * Save application configurations.
	 * <p>
	 * The include list is terminated by an empty string.
	 *
	 * @param out output stream to file
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	void storeData(OutputStream out) throws UnsupportedEncodingException, IOException {
		// The buffer is written out before each entry, so the header and any single entry must
		// each fit in 4096 bytes. A larger one makes put throw BufferOverflowException.
		ByteBuffer docBuffer = ByteBuffer.allocate(4096);
		docBuffer.order(ByteOrder.LITTLE_ENDIAN);

		docBuffer.putShort(version);

		// Rebuilds the entry list from the edited text, so the saved entries match what the user
		// sees. The field order below must mirror the version 5 branch of loadData.
		Parse();

		// Long
		docBuffer.putLong(m_LastFull);
		docBuffer.putLong(m_LastIncr);
		docBuffer.putInt(m_BkupType);

		putString(docBuffer, m_HistFileName);
		putString(docBuffer, m_BkupPath);

		// Short
		docBuffer.putShort(m_IncrNumber);
		docBuffer.putShort(m_BkupDiskNumber);
		putBoolean(docBuffer, m_IncrNewDisk);

		putBoolean(docBuffer, m_DirectCD);

		// a new value since version 4
		// Short
		docBuffer.putShort(m_BkupFileNumber);

		// a new boolean since version 4
		putBoolean(docBuffer, m_Unattend);

//Long booleans and MessageString since version 5
		docBuffer.putLong(maxFileSize);
		putBoolean(docBuffer, isEncrypted);
		putBoolean(docBuffer, isCaseSensitive);
		putBoolean(docBuffer, rememberPassword);
		if (passwordEncrypted == null) {
			// zero int
			docBuffer.putInt(0);
		} else {
			// int
			docBuffer.putInt(passwordEncrypted.length + passwordSalt.length);
			docBuffer.put(passwordSalt);
			docBuffer.put(passwordEncrypted);
		}
		// Long.
		docBuffer.putLong(maxDirectorySize);
		docBuffer.putLong(freeSpace);

// backup include list
		int leng;
		// Writes out what has been gathered so far, either the header or the previous entry, then
		// reuses the buffer.
		for (BkupEntry pEntry = pEntryFirst; pEntry != null; pEntry = pEntry.pNext) {
			docBuffer.flip();
			leng = docBuffer.remaining();
			out.write(docBuffer.array(), 0, leng);
			docBuffer.clear();
			
			putString(docBuffer, pEntry.File);

			putBoolean(docBuffer, pEntry.DoSubdirs);
			putBoolean(docBuffer, pEntry.DoExclude);
			putBoolean(docBuffer, pEntry.DoHiddenDirs);
			putBoolean(docBuffer, pEntry.SubdirWildCard);
		}
		// The empty string ends the include list for loadData.
		putString(docBuffer, "");
		docBuffer.flip();
		leng = docBuffer.remaining();
		out.write(docBuffer.array(), 0, leng);
		docBuffer.clear();
	}

	/**
	 * Write string to {@link ByteBuffer}.
	 * <p>
	 * Written as {@link #unicodeMarker}, {@link #highValues}, a short count of
	 * characters, then the characters in UTF-16LE.
	 *
	 * @param docBuffer document buffer for filling
	 * @param str string to use
	 * @throws UnsupportedEncodingException
	 */
	static void putString(ByteBuffer docBuffer, String str) throws UnsupportedEncodingException {
		// The short -257 is written little-endian as FF FE, then highValues as FF FF. So "abc"
		// becomes FF FE FF FF 03 00 followed by 6 text bytes, 12 bytes in all. The empty string is
		// 6 bytes and marks the end of the include list.
		docBuffer.putShort(unicodeMarker);

		docBuffer.putShort(highValues);
		// This count is in characters, not bytes. getString reads it as unsigned, so lengths up to
		// 65535 round-trip.
		short len = (short) str.length();
		docBuffer.putShort(len);
		docBuffer.put(str.getBytes("UTF-16LE"));
	}

	/** Read a CString format string from the saved data. */
	static String getString(ByteBuffer docBuffer) throws UnsupportedEncodingException {
		docBuffer.mark();
		byte[] head = new byte[6];
		// The header is at most 6 bytes, and fewer are read near the end of the buffer so that get
		// does not underflow. Unread header bytes stay zero.
		int getLeng = docBuffer.remaining();
		if (getLeng > 6) {
			getLeng = 6;
		}
		docBuffer.get(head, 0, getLeng);

		int length = 0;
		int skip = 0;
		String encoding = null;

		// One byte marker, two byte length, ASCII.
		if (head[0] == highValues && (head[1] != (highValues - 1) || head[2] != highValues)) {
			length = head[1] & 0x0ff | (head[2] & 0x0ff) << 8;
			encoding = "US-ASCII";
			skip = 3;
		}
		// One byte length, ASCII.
		if (head[0] != highValues) {
			length = head[0];
			length &= 0x0ff;
			encoding = "US-ASCII";
			skip = 1;
		}
		// Unicode marker, one byte length.
		if (head[0] == highValues && head[1] == (highValues - 1) && head[2] == highValues && head[3] != highValues) {
			length = head[3];
			length &= 0x0ff;
			length *= 2;
			encoding = "UTF-16LE";
			skip = 4;
		}
		// Unicode marker, two byte length.
		if (head[0] == highValues && head[1] == (highValues - 1) && head[2] == highValues && head[3] == highValues) {
			length = head[4] & 0x0ff | (head[5] & 0x0ff) << 8;
			length *= 2;
			encoding = "UTF-16LE";
			skip = 6;
		}

		// Rewind to the mark and skip only the bytes that belong to the detected header.
		docBuffer.reset();
		docBuffer.get(head, 0, skip);

		byte[] stringBytes = new byte[length];
		docBuffer.get(stringBytes);
		return new String(stringBytes, encoding);
	}

	static void putBoolean(ByteBuffer docBuffer, boolean bool) {
		int temp;
		if (bool) {
			temp = 1;
		} else {
			temp = 0;
		}
		docBuffer.putInt(temp);
	}

	static boolean getBoolean(ByteBuffer docBuffer) {
		return docBuffer.getInt() != 0;
	}

	// Message handlers
	/**
	 * File &gt; New.
	 *
	 * @return success
	 */
	boolean fileNew() {
		boolean isOK = false;

		if (backupProcessor.m_IsBkupInProg || backupProcessor.m_IsRestInProg) {
			Toolkit.getDefaultToolkit().beep();
		} else if (!checkSave()) {
			isOK = false;
		} else {
			DeleteContents();
			isOK = true;
		}
		return isOK;
	}

	/**
	 * File &gt; Exit.
	 * <p>
	 * Checks for saving or halting.
	 * @return success
	 */
	boolean fileExit() {
		boolean isOK = false;

		if (backupProcessor.m_IsBkupInProg || backupProcessor.m_IsRestInProg) {
			Toolkit.getDefaultToolkit().beep();
		} else if (!checkSave()) {
			isOK = false;
		} else {
			System.exit(0);
			isOK = true;
		}
		return isOK;
	}

	/**
	 * File &gt; Open ...
	 * <p>
	 * Checks for saving or halting.<br>
	 * Requests file to open.
	 * @return success
	 */
	boolean fileOpen() {
		boolean isOK = true;

		// Use a dialog box to get the name of a configuration to load and run.
		if (backupProcessor.m_IsBkupInProg || backupProcessor.m_IsRestInProg) {
			Toolkit.getDefaultToolkit().beep();
			isOK = false;
		} else if (!checkSave()) {
			isOK = false;
		} else {
			isOK = false;
			while (!isOK) {
				isOK = true;

				JFileChooser fileChooser = new JFileChooser();

				// Set title of box from string in properties file.
				fileChooser.setDialogTitle(Main.bundle.getString("MSG0005"));
				// Setting current directory, if there is a preference to do so.
				Preferences prefs = Preferences.userNodeForPackage(Main.class);
				String currentDirectory = prefs.get("pb1CurrentDirectory", null);
				if (currentDirectory != null) {
					fileChooser.setCurrentDirectory(new File(currentDirectory));
				}
				// Allow selection of files, but not directories.
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

				// Allow only configuration files.
				FileFilter filter = new FileNameExtensionFilter(Main.bundle.getString("Dialogsave_filetype"), "pb1");
				fileChooser.setFileFilter(filter);
				fileChooser.setAcceptAllFileFilterUsed(false);

				// Allow only one file to be selected.
				fileChooser.setMultiSelectionEnabled(false);

				fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);

				// Popup a modal fileChooser.
				int returnVal = fileChooser.showOpenDialog(mainframe);

				// Remember the directory for next time.
				currentDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
				prefs.put("pb1CurrentDirectory", currentDirectory);

				try {
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = fileChooser.getSelectedFile();
						String newFileName = file.getAbsolutePath();
						fileOpen(newFileName);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(mainframe, ex.toString(), Main.bundle.getString("Error_Title"), JOptionPane.ERROR_MESSAGE);
					isOK = false;
				}
			}
		}
		return isOK;
	}

	/**
	 * Open the named configuration file.
	 * <p>
	 * Starts a pending command line backup once the file is loaded.
	 *
	 * @param tempFileName file to open
	 * @return success
	 */
	boolean fileOpen(String tempFileName) {
		boolean isOK = true;
		try {
			DeleteContents();
			internalFileOpen(tempFileName);
			OnOpenDocument(fileName);
			UpdateAllViews(0);
			// A pending command-line backup starts only after a load that set fileName and left
			// the document clean. Otherwise the request is dropped.
			if (Main.iCmdLineBackup == 1 && fileName != null && !isDirty) {
				Main.iCmdLineBackup = 2;
				mainframe.backupView.backupPage.onButtonStart();
			} else {
				Main.iCmdLineBackup = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(mainframe, ex.toString(), Main.bundle.getString("Error_Title"), JOptionPane.ERROR_MESSAGE);
			DeleteContents();
			isOK = false;
		}
		return isOK;
	}

	void internalFileOpen(String tempFileName) throws Exception {
		File tempFile = new File(tempFileName);
		int streamLength = (int) tempFile.length();
		FileInputStream in = new FileInputStream(tempFile);
		boolean isOK;
		try {
			isOK = loadData(in, streamLength);
		} finally {
			in.close();
		}
		// A rejected file leaves the document cleared and untitled.
		if (!isOK) {
			return;
		}
		fileName = tempFile.getAbsolutePath();
		updateWindowTitle();
		updateMRUList();
		isDirty = false;
		mainframe.statusLabel.setText(String.format(Main.bundle.getString("MSG0006"), fileName));
	}

	/**
	 * Save.
	 *
	 * @return success
	 */
	boolean fileSave() {
		return fileSave(fileName);
	}

	/**
	 * Save.
	 *
	 * @param tempFileName file name to save to, or null to ask for one
	 * @return success
	 */
	boolean fileSave(String tempFileName) {
		boolean isOK = true;
		String msg = validate();
		if (msg != null) {
			LogMessageBox(msg, MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
			isOK = false;
		}
		if (isOK) {
			if (tempFileName == null) {
				isOK = fileSaveAs();
			} else {
				try {
					isOK = internalFileSave(tempFileName);
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(mainframe, ex.toString(), Main.bundle.getString("Error_Title"), JOptionPane.ERROR_MESSAGE);
					isOK = false;
				}
			}
		}
		if (!isOK) {
			mainframe.statusLabel.setText(Main.bundle.getString("MSG0081"));
		}
		UpdateAllViews(0);

		return isOK;
	}

	boolean internalFileSave(String tempFileName) throws Exception {
		File tempFile = new File(tempFileName);
		OutputStream out = new FileOutputStream(tempFile);
		try {
			storeData(out);
		} finally {
			out.close();
		}
		fileName = tempFile.getAbsolutePath();
		updateWindowTitle();
		updateMRUList();
		isDirty = false;
		mainframe.statusLabel.setText(String.format(Main.bundle.getString("MSG0002"), fileName));

		return true;
	}

	/**
	 * Check entries for validity prior to saving file.
	 *
	 * @return error message, or null if valid
	 */
	String validate() {
		String msg = null;
		if (m_BkupPath.length() > 0) {
			File file = new File(m_BkupPath);
			if (!file.isAbsolute()) {
				msg = String.format(Main.bundle.getString("MSG0079"), m_BkupPath);
			}
		}
		if (msg == null) {
			// Parse also normalizes m_BkupList. Every entry must be an absolute path.
			Parse();
			for (BkupEntry entry = pEntryFirst; entry != null; entry = entry.pNext) {
				File file = new File(entry.File);
				if (!file.isAbsolute()) {
					msg = String.format(Main.bundle.getString("MSG0080"), entry.File);
					break;
				}
			}
		}
		// These limits apply even when a message is returned. Zero or negative becomes the
		// default, and anything below 2048 becomes 2048.
		if (maxFileSize <= 0) {
			maxFileSize = 2145435648L;
		}
		if (maxFileSize < 2048) {
			maxFileSize = 2048;
		}
		return msg;
	}

	/**
	 * Maintain MRU list.
	 * <p>
	 * Add the current open file to list.
	 */
	void updateMRUList() {
		getMRUList();
		int ix = 0;
		// Removes every copy of the file before inserting it at the front, so the list holds no
		// duplicates. It is then trimmed to mruLimit entries.
		while (ix != -1) {
			ix = mruList.indexOf(fileName);
			if (ix != -1) {
				mruList.remove(ix);
			}
		}
		mruList.add(0, fileName);
		while (mruList.size() > mruLimit) {
			mruList.remove(mruList.size() - 1);
		}
		Preferences prefs = Preferences.userNodeForPackage(Main.class);
		// All MRU keys are removed before rewriting. getMRUList stops at the first missing key, so
		// the keys must stay contiguous with no stale entries beyond a shorter list.
		for (ix = 0; ix < mruLimit; ix++) {
			prefs.remove("MRU" + ix);
		}
		for (ix = 0; ix < mruList.size(); ix++) {
			prefs.put("MRU" + ix, mruList.get(ix));
		}
		installMRUList();
	}

	/**
	 * Retrieve MRU list from preferences.
	 */
	void getMRUList() {
		mruList.clear();
		Preferences prefs = Preferences.userNodeForPackage(Main.class);
		for (int ix = 0; ix < mruLimit; ix++) {
			String entry = prefs.get("MRU" + ix, null);
			// The first missing key ends the list. Duplicates in preferences are skipped.
			if (entry == null) {
				break;
			}
			if (mruList.indexOf(entry) == -1) {
				mruList.add(entry);
			}
		}
	}

	/**
	 * Change the File | MRU menu items from current list.
	 */
	void installMRUList() {
		for (Component item : mruComponents) {
			mainframe.menuFile.remove(item);
		}
		mruComponents.clear();
		Component[] components = mainframe.menuFile.getMenuComponents();
		int ix;
		// Leaves ix on the separator after the save items, so MRU items are inserted directly
		// below it.
		for (ix = 0; ix < components.length && components[ix] != mainframe.menuFileSaveSeparator; ix++) {
			// Find the separator after the save items.
		}
		for (String mruItem : mruList) {
			JMenuItem menuItem = new JMenuItem(mruItem);
			menuItem.setFont(mainframe.getFont());
			mainframe.menuFile.add(menuItem, ++ix);
			mruComponents.add(menuItem);
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					mruActionPerformed(evt);
				}
			});
			menuItem.setActionCommand(mruItem);
		}
		// A closing separator is added only when there are MRU items. It is tracked in
		// mruComponents so the next install removes it too.
		if (mruList.size() > 0) {
			JSeparator sep = new JSeparator();
			mainframe.menuFile.add(sep, ++ix);
			mruComponents.add(sep);
		}
	}

	/**
	 * Open file from MRU list.
	 *
	 * @param evt event information
	 */
	void mruActionPerformed(ActionEvent evt) {
		String fileToLoad = evt.getActionCommand();
		fileOpen(fileToLoad);
	}

	/**
	 * If there are unsaved changes, ask user for processing request.
	 * <ul>
	 * <li>Yes Save changes to file.
	 * <li>No Don't save changes to file.
	 * <li>Cancel Return now, changes are yet uncommitted.
	 * </ul>
	 *
	 * @return should continue
	 */
	boolean checkSave() {
		// Yes saves, and continues only if the save succeeds. No continues without saving. Cancel
		// or closing the dialog stops.
		if (isDirty) {
			String tempFileName = fileName;
			if (tempFileName == null) {
				tempFileName = Main.bundle.getString("Main_title_untitled");
			}
			int resp = JOptionPane.showConfirmDialog(mainframe, String.format(Main.bundle.getString("MSG0007"), tempFileName), Main.bundle.getString("Main_title"), JOptionPane.YES_NO_CANCEL_OPTION);
			switch (resp) {
			case JOptionPane.YES_OPTION:
				return fileSave();
			case JOptionPane.NO_OPTION:
				return true;
			default:
				break;
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Update title of frame
	 */
	void updateWindowTitle() {
		String titleFileName;
		if (fileName == null) {
			titleFileName = Main.bundle.getString("Main_title_untitled");
		} else {
			File titleFile = new File(fileName);
			titleFileName = titleFile.getName();
		}
		mainframe.setTitle(titleFileName + " - " + Main.bundle.getString("Main_title"));
	}

	/**
	 * Save As ...
	 *
	 * @return success
	 *
	 */
	boolean fileSaveAs() {
		boolean isOK = false;

		// Use a dialog box to get the name to save the configuration as.
		while (!isOK) {
			isOK = true;

			JFileChooser fileChooser = new JFileChooser();

			// Set title of box from string in properties file.
			fileChooser.setDialogTitle(Main.bundle.getString("MSG0001"));
			// Setting current directory, if there is a preference to do so.
			Preferences prefs = Preferences.userNodeForPackage(Main.class);
			String currentDirectory = prefs.get("pb1CurrentDirectory", null);
			if (currentDirectory != null) {
				fileChooser.setCurrentDirectory(new File(currentDirectory));
			}
			// Allow selection of files, but not directories.
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			// Allow only configuration files.
			FileFilter filter = new FileNameExtensionFilter(Main.bundle.getString("Dialogsave_filetype"), "pb1");
			fileChooser.setFileFilter(filter);
			fileChooser.setAcceptAllFileFilterUsed(false);

			// Allow only one file to be selected.
			fileChooser.setMultiSelectionEnabled(false);

			fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);

			// Popup a modal fileChooser.
			int returnVal = fileChooser.showSaveDialog(mainframe);

			// Remember the directory for next time.
			currentDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
			prefs.put("pb1CurrentDirectory", currentDirectory);

			try {
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					String newFileName = file.getAbsolutePath();
					if (!newFileName.toLowerCase().endsWith(".pb1")) {
						newFileName += ".pb1";
					}
					// Declining to overwrite shows the dialog again. Cancelling the dialog returns
					// false.
					if (new File(newFileName).exists()) {
						int resp = JOptionPane.showConfirmDialog(mainframe, String.format(Main.bundle.getString("MSG0003"), newFileName), Main.bundle.getString("MSG0001"), JOptionPane.YES_NO_OPTION);
						if (resp != JOptionPane.YES_OPTION) {
							isOK = false;
							continue;
						}
					}
					isOK = fileSave(newFileName);
				} else {
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(mainframe, ex.toString(), Main.bundle.getString("Error_Title"), JOptionPane.ERROR_MESSAGE);
				isOK = false;
			}
		}
		return isOK;
	}

	int LogMessageBox(String lpszText) {
		return LogMessageBox(lpszText, MESSAGE_OPTION, JOptionPane.INFORMATION_MESSAGE, true);
	}

	/**
	 * Logs the text and optionally shows a dialog on the event dispatch thread. Callers on other
	 * threads block until it has run.
	 */
	int LogMessageBox(String lpszText, int optionType, int messageType, boolean DoBox) {
		LocalLog localLog = new LocalLog();
		localLog.lpszText = lpszText;
		localLog.optionType = optionType;
		localLog.messageType = messageType;
		localLog.DoBox = DoBox;
		if (SwingUtilities.isEventDispatchThread()) {
			localLog.run();
		} else {
			boolean done = false;
			// An interrupt retries the wait so that the dialog result is still collected. A
			// failure inside the dialog stops waiting.
			while (!done) {
				try {
					SwingUtilities.invokeAndWait(localLog);
					done = true;
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				} catch (InvocationTargetException ie) {
					ie.printStackTrace();
					done = true;
				}
			}
		}
		return localLog.Ret;
	}

	class LocalLog implements Runnable {
		String lpszText;
		int optionType;
		int messageType;
		boolean DoBox;
		int Ret;
		@Override
		public void run() {
			DateFormat dateformat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
			Date date = new Date();
			String dateOut = dateformat.format(date);

			// Text starting with "MSG" is treated as a resource bundle key and replaced by its
			// message.
			if (lpszText.startsWith("MSG")) {
				lpszText = Main.bundle.getString(lpszText);
			}

			// Write to log file beside the configuration file.
			if (fileName != null) {
				try {
					File docFile = new File(fileName);
					File directory = docFile.getParentFile();
					File logFile = new File(directory, "PBackup.log");
					PrintStream ps = new PrintStream(new FileOutputStream(logFile, true));
					ps.println(dateOut + " " + lpszText);
					ps.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			mainframe.progressMessageText.append(dateOut + ' ' + lpszText + '\n');

			// Any shown dialog resets Main.iCmdLineBackup to 0. DEFAULT_RETURN stands for boxes
			// that offer no choice.
			if (DoBox) {
				Main.iCmdLineBackup = 0;
				if (optionType == MESSAGE_OPTION) {
					JOptionPane.showMessageDialog(mainframe, lpszText, Main.bundle.getString("Main_title"), messageType);
					Ret = DEFAULT_RETURN;
				} else {
					Ret = JOptionPane.showConfirmDialog(mainframe, lpszText, Main.bundle.getString("Main_title"), optionType, messageType);
				}
			} else {
				Ret = DEFAULT_RETURN;
			}
		}
	}

	/**
	 * Display about box.
	 */
	void aboutBox() {
		ImageIcon windowIcon = new ImageIcon(ClassLoader.getSystemResource("torvenix/pbackup/optical-mouse-32x32.png"));
		JOptionPane.showMessageDialog(mainframe, String.format(Main.bundle.getString("MSG0074"), " 3.08 (2011/12/19)"), Main.bundle.getString("MSG0075"), JOptionPane.INFORMATION_MESSAGE, windowIcon);
	}
}
