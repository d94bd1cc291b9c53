/*
 * Shows a settings page where the user can delete four stored files (the saved path file, the
 * startup file, the debug log and the options file) and see information on each. The constructor
 * builds the form and then replaces the built-in button and help texts with localized ones. It
 * then calls updateContent, which reads each file's current state into the labels and enables a
 * delete button only while its file exists. Each delete handler removes its file and calls
 * updateContent again, so after each deletion the display and the button states match the disk.
 * Only the options reset asks for confirmation first.
 */
package ixraren;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import xmleditor.lang.L;

import misc.EasyXmlEditorConstants;
import misc.FileUtils;

/**
 * Panel to reset the stored information like path, file location e.g.
 * Shows also info on the selected files.
 */
public class PanelReset extends javax.swing.JPanel {

    /**
     * The four file locations are resolved once, when the panel is created, because they are final
     * fields, so this instance does not follow later changes to the config directory.
     */
    private final File directory = EasyXmlEditorConstants.getEasyXmlEditorConfigDir();
    private final File filePath = new File(directory, EasyXmlEditorConstants.FILENAME_PATH);
    private final File fileLog = new File(directory, EasyXmlEditorConstants.FILENAME_DEBUG_LOG);
    private final File fileOptions = new File(directory, EasyXmlEditorConstants.FILENAME_OPTIONS);
    /**
     * Unlike the other three, the startup file is taken directly from a ready-made constant rather
     * than built from the config directory and a file name.
     */
    private final File fileStartup = EasyXmlEditorConstants.fileStartup;

    /**
     * Order matters: initLang writes into components that only exist after initComponents, and
     * updateContent overwrites the placeholder label texts, so calling initLang first would hit
     * null fields.
     */
    public PanelReset() {
        initComponents();
        initLang();
        updateContent();
    }

    private void initLang() {
        // Replaces the English default texts set in initComponents with texts looked up by key in
        // L; the two text areas here hold the grey explanatory paragraphs.
        this.jButtonDeletePathFile.setText(L.get("DeletePathSaved"));
        this.jTextAreaPathInfo.setText(L.get("SavedPathInfo"));
        this.jButtonDeleteStartupIni.setText(L.get("DeleteRamSetting"));
        this.jTextAreaRamInfo.setText(L.get("RamResetInfo"));
        this.jButtonDeleteLog.setText(L.get("ResetLogFile"));
        this.jButtonDeleteConfig.setText(L.get("ResetOptions"));
    }

    /**
     * Shows the info of the stored files and enables the delete buttons
     * of the files that exist.
     */
    public void updateContent() {
        // The path file is shown together with its content in a text area, whereas the other three
        // only get a one-line info in a label.
        updateContentPath();
        this.jLabelStartup.setText(FileUtils.getFileInfo(fileStartup, false));
        this.jLabelLog.setText(FileUtils.getFileInfo(fileLog, false));
        this.jLabelConfig.setText(FileUtils.getFileInfo(fileOptions, false));

        // Each button is enabled only if its file exists at this moment, so a file that is already
        // gone cannot be deleted again; calling this method after any change is what keeps the
        // buttons in step.
        this.jButtonDeletePathFile.setEnabled(filePath.exists());
        this.jButtonDeleteStartupIni.setEnabled(fileStartup.exists());
        this.jButtonDeleteLog.setEnabled(fileLog.exists());
        this.jButtonDeleteConfig.setEnabled(fileOptions.exists());

    }

