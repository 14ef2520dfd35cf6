package torvenix.pbackup;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.zip.DataFormatException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class BackupProcessor implements Runnable {

	
	// capacity for all reading and writing buffers
	final static int SizeBuffer = 65536;
	
	byte [] pBuffer = new byte [SizeBuffer];
	

	// current status for display
	String m_RestBkupPath = new String();
	String Operation = new String();
	String CopyingFileName = new String();
	String BkupFileName = new String();
	int NumFilesCopied;
	int NumKBCopied;
	short m_DiskNumber;

	// interfacing variables
	boolean m_IsBkupInProg, m_IsRestInProg;
	boolean skippingFiles;
	
	// Cancel button pressed flag
	volatile boolean m_MustCancel;
	
	
	// list of directory names 
	int ixDirEntryPrior;
	Vector<BkupEntry> entryExclVec = new Vector<BkupEntry>();
	
	ZFile pHistFile = new ZFile(SizeBuffer, 10240, 0);
	ZFile pBkupFile = new ZFile(2048000, SizeBuffer, 0);


	long TimeFull;
	long TimeIncr;
	String Dest;
	
	Vector<DirEntry> directoryVec = new Vector<DirEntry>();
	Map<String,DirEntry> directoryMap = new HashMap<String,DirEntry>();
	

	// program path for history file
	String HistPath = new String();
	
	// how to handle overwrite
	int m_Overwrite;

	BackupDoc backupDoc;
	Mainframe mainframe;
	
	Thread thread;
	
	DirEntry[] restoreEntries;
	
	// constructor
	public BackupProcessor(BackupDoc backupDoc) {
		this.backupDoc = backupDoc;
		this.mainframe = backupDoc.mainframe;
	}

	Object lockInvoke = new Object();
	
	// operation to be performed by the worker thread
	int operation;
	static final int OP_BACKUP = 1;
	static final int OP_RESTORE = 2;
	void invoke(int operation, String DestP, int OverwriteP, DirEntry[] restoreEntries) {
		synchronized(lockInvoke) {
		// if thread is still running, cannot invoke now
		if (thread != null && thread.isAlive())
			return;
		
		if (operation == OP_BACKUP) {
			boolean isOK = backupDoc.fileSave();
			if (!isOK)
				return;
		}
		
		this.operation = operation;
		this.restoreEntries = restoreEntries;
		Dest = DestP;
		m_Overwrite = OverwriteP;
		
		thread = new Thread(this);
		thread.start();
		}
	}

	// thread run routine
	public void run() {

		try {
			switch (operation) {
			case OP_BACKUP:
				DoBackup();
				break;
			case OP_RESTORE:
				DoRestore();
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			backupDoc.LogMessageBox(ex.toString(), BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
		} finally {
			DirEntry.endCmd();
			clearPasswords();
		}
	
		
	}
	
	void clearPasswords() {
		pBkupFile.password = null;
		pHistFile.password = null;
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:DoBackup
	//
	//    Description       : Run a full or incremental backup: open the history
	//                        and backup files, back up the configured entries
	//                        and write the history.
	//
	/////////////////////////////////////////////////////////////////////////////
	void DoBackup() {
		
		boolean isOK = true;

		// check type of backup operation and initialize counters
		/////////////////////////////////////////////////////////////////////////////
		if (backupDoc.m_BkupType == BackupDoc.BACKUP_FULL) {
			backupDoc.m_LastFull = 0;
			backupDoc.m_LastIncr = 0;
		}
		
		// repaint menu bar
		m_IsBkupInProg = true;
		m_MustCancel = false;
		if (backupDoc.m_BkupType == BackupDoc.BACKUP_FULL)
			Operation = Main.bundle.getString("MSG0045");
		else
			Operation = Main.bundle.getString("MSG0046");
		CopyingFileName = "";
		BkupFileName = "";
		NumFilesCopied = 0;
		NumKBCopied = 0;
		backupDoc.UpdateAllViews(BackupView.HINT_START);
		backupDoc.LogMessageBox(Operation, BackupDoc.MESSAGE_OPTION, JOptionPane.INFORMATION_MESSAGE, false);
		
		// make pointer available for ZFile to get maximum disk space
		pBkupFile.histZFile = pHistFile;
		pBkupFile.setMaxFileLength(backupDoc.maxFileSize);
		pBkupFile.maxDirectorySize = backupDoc.maxDirectorySize;
		pBkupFile.freeSpace = backupDoc.freeSpace;

		// run the backup steps
		/////////////////////////////////////////////////////////////////////////////
		try {
			
			// create objects
			if (isOK)
				isOK = OpenHistFile();
			if (isOK)
				isOK = OpenBkupFile(backupDoc.m_BkupType == BackupDoc.BACKUP_FULL
					|| backupDoc.m_IncrNewDisk);
			if (isOK)
				isOK = BackupFiles();
			if (isOK)
				isOK = CopyHistory(true, false);
			if (isOK) {
				m_DiskNumber = backupDoc.m_BkupDiskNumber = pBkupFile.GetDiskNum();
				backupDoc.m_BkupFileNumber = pBkupFile.GetFileNum();
			}
			
			// close backup file completely
			boolean isClosed = pBkupFile.Close();
			if (!isClosed)
				isOK = false;
			
			// for DirectCD, ask the user whether to continue
			if (isOK && backupDoc.m_DirectCD) {
				backupDoc.UpdateAllViews(0);
				int ret = backupDoc.CancelRun(Main.bundle.getString("MSG0013"));
				if (ret != JOptionPane.YES_OPTION)
					isOK = false;
			}

			// rewrite the history file
			if (isOK)
				isOK = CopyHistory(true, true);

			if (!isOK) {
				String temp = pBkupFile.GetFileName();
				if (temp != null) {
					File tempFile = new File(backupDoc.m_BkupPath, temp);
					tempFile.delete();
				}
			}
			
			// close history file
			isClosed = this.pHistFile.Close();
			if (!isClosed)
				isOK = false;

		}
		catch (Exception ex) {
			ex.printStackTrace();
			backupDoc.LogMessageBox(Main.bundle.getString("MSG0011") + "\n" + ex.toString());
			isOK = false;
		}

		// Done
		/////////////////////////////////////////////////////////////////////////////
		
		// reset progress flags
		m_IsBkupInProg = false;
		m_MustCancel = false;
		
		// after a successful backup, further backups are incremental
		int SaveBkupType = backupDoc.m_BkupType;
		if (isOK)
			backupDoc.m_BkupType = BackupDoc.BACKUP_INCREMENTAL;
		
		isBackupOK = isOK;
		// save the document on success, otherwise reload it from disk
		boolean retry = true;
		while (retry) {
			retry = false;
		    try {
				java.awt.EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						if (isBackupOK) {
							// save config and history file now
							backupDoc.fileSave();
						} else {
							backupDoc.fileOpen(backupDoc.fileName);
						}
				    }
				});
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				retry = true;
			} catch (InvocationTargetException ex) {
				ex.printStackTrace();
			}		
		}

		// Finalization
		/////////////////////////////////////////////////////////////////////////////

		// clear file name displays
		CopyingFileName = "";

		// if a mount message was shown, clear command line parameter
		if (pBkupFile.MountMessageDone)
			Main.iCmdLineBackup = 0;

		// disable exit if backup failed
		if (!isOK)
			Main.iCmdLineBackup = 0;
	
		// prepare status message
		if (isOK)
			if (SaveBkupType == BackupDoc.BACKUP_FULL)
				Operation = Main.bundle.getString("MSG0047");
			else
				Operation = Main.bundle.getString("MSG0048");
		else
			if (SaveBkupType == BackupDoc.BACKUP_FULL)
				Operation = Main.bundle.getString("MSG0049");
			else
				Operation = Main.bundle.getString("MSG0050");
		backupDoc.LogMessageBox(Operation, BackupDoc.MESSAGE_OPTION, JOptionPane.INFORMATION_MESSAGE, false);

		// update views
		backupDoc.UpdateAllViews(BackupView.HINT_STOP);
		backupDoc.UpdateAllViews(BackupView.HINT_DIRCHG);
		
		// if command line was backup, lets close the program now
		if (Main.iCmdLineBackup == 2)
			backupDoc.fileExit();
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:OpenHistFile
	//
	//    Description       : Will create the history file for a full backup
	//                        or open it for append for an incremental backup.
	//    Out Parameters    : false on error and messagebox is posted
	//
	/////////////////////////////////////////////////////////////////////////////
	boolean OpenHistFile() throws IOException {

  	boolean isOK = true;

		// find the directory containing the history file
		File backupDocFile = new File(backupDoc.fileName);
		HistPath = backupDocFile.getParent();
		
		// at first, get the system date
		GregorianCalendar time = new GregorianCalendar();

		// clear dir entries and set file date to zero on full backup
		if (backupDoc.m_BkupType == BackupDoc.BACKUP_FULL)
			CleanDirEntry();
		
		// create next file name
		if (isOK)
			if (backupDoc.m_BkupType == BackupDoc.BACKUP_FULL) {
				
				// ensure proper file name
				int SeqNum;
				for (SeqNum=1; SeqNum<1035 && isOK; SeqNum++) {
					String aSeqNum = Utility.Extended_itoa(SeqNum);
					backupDoc.m_HistFileName = String.format("%02d%02d%s00.pb2",
							time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
							aSeqNum);
					File ff = new File(HistPath, backupDoc.m_HistFileName);
					boolean IsDone = !ff.exists();
					if (IsDone)
						break;
				}
				if (SeqNum >= 1035) {
					backupDoc.LogMessageBox("MSG0014", BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
					isOK = false;
				}
				
				// set log message number to 1st backup
				backupDoc.m_IncrNumber = 1;
				
				// set start disk to 0 being a placeholder
				m_DiskNumber = 0;
				backupDoc.m_BkupFileNumber = 1;
			
				// reset disk number
				backupDoc.m_BkupDiskNumber = 0;
				backupDoc.m_BkupFileNumber = 1;
			
				// start dates at zero
				TimeIncr = 0;
				TimeFull = time.getTimeInMillis();
				
			// case sensitive flag
			int attributes = 0;
			if (backupDoc.isCaseSensitive)
				attributes |= DiskHeader.CASE_SENSITIVE;
				
			// create file appropriately
			isOK = pHistFile.Create(HistPath, backupDoc.m_HistFileName,
				TimeFull, TimeIncr, backupDoc.m_BkupDiskNumber, false, null, (short) 0,
				attributes, null);
			if (isOK)
				pHistFile.UpdateDir();
			else
				backupDoc.LogMessageBox("MSG0022", BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
		} 
		
		// else not full backup, open for append of incremental files
		else  
			
			if (isOK){

			TimeIncr = time.getTimeInMillis();
			TimeFull = backupDoc.m_LastFull;
			isOK = pHistFile.OpenOut(HistPath, backupDoc.m_HistFileName, TimeIncr);
			if (isOK) {
				backupDoc.m_IncrNumber++;
				backupDoc.m_BkupFileNumber++;
			}
			else
				backupDoc.LogMessageBox("MSG0023", BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
		}

		return isOK;
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:OpenBkupFile
	//
	//    Description       : Will open the backup                  
	//    In Parameters     : NewDiskP  - a new disk is requested. Else use the 
	//                                    file number as stored in the object    
	//    Out Parameters    : false on error and messagebox is posted
	//
	/////////////////////////////////////////////////////////////////////////////
	private boolean OpenBkupFile(boolean NewDiskP) {

    boolean isOK = true;

		// generate file name
		if (isOK) {
			String aSeqNum = Utility.Extended_itoa(backupDoc.m_BkupFileNumber);
			BkupFileName = String.format("%s%s.pb2",
				backupDoc.m_HistFileName.substring(0, 6), aSeqNum);
		}

		try {
			// create or open file
			if (isOK) {
				int optParm = 0;
				char[] password = null;
				if (backupDoc.isEncrypted) {
					// encrypted flag
					optParm = DiskHeader.ENCRYPTED;
					password = getPassword(true);
					if (password == null)
						isOK = false;
				}
				if (isOK) {
					isOK = pBkupFile.Create(backupDoc.m_BkupPath, BkupFileName, TimeFull, TimeIncr,
							backupDoc.m_BkupDiskNumber, NewDiskP, pHistFile.GetSignature(), backupDoc.m_BkupFileNumber,
							pHistFile.Header.attributes | optParm, password);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isOK = false;
			backupDoc.LogMessageBox(ex.toString(), BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
		}

		// report error
		if (!isOK)
			backupDoc.LogMessageBox("MSG0019", BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);

		return isOK;
	}

	/**
	 * If password is in password keeper, then return it; otherwise prompt for password.
	 * @param doPrompt whether to prompt when no saved password is available
	 * @return the password, or null if none
	 */
	char[] getPassword(boolean doPrompt) {
		char[] password = null;
		if (backupDoc.rememberPassword) {
			try {
				// Create PBE parameter set.
				int count = 20; // hash iteration count
				PBEParameterSpec pbeParamSpec = new PBEParameterSpec(backupDoc.passwordSalt, count);
				
				// the user name is used as the encryption password for this in-memory
				// password
				String userName = System.getProperty("user.name");
				
				// Create PBE Cipher
				PBEKeySpec pbeKeySpec = new PBEKeySpec(userName.toCharArray());
				SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
				SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
				Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");

				// Initialize PBE Cipher with key and parameters
				pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);
				byte[] clearBytes = pbeCipher.doFinal(backupDoc.passwordEncrypted);
				String clearText = new String(clearBytes, "UTF-8");
				if (clearText.startsWith("PBACKUP")) {
					clearText = clearText.substring(7);
					password = clearText.toCharArray();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// if expected password not available, empty the password and remember setting
		if (password == null) {
			mainframe.optionRememberPasswordCheck.setSelected(false);
			backupDoc.rememberPassword = false;
			mainframe.backupDoc.passwordEncrypted = null;
		}
		
		if (password == null && doPrompt) {
			PasswordDlg dialog = new PasswordDlg(Main.mainframe, true, true);
			dialog.pack();
			dialog.setVisible(true);
			boolean isOK = (dialog.response == PasswordDlg.OK);
			if (isOK) {
				password = dialog.passwordField1.getPassword();
				if (dialog.rememberCheck.isSelected()) {
					// store the password for later use
					mainframe.backupView.optionsPage.rememberPassword(password);
				}
			}
		}
		return password;
	}

	/**
	 * Main backup routine. Runs through all directory tree and backs up contents.
	 * @return success indicator
	 */
	boolean BackupFiles() {

		boolean isOK = true;

		// clear the exclude and found flags
		for(DirEntry pDir:directoryVec) {
			pDir.ActionFlags &= ~(DirEntry.ActionExclude | DirEntry.ActionFound);
		}
		entryExclVec.clear();
		ixDirEntryPrior = directoryVec.size() - 1;
		
		// process all exclude entries from the configuration first
		BkupEntry pEntry = backupDoc.pEntryFirst;
		try {
			skippingFiles = true;
			while (pEntry != null && isOK) {

				// exclude entry
				if (pEntry.DoExclude) {

					// set file name
					File file = new File(pEntry.File);
					String FileName = file.getName();
					String PathName = file.getParent();

					// scan current directory
					CopyingFileName = pEntry.File;
					backupDoc.UpdateAllViews(BackupView.HINT_PROG);
					isOK = BackupDir(PathName, FileName, pEntry.DoSubdirs,
							pEntry.DoExclude, pEntry.DoHiddenDirs, pEntry.SubdirWildCard);

				}

				// go to next
				pEntry = pEntry.pNext;

			}
		} finally {
			skippingFiles = false;
		}

		// then back up all non exclude entries
		ixDirEntryPrior = directoryVec.size() - 1;
		pEntry = backupDoc.pEntryFirst;
		while (pEntry != null && isOK) {

			// backup entry
			if (!pEntry.DoExclude) {

				// set file name
				File file = new File(pEntry.File);
				String FileName = file.getName();
				String PathName = file.getParent();

				// backup current directory
				CopyingFileName = pEntry.File;
				backupDoc.UpdateAllViews(BackupView.HINT_PROG);
				isOK = BackupDir(PathName, FileName, pEntry.DoSubdirs,
						pEntry.DoExclude, pEntry.DoHiddenDirs, pEntry.SubdirWildCard);

			}

			// go to next
			pEntry = pEntry.pNext;
			
		}

		// remove exclusion markers and add deleted entries for files
		// that were not found any more
		Set<Map.Entry<String,DirEntry>> entrySet = directoryMap.entrySet();
		Iterator<Map.Entry<String,DirEntry>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String,DirEntry> entry = iterator.next();
			DirEntry pDir = entry.getValue();
			if (pDir == null) {
				iterator.remove();
			} else if ((pDir.ActionFlags & DirEntry.ActionFound) == 0
					&& pDir.UpdTime != Long.MIN_VALUE) {
				DirEntry pDirNew = pDir.clone();
				pDirNew.UpdTime = Long.MIN_VALUE;
				pDirNew.DiskNum = pBkupFile.GetDiskNum();
				pDirNew.setBkupFileName(pBkupFile.GetFileName());
				pDirNew.UncompSize = 0;
				pDirNew.Start = 0;
				pDirNew.ActionFlags = 0;
				pDirNew.CompSize = 0;
				AddDirEntry(pDirNew); // add entry to list
			}
		}

		// remember backup times
		if (isOK) {
			backupDoc.m_LastIncr = TimeIncr;
			backupDoc.m_LastFull = TimeFull;
		}
		entryExclVec.clear();

		return isOK;
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:BackupDir
	//
	//    Description       : For the selected directory, backup all files and 
	//                        recurse for subdirectories if needed.
	//    Out Parameters    : false on error and messagebox is posted
	//
	/////////////////////////////////////////////////////////////////////////////
	boolean BackupDir(	String PathName, String FileName,
						boolean DoSubDirs, boolean DoExclude,
						boolean DoHiddenDirs, boolean SubdirWildCard) {
		
		boolean isOK = true;

		// recurse for each backup item
		/////////////////////////////////////////////////////////////////////////////

    File fullFile = new File(PathName, FileName);

    // to allow Yes No Cancel for messages
	int Resp = 0;
    
    // show current path
    CopyingFileName = fullFile.getAbsolutePath();
	backupDoc.UpdateAllViews(BackupView.HINT_PROG);

		// if deep dir exclusion and no other directory is used for search,
		// add a dummy file name exclusion to allow for recursive exclusion
		if (DoExclude && DoSubDirs && !SubdirWildCard 
				&& (FileName.equals("*") || FileName.equals("*.*"))) {
			Resp = 1;
			BkupEntry pEntry = new BkupEntry();
			pEntry.File = PathName;
			pEntry.DoSubdirs = true;
			pEntry.DoExclude = true;
			pEntry.DoHiddenDirs = DoHiddenDirs;
			pEntry.SubdirWildCard = false;
			entryExclVec.add(pEntry); // add entry to list
		}
		
		// look if not already excluded in a parent directory
		if (isOK && !DoExclude) {
			for(BkupEntry pEntry1:entryExclVec) {
				boolean iscase = (pHistFile.Header.attributes & DiskHeader.CASE_SENSITIVE) != 0;
				if ((iscase && pEntry1.File.equals(PathName))
					|| (!iscase && pEntry1.File.equalsIgnoreCase(PathName))) {
					Resp = 1;
					break;
				}
			}
		}

		// list matching files, asking the user on failure
		File [] fileList = null;
		while (Resp == 0) {
			isOK = true;
			fileList = null;
			if (PathName != null) {
				File ff = new File(PathName);
				WildCardFileNameFilter filter = new WildCardFileNameFilter(FileName, (pHistFile.Header.attributes & DiskHeader.CASE_SENSITIVE) != 0);
				fileList = ff.listFiles(filter);
			}
			if (fileList != null) {
				Resp = 99;
				continue;
			}
			
			// handle error on directory list
			isOK = false;
			String msg = Main.bundle.getString("MSG0035");
			String fullName = fullFile.getPath();
			msg = String.format(msg, fullName);
			Resp = backupDoc.LogMessageBox(msg, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,  !backupDoc.m_Unattend);
			if (Resp == BackupDoc.DEFAULT_RETURN)
				Resp = 1;
		}

		// listing succeeded, continue with the backup
		if (Resp == 99)
			Resp = 0;
		

		// backup all files in a specific folder (no wildcards in subdirectories)
		if (isOK && Resp == 0) {
		
			for (File foundFile:fileList) {
				if (SubdirWildCard) {
					if (isOK && foundFile.isDirectory() && (DoHiddenDirs || !foundFile.isHidden())) {
					isOK = BackupFile(foundFile, DoExclude);
					
						// if success backing dir name, then back up contents
						if (isOK) {
							String SubPath = foundFile.getAbsolutePath();

							// scan subpath now; we made it to this level, so force the subdir mask
							isOK = BackupDir(SubPath, "*", true, DoExclude, DoHiddenDirs, false);

						}
					}
				} else {
					if (isOK && !foundFile.isDirectory()) {
						isOK = BackupFile(foundFile, DoExclude);
					}
				}
				if (!isOK)
					break;
			}
		}

		// recurse for subdirectories
		/////////////////////////////////////////////////////////////////////////////
		if (isOK && DoSubDirs && Resp == 0) {
		
			// get all files
			File ff = new File(PathName);
			fileList = ff.listFiles();
		
			// for each file
			if (isOK)
				for (File foundFile:fileList) {
					if (isOK && foundFile.isDirectory() && (DoHiddenDirs || !foundFile.isHidden())) {
						// backup file if a directory subitem
						isOK = BackupFile(foundFile, DoExclude);
					
						// if success backing dir name, then back up contents
						if (isOK) {
							String SubPath = foundFile.getAbsolutePath();

							// scan subpath now with the same mask
							isOK = BackupDir(SubPath, FileName,
									DoSubDirs, DoExclude, DoHiddenDirs, SubdirWildCard);

						}
					}
					if (!isOK)
						break;
				}
		}

		// a skipped directory is not an error
		/////////////////////////////////////////////////////////////////////////////

		if (Resp == 1)
			isOK = true;

		return isOK;
	}


	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:BackupFile
	//
	//    Description       : For the given file, copy to the backup device if
	//                        required as per history file.
	//    Out Parameters    : false on error or cancel
	//    In Parameters     : ff        - the file
	//                        DoExclude - exclusion or backup?
	//
	/////////////////////////////////////////////////////////////////////////////
	boolean BackupFile(File ff, boolean DoExclude) {

    boolean isOK = true;


    // other
    boolean IsOpen = false;
	    

		// check if file to be backed up
		/////////////////////////////////////////////////////////////////////////////
		long LastWrite;
		LastWrite = ff.lastModified();
			

		// look if file existed before and not updated since then
		/////////////////////////////////////////////////////////////////////////////
		DirEntry pDir = null;
		boolean MustBackup = true;
		DirEntry pDirNew = null;

		FileInputStream fileIn = null;
			
		// file name: keep entire path for backup
		CopyingFileName = ff.getAbsolutePath();
		
		// use '/' as separator in the directory map key
		String CopyingFileNameLwr = CopyingFileName;
		if (File.separatorChar != '/')
			CopyingFileNameLwr = CopyingFileNameLwr.replace(File.separatorChar, '/');
		// unless the history is case sensitive, use lowercase keys
		if ((pHistFile.Header.attributes & DiskHeader.CASE_SENSITIVE) == 0)
			CopyingFileNameLwr = CopyingFileNameLwr.toLowerCase();

		// exclusion: store a null marker and flag an existing entry as excluded
		if (DoExclude) {
			pDir = directoryMap.put(CopyingFileNameLwr, null);
			if (pDir != null) {
				pDir.ActionFlags |= DirEntry.ActionExclude; // mark as excluded
				directoryMap.put(CopyingFileNameLwr, pDir);
			}

		} else {
			// for a normal file, check for needed backup
			/////////////////////////////////////////////////////////////////////////////

			// set up new file or dir entries according to the current file
			pDirNew = new DirEntry();
			pDirNew.setSignature("PBACK04");
			pDirNew.fromFile(ff);
			
			// we must not backup the history file itself
			if (ff.equals(new File(HistPath, backupDoc.m_HistFileName)))
				MustBackup = false;

			if (directoryMap.containsKey(CopyingFileNameLwr)) {
				pDir = directoryMap.get(CopyingFileNameLwr);
				if (pDir == null) // null marker means excluded
					MustBackup = false;
				else if ((pDir.ActionFlags & DirEntry.ActionExclude) != 0) // excluded, no backup
					MustBackup = false;
				else {
					pDir.ActionFlags |= DirEntry.ActionFound; // mark exists

					// get date and time
					long DiffLI = LastWrite - pDir.UpdTime;

					// unchanged if same time or exactly one hour apart
					if ((DiffLI == 0 || DiffLI == 3600000 || DiffLI == -3600000)
						// if file length, do more comparison
						&& pDir.UncompSize == pDirNew.UncompSize
						// see also that same attributes
						&& pDir.FileAttributes == pDirNew.FileAttributes) {
						MustBackup = false;
					}

				}
			}

		// at least populate the directory entry with expected values
		if (MustBackup) {
			pDirNew.DiskNum = pBkupFile.GetDiskNum();
			pDirNew.setBkupFileName(pBkupFile.GetFileName());
			pDirNew.Start = 0;
			pDirNew.ActionFlags = DirEntry.ActionFound;
			pDirNew.CompSize = 0;

		  	// to allow Yes No Cancel for OPEN errors
		  	int Resp = 0;

			if (!DoExclude && (pDirNew.FileAttributes & DirEntry.IS_DIRECTORY) == 0) {

				// there are no directories in the backup file, reference them only in the history file
				pDirNew.Start = pBkupFile.GetCurrentPos();
				backupDoc.UpdateAllViews(BackupView.HINT_PROG);

				// open uncompressed
				while (Resp == 0) {
					try {
						fileIn = new FileInputStream(ff);
						IsOpen = true;
						break;
					} catch (FileNotFoundException ex) {
						String msg = String.format(Main.bundle.getString("MSG0036"), CopyingFileName);
						Resp = backupDoc.LogMessageBox(msg, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,  !backupDoc.m_Unattend);
						if (Resp == BackupDoc.DEFAULT_RETURN)
							Resp = 1;
					}
					if (Resp == 0 || Resp == 1)
						isOK = true;
					else
						isOK = false;
				}
					
				// copy file data to backup
				/////////////////////////////////////////////////////////////////////////////
				if (isOK && IsOpen) {

					int BytesRead = SizeBuffer;
					pBkupFile.CompSize = 0;
					while (true) {				
				
						// read from file
				  	String exceptionMessage = null;
						try {

							BytesRead = fileIn.read(pBuffer);
							
						} catch (IOException ex) {
							ex.printStackTrace();
							String msg = String.format(Main.bundle.getString("MSG0037"), CopyingFileName, ex.toString());
							Resp = backupDoc.LogMessageBox(msg, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,  !backupDoc.m_Unattend);
							if (Resp == BackupDoc.DEFAULT_RETURN || Resp == 0)
								Resp = 1;
							else
								Resp = 2;
							
							// close the compressed entry
							try {
								pBkupFile.EndCompress();
							} catch (IOException io) {
								io.printStackTrace();
							} catch (PBackupException pb) {
								pb.printStackTrace();
							}
							
							// disable additional error processing
							isOK = false;
							BytesRead = 0;
							
							if (Resp == 1)
								isOK = true;
							
							break;
						}

						try {
							if (isOK && BytesRead > 0) {					

								// copy to backup
								isOK = pBkupFile.Compress(pBuffer, BytesRead);

								NumKBCopied += BytesRead/1024;
								backupDoc.UpdateAllViews(BackupView.HINT_PROG);
								
								synchronized (backupDoc.syncCancel) {
									if (m_MustCancel) {
										isOK = false;
									}
								}

							} else {

								// close packed file
								isOK = pBkupFile.EndCompress();
								pDirNew.CompSize = pBkupFile.CompSize;

							}
							
						} catch (IOException ex) {

							// handle IO exception
							ex.printStackTrace();
							exceptionMessage = ex.toString();
							isOK = false;

						} catch (PBackupException ex) {

							// handle backup exception
							ex.printStackTrace();
							exceptionMessage = ex.toString();
							isOK = false;
							
						}
						
						if (!isOK && !m_MustCancel) {
							String msg = Main.bundle.getString("MSG0038");
							if (exceptionMessage != null)
								msg += "\n" + exceptionMessage;
							backupDoc.LogMessageBox(msg);
						}
						
						// track disk and file to allow for mount message recovery
						m_DiskNumber = backupDoc.m_BkupDiskNumber = pBkupFile.GetDiskNum();
						backupDoc.m_BkupFileNumber = pBkupFile.GetFileNum();
						BkupFileName = pBkupFile.GetFileName();

						if (!(BytesRead > 0 && isOK))
							break;

					}
					
				}
						
				if (isOK && Resp != 1) {
					NumFilesCopied++;
				}

			}

			// add to our list
			/////////////////////////////////////////////////////////////////////////////
			if (isOK && Resp != 1) {
				AddDirEntry(pDirNew);
			}
		}
		}
		
		// check for cancel
		synchronized (backupDoc.syncCancel) {
			if (m_MustCancel) {
				isOK = false;
			}
		}
		
		// close the source file
		if (IsOpen && fileIn != null) {
			try {
				fileIn.close();
			} catch (IOException io) {
				io.printStackTrace();
				isOK = false;
				backupDoc.LogMessageBox("MSG0038");
			}
		}
		
		return isOK;

	}


	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:CopyHistory
	//
	//    Description       : Will copy the directory entries to the backup 
	//                        or to the history file.
	//    In Parameters     : DoBkup    - copy to backup
	//                        DoHist    - rewrite history file
	//    Out Parameters    : false on error and messagebox is posted
	//
	/////////////////////////////////////////////////////////////////////////////
	boolean CopyHistory(boolean DoBkup, boolean DoHist) throws IOException, PBackupException {


    boolean isOK = true;

    // get an entry for housekeeping
    /////////////////////////////////////////////////////////////////////////////
    DirEntry DiskEntry = new DirEntry();
  	DiskEntry.setSignature("PBACK04");
    
    int sizeEntry = DiskEntry.getSize();
    ByteBuffer buffer = ByteBuffer.allocate(sizeEntry);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    
		// do the backup for entries one by one
		/////////////////////////////////////////////////////////////////////////////
		int ixEntry = 0;
		if (DoBkup && !DoHist) {
			if (ixDirEntryPrior >= 0)
				ixEntry = ixDirEntryPrior+1;
	
			// seek in backup file to append point and set up pointers
	  	pBkupFile.UpdateDir();
		}

		// set up filePTR as either backup filePTR or history filePTR
	  ZFile pZFile;
		if (DoHist) {
			pZFile = pHistFile;
	
			// close current file and rewrite entire file
	  	if (DoBkup) {
		  	pHistFile.Close();
				isOK = pHistFile.Create(HistPath, backupDoc.m_HistFileName, 
					TimeFull, TimeIncr, (short) 0, false, null, (short) 0, pHistFile.Header.attributes, null);
				if (isOK)
					pHistFile.UpdateDir();
	  	}
		} else {
			pZFile = pBkupFile;
	  }

		// compressed directory flag
		pZFile.Header.attributes |= DiskHeader.DIR_OVERFLOW;
		// copy one entry at a time
		while (ixEntry < directoryVec.size()) {
			DirEntry pEntry = directoryVec.get(ixEntry);
			isOK = CompressDiskEntry(pEntry, pZFile, DoHist, buffer);
			if (!isOK)
				break;
			ixEntry++;
		}
		
		// flush the remaining compressed data
		if (isOK) {
			isOK = pZFile.EndCompress();
		}
		pZFile.Header.attributes &= ~DiskHeader.DIR_OVERFLOW;

		return isOK;
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:CompressDiskEntry
	//
	//    Description       : Write the entry for file to the backup.
	//    Out Parameters    : false on error and messagebox is posted
	//
	/////////////////////////////////////////////////////////////////////////////
	boolean CompressDiskEntry(DirEntry DiskEntry, ZFile pZfile, boolean DoHist, ByteBuffer buffer) {

		
		boolean isOK = true;
		
		// setup and write the entry
		/////////////////////////////////////////////////////////////////////////////
		buffer.clear();
	  	String exceptionMessage = null;
		try {
			DiskEntry.toBuffer(buffer);
			isOK = pZfile.Compress(buffer.array(), buffer.position());
		} catch (IOException ex) {
			ex.printStackTrace();
			exceptionMessage = ex.toString();
			isOK = false;
		} catch (PBackupException ex) {
			ex.printStackTrace();
			exceptionMessage = ex.getMessage();
			isOK = false;
		}
		
		if (!isOK) {
			String msg = Main.bundle.getString("MSG0041");
			if (exceptionMessage != null)
				msg += "\n" + exceptionMessage;
			backupDoc.LogMessageBox(msg, BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
		}
		
		return isOK;
	}

	void AddDirEntry(DirEntry pEntry) {
		directoryVec.add(pEntry);
		// key is lowercase unless case sensitive
		String CopyingFileNameLwr;
		if ((pHistFile.Header.attributes & DiskHeader.CASE_SENSITIVE) != 0)
			CopyingFileNameLwr = pEntry.FileName;
		else
			CopyingFileNameLwr = pEntry.FileName.toLowerCase();

		// make sure we always use the highest numbered backup file
		DirEntry prev = directoryMap.put(CopyingFileNameLwr, pEntry);
		if (prev != null && pEntry != null && prev.bkupFileNum > pEntry.bkupFileNum) {
			directoryMap.put(CopyingFileNameLwr, prev);
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:CleanDirEntry
	//
	//    Description       : Remove all directory entries and reset the times.
	//
	/////////////////////////////////////////////////////////////////////////////
	void CleanDirEntry() {
		directoryMap.clear();
		directoryVec.removeAllElements();
		TimeFull = 0;
		TimeIncr = 0;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:ReadHist
	//
	//    Description       : Read the directory entries of the current history
	//                        file and add them to the directory list.
	//    Out Parameters    : false on error and messagebox is posted
	//
	/////////////////////////////////////////////////////////////////////////////
	
	final static int readHistBufferSize = SizeBuffer;
	
	boolean ReadHist(boolean multipleFiles) throws IOException {

		boolean isOK = true;
		
		// open the history file
		/////////////////////////////////////////////////////////////////////////////
		isOK = openInWithPassword(pHistFile, HistPath, backupDoc.m_HistFileName, (short) 0);
		long DirPos = pHistFile.GetDirPos();
		
		
		if (isOK && DirPos == 0) {
			pHistFile.Close();
			return false;  // no error message here
		}

		// make sure this file has not already been read
		for(DirEntry pDir:directoryVec) {
			if (pDir.getBkupFileName().equalsIgnoreCase(pHistFile.GetFileName())) {
				backupDoc.LogMessageBox("MSG0029", BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
				isOK = false;
				break;
			}
		}
		
		if (isOK)
			pHistFile.Seek(DirPos);	

		// analyse previous log
		/////////////////////////////////////////////////////////////////////////////

		if (!isOK) {
			String msg = String.format(Main.bundle.getString("MSG0030"), pHistFile.mainFile.getPath());
			backupDoc.LogMessageBox(msg, BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
		}


    ByteBuffer buffer = ByteBuffer.allocate(readHistBufferSize);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.limit(0);

    if (isOK) {

	    // read until EOF
			try {
				int version = Utility.getVersion(pHistFile.GetSignature());

				// display wait cursor if not already doing so
				if (EventQueue.isDispatchThread())
					Utility.startWaitCursor(mainframe);

				while (isOK && (pHistFile.GetCurrentPos() < pHistFile.GetFileLength() || pHistFile.inflateRemaining() != 0)) {
					
					DirEntry DiskEntry = new DirEntry();
					DiskEntry.version = version;
					
					boolean EntryFound = DecompressDiskEntry(DiskEntry, pHistFile, buffer);
					int cursorCount = 0;
				
					while (EntryFound && isOK) {
						
						// reactivate wait cursor from time to time
						if (++cursorCount > 99) {
							Utility.startWaitCursor(mainframe);
							cursorCount = 0;
						}

						// no action defined
						DiskEntry.ActionFlags = 0;
		
						// add to the list
						AddDirEntry(DiskEntry);
						DiskEntry = new DirEntry();
						DiskEntry.version = version;
						EntryFound = DecompressDiskEntry(DiskEntry, pHistFile, buffer);
					}
					
					pHistFile.EndDecompress();
					
				}  // end while
						
			} catch (Exception ex) {
				ex.printStackTrace();
				backupDoc.LogMessageBox("MSG0033", BackupDoc.MESSAGE_OPTION, JOptionPane.WARNING_MESSAGE, true);
				isOK = false;
			}
			
    }
    
    if (EventQueue.isDispatchThread())
    	mainframe.restoreFilesTableModel.resetSort(true);
    
    if (!multipleFiles)
    	Utility.stopWaitCursor(mainframe);

    // cleanup
		/////////////////////////////////////////////////////////////////////////////
		pHistFile.Close();

		// remember values
		if (isOK) {
			TimeFull = pHistFile.Header.TimeFull;
			if (pHistFile.Header.TimeIncr > TimeIncr)
				TimeIncr = pHistFile.Header.TimeIncr;
			backupDoc.isCaseSensitive = (pHistFile.Header.attributes & DiskHeader.CASE_SENSITIVE) != 0;
			backupDoc.m_LastIncr = TimeIncr;
			backupDoc.m_LastFull = TimeFull;
			backupDoc.isDirty = true;
		
			// write path back
			HistPath = pHistFile.Path;
			
			// start disks with highest numbered folder entry
			recoverDiskFileNumbers();
		
			// after a first import, fix to only incremental backups
			backupDoc.m_BkupType = BackupDoc.BACKUP_INCREMENTAL;
		}
		return isOK;
	}

	
	void recoverDiskFileNumbers() {
		backupDoc.m_BkupDiskNumber = 0;
		backupDoc.m_BkupFileNumber = 0;
		for(DirEntry pDir:directoryVec) {
			if (backupDoc.m_BkupDiskNumber < pDir.DiskNum)
				backupDoc.m_BkupDiskNumber = pDir.DiskNum;

			if (backupDoc.m_BkupFileNumber < pDir.bkupFileNum)
				backupDoc.m_BkupFileNumber = pDir.bkupFileNum;
		}
		
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:DecompressDiskEntry
	//
	//    Description       : Will read the file entry for the current position
	//                        and tell if we were successful
	//    Out Parameters    : true if an entry was found
	//
	/////////////////////////////////////////////////////////////////////////////
	boolean DecompressDiskEntry(DirEntry DiskEntry, ZFile pZfile, ByteBuffer buffer) throws DataFormatException, IOException, GeneralSecurityException {
		
		
		boolean isOK = true;
		boolean EntryFound = false;

		// for compressed directories, read max 65536*100
		long InLeft = 65536*100L;
		if ((pZfile.Header.attributes & DiskHeader.DIR_OVERFLOW) == 0)
			InLeft = pZfile.Header.FileSize - pZfile.CurrentPos;
		
		int position = buffer.position();
		// read or convert an entry
		try {
			DiskEntry.fromBuffer(buffer);
			EntryFound = true;
		} catch (BufferUnderflowException bu) {

			// decompress more data and read again
			int length = buffer.limit() - position;
			if (length > 0 && position > 0)
				System.arraycopy(buffer.array(), position, buffer.array(), 0, length);
			int ReadCount = buffer.capacity() - length;
			
			isOK = pZfile.Decompress(buffer.array(), length, ReadCount, InLeft);
			
			buffer.position(0);
			buffer.limit(length + pZfile.nCount);
			
			if (buffer.limit() > 0) {
				DiskEntry.fromBuffer(buffer);
				EntryFound = true;
			}

		}

		return EntryFound;
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:DoRestore
	//
	//    Description       : Restore lowest layer. All files marked to be 
	//                        restored will be restored in the requested mode
	//
	/////////////////////////////////////////////////////////////////////////////

	void DoRestore() throws IOException 
	{
		boolean isOK = true;

		// prepare for a fresh restore, protect from any other action during this time
		/////////////////////////////////////////////////////////////////////////////
		m_IsRestInProg = true;
		m_MustCancel = false;
		Operation = Main.bundle.getString("MSG0060");
		CopyingFileName = "";
		BkupFileName = "";
		NumFilesCopied = 0;
		NumKBCopied = 0;
		backupDoc.UpdateAllViews(BackupView.HINT_START);
		backupDoc.LogMessageBox(Operation, BackupDoc.MESSAGE_OPTION, JOptionPane.INFORMATION_MESSAGE, false);

		// initial display values
		BkupFileName = pHistFile.GetFileName();
		m_RestBkupPath = backupDoc.m_BkupPath;
		
		try {
			// do scan
			/////////////////////////////////////////////////////////////////////////////
			isOK = RestoreFiles();

			// close off
			/////////////////////////////////////////////////////////////////////////////
			pBkupFile.Close();

		} catch (Exception ex) {
			ex.printStackTrace();
			backupDoc.LogMessageBox(ex.toString(), BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
			isOK = false;
		}

		// done, resume default labels
		/////////////////////////////////////////////////////////////////////////////
		m_IsRestInProg = false;
		if (isOK)
			Operation = Main.bundle.getString("MSG0061");
		else if (m_MustCancel)
			Operation = Main.bundle.getString("MSG0085");
		else
			Operation = Main.bundle.getString("MSG0062");
		m_MustCancel = false;
		backupDoc.LogMessageBox(Operation, BackupDoc.MESSAGE_OPTION, JOptionPane.INFORMATION_MESSAGE, false);
		CopyingFileName = "";
		BkupFileName = "";
		backupDoc.UpdateAllViews(BackupView.HINT_STOP);
		Toolkit.getDefaultToolkit().beep();

	}
	
	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:RestoreFiles
	//
	//    Description       : Restore all entries marked for copy
	//    Out Parameters    : false on error and messagebox is posted
	//
	/////////////////////////////////////////////////////////////////////////////
	boolean RestoreFiles() throws IOException {

		boolean isOK = true;

		// loop over list for files to be copied
		DirEntry[] changedEntries = restoreEntries;
		
		for(DirEntry pEntry:changedEntries) {
			// handle mark for specific copy
			if ((pEntry.ActionFlags & DirEntry.ActionMustRest) != 0) {
				isOK = RestoreFile(pEntry);
			}
			if (!isOK)
				break;

			// process done
			pEntry.ActionFlags &= ~DirEntry.ActionMustRest;
		}

		return isOK;
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor::RestoreFile
	//
	//    Description       : Restore a single file
	//    Out Parameters    : false on backup error and messagebox is posted
	//                        false on cancel
	//    In Parameters     : pDir      - the entry to copy
	//
	/////////////////////////////////////////////////////////////////////////////
	boolean RestoreFile(DirEntry pDir) throws IOException {

		boolean isOK = true;
		boolean MustRestore = true;
		boolean IsPathSet = false;
	  	String exceptionMessage = null;
		

		// deleted entries are not restored
		if (pDir.UpdTime == Long.MIN_VALUE)
			MustRestore = false;

		// set new target path
		/////////////////////////////////////////////////////////////////////////////
		if (Dest.length() > 0) {
			CopyingFileName = Dest;
			if (pDir.FileName.charAt(0) != '/' && pDir.FileName.charAt(1) == ':') {
				CopyingFileName = Dest + '/' + pDir.FileName.substring(0, 1) + pDir.FileName.substring(2);
			}
			else if (pDir.FileName.startsWith("//"))
				CopyingFileName = Dest + pDir.FileName.substring(1);
			else
				CopyingFileName = Dest + pDir.FileName;
		}
		else
			CopyingFileName = pDir.FileName;

	  File ff = new File(CopyingFileName);

		// the target must stay within the destination folder
		if (MustRestore && Dest.length() > 0 && !isInsideFolder(new File(Dest), ff)) {
			MustRestore = false;
			isOK = false;
		}

		// test for existing files and the overwrite setting
		/////////////////////////////////////////////////////////////////////////////
		if (MustRestore)
			if (ff.exists()) {
				switch (m_Overwrite) {
					case RestorePage.OLDER:
						{
							// check for overwrite (take into account a 1 hour difference)
							long tmFound = ff.lastModified();
							if (tmFound >= pDir.UpdTime || tmFound == pDir.UpdTime-3600000) {
								MustRestore = false;
								break;
							}
						}
						break;
					case RestorePage.NEVER:
						MustRestore = false;
						break;
				}
				if (MustRestore) {
					// make read-only file writable, or else remove it
					if (!ff.canWrite())
						ff.setWritable(true, false);
					if (!ff.canWrite())
						ff.delete();
				}
			}
		

		// open backup file as paged entry may span several files
		/////////////////////////////////////////////////////////////////////////////
		FileOutputStream fileOut = null;
		boolean IsOpen = false;
		if (isOK && MustRestore) {
			try {
				// directories have no data in the backup file
				if ((pDir.FileAttributes & DirEntry.IS_DIRECTORY) == 0) {
	
					// handle prompt and open 
					BkupFileName = pDir.getBkupFileName();
					m_DiskNumber = pDir.DiskNum;
					isOK = openInWithPassword(pBkupFile, m_RestBkupPath, BkupFileName, m_DiskNumber);
	
					// handle file not found messages
					if (!isOK)
						backupDoc.LogMessageBox("MSG0063", BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
					
					IsPathSet = true;
				}
								
				// open target file, asking the user on failure
				/////////////////////////////////////////////////////////////////////////////
				int Resp = 0;
				if (isOK) {

					// make directory for file
					File parent = ff.getParentFile();
					File grandParent = parent.getParentFile();
					boolean readOnlyDir = !grandParent.canWrite();
					if (readOnlyDir)
						grandParent.setWritable(true, true);
					parent.mkdirs();
					if (readOnlyDir)
						grandParent.setWritable(false, true);

					// make directory for empty subdirectory only
					if ((pDir.FileAttributes & DirEntry.IS_DIRECTORY) != 0)
						ff.mkdirs();
					
					while (Resp == 0 && (pDir.FileAttributes & DirEntry.IS_DIRECTORY) == 0) {

						isOK = true;
						try {
							readOnlyDir = !parent.canWrite();
							if (readOnlyDir)
								parent.setWritable(true, true);
							fileOut = new FileOutputStream(ff);
							if (readOnlyDir)
								parent.setWritable(false, true);
						} catch (IOException io) {
							io.printStackTrace();
							ff.delete();
							try {
								fileOut = new FileOutputStream(ff);
							} catch (IOException io2) {
								io2.printStackTrace();
								isOK = false;
							}
						}
						if (isOK) {
							IsOpen = true;
							break;
						}
						String msg = String.format(Main.bundle.getString("MSG0036"), CopyingFileName);
						Resp = backupDoc.LogMessageBox(msg, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, true);
						if (Resp == BackupDoc.DEFAULT_RETURN)
							Resp = 1;
						if (Resp == 0 || Resp == 1)
							isOK = true;
						if (Resp == 2) {
							m_MustCancel = true;
							isOK = false;
						}
					}
					
				}

				// put uncompressed file blocks together as long as the backupfile moves
				/////////////////////////////////////////////////////////////////////////////
				if (isOK && (pDir.FileAttributes & DirEntry.IS_DIRECTORY) == 0 && IsOpen) {
				
					int ReadCount = SizeBuffer;
					long InLeft = pDir.CompSize;
					pBkupFile.Seek(pDir.Start);
					
					// reset decryption buffer because we are starting anew
					pBkupFile.resetDecryption();
					
					// decompress initially.
					if (isOK) {
						isOK = pBkupFile.Decompress(pBuffer, 0, ReadCount, InLeft);
						ReadCount = pBkupFile.nCount;
						InLeft = pBkupFile.InLeft;
						if (!isOK) {
							throw new PBackupException(Main.bundle.getString("MSG0065"));
						}
					}

					while (isOK && ReadCount > 0) {

						fileOut.write(pBuffer, 0, ReadCount);
						
						NumKBCopied += ReadCount/1024;
						backupDoc.UpdateAllViews(BackupView.HINT_PROG);
						
						if (isOK) {
							isOK = pBkupFile.Decompress(pBuffer, 0, ReadCount, InLeft);
							ReadCount = pBkupFile.nCount;
							InLeft = pBkupFile.InLeft;
						}
						
						if (!isOK) {
							throw new PBackupException(String.format(Main.bundle.getString("MSG0069"), CopyingFileName));
						}
						
						synchronized (backupDoc.syncCancel) {
							if (m_MustCancel) {
								isOK = false;
							}
						}
					}

					// ensure file is complete
					if (isOK && InLeft > 0) {
						String msg = String.format(Main.bundle.getString("MSG0066"), CopyingFileName);
						throw new PBackupException(msg);
					}
					
					pBkupFile.EndDecompress();
	
				}

				if (isOK)
					NumFilesCopied++;
					
				if (IsOpen) {
					fileOut.close();
					IsOpen = false;
				}
	
				// now set file date since that's done
				if (isOK) {
					isOK = pDir.setFileAttributes(ff);
					if (!isOK) {
						backupDoc.LogMessageBox(String.format(Main.bundle.getString("MSG0068"), CopyingFileName),
							BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, false);
						isOK = true;
					}
					if (IsPathSet)
						m_RestBkupPath = pBkupFile.GetPath();
				}
			} catch(PBackupException pbe) {
				pbe.printStackTrace();
				exceptionMessage = pbe.getMessage();
				isOK = false;
			} catch (Exception ex) {
				ex.printStackTrace();
				exceptionMessage = ex.toString();
				isOK = false;
			}
			try {
				if (IsOpen) {
					fileOut.close();
					IsOpen = false;
				}
			} catch (IOException io) {
				io.printStackTrace();
			}
			
			if (!isOK) {
				// remove in case of an error
				ff.delete();
			}
		}
		
		// report general error message
		if (!isOK && !m_MustCancel) {
			if (exceptionMessage == null)
				exceptionMessage = "";
			else
				exceptionMessage += ", ";
			String msg = String.format(Main.bundle.getString("MSG0070"), CopyingFileName, exceptionMessage);
			int Resp = backupDoc.LogMessageBox(msg, JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, true);
			if (Resp == 0)
				isOK = true;
		}
		
		// make file change visible
		backupDoc.UpdateAllViews(BackupView.HINT_PROG);

		return isOK;
	}

	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return filePath.startsWith(basePath);
	}

	boolean openInWithPassword(ZFile zFile, String filePath, String fileName, short diskNumber) throws IOException {

		boolean isOK = true;
		boolean savedPasswordChecked = false;
		boolean passwordOK = false;
		char[] password = null;
		while (isOK && !passwordOK) {
			isOK = zFile.OpenIn(filePath, fileName, diskNumber, password);
			passwordOK = zFile.passwordCheckOk;
			if (!passwordOK) {
				filePath = zFile.GetPath();
				isOK = true;
				if (!savedPasswordChecked) {
					password = getPassword(false);
					savedPasswordChecked = true;
					continue;
				} else {
					String msg = String.format(Main.bundle.getString("MSG0090"), zFile.GetDiskNum(), zFile.GetFileName());
					PasswordDlg dialog = new PasswordDlg(Main.mainframe, true, false);
					dialog.instructionLabel.setText(msg);
					dialog.rememberCheck.setVisible(false);
					dialog.pack();
					dialog.setVisible(true);
					isOK = (dialog.response == PasswordDlg.OK);
					if (isOK) {
						password = dialog.passwordField1.getPassword();
					}
				}
			}
		}
		return isOK;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:GetHistory
	//
	//    Description       : Load chain of history files with the same
	//                        prefix as the chosen one and write them into a
	//                        new history file.
	//    Out Parameters    : false on error or cancel
	//
	/////////////////////////////////////////////////////////////////////////////
	boolean GetHistory() throws IOException, PBackupException {

		boolean isOK = true;
		boolean IsDone = false;
		String fn = null;
		File chosenFile = null;

		Preferences prefs = Preferences.userNodeForPackage(torvenix.pbackup.Main.class);
		// reopen file in previous directory, if available
		String currentDirectory = prefs.get("pb2CurrentDirectory", null);
		if (currentDirectory != null)
			HistPath = currentDirectory;

		// mount log disk
		isOK = MountHistDisk();
		
		if (isOK) {

			// clear directory entries only if mounted
			CleanDirEntry();  // must have disk present
			
			// 1st file
			/////////////////////////////////////////////////////////////////////////////

			// find out path of current history file
			isOK = false;
			while (!isOK) {
				isOK = true;
				HistoryFileChooser fileChooserDialog = new HistoryFileChooser(mainframe, true);
				fileChooserDialog.fileChooser.setDialogTitle(Main.bundle.getString("MSG0051"));
				fileChooserDialog.fileChooser.setCurrentDirectory(new File(HistPath));
				fileChooserDialog.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				FileFilter filter = new FileNameExtensionFilter(Main.bundle.getString("Dialoghist_filetype"), "pb2");
				fileChooserDialog.fileChooser.setFileFilter(filter);
				fileChooserDialog.fileChooser.setAcceptAllFileFilterUsed(false);
				fileChooserDialog.fileChooser.setMultiSelectionEnabled(false);
				fileChooserDialog.fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
				fileChooserDialog.setVisible(true);

				// save starting directory for restore to return to
				currentDirectory = fileChooserDialog.fileChooser.getCurrentDirectory().getAbsolutePath();
				prefs.put("pb2CurrentDirectory", currentDirectory);
				
				// handle cancel and file not found
				try {
					if ("ApproveSelection".equals(fileChooserDialog.action)) {
						chosenFile = fileChooserDialog.fileChooser.getSelectedFile();
					} else {
						chosenFile = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(mainframe, ex.toString(), Main.bundle.getString("Error_Title"), JOptionPane.ERROR_MESSAGE);
					isOK = false;
				}
			}
			
			if (chosenFile != null) {
				HistPath = chosenFile.getParent();
				fn = chosenFile.getName();
				
				// check file name length
				if (fn.length() != 12) {
					backupDoc.LogMessageBox("MSG0052", BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
					isOK = false;
				}
				
				HistPath = chosenFile.getParent();
			} else
				isOK = false;

		} // isOK

		// 2nd to nth file
		/////////////////////////////////////////////////////////////////////////////
		while (isOK && !IsDone) {

			File ff = new File(HistPath);
			String filePattern = chosenFile.getName().substring(0, 6) + "??.pb2";
			WildCardFileNameFilter filter = new WildCardFileNameFilter(filePattern, false);
			File [] list = ff.listFiles(filter);
			if (list == null) {
				String msg = String.format(Main.bundle.getString("MSG0053"), ff.getAbsolutePath());
				backupDoc.LogMessageBox(msg, BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
				isOK = false;
				break;
			}

			// ensure that at least one file is present
			if (list.length == 0)
				backupDoc.LogMessageBox("MSG0054", BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);

			// load all history files, one after the other
			for(File fHist:list) {
				if (!fHist.isDirectory()) {
					backupDoc.m_HistFileName = fHist.getName();
					ReadHist(true);
				}
			}
			
			// now that they are read, initially sort the table 
			mainframe.restoreFilesTableModel.setInitialSort();
			Utility.stopWaitCursor(mainframe);
			
			// we are done
			/////////////////////////////////////////////////////////////////////////////
			if (isOK)
				IsDone = !MountHistDisk();

		}

		if (backupDoc.m_HistFileName.length() != 12) {
			isOK = false;
		}
		
		// 3rd new Name for smoothed folder
		/////////////////////////////////////////////////////////////////////////////
		// find out path of current history file
		if (isOK) {
			fn = String.format("%s00.pb2",
				backupDoc.m_HistFileName.substring(0, 6));
		
			currentDirectory = prefs.get("pb1CurrentDirectory", null);
			File histFile;
			if (currentDirectory != null) {
				histFile = new File(currentDirectory, fn);
				HistPath = histFile.getParent();
			} else {
				histFile = new File("", fn);
			}
					
			isOK = false;
			while (!isOK) {
				isOK = true;
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setDialogTitle(Main.bundle.getString("MSG0084"));
				File histPathFile = new File(HistPath);
				fileChooser.setSelectedFile(histPathFile);
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fileChooser.setMultiSelectionEnabled(false);
				fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
				int returnVal = fileChooser.showSaveDialog(mainframe);
				try {
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						histPathFile = fileChooser.getSelectedFile();
						currentDirectory = histPathFile.getAbsolutePath();
						prefs.put("pb1CurrentDirectory", currentDirectory);
						histFile = new File(histPathFile, fn);
						String newFileName = histFile.getAbsolutePath();
						// add .pb2 to file name if not there already
						if (!newFileName.toLowerCase().endsWith(".pb2"))
							newFileName += ".pb2";
						// ask if we may overwrite when file exists
						if (histFile.exists()) {
							int resp = JOptionPane.showConfirmDialog(mainframe, String.format(Main.bundle.getString("MSG0003"), newFileName), Main.bundle.getString("MSG0055"), JOptionPane.YES_NO_OPTION);
							if (resp != JOptionPane.YES_OPTION)
								isOK = false;
						}
					} else {
						isOK = false;
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(mainframe, ex.toString(), Main.bundle.getString("Error_Title"), JOptionPane.ERROR_MESSAGE);
					isOK = false;
				}
			}
			
			if (isOK) {
				HistPath = histFile.getParent();
				backupDoc.m_HistFileName = histFile.getName();
			}
		}
		
		// the new history file is written without the encryption flag
		/////////////////////////////////////////////////////////////////////////////
		pHistFile.Header.attributes &= ~DiskHeader.ENCRYPTED;

		// create file if not yet done and save information (must have disk present)
		if (isOK)
			isOK = pHistFile.Create(HistPath, backupDoc.m_HistFileName, 
				TimeFull, TimeIncr, (short) 0, false, null, (short) 0, pHistFile.Header.attributes, null);
		if (isOK)
			isOK = pHistFile.UpdateDir();

		// copy all found history here
		if (isOK)
			isOK = CopyHistory(false, true);
		else
			backupDoc.LogMessageBox("MSG0022", BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);

		// wrap it all up and finish
		/////////////////////////////////////////////////////////////////////////////
		pHistFile.Close();

		// remember values
		if (isOK) {
			TimeFull = pHistFile.Header.TimeFull;
			if (pHistFile.Header.TimeIncr > TimeIncr)
				TimeIncr = pHistFile.Header.TimeIncr;
			backupDoc.isCaseSensitive = (pHistFile.Header.attributes & DiskHeader.CASE_SENSITIVE) != 0;
			backupDoc.m_LastIncr = TimeIncr;
			backupDoc.m_LastFull = TimeFull;
			backupDoc.isDirty = true;
	
			// further backups will be incremental
			backupDoc.m_BkupType = BackupDoc.BACKUP_INCREMENTAL;
		}

		return isOK;
	}
	
	boolean isBackupOK;

	/////////////////////////////////////////////////////////////////////////////
	//
	//    Function name     : CPBackupProcessor:MountHistDisk
	//
	//    Description       : Ask user for the path of the history disk
	//    Out Parameters    : false on cancel
	//
	/////////////////////////////////////////////////////////////////////////////
	boolean MountHistDisk() {

		LocalMount localMount = new LocalMount();
	
		boolean done = false;
		
		if (EventQueue.isDispatchThread())
			localMount.run();
		else {

		    while (!done)
				try {
					java.awt.EventQueue.invokeAndWait(localMount);
					done = true;
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				} catch (InvocationTargetException ie) {
					ie.printStackTrace();
					// no further processing
					done = true;
				}
			
		}
		
		return localMount.isOK;
	}

	class LocalMount implements Runnable {

		boolean isOK = true;
		
		public void run() {
		
			MountDlg dialog = new MountDlg(Main.mainframe, true);
			dialog.diskNumberLabel.setText(null);
			dialog.cancelButton.setText(Main.bundle.getString("MSG0058"));
			dialog.messageLabel.setText("<html>"+Main.bundle.getString("MSG0057"));
			dialog.pathNameText.setText(HistPath);
			dialog.pack();
			dialog.setVisible(true);

			isOK = (dialog.response == MountDlg.OK);
			// take the chosen path
			if (isOK)
				HistPath = dialog.pathNameText.getText();
		}
		
	}
	
	
	
}
