/*
 * Dialog that shows a message, a number label and a directory path, and lets the user browse for a
 * directory, confirm with OK or cancel. The text widgets are package-private and start with
 * placeholder texts, so code in the package can set them before showing the dialog and read the
 * path once it closes. Both buttons record their choice in response and then dispose the dialog,
 * which lets a modal setVisible(true) return.
 */
package torvenix.pbackup;

public class MountDlg extends javax.swing.JDialog
  {
  /**
   * Holds OK or CANCEL after a button press. Closing the window through its frame leaves the
   * default 0, which is neither, because DISPOSE_ON_CLOSE sets nothing.
   */
  int response;
  final static int OK = 0x01;
  final static int CANCEL = 0x02;

  /** Creates new form MountDlg */
  public MountDlg(java.awt.Frame parent, boolean modal)
    {
    super(parent, modal);
    initComponents();
    // Pressing Enter in the dialog triggers OK, unless the focused component consumes the key.
    this.getRootPane().setDefaultButton(okButton);
    }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
    {

    // Builds the widgets and takes their texts from Main.bundle, so that bundle must already be
    // loaded. It then wires each button to its handler and lays them out.
    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    browseButton = new javax.swing.JButton();
    messageLabel = new javax.swing.JLabel();
    pathNameText = new javax.swing.JTextField();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    diskNumberLabel = new javax.swing.JLabel();

    // The window's close control only disposes the dialog; response is left untouched.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(torvenix.pbackup.Main.bundle.getString("FORM0042")); // NOI18N

    okButton.setText(torvenix.pbackup.Main.bundle.getString("FORM_okbutton")); // NOI18N
    okButton.addActionListener(new java.awt.event.ActionListener()
      {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
        {
        okButtonActionPerformed(evt);
        }
      });

    cancelButton.setText(torvenix.pbackup.Main.bundle.getString("FORM_cancelbutton")); // NOI18N
    cancelButton.addActionListener(new java.awt.event.ActionListener()
      {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
        {
        cancelButtonActionPerformed(evt);
        }
      });

    browseButton.setText(torvenix.pbackup.Main.bundle.getString("FORM0039")); // NOI18N
    browseButton.addActionListener(new java.awt.event.ActionListener()
      {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
        {
        browseButtonActionPerformed(evt);
        }
      });

    messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    // These fixed initial texts stay visible unless they are set again after construction.
    messageLabel.setText("test"); // NOI18N
    messageLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    messageLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
    messageLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

    pathNameText.setText("x"); // NOI18N

    jLabel1.setText(torvenix.pbackup.Main.bundle.getString("FORM0040")); // NOI18N

    jLabel2.setText(torvenix.pbackup.Main.bundle.getString("FORM0034")); // NOI18N

    diskNumberLabel.setText("0"); // NOI18N

    // Horizontally, the left column holds the message, the number row and the browse label. The
    // right column holds the buttons, kept the same width and not resized (the false argument).
    // The path field spans the full width under both.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
      .addContainerGap()
      .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
      .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(messageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
      .addGroup(layout.createSequentialGroup()
      .addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(diskNumberLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 17, Short.MAX_VALUE)
      .addGap(88, 88, 88))
      .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
      .addComponent(okButton, javax.swing.GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
      .addComponent(cancelButton, javax.swing.GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
      .addComponent(browseButton)))
      .addComponent(pathNameText, javax.swing.GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE))
      .addContainerGap())
      );
    // Vertically, OK, Cancel and Browse are stacked on the right, with Browse baseline-aligned to
    // its label. The message (39 pixels high) and the number row sit on the left, and the path
    // field comes below.
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
      .addContainerGap()
      .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
      .addComponent(okButton)
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(cancelButton)
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
      .addComponent(browseButton)
      .addComponent(jLabel1)))
      .addGroup(layout.createSequentialGroup()
      .addComponent(messageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 39, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
      .addComponent(jLabel2)
      .addComponent(diskNumberLabel))))
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(pathNameText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

    // Sizes the dialog to its layout's preferred size; nothing here positions it on screen.
    pack();
    }// </editor-fold>//GEN-END:initComponents

  /**
   * Opens a directories-only chooser that starts at the typed path when the field is not empty.
   * Approving replaces the text with the chosen directory's absolute path, and cancelling leaves
   * the text unchanged.
   */
  private void browseButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_browseButtonActionPerformed
    {//GEN-HEADEREND:event_browseButtonActionPerformed
    javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser();

    fileChooser.setDialogTitle(torvenix.pbackup.Main.bundle.getString("MSG0018"));

    String path = pathNameText.getText();

    if ((path != null) && (path.length() > 0))
      {
      java.io.File dir = new java.io.File(path);
      fileChooser.setCurrentDirectory(dir);
      }

    fileChooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setMultiSelectionEnabled(false);
    fileChooser.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
    fileChooser.setApproveButtonText(torvenix.pbackup.Main.bundle.getString("FORM_okbutton"));

    int resp = fileChooser.showSaveDialog(this);
    if (resp == javax.swing.JFileChooser.APPROVE_OPTION)
      {
      java.io.File file = fileChooser.getSelectedFile();
      path = file.getAbsolutePath();
      pathNameText.setText(path);
      }
    }//GEN-LAST:event_browseButtonActionPerformed

  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
    {//GEN-HEADEREND:event_cancelButtonActionPerformed
    // The choice is recorded before dispose, so it is already set when a modal setVisible returns.
    response = CANCEL;
    dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
    {//GEN-HEADEREND:event_okButtonActionPerformed
    response = OK;
    dispose();
    }//GEN-LAST:event_okButtonActionPerformed

  /**
   * @param args the command line arguments
   */
  public static void main(String args[])
    {
    // Standalone preview that shows the dialog modally over a new frame on the event-dispatch
    // thread. It reads Main.bundle, so the bundle must be loaded first.
    java.awt.EventQueue.invokeLater(new Runnable()
      {

      @Override
      public void run()
        {
        new MountDlg(new javax.swing.JFrame(), true).setVisible(true);
        }
      });
    }
  // Variables declaration - do not modify//GEN-BEGIN:variables
  javax.swing.JButton browseButton;
  javax.swing.JButton cancelButton;
  /**
   * These fields are package-private, so code in the package can fill the labels and path text and
   * read the path back after the dialog closes.
   */
  javax.swing.JLabel diskNumberLabel;
  javax.swing.JLabel jLabel1;
  javax.swing.JLabel jLabel2;
  javax.swing.JLabel messageLabel;
  javax.swing.JButton okButton;
  javax.swing.JTextField pathNameText;
  // End of variables declaration//GEN-END:variables
  }