    /**
     * Shows the info and the content of the saved path file.
     */
    private void updateContentPath() {
        // The first line is the file info and the file's text follows if the file exists; with no
        // path file the area shows only the info line and an empty second line.
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtils.getFileInfo(filePath, false));
        sb.append("\n");
        if (filePath.exists()) {
            try {
                sb.append(FileUtils.readFile(filePath));
            } catch (IOException ex) {
                // On a read error the exception message takes the place of the content, so the
                // panel still opens; a null message would be appended as the text null.
                sb.append(ex.getMessage());
            }
        }
        this.jTextAreaPath.setText(sb.toString());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelContent = new javax.swing.JPanel();
        jButtonDeletePathFile = new javax.swing.JButton();
        jScrollPanePath = new javax.swing.JScrollPane();
        jTextAreaPath = new javax.swing.JTextArea();
        jScrollPanePathInfo = new javax.swing.JScrollPane();
        jTextAreaPathInfo = new javax.swing.JTextArea();
        jButtonDeleteStartupIni = new javax.swing.JButton();
        jLabelStartup = new javax.swing.JLabel();
        jScrollPaneRamInfo = new javax.swing.JScrollPane();
        jTextAreaRamInfo = new javax.swing.JTextArea();
        jButtonDeleteLog = new javax.swing.JButton();
        jLabelLog = new javax.swing.JLabel();
        jButtonDeleteConfig = new javax.swing.JButton();
        jLabelConfig = new javax.swing.JLabel();
        jLabelPushUp = new javax.swing.JLabel();

        // The outer panel holds only jPanelContent, which gets all extra space through weights of
        // 1.0, with a 10 pixel margin on each side.
        setLayout(new java.awt.GridBagLayout());

        // Each row of jPanelContent pairs a delete button in column 0 with its info component in
        // column 1, and the explanatory text areas span both columns.
        jPanelContent.setLayout(new java.awt.GridBagLayout());

