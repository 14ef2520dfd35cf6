/*
 * Builds and wires the main Swing window of a backup program: a toolbar, a menu bar, a status line
 * and a four-tab form for backup settings, options, restore and progress. The window holds little
 * logic of its own; most buttons, check boxes, menu items and the window-closing event are passed
 * on to backupDoc or to a page of backupView, and five text fields report every edit through a
 * tagged DocumentListener that onChangedText routes by tag. The constructor sets the order: the
 * table model's back-reference, then BackupDoc, then initComponents to create the widgets, then
 * initialize to attach key and text listeners, then the icon and the fonts read from Preferences.
 * The Help menu's help and translation items open pages in the system browser through Desktop.
 */
package torvenix.pbackup;

import java.awt.AWTKeyStroke;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.JTableHeader;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Package-private class whose widget fields, declared at the bottom, are package-private too, so
 * code anywhere in torvenix.pbackup can read and change them directly.
 */
class Mainframe extends JFrame {
    /**
     * Model behind restoreTable. It is created by the field initializer, so it already exists when
     * the constructor gives it a back-reference and when initComponents installs it on the table.
     */
    RestoreFilesTableModel restoreFilesTableModel = new RestoreFilesTableModel();
    /**
     * Receives the file, window-close, about and interrupt actions. Nothing in this class assigns
     * it, so it has to be set from elsewhere before the first such event arrives, or the handler
     * throws a NullPointerException.
     */
    BackupDoc backupDoc;
    /**
     * Gives access to backupPage, optionsPage and restorePage, which receive the form's edit and
     * button events, and to onFont for the font menu item. Like backupDoc, it is never assigned in
     * this class.
     */
    BackupView backupView;
    /**
     * Tags that tie each watched text field to its handler: setupTextListener stores one in a
     * MyTextListener and onChangedText switches on it, so every value must stay distinct. A tag
     * with no matching case is ignored without any message.
     */
    static final int EDIT_BACKUPLIST = 1;
    static final int EDIT_BACKUPDEST = 2;
    static final int EDIT_MAXDIRECTORY = 3;
    static final int EDIT_FREESPACE = 4;
    static final int EDIT_MAXFILESIZE = 5;
    /**
     * Tab positions. They match the order in which initComponents adds the tabs (backup, options,
     * restore, progress), so moving an addTab call changes which panel each index names.
     */
    static final int BACKUP_TAB_ID = 0;
    static final int OPTIONS_PANE = 1;
    static final int RESTORE_PANE = 2;
    static final int PROGRESS_TAB_ID = 3;

    /** Creates new form Mainframe */
    Mainframe() {
        // The title text is looked up in Main.bundle, like the fixed labels built below.
        super(Main.bundle.getString("Main_title"));
        // Set before the table is built, so the model already points at this frame once
        // initComponents installs it.
        restoreFilesTableModel.mainframe = this;
        // The new BackupDoc is handed this frame but is not stored here. It runs before
        // initComponents, so every widget field of the frame is still null at this point.
        new BackupDoc(this);
        // Widgets must exist before initialize, which installs key bindings and listeners on them,
        // and before setCustomFonts, which changes their fonts.
        initComponents();
        initialize();
        // Loaded through the system class loader with a path that has no leading slash, while the
        // toolbar icons use getClass().getResource with a leading slash; both name the same
        // package folder on the classpath.
        ImageIcon windowIcon = new javax.swing.ImageIcon(ClassLoader.getSystemResource(
                "torvenix/pbackup/optical-mouse-32x32.png"));
        setIconImage(windowIcon.getImage());
        // Fonts are applied last, after initComponents has already packed the frame with the
        // default fonts.
        setCustomFonts();
    }