        // Placeholder text; initLang replaces it with the localized text right after
        // initComponents returns.
        jButtonDeletePathFile.setText("Delete Saved Path");
        // Button handlers run on the event dispatch thread, and each one ends by refreshing the
        // panel.
        jButtonDeletePathFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeletePathFileActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 10, 3);
        jPanelContent.add(jButtonDeletePathFile, gridBagConstraints);

        jScrollPanePath.setBorder(null);

        // Read-only, borderless and painted with the panel's background and font, so the path text
        // looks like a label but can still wrap over several lines.
        jTextAreaPath.setEditable(false);
        jTextAreaPath.setBackground(this.getBackground());
        jTextAreaPath.setColumns(20);
        jTextAreaPath.setFont(this.getFont());
        jTextAreaPath.setLineWrap(true);
        jTextAreaPath.setRows(2);
        jTextAreaPath.setBorder(null);
        jScrollPanePath.setViewportView(jTextAreaPath);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        // A weightx of 1.0 lets the path area take the spare width of its row.
        gridBagConstraints.weightx = 1.0;
        jPanelContent.add(jScrollPanePath, gridBagConstraints);

        jScrollPanePathInfo.setBorder(null);

        jTextAreaPathInfo.setEditable(false);
        jTextAreaPathInfo.setBackground(this.getBackground());
        jTextAreaPathInfo.setColumns(20);
        jTextAreaPathInfo.setFont(this.getFont());
        // The grey colour sets the explanatory paragraphs apart from the file details.
        jTextAreaPathInfo.setForeground(new java.awt.Color(102, 102, 102));
        jTextAreaPathInfo.setLineWrap(true);
        jTextAreaPathInfo.setRows(2);
        jTextAreaPathInfo.setText(">Saved Path<: This is the path Easy XML Editor was executed the last time. This path is used if there is no valid runtime directory when starting Easy XML Editor.");
        jScrollPanePathInfo.setViewportView(jTextAreaPathInfo);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
        jPanelContent.add(jScrollPanePathInfo, gridBagConstraints);

        jButtonDeleteStartupIni.setText("Delete RAM-Setting");
        jButtonDeleteStartupIni.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteStartupIniActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 10, 3);
        jPanelContent.add(jButtonDeleteStartupIni, gridBagConstraints);

        jLabelStartup.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // A single space keeps the label's height, so the row does not collapse before
        // updateContent fills it.
        jLabelStartup.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        jPanelContent.add(jLabelStartup, gridBagConstraints);

        jScrollPaneRamInfo.setBorder(null);

        jTextAreaRamInfo.setEditable(false);
        jTextAreaRamInfo.setBackground(this.getBackground());
        jTextAreaRamInfo.setColumns(20);
        jTextAreaRamInfo.setFont(this.getFont());
        jTextAreaRamInfo.setForeground(new java.awt.Color(102, 102, 102));
        jTextAreaRamInfo.setLineWrap(true);
        jTextAreaRamInfo.setRows(2);
        jTextAreaRamInfo.setText("Is set in Extras->Options. If the RAM setting is to high, Easy XML Editor may not start any more.");
        jScrollPaneRamInfo.setViewportView(jTextAreaRamInfo);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The larger bottom inset separates the startup group from the log and options buttons
        // that follow.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 25, 0);
        jPanelContent.add(jScrollPaneRamInfo, gridBagConstraints);

        jButtonDeleteLog.setText("Reset Log-File");
        jButtonDeleteLog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteLogActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 10, 3);
        jPanelContent.add(jButtonDeleteLog, gridBagConstraints);

        jLabelLog.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabelLog.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        jPanelContent.add(jLabelLog, gridBagConstraints);

        jButtonDeleteConfig.setText("Reset \"Extras->Options\"");
        jButtonDeleteConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteConfigActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 10, 3);
        jPanelContent.add(jButtonDeleteConfig, gridBagConstraints);

        jLabelConfig.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        jPanelContent.add(jLabelConfig, gridBagConstraints);

        jLabelPushUp.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        // This empty label takes all spare vertical space through weighty 1.0, which pushes the
        // rows to the top.
        gridBagConstraints.weighty = 1.0;
        jPanelContent.add(jLabelPushUp, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        add(jPanelContent, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    
    
    private void jButtonDeletePathFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeletePathFileActionPerformed
        // The boolean result of delete is not checked; because updateContent checks existence
        // again, a file that could not be deleted keeps its button enabled.
        filePath.delete();
        updateContent();
    }//GEN-LAST:event_jButtonDeletePathFileActionPerformed

    private void jButtonDeleteStartupIniActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteStartupIniActionPerformed
        // No confirmation is asked here, unlike the options reset.
        fileStartup.delete();
        updateContent();
    }//GEN-LAST:event_jButtonDeleteStartupIniActionPerformed

    private void jButtonDeleteLogActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteLogActionPerformed
        // Removes the debug log without a prompt and then refreshes, so its button turns disabled
        // if the delete worked.
        fileLog.delete();
        updateContent();
    }//GEN-LAST:event_jButtonDeleteLogActionPerformed

    private void jButtonDeleteConfigActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteConfigActionPerformed
        String text = L.get("ConfirmOptionsQuestion");
        // Any answer other than Yes, including closing the dialog, returns early and leaves the
        // options file in place.
        int confirmed = JOptionPane.showConfirmDialog(this,
                text,
                L.get("ConfirmDeletion"),
                JOptionPane.YES_NO_OPTION);
        if (confirmed != JOptionPane.YES_OPTION) {
            return;
        }
        // Reached only after an explicit Yes in the dialog.
        fileOptions.delete();
        updateContent();
    }//GEN-LAST:event_jButtonDeleteConfigActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonDeleteConfig;
    private javax.swing.JButton jButtonDeleteLog;
    private javax.swing.JButton jButtonDeletePathFile;
    private javax.swing.JButton jButtonDeleteStartupIni;
    private javax.swing.JLabel jLabelConfig;
    private javax.swing.JLabel jLabelLog;
    private javax.swing.JLabel jLabelPushUp;
    private javax.swing.JLabel jLabelStartup;
    private javax.swing.JPanel jPanelContent;
    private javax.swing.JScrollPane jScrollPanePath;
    private javax.swing.JScrollPane jScrollPanePathInfo;
    private javax.swing.JScrollPane jScrollPaneRamInfo;
    private javax.swing.JTextArea jTextAreaPath;
    private javax.swing.JTextArea jTextAreaPathInfo;
    private javax.swing.JTextArea jTextAreaRamInfo;
    // End of variables declaration//GEN-END:variables
}