    /**
     * Must run after initComponents. It makes Tab and Shift+Tab move focus out of the backup list
     * instead of typing into it, then attaches a change listener to each of the five edited text
     * fields.
     */
    void initialize() {
        // A JTextArea normally inserts a tab character when Tab is pressed; installing plain Tab
        // as its forward traversal key lets the focus manager take the key first, so tabbing
        // through the form passes over the list area like any other field.
        Set newForwardKeys = new HashSet(1);
        newForwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0));
        backupListText.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                Collections.unmodifiableSet(newForwardKeys));
        // Shift+Tab likewise moves focus back to the previous component instead of reaching the
        // text area.
        Set newBackwardKeys = new HashSet(1);
        newBackwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
        backupListText.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                Collections.unmodifiableSet(newBackwardKeys));
        // Listeners are attached only now, after initComponents has already put its starting text
        // into these fields, so those first setText calls never reach onChangedText.
        setupTextListener(backupListText, EDIT_BACKUPLIST);
        setupTextListener(backupDestText, EDIT_BACKUPDEST);
        setupTextListener(optionsMaxDirectoryText, EDIT_MAXDIRECTORY);
        setupTextListener(optionsFreeSpaceText, EDIT_FREESPACE);
        setupTextListener(optionsMaxBackupFileSize, EDIT_MAXFILESIZE);
    }

    /**
     * Builds the font the user picked from the keys fontName, fontStyle and fontSize in the
     * per-user Preferences node of Main's package. Example: fontName Serif, fontStyle 1 and
     * fontSize 14 give Serif bold at 14 points, since 1 is Font.BOLD. With a name but no stored
     * size, size reads as 0.
     */
    Font getSelectedFont() {
        Preferences prefs = Preferences.userNodeForPackage(Main.class);
        String name = prefs.get("fontName", null);
        int style = prefs.getInt("fontStyle", 0);
        int size = prefs.getInt("fontSize", 0);
        Font font;
        // The stored name alone decides the branch; without it, any stored style or size is
        // ignored and the look and feel's label font is used. An unknown family name still yields
        // a Font, which Java maps to its default logical font.
        if (name != null) {
            font = new Font(name, style, size);
        } else {
            font = UIManager.getFont("Label.font");
        }
        return font;
    }

    /**
     * Applies the user's font to the four components that show file names, the file list or
     * messages, and scales the look and feel's label font for the two headings. The restore table
     * header gets the plain default label font, so it stays the same when the table body uses the
     * user's font.
     */
    void setCustomFonts() {
        Font sel = getSelectedFont();
        backupListText.setFont(sel);
        restoreTable.setFont(sel);
        progressCopyingLabel.setFont(sel);
        progressMessageText.setFont(sel);
        // Headings are derived from the default label font, not from the user's choice, so they
        // keep a fixed relation to the rest of the interface.
        Font d = UIManager.getFont("Label.font"); // default
        Font f;
        // Bold at 1.1 times the default size; a 12-point label font gives a 13.2-point options
        // title.
        f = d.deriveFont(Font.BOLD, d.getSize2D() * 1.1f);
        optionsTitleLabel.setFont(f);
        // Bold at 1.64 times the default size; with a 12-point default the progress title becomes
        // 19.68 points.
        f = d.deriveFont(Font.BOLD, d.getSize2D() * 1.64f);
        progressTitleLabel.setFont(f);
        JTableHeader header = restoreTable.getTableHeader();
        header.setFont(d);
    }

    /**
     * Attaches a new MyTextListener to the component's current Document. If the Document is later
     * swapped with setDocument, the listener stays with the old one; calling this twice on one
     * field makes each edit reach onChangedText twice.
     */
    void setupTextListener(JTextComponent text, int controlNumber) {
        Document document = text.getDocument();
        document.addDocumentListener(new MyTextListener(controlNumber));
    }

    /**
     * Bridges Swing document events to onChangedText, carrying the tag that names the field. All
     * three callbacks do the same thing, so any change, typed or set from code, reaches the page
     * handler.
     */
    class MyTextListener implements DocumentListener {
        /**
         * One of the EDIT_ constants, fixed at construction.
         */
        int controlNumber;

        MyTextListener(int controlNumber) {
            this.controlNumber = controlNumber;
        }

        /**
         * Called for attribute changes rather than text edits; routed the same way so no kind of
         * change is lost.
         */
        public void changedUpdate(DocumentEvent e) {
            onChangedText(controlNumber);
        }

        public void insertUpdate(DocumentEvent e) {
            onChangedText(controlNumber);
        }

        /**
         * setText on a field that already holds text fires a remove and then an insert, so one
         * setText can call the handler twice, the first time while the field is briefly empty.
         */
        public void removeUpdate(DocumentEvent e) {
            onChangedText(controlNumber);
        }
    }

    /**
     * Dispatches a text change by tag: the list and destination fields go to
     * backupView.backupPage, the three limit fields to backupView.optionsPage. backupView must be
     * set before the first edit. Example: typing in optionsFreeSpaceText carries tag 4,
     * EDIT_FREESPACE, and lands in onChangeFreeSpace.
     */
    void onChangedText(int controlNumber) {
        switch (controlNumber) {
            case EDIT_BACKUPLIST:
                backupView.backupPage.onChangeEditBkupList();
                break;
            case EDIT_BACKUPDEST:
                backupView.backupPage.onChangeEditPath();
                break;
            case EDIT_MAXDIRECTORY:
                backupView.optionsPage.onChangeMaxDirectory();
                break;
            case EDIT_FREESPACE:
                backupView.optionsPage.onChangeFreeSpace();
                break;
            case EDIT_MAXFILESIZE:
                backupView.optionsPage.onChangeMaxFileSize();
                break;
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Creates every widget first, then lays them out. The content pane is a GridBagLayout of
        // three rows: the toolbar strip in row 0, the panel holding the tabs in row 1 and the
        // status label in row 2. Each tab is its own GridBagLayout panel, with captions from
        // Main.bundle and starting texts in angle brackets for the value fields.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        toolbarNew = new javax.swing.JButton();
        toolbarOpen = new javax.swing.JButton();
        toolbarSave = new javax.swing.JButton();
        toolbarAbout = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        backupPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        backupListText = new javax.swing.JTextArea();
        backupTypePanel = new javax.swing.JPanel();
        backupFullRadio = new javax.swing.JRadioButton();
        backupIncrementalRadio = new javax.swing.JRadioButton();
        checkBoxPanel = new javax.swing.JPanel();
        backupNewDiskCheck = new javax.swing.JCheckBox();
        backupDirectCdCheck = new javax.swing.JCheckBox();
        backupDestButton = new javax.swing.JButton();
        backupDestText = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        backupStartButton = new javax.swing.JButton();
        lastFullValue = new javax.swing.JLabel();
        lastIncrementalValue = new javax.swing.JLabel();
        optionsPanel = new javax.swing.JPanel();
        optionsTitleLabel = new javax.swing.JLabel();
        optionsCaseSensitiveCheck = new javax.swing.JCheckBox();
        headingLabel = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        optionsMaxDirectoryText = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        optionsFreeSpaceText = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        optionsMaxBackupFileSize = new javax.swing.JTextField();
        optionEncryptCheck = new javax.swing.JCheckBox();
        optionRememberPasswordCheck = new javax.swing.JCheckBox();
        optionsUnattendedCheck = new javax.swing.JCheckBox();
        optionDefaultButton = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        restorePanel = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        restoreTable = new javax.swing.JTable();
        restoreGetHistButton = new javax.swing.JButton();
        restoreBackupSetButton = new javax.swing.JButton();
        restoreDestButton = new javax.swing.JButton();
        restoreOverwritePanel = new javax.swing.JPanel();
        restoreOvwOlderRadio = new javax.swing.JRadioButton();
        restoreOvwAlwaysRadio = new javax.swing.JRadioButton();
        restoreOvwNeverRadio = new javax.swing.JRadioButton();
        restoreHistFileLabel = new javax.swing.JLabel();
        restoreDestText = new javax.swing.JTextField();
        restoreStartButton = new javax.swing.JButton();
        progressPanel = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        progressMessageText = new javax.swing.JTextArea();
        progressTitleLabel = new javax.swing.JLabel();
        progressCopyingFileTitle = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        jLabel15 = new javax.swing.JLabel();
        progressCopyingLabel = new javax.swing.JLabel();
        progressBackupFileLabel = new javax.swing.JLabel();
        progressDiskNumberLabel = new javax.swing.JLabel();
        progressNumCopiedLabel = new javax.swing.JLabel();
        progressDataCopiedLabel = new javax.swing.JLabel();
        progressInterruptButton = new javax.swing.JButton();
        statusLabel = new javax.swing.JLabel();
        menuBar = new javax.swing.JMenuBar();
        menuFile = new javax.swing.JMenu();
        menuFileNew = new javax.swing.JMenuItem();
        menuFileOpen = new javax.swing.JMenuItem();
        menuFileSave = new javax.swing.JMenuItem();
        menuFileSaveAs = new javax.swing.JMenuItem();
        menuFileSaveSeparator = new javax.swing.JSeparator();
        menuFont = new javax.swing.JMenuItem();
        menuFileExit = new javax.swing.JMenuItem();
        menuHelp = new javax.swing.JMenu();
        menuLaunchHelp = new javax.swing.JMenuItem();
        menuTranslate = new javax.swing.JMenuItem();
        menuAbout = new javax.swing.JMenuItem();

        // Closing the window does nothing by itself; windowClosing hands the decision to
        // backupDoc.fileExit, the same call as the File Exit item, so the frame stays open unless
        // that code ends it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Rows are fixed by gridy in the constraints further down: 0 for the toolbar strip, 1 for
        // the tabs, 2 for the status label.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.LINE_AXIS));

        // The toolbar icons use absolute paths from the classpath root; each button has an icon
        // and no text.
        toolbarNew.setIcon(new javax.swing.ImageIcon(getClass().getResource("/torvenix/pbackup/filenew.png")));
        toolbarNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toolbarNewActionPerformed(evt);
            }
        });

        toolBar.add(toolbarNew);

        toolbarOpen.setIcon(new javax.swing.ImageIcon(getClass().getResource("/torvenix/pbackup/fileopen.png")));
        toolbarOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toolbarOpenActionPerformed(evt);
            }
        });

        toolBar.add(toolbarOpen);

        toolbarSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/torvenix/pbackup/filesave.png")));
        toolbarSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toolbarSaveActionPerformed(evt);
            }
        });

        toolBar.add(toolbarSave);

        toolbarAbout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/torvenix/pbackup/helpabout.png")));
        toolbarAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toolbarAboutActionPerformed(evt);
            }
        });

        toolBar.add(toolbarAbout);

        jPanel1.add(toolBar);

        // No gridx or gridy is set, so the toolbar strip takes the first cell, row 0, and fill
        // BOTH stretches it across the window's width.
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        getContentPane().add(jPanel1, gridBagConstraints1);

        jPanel2.setLayout(new java.awt.GridBagLayout());

        backupPanel.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText(Main.bundle.getString("FORM0002"));
        // Backup tab grid: row 0 caption over three columns, row 1 the list area, rows 2-3 the
        // type box in column 0, row 2 the check boxes in columns 1-2, row 3 the destination button
        // and field, rows 4-5 two captions in column 0 with their values in column 1 and the start
        // button in column 2.
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridwidth = 3;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(2, 8, 0, 0);
        backupPanel.add(jLabel1, gridBagConstraints2);

        backupListText.setColumns(20);
        backupListText.setRows(12);
        // Starts as a single space; no listener is attached yet, so this does not reach the backup
        // page.
        backupListText.setText(" ");
        jScrollPane1.setViewportView(backupListText);

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridwidth = 3;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
        // Weight 99 on both axes makes the list area take nearly all extra space when the window
        // grows; the other cells on this panel have no weight or only horizontal weight.
        gridBagConstraints3.weightx = 99.0;
        gridBagConstraints3.weighty = 99.0;
        gridBagConstraints3.insets = new java.awt.Insets(2, 8, 8, 8);
        backupPanel.add(jScrollPane1, gridBagConstraints3);

        backupTypePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Main.bundle.getString("FORM0005")));
        backupTypePanel.setLayout(new java.awt.GridBagLayout());

        buttonGroup1.add(backupFullRadio);
        // Full backup is the starting selection, and buttonGroup1 keeps exactly one of the two
        // radios on.
        backupFullRadio.setSelected(true);
        backupFullRadio.setText(Main.bundle.getString("FORM0003"));
        backupFullRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        backupFullRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupFullRadioActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints4.insets = new java.awt.Insets(0, 0, 2, 0);
        backupTypePanel.add(backupFullRadio, gridBagConstraints4);

        buttonGroup1.add(backupIncrementalRadio);
        backupIncrementalRadio.setText(Main.bundle.getString("FORM0004"));
        backupIncrementalRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        backupIncrementalRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupIncrementalRadioActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints5.insets = new java.awt.Insets(2, 0, 0, 0);
        backupTypePanel.add(backupIncrementalRadio, gridBagConstraints5);

        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 2;
        // Spans rows 2 and 3, so the type box sits beside both the check boxes and the destination
        // row.
        gridBagConstraints6.gridheight = 2;
        backupPanel.add(backupTypePanel, gridBagConstraints6);

        checkBoxPanel.setLayout(new java.awt.GridBagLayout());

        backupNewDiskCheck.setText(Main.bundle.getString("FORM0006"));
        backupNewDiskCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        backupNewDiskCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupNewDiskCheckActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        // Inside checkBoxPanel only this cell has weight, so the new-disk box takes the spare
        // width and the direct-CD box is pushed to the right edge.
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gridBagConstraints7.insets = new java.awt.Insets(8, 8, 8, 8);
        checkBoxPanel.add(backupNewDiskCheck, gridBagConstraints7);

        backupDirectCdCheck.setText(Main.bundle.getString("FORM0007"));
        backupDirectCdCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        backupDirectCdCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupDirectCdCheckActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 0;
        gridBagConstraints8.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints8.insets = new java.awt.Insets(8, 8, 8, 8);
        checkBoxPanel.add(backupDirectCdCheck, gridBagConstraints8);

        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 2;
        gridBagConstraints9.gridwidth = 2;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.BOTH;
        backupPanel.add(checkBoxPanel, gridBagConstraints9);

        backupDestButton.setText(Main.bundle.getString("FORM0008"));
        backupDestButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupDestButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.insets = new java.awt.Insets(8, 8, 8, 2);
        backupPanel.add(backupDestButton, gridBagConstraints10);

        backupDestText.setText("<backup dest>");
        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 2;
        gridBagConstraints11.gridy = 3;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.EAST;
        // Weight 99 lets the destination field stretch over spare width while the button beside it
        // keeps its size.
        gridBagConstraints11.weightx = 99.0;
        gridBagConstraints11.insets = new java.awt.Insets(8, 2, 8, 8);
        backupPanel.add(backupDestText, gridBagConstraints11);

        jLabel2.setText(Main.bundle.getString("FORM0009"));
        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 4;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints12.insets = new java.awt.Insets(1, 8, 1, 8);
        backupPanel.add(jLabel2, gridBagConstraints12);

        jLabel3.setText(Main.bundle.getString("FORM0010"));
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 5;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints13.insets = new java.awt.Insets(1, 8, 1, 8);
        backupPanel.add(jLabel3, gridBagConstraints13);

        backupStartButton.setText(Main.bundle.getString("FORM0011"));
        backupStartButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupStartButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 2;
        gridBagConstraints14.gridy = 4;
        // Spans rows 4 and 5 and anchors to the bottom-right corner of that two-row area.
        gridBagConstraints14.gridheight = 2;
        gridBagConstraints14.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints14.insets = new java.awt.Insets(0, 8, 8, 8);
        backupPanel.add(backupStartButton, gridBagConstraints14);

        lastFullValue.setText("<Last Full>");
        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 4;
        gridBagConstraints15.gridwidth = 2;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.WEST;
        backupPanel.add(lastFullValue, gridBagConstraints15);

        lastIncrementalValue.setText("<Last Incremental>");
        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 1;
        gridBagConstraints16.gridy = 5;
        gridBagConstraints16.gridwidth = 2;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.WEST;
        backupPanel.add(lastIncrementalValue, gridBagConstraints16);

        // First tab added, so it sits at index 0, matching BACKUP_TAB_ID.
        tabbedPane.addTab(Main.bundle.getString("FORM0001"), backupPanel);

        optionsPanel.setLayout(new java.awt.GridBagLayout());

        optionsTitleLabel.setText(Main.bundle.getString("FORM0058"));
        // Options tab grid: row 0 title, row 1 case-sensitivity box, row 2 heading, rows 3-5 a
        // caption and field for each of the three limits, row 6 the encrypt and remember-password
        // boxes, row 7 the unattended box and the defaults button, row 9 a filler.
        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridwidth = 2;
        gridBagConstraints17.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints17.insets = new java.awt.Insets(8, 8, 4, 4);
        optionsPanel.add(optionsTitleLabel, gridBagConstraints17);

        optionsCaseSensitiveCheck.setText(Main.bundle.getString("FORM0045"));
        optionsCaseSensitiveCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        optionsCaseSensitiveCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optionsCaseSensitiveCheckActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.gridy = 1;
        gridBagConstraints18.gridwidth = 2;
        gridBagConstraints18.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints18.insets = new java.awt.Insets(8, 8, 4, 4);
        optionsPanel.add(optionsCaseSensitiveCheck, gridBagConstraints18);

        headingLabel.setText(Main.bundle.getString("FORM0056"));
        java.awt.GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 2;
        gridBagConstraints19.gridwidth = 2;
        gridBagConstraints19.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints19.insets = new java.awt.Insets(4, 8, 4, 4);
        optionsPanel.add(headingLabel, gridBagConstraints19);

        jLabel4.setText(Main.bundle.getString("FORM0050"));
        java.awt.GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.gridy = 3;
        gridBagConstraints20.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints20.insets = new java.awt.Insets(4, 8, 2, 4);
        optionsPanel.add(jLabel4, gridBagConstraints20);

        optionsMaxDirectoryText.setText("<maximum>");
        java.awt.GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
        gridBagConstraints21.gridx = 1;
        gridBagConstraints21.gridy = 3;
        // The three limit fields each carry weight 99 across, so they share the spare width while
        // their captions keep their natural size.
        gridBagConstraints21.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints21.weightx = 99.0;
        gridBagConstraints21.insets = new java.awt.Insets(4, 4, 2, 8);
        optionsPanel.add(optionsMaxDirectoryText, gridBagConstraints21);

        jLabel5.setText(Main.bundle.getString("FORM0051"));
        java.awt.GridBagConstraints gridBagConstraints22 = new java.awt.GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 4;
        gridBagConstraints22.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints22.insets = new java.awt.Insets(2, 8, 2, 4);
        optionsPanel.add(jLabel5, gridBagConstraints22);

        optionsFreeSpaceText.setText("<free>");
        java.awt.GridBagConstraints gridBagConstraints23 = new java.awt.GridBagConstraints();
        gridBagConstraints23.gridx = 1;
        gridBagConstraints23.gridy = 4;
        gridBagConstraints23.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints23.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints23.weightx = 99.0;
        gridBagConstraints23.insets = new java.awt.Insets(2, 4, 2, 8);
        optionsPanel.add(optionsFreeSpaceText, gridBagConstraints23);

        jLabel6.setText(Main.bundle.getString("FORM0052"));
        java.awt.GridBagConstraints gridBagConstraints24 = new java.awt.GridBagConstraints();
        gridBagConstraints24.gridx = 0;
        gridBagConstraints24.gridy = 5;
        gridBagConstraints24.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints24.insets = new java.awt.Insets(2, 8, 4, 4);
        optionsPanel.add(jLabel6, gridBagConstraints24);

        optionsMaxBackupFileSize.setText("<maximum>");
        java.awt.GridBagConstraints gridBagConstraints25 = new java.awt.GridBagConstraints();
        gridBagConstraints25.gridx = 1;
        gridBagConstraints25.gridy = 5;
        gridBagConstraints25.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints25.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints25.weightx = 99.0;
        gridBagConstraints25.insets = new java.awt.Insets(2, 4, 4, 8);
        optionsPanel.add(optionsMaxBackupFileSize, gridBagConstraints25);

        optionEncryptCheck.setText(Main.bundle.getString("FORM0055"));
        optionEncryptCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        optionEncryptCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optionEncryptCheckActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints26 = new java.awt.GridBagConstraints();
        gridBagConstraints26.gridx = 0;
        gridBagConstraints26.gridy = 6;
        gridBagConstraints26.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints26.insets = new java.awt.Insets(4, 8, 4, 4);
        optionsPanel.add(optionEncryptCheck, gridBagConstraints26);

        optionRememberPasswordCheck.setText(Main.bundle.getString("FORM0063"));
        optionRememberPasswordCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        optionRememberPasswordCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optionRememberPasswordCheckActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints27 = new java.awt.GridBagConstraints();
        gridBagConstraints27.gridx = 1;
        gridBagConstraints27.gridy = 6;
        gridBagConstraints27.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints27.insets = new java.awt.Insets(4, 4, 4, 8);
        optionsPanel.add(optionRememberPasswordCheck, gridBagConstraints27);

        optionsUnattendedCheck.setText(Main.bundle.getString("FORM0030"));
        optionsUnattendedCheck.setActionCommand("Unattended");
        optionsUnattendedCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        optionsUnattendedCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optionsUnattendedCheckActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints28 = new java.awt.GridBagConstraints();
        gridBagConstraints28.gridx = 0;
        gridBagConstraints28.gridy = 7;
        gridBagConstraints28.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints28.insets = new java.awt.Insets(0, 8, 0, 8);
        optionsPanel.add(optionsUnattendedCheck, gridBagConstraints28);

        optionDefaultButton.setText(Main.bundle.getString("FORM0057"));
        optionDefaultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optionDefaultButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints29 = new java.awt.GridBagConstraints();
        gridBagConstraints29.gridx = 1;
        gridBagConstraints29.gridy = 7;
        gridBagConstraints29.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints29.insets = new java.awt.Insets(4, 4, 4, 8);
        optionsPanel.add(optionDefaultButton, gridBagConstraints29);

        // jPanel3 is an empty filler at row 9 and the only cell on this panel with vertical
        // weight, so it takes the extra height and keeps the options at the top; row 8 holds
        // nothing.
        java.awt.GridBagConstraints gridBagConstraints30 = new java.awt.GridBagConstraints();
        gridBagConstraints30.gridx = 0;
        gridBagConstraints30.gridy = 9;
        gridBagConstraints30.gridwidth = 2;
        gridBagConstraints30.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints30.weightx = 2.0;
        gridBagConstraints30.weighty = 2.0;
        optionsPanel.add(jPanel3, gridBagConstraints30);

        // Second tab, index 1, matching OPTIONS_PANE.
        tabbedPane.addTab(Main.bundle.getString("FORM0049"), optionsPanel);

        // Runs each time the restore tab becomes visible; the handler it calls has an empty body.
        restorePanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                restorePanelComponentShown(evt);
            }
        });

        restorePanel.setLayout(new java.awt.GridBagLayout());

        // Restore tab grid: row 0 caption, row 1 the file table over three columns, rows 2-4 the
        // history, backup-set and destination buttons in column 0 with their partners in column 1,
        // and the start button in column 2 of row 4.
        jLabel7.setText(Main.bundle.getString("FORM0020"));
        java.awt.GridBagConstraints gridBagConstraints31 = new java.awt.GridBagConstraints();
        gridBagConstraints31.gridwidth = 3;
        gridBagConstraints31.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints31.weightx = 99.0;
        gridBagConstraints31.insets = new java.awt.Insets(2, 8, 0, 0);
        restorePanel.add(jLabel7, gridBagConstraints31);

        // A tiny preferred size keeps the table's own preferred size from enlarging the frame in
        // pack(); the weight 99 cell still stretches the scroll pane over the free space.
        jScrollPane2.setPreferredSize(new java.awt.Dimension(10, 10));
        // The table reads its rows and columns from restoreFilesTableModel, the field created at
        // construction.
        restoreTable.setModel(restoreFilesTableModel);
        // Width changes are spread over all columns, so the table always fits the viewport width
        // and never scrolls sideways.
        restoreTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        jScrollPane2.setViewportView(restoreTable);

        java.awt.GridBagConstraints gridBagConstraints32 = new java.awt.GridBagConstraints();
        gridBagConstraints32.gridx = 0;
        gridBagConstraints32.gridy = 1;
        gridBagConstraints32.gridwidth = 3;
        gridBagConstraints32.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints32.weightx = 99.0;
        gridBagConstraints32.weighty = 99.0;
        gridBagConstraints32.insets = new java.awt.Insets(0, 8, 8, 8);
        restorePanel.add(jScrollPane2, gridBagConstraints32);

        restoreGetHistButton.setText(Main.bundle.getString("FORM0021"));
        restoreGetHistButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreGetHistButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints33 = new java.awt.GridBagConstraints();
        gridBagConstraints33.gridx = 0;
        gridBagConstraints33.gridy = 2;
        gridBagConstraints33.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints33.insets = new java.awt.Insets(8, 8, 8, 8);
        restorePanel.add(restoreGetHistButton, gridBagConstraints33);

        restoreBackupSetButton.setText(Main.bundle.getString("FORM0022"));
        restoreBackupSetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreBackupSetButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints34 = new java.awt.GridBagConstraints();
        gridBagConstraints34.gridx = 0;
        gridBagConstraints34.gridy = 3;
        gridBagConstraints34.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints34.insets = new java.awt.Insets(8, 8, 8, 8);
        restorePanel.add(restoreBackupSetButton, gridBagConstraints34);

        restoreDestButton.setText(Main.bundle.getString("FORM0023"));
        restoreDestButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreDestButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints35 = new java.awt.GridBagConstraints();
        gridBagConstraints35.gridx = 0;
        gridBagConstraints35.gridy = 4;
        gridBagConstraints35.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints35.insets = new java.awt.Insets(8, 8, 8, 8);
        restorePanel.add(restoreDestButton, gridBagConstraints35);

        restoreOverwritePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Main.bundle.getString("FORM0024")));
        restoreOverwritePanel.setLayout(new java.awt.GridBagLayout());

        buttonGroup2.add(restoreOvwOlderRadio);
        // Overwrite-older is the starting choice. These three radios have no listeners, so their
        // choice is only known by querying the buttons.
        restoreOvwOlderRadio.setSelected(true);
        restoreOvwOlderRadio.setText(Main.bundle.getString("FORM0025"));
        restoreOvwOlderRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        java.awt.GridBagConstraints gridBagConstraints36 = new java.awt.GridBagConstraints();
        gridBagConstraints36.insets = new java.awt.Insets(0, 4, 0, 4);
        restoreOverwritePanel.add(restoreOvwOlderRadio, gridBagConstraints36);

        buttonGroup2.add(restoreOvwAlwaysRadio);
        restoreOvwAlwaysRadio.setText(Main.bundle.getString("FORM0026"));
        restoreOvwAlwaysRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        java.awt.GridBagConstraints gridBagConstraints37 = new java.awt.GridBagConstraints();
        gridBagConstraints37.insets = new java.awt.Insets(0, 4, 0, 4);
        restoreOverwritePanel.add(restoreOvwAlwaysRadio, gridBagConstraints37);

        buttonGroup2.add(restoreOvwNeverRadio);
        restoreOvwNeverRadio.setText(Main.bundle.getString("FORM0027"));
        restoreOvwNeverRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        java.awt.GridBagConstraints gridBagConstraints38 = new java.awt.GridBagConstraints();
        gridBagConstraints38.insets = new java.awt.Insets(0, 4, 0, 4);
        restoreOverwritePanel.add(restoreOvwNeverRadio, gridBagConstraints38);

        java.awt.GridBagConstraints gridBagConstraints39 = new java.awt.GridBagConstraints();
        gridBagConstraints39.gridx = 1;
        gridBagConstraints39.gridy = 2;
        gridBagConstraints39.anchor = java.awt.GridBagConstraints.WEST;
        // The overwrite box sits in column 1 of row 2, beside the history button; the backup-set
        // label and destination field follow in rows 3 and 4.
        restorePanel.add(restoreOverwritePanel, gridBagConstraints39);

        restoreHistFileLabel.setText("<backupSet>");
        java.awt.GridBagConstraints gridBagConstraints40 = new java.awt.GridBagConstraints();
        gridBagConstraints40.gridx = 1;
        gridBagConstraints40.gridy = 3;
        gridBagConstraints40.anchor = java.awt.GridBagConstraints.WEST;
        restorePanel.add(restoreHistFileLabel, gridBagConstraints40);

        restoreDestText.setText("<restoreDest>");
        java.awt.GridBagConstraints gridBagConstraints41 = new java.awt.GridBagConstraints();
        gridBagConstraints41.gridx = 1;
        gridBagConstraints41.gridy = 4;
        gridBagConstraints41.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints41.weightx = 99.0;
        gridBagConstraints41.insets = new java.awt.Insets(8, 8, 8, 8);
        restorePanel.add(restoreDestText, gridBagConstraints41);

        restoreStartButton.setText(Main.bundle.getString("FORM0028"));
        restoreStartButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreStartButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints42 = new java.awt.GridBagConstraints();
        gridBagConstraints42.gridx = 2;
        gridBagConstraints42.gridy = 4;
        gridBagConstraints42.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints42.insets = new java.awt.Insets(8, 8, 8, 8);
        restorePanel.add(restoreStartButton, gridBagConstraints42);

        // Third tab, index 2, matching RESTORE_PANE.
        tabbedPane.addTab(Main.bundle.getString("FORM0019"), restorePanel);

        progressPanel.setLayout(new java.awt.GridBagLayout());

        progressMessageText.setColumns(20);
        // Read-only and word-wrapped, so long messages break between words inside the scroll pane
        // instead of scrolling sideways.
        progressMessageText.setEditable(false);
        progressMessageText.setLineWrap(true);
        progressMessageText.setRows(5);
        progressMessageText.setWrapStyleWord(true);
        jScrollPane3.setViewportView(progressMessageText);

        // The message area is added first but placed at row 7 across three columns, under the
        // title in row 0, the label and value rows 1-5 and the caption and interrupt button in row
        // 6. It is the only cell on this panel with weight, so it takes all extra space.
        java.awt.GridBagConstraints gridBagConstraints43 = new java.awt.GridBagConstraints();
        gridBagConstraints43.gridx = 0;
        gridBagConstraints43.gridy = 7;
        gridBagConstraints43.gridwidth = 3;
        gridBagConstraints43.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints43.weightx = 99.0;
        gridBagConstraints43.weighty = 99.0;
        gridBagConstraints43.insets = new java.awt.Insets(8, 8, 8, 8);
        progressPanel.add(jScrollPane3, gridBagConstraints43);

        progressTitleLabel.setText("<progressTitle>");
        java.awt.GridBagConstraints gridBagConstraints44 = new java.awt.GridBagConstraints();
        gridBagConstraints44.gridwidth = 3;
        gridBagConstraints44.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints44.insets = new java.awt.Insets(8, 8, 8, 8);
        progressPanel.add(progressTitleLabel, gridBagConstraints44);

        progressCopyingFileTitle.setText("<progressCopyingFileTitle>");
        java.awt.GridBagConstraints gridBagConstraints45 = new java.awt.GridBagConstraints();
        gridBagConstraints45.gridx = 0;
        gridBagConstraints45.gridy = 1;
        gridBagConstraints45.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints45.insets = new java.awt.Insets(0, 8, 0, 8);
        progressPanel.add(progressCopyingFileTitle, gridBagConstraints45);

        jLabel11.setText(Main.bundle.getString("FORM0033"));
        java.awt.GridBagConstraints gridBagConstraints46 = new java.awt.GridBagConstraints();
        gridBagConstraints46.gridx = 0;
        gridBagConstraints46.gridy = 2;
        gridBagConstraints46.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints46.insets = new java.awt.Insets(0, 8, 0, 8);
        progressPanel.add(jLabel11, gridBagConstraints46);

        jLabel12.setText(Main.bundle.getString("FORM0034"));
        java.awt.GridBagConstraints gridBagConstraints47 = new java.awt.GridBagConstraints();
        gridBagConstraints47.gridx = 0;
        gridBagConstraints47.gridy = 3;
        gridBagConstraints47.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints47.insets = new java.awt.Insets(0, 8, 0, 8);
        progressPanel.add(jLabel12, gridBagConstraints47);

        jLabel13.setText(Main.bundle.getString("FORM0035"));
        java.awt.GridBagConstraints gridBagConstraints48 = new java.awt.GridBagConstraints();
        gridBagConstraints48.gridx = 0;
        gridBagConstraints48.gridy = 4;
        gridBagConstraints48.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints48.insets = new java.awt.Insets(0, 8, 0, 8);
        progressPanel.add(jLabel13, gridBagConstraints48);

        jLabel14.setText(Main.bundle.getString("FORM0036"));
        java.awt.GridBagConstraints gridBagConstraints49 = new java.awt.GridBagConstraints();
        gridBagConstraints49.gridx = 0;
        gridBagConstraints49.gridy = 5;
        gridBagConstraints49.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints49.insets = new java.awt.Insets(0, 8, 0, 8);
        progressPanel.add(jLabel14, gridBagConstraints49);

        jLabel15.setText(Main.bundle.getString("FORM0037"));
        java.awt.GridBagConstraints gridBagConstraints50 = new java.awt.GridBagConstraints();
        gridBagConstraints50.gridx = 0;
        gridBagConstraints50.gridy = 6;
        gridBagConstraints50.gridwidth = 2;
        gridBagConstraints50.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints50.insets = new java.awt.Insets(8, 8, 8, 8);
        progressPanel.add(jLabel15, gridBagConstraints50);

        progressCopyingLabel.setText("<copying>");
        java.awt.GridBagConstraints gridBagConstraints51 = new java.awt.GridBagConstraints();
        gridBagConstraints51.gridx = 1;
        gridBagConstraints51.gridy = 1;
        gridBagConstraints51.gridwidth = 2;
        gridBagConstraints51.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints51.insets = new java.awt.Insets(0, 8, 0, 8);
        progressPanel.add(progressCopyingLabel, gridBagConstraints51);

        progressBackupFileLabel.setText("<backupFile>");
        java.awt.GridBagConstraints gridBagConstraints52 = new java.awt.GridBagConstraints();
        gridBagConstraints52.gridx = 1;
        gridBagConstraints52.gridy = 2;
        gridBagConstraints52.gridwidth = 2;
        gridBagConstraints52.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints52.insets = new java.awt.Insets(0, 8, 0, 8);
        progressPanel.add(progressBackupFileLabel, gridBagConstraints52);

        progressDiskNumberLabel.setText("<diskNumber>");
        java.awt.GridBagConstraints gridBagConstraints53 = new java.awt.GridBagConstraints();
        gridBagConstraints53.gridx = 1;
        gridBagConstraints53.gridy = 3;
        gridBagConstraints53.gridwidth = 2;
        gridBagConstraints53.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints53.insets = new java.awt.Insets(0, 8, 0, 8);
        progressPanel.add(progressDiskNumberLabel, gridBagConstraints53);

        progressNumCopiedLabel.setText("<numCopied>");
        java.awt.GridBagConstraints gridBagConstraints54 = new java.awt.GridBagConstraints();
        gridBagConstraints54.gridx = 1;
        gridBagConstraints54.gridy = 4;
        gridBagConstraints54.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints54.insets = new java.awt.Insets(0, 8, 0, 8);
        progressPanel.add(progressNumCopiedLabel, gridBagConstraints54);

        progressDataCopiedLabel.setText("<dataCopied>");
        java.awt.GridBagConstraints gridBagConstraints55 = new java.awt.GridBagConstraints();
        gridBagConstraints55.gridx = 1;
        gridBagConstraints55.gridy = 5;
        gridBagConstraints55.gridwidth = 2;
        gridBagConstraints55.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints55.insets = new java.awt.Insets(0, 8, 0, 8);
        progressPanel.add(progressDataCopiedLabel, gridBagConstraints55);

        progressInterruptButton.setText(Main.bundle.getString("FORM0031"));
        progressInterruptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                progressInterruptButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints56 = new java.awt.GridBagConstraints();
        gridBagConstraints56.gridx = 2;
        gridBagConstraints56.gridy = 6;
        gridBagConstraints56.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints56.insets = new java.awt.Insets(8, 8, 8, 8);
        progressPanel.add(progressInterruptButton, gridBagConstraints56);

        // Fourth tab, index 3, matching PROGRESS_TAB_ID.
        tabbedPane.addTab(Main.bundle.getString("FORM0029"), progressPanel);

        java.awt.GridBagConstraints gridBagConstraints57 = new java.awt.GridBagConstraints();
        gridBagConstraints57.fill = java.awt.GridBagConstraints.BOTH;
        // Weight 99 makes the tabbed pane fill jPanel2, and gridBagConstraints58 below lets
        // jPanel2 fill the content pane's middle row.
        gridBagConstraints57.weightx = 99.0;
        gridBagConstraints57.weighty = 99.0;
        jPanel2.add(tabbedPane, gridBagConstraints57);

        java.awt.GridBagConstraints gridBagConstraints58 = new java.awt.GridBagConstraints();
        gridBagConstraints58.gridx = 0;
        gridBagConstraints58.gridy = 1;
        gridBagConstraints58.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints58.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints58.weightx = 99.0;
        gridBagConstraints58.weighty = 99.0;
        gridBagConstraints58.insets = new java.awt.Insets(8, 8, 0, 8);
        getContentPane().add(jPanel2, gridBagConstraints58);

        // The status line sits in row 2 with a starting text from the bundle and no weight, so it
        // keeps one line's height.
        statusLabel.setText(Main.bundle.getString("FORM0038"));
        java.awt.GridBagConstraints gridBagConstraints59 = new java.awt.GridBagConstraints();
        gridBagConstraints59.gridx = 0;
        gridBagConstraints59.gridy = 2;
        gridBagConstraints59.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints59.insets = new java.awt.Insets(0, 8, 0, 0);
        getContentPane().add(statusLabel, gridBagConstraints59);

        // A component in the menu bar with no popup menu of its own then shows its parent's popup
        // instead.
        menuBar.setInheritsPopupMenu(true);
        // Each menu's caption and mnemonic come from the same key through Main.getWidgetText and
        // Main.getWidgetMnemonic, so one resource entry defines both.
        menuFile.setMnemonic(Main.getWidgetMnemonic("MENU0012"));
        menuFile.setText(Main.getWidgetText("MENU0012"));
        // Ctrl+N, Ctrl+O and Ctrl+S are bound to New, Open and Save; Save As, Font, Exit and the
        // Help items have only mnemonics.
        menuFileNew.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuFileNew.setMnemonic(Main.getWidgetMnemonic("MENU0013"));
        menuFileNew.setText(Main.getWidgetText("MENU0013"));
        menuFileNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuFileNewActionPerformed(evt);
            }
        });

        menuFile.add(menuFileNew);

        menuFileOpen.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuFileOpen.setMnemonic(Main.getWidgetMnemonic("MENU0014"));
        menuFileOpen.setText(Main.getWidgetText("MENU0014"));
        menuFileOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuFileOpenActionPerformed(evt);
            }
        });

        menuFile.add(menuFileOpen);

        menuFileSave.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuFileSave.setMnemonic(Main.getWidgetMnemonic("MENU0015"));
        menuFileSave.setText(Main.getWidgetText("MENU0015"));
        menuFileSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuFileSaveActionPerformed(evt);
            }
        });

        menuFile.add(menuFileSave);

        menuFileSaveAs.setMnemonic(Main.getWidgetMnemonic("MENU0016"));
        menuFileSaveAs.setText(Main.getWidgetText("MENU0016"));
        menuFileSaveAs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuFileSaveAsActionPerformed(evt);
            }
        });

        menuFile.add(menuFileSaveAs);

        // Divides the document commands above from the Font and Exit items below.
        menuFile.add(menuFileSaveSeparator);

        menuFont.setMnemonic(Main.getWidgetMnemonic("MENU0067"));
        menuFont.setText(Main.getWidgetText("MENU0067"));
        menuFont.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuFontActionPerformed(evt);
            }
        });

        menuFile.add(menuFont);

        menuFileExit.setMnemonic(Main.getWidgetMnemonic("MENU0018"));
        menuFileExit.setText(Main.getWidgetText("MENU0018"));
        menuFileExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuFileExitActionPerformed(evt);
            }
        });

        menuFile.add(menuFileExit);

        menuBar.add(menuFile);

        menuHelp.setMnemonic(Main.getWidgetMnemonic("MENU0065"));
        menuHelp.setText(Main.getWidgetText("MENU0065"));
        menuLaunchHelp.setMnemonic(Main.getWidgetMnemonic("MENU0069"));
        menuLaunchHelp.setText(Main.getWidgetText("MENU0069"));
        menuLaunchHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuLaunchHelpActionPerformed(evt);
            }
        });

        menuHelp.add(menuLaunchHelp);

        menuTranslate.setMnemonic(Main.getWidgetMnemonic("MENU0070"));
        menuTranslate.setText(Main.getWidgetText("MENU0070"));
        menuTranslate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuTranslateActionPerformed(evt);
            }
        });

        menuHelp.add(menuTranslate);

        menuAbout.setMnemonic(Main.getWidgetMnemonic("MENU0066"));
        menuAbout.setText(Main.getWidgetText("MENU0066"));
        menuAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuAboutActionPerformed(evt);
            }
        });

        menuHelp.add(menuAbout);

        menuBar.add(menuHelp);

        setJMenuBar(menuBar);

        // Sizes the frame to the preferred sizes set above, with the restore table held to its 10
        // by 10 scroll pane.
        pack();
    }

    /**
     * Delegates the font menu to backupView.onFont; setCustomFonts is the method here that applies
     * the stored font choice to the widgets.
     */
    private void menuFontActionPerformed(java.awt.event.ActionEvent evt) {
        backupView.onFont();
    }

    /**
     * The options-page check boxes and the defaults button each pass straight to
     * backupView.optionsPage, with no event data passed on.
     */
    private void optionsUnattendedCheckActionPerformed(java.awt.event.ActionEvent evt) {
        backupView.optionsPage.onUnattendedCheck();
    }

    private void optionRememberPasswordCheckActionPerformed(java.awt.event.ActionEvent evt) {
        backupView.optionsPage.onRememberPasswordCheck();
    }

    private void optionEncryptCheckActionPerformed(java.awt.event.ActionEvent evt) {
        backupView.optionsPage.onEncryptCheck();
    }

    private void optionsCaseSensitiveCheckActionPerformed(java.awt.event.ActionEvent evt) {
        backupView.optionsPage.onCaseSensitiveCheck();
    }

    private void optionDefaultButtonActionPerformed(java.awt.event.ActionEvent evt) {
        backupView.optionsPage.setDefaults();
    }

    /**
     * Passes null to CancelRun; the button sits on the progress tab.
     */
    private void progressInterruptButtonActionPerformed(java.awt.event.ActionEvent evt) {
        backupDoc.CancelRun(null);
    }

    /**
     * The four restore buttons each forward to a method of backupView.restorePage with no
     * arguments.
     */
    private void restoreDestButtonActionPerformed(java.awt.event.ActionEvent evt) {
        backupView.restorePage.OnButtonDest();
    }

    private void restoreStartButtonActionPerformed(java.awt.event.ActionEvent evt) {
        backupView.restorePage.OnButtonStart();
    }

    private void restoreBackupSetButtonActionPerformed(java.awt.event.ActionEvent evt) {
        backupView.restorePage.OnButtonSet();
    }

    private void restoreGetHistButtonActionPerformed(java.awt.event.ActionEvent evt) {
        backupView.restorePage.OnButtonHist();
    }

    /**
     * Called whenever the restore tab is shown; the body is empty, so showing the tab triggers
     * nothing.
     */
    private void restorePanelComponentShown(java.awt.event.ComponentEvent evt) {
    }

    /**
     * Empty. With DO_NOTHING_ON_CLOSE this event arrives only once the frame is disposed.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
    }

    /**
     * Same call as the File Exit menu item, so both ways of leaving go through backupDoc.fileExit.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        backupDoc.fileExit();
    }

    private void menuAboutActionPerformed(java.awt.event.ActionEvent evt) {
        backupDoc.aboutBox();
    }

    /**
     * The toolbar About button and the Help menu About item both open backupDoc.aboutBox.
     */
    private void toolbarAboutActionPerformed(java.awt.event.ActionEvent evt) {
        backupDoc.aboutBox();
    }

    /**
     * The toolbar Open button and the File Open item share backupDoc.fileOpen.
     */
    private void toolbarOpenActionPerformed(java.awt.event.ActionEvent evt) {
        backupDoc.fileOpen();
    }

    /**
     * The toolbar New button and the File New item share backupDoc.fileNew.
     */
    private void toolbarNewActionPerformed(java.awt.event.ActionEvent evt) {
        backupDoc.fileNew();
    }

    private void menuFileExitActionPerformed(java.awt.event.ActionEvent evt) {
// Exit the application entirely
        backupDoc.fileExit();
    }

    /**
     * Reached from the File menu or Ctrl+O.
     */
    private void menuFileOpenActionPerformed(java.awt.event.ActionEvent evt) {
        backupDoc.fileOpen();
    }

    private void menuFileNewActionPerformed(java.awt.event.ActionEvent evt) {
// Open a new file
        backupDoc.fileNew();
    }

    /**
     * Same call as the File Save item and Ctrl+S.
     */
    private void toolbarSaveActionPerformed(java.awt.event.ActionEvent evt) {
// Save the document to the previously specified file
        backupDoc.fileSave();
    }

    private void menuFileSaveAsActionPerformed(java.awt.event.ActionEvent evt) {
// Save the document to a file specified here
        backupDoc.fileSaveAs();
    }

    private void menuFileSaveActionPerformed(java.awt.event.ActionEvent evt) {
// Save the document to the previously specified file
        backupDoc.fileSave();
    }

    /**
     * Calls the same page method as the full-backup radio; buttonGroup1 has already moved the
     * selection to this radio when the handler runs.
     */
    private void backupIncrementalRadioActionPerformed(java.awt.event.ActionEvent evt) {
// Change the backup type to incremental
        backupView.backupPage.onRadioFull();
    }

    private void backupFullRadioActionPerformed(java.awt.event.ActionEvent evt) {
// Change the backup type to full
        backupView.backupPage.onRadioFull();
    }

    private void backupDestButtonActionPerformed(java.awt.event.ActionEvent evt) {
// Set the backup destination path
        backupView.backupPage.onButtonDest();
    }

    private void backupDirectCdCheckActionPerformed(java.awt.event.ActionEvent evt) {
// Allow direct CD writing
        backupView.backupPage.onCheckDirectcd();
    }

    private void backupNewDiskCheckActionPerformed(java.awt.event.ActionEvent evt) {
// Start a new disk or CD for backup
        backupView.backupPage.onCheckNewdisk();
    }

    private void backupStartButtonActionPerformed(java.awt.event.ActionEvent evt) {
// Start the backup process
        backupView.backupPage.onButtonStart();
    }

    /**
     * Opens help in the system browser: the local pages beside the jar when running from one,
     * otherwise the online help address, which is also tried when the local page cannot be opened.
     * Failures outside the local browse call, such as no Desktop support or a failing online
     * browse, end in an error dialog.
     */
    private void menuLaunchHelpActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Desktop desktop = Desktop.getDesktop();
            // Looks up this class's own .class file to learn where the code was loaded from; a
            // null result sends help straight online.
            URL url = ClassLoader.getSystemClassLoader().getResource("torvenix/pbackup/Mainframe.class");
            String helpUriStr = null;
            // Only a jar: URL gets a local help path; when the classes are loaded from a plain
            // folder the protocol is file and help goes online.
            if (url != null && "jar".equals(url.getProtocol())) {
                // Running from a jar: the help pages lie beside the jar file.
                String file = url.getFile();
                int end = file.lastIndexOf('!');
                end = file.lastIndexOf('/', end);
                // Index 5 skips the five characters of the file: prefix inside the jar URL's file
                // part.
                helpUriStr = "file://" + file.substring(5, end) + "/doc/summary.html";
            }
            if (helpUriStr != null) {
                URI uri = new URI(helpUriStr);
                try {
                    desktop.browse(uri);
                } catch (Exception ex) {
                    // A failed local browse is logged and clears helpUriStr, which sends control
                    // on to the online page.
                    Logger.getLogger(Mainframe.class.getName()).log(Level.SEVERE, null, ex);
                    helpUriStr = null;
                }
            }
            // Reached when not running from a jar or when the local page could not be opened; a
            // failure here jumps to the outer catch.
            if (helpUriStr == null) {
                helpUriStr = "http://help.example";
                URI uri = new URI(helpUriStr);
                desktop.browse(uri);
            }
        } catch (Exception ex) {
            Logger.getLogger(Mainframe.class.getName()).log(Level.SEVERE, null, ex);
            // A failure before the local browse or in the online browse is logged and shown to the
            // user as message MSG0086.
            JOptionPane.showMessageDialog(this, Main.bundle.getString("MSG0086"), Main.bundle.getString("Error_Title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the fixed translation page in the system browser; failures are only logged, with no
     * dialog, unlike menuLaunchHelp.
     */
    private void menuTranslateActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            String translateUriStr = "http://translate.example";
            URI uri = new URI(translateUriStr);
            Desktop desktop = Desktop.getDesktop();
            desktop.browse(uri);
        } catch (Exception ex) {
            Logger.getLogger(Mainframe.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Swing components must be created and shown on the event dispatch thread, so construction
        // is queued there rather than run on the main thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // The constructor runs to completion, fonts included, before setVisible shows the
                // frame.
                new Mainframe().setVisible(true);
            }
        });
    }

    /**
     * Widget fields, all filled by initComponents; they are package-private, so any class in
     * torvenix.pbackup can read or change them.
     */
    javax.swing.JButton backupDestButton;
    javax.swing.JTextField backupDestText;
    javax.swing.JCheckBox backupDirectCdCheck;
    javax.swing.JRadioButton backupFullRadio;
    javax.swing.JRadioButton backupIncrementalRadio;
    javax.swing.JTextArea backupListText;
    javax.swing.JCheckBox backupNewDiskCheck;
    javax.swing.JPanel backupPanel;
    javax.swing.JButton backupStartButton;
    javax.swing.JPanel backupTypePanel;
    /**
     * Holds backupFullRadio and backupIncrementalRadio, so only one of them is selected.
     */
    javax.swing.ButtonGroup buttonGroup1;
    /**
     * Holds the three restore overwrite radios, so only one of them is selected.
     */
    javax.swing.ButtonGroup buttonGroup2;
    javax.swing.JPanel checkBoxPanel;
    javax.swing.JLabel headingLabel;
    javax.swing.JLabel jLabel1;
    javax.swing.JLabel jLabel11;
    javax.swing.JLabel jLabel12;
    javax.swing.JLabel jLabel13;
    javax.swing.JLabel jLabel14;
    javax.swing.JLabel jLabel15;
    javax.swing.JLabel jLabel2;
    javax.swing.JLabel jLabel3;
    javax.swing.JLabel jLabel4;
    javax.swing.JLabel jLabel5;
    javax.swing.JLabel jLabel6;
    javax.swing.JLabel jLabel7;
    javax.swing.JPanel jPanel1;
    javax.swing.JPanel jPanel2;
    /**
     * Empty filler at the bottom of the options tab.
     */
    javax.swing.JPanel jPanel3;
    javax.swing.JScrollPane jScrollPane1;
    /**
     * Viewport for restoreTable, held to a 10 by 10 preferred size.
     */
    javax.swing.JScrollPane jScrollPane2;
    javax.swing.JScrollPane jScrollPane3;
    javax.swing.JLabel lastFullValue;
    javax.swing.JLabel lastIncrementalValue;
    javax.swing.JMenuItem menuAbout;
    javax.swing.JMenuBar menuBar;
    javax.swing.JMenu menuFile;
    javax.swing.JMenuItem menuFileExit;
    javax.swing.JMenuItem menuFileNew;
    javax.swing.JMenuItem menuFileOpen;
    javax.swing.JMenuItem menuFileSave;
    javax.swing.JMenuItem menuFileSaveAs;
    javax.swing.JSeparator menuFileSaveSeparator;
    javax.swing.JMenuItem menuFont;
    javax.swing.JMenu menuHelp;
    javax.swing.JMenuItem menuLaunchHelp;
    javax.swing.JMenuItem menuTranslate;
    javax.swing.JButton optionDefaultButton;
    javax.swing.JCheckBox optionEncryptCheck;
    javax.swing.JCheckBox optionRememberPasswordCheck;
    javax.swing.JCheckBox optionsCaseSensitiveCheck;
    javax.swing.JTextField optionsFreeSpaceText;
    javax.swing.JTextField optionsMaxBackupFileSize;
    javax.swing.JTextField optionsMaxDirectoryText;
    javax.swing.JPanel optionsPanel;
    javax.swing.JLabel optionsTitleLabel;
    javax.swing.JCheckBox optionsUnattendedCheck;
    javax.swing.JLabel progressBackupFileLabel;
    javax.swing.JLabel progressCopyingFileTitle;
    javax.swing.JLabel progressCopyingLabel;
    javax.swing.JLabel progressDataCopiedLabel;
    javax.swing.JLabel progressDiskNumberLabel;
    javax.swing.JButton progressInterruptButton;
    javax.swing.JTextArea progressMessageText;
    javax.swing.JLabel progressNumCopiedLabel;
    javax.swing.JPanel progressPanel;
    javax.swing.JLabel progressTitleLabel;
    javax.swing.JButton restoreBackupSetButton;
    javax.swing.JButton restoreDestButton;
    javax.swing.JTextField restoreDestText;
    javax.swing.JButton restoreGetHistButton;
    javax.swing.JLabel restoreHistFileLabel;
    javax.swing.JPanel restoreOverwritePanel;
    javax.swing.JRadioButton restoreOvwAlwaysRadio;
    javax.swing.JRadioButton restoreOvwNeverRadio;
    javax.swing.JRadioButton restoreOvwOlderRadio;
    javax.swing.JPanel restorePanel;
    javax.swing.JButton restoreStartButton;
    javax.swing.JTable restoreTable;
    javax.swing.JLabel statusLabel;
    /**
     * Its tabs are added in the order that BACKUP_TAB_ID through PROGRESS_TAB_ID number them.
     */
    javax.swing.JTabbedPane tabbedPane;
    javax.swing.JToolBar toolBar;
    javax.swing.JButton toolbarAbout;
    javax.swing.JButton toolbarNew;
    javax.swing.JButton toolbarOpen;
    javax.swing.JButton toolbarSave;
}
