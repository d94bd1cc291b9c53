/*
 * Builds a read-only text report with several sections: system details, the startup and saved path
 * files, the executable files, the environment variables and the debug log. A button copies the
 * report to the clipboard. The constructor only builds and localizes the form, so the text appears
 * only once updateContent is called. Each call rebuilds the whole report from the current files,
 * and the copy button takes whatever the text area holds at that moment.
 */
package ixraren;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import xmleditor.lang.L;

import misc.EasyXmlEditorConstants;
import misc.FileUtils;
import misc.SystemUtil;
import xmleditor.misc.Utils;

/**
 * Displays the system information.
 * And the startup information lines.
 */
public class PanelSystemInfo extends JPanel {

    /**
     * Creates new form PanelSystemInfo
     */
    public PanelSystemInfo() {
        initComponents();
        initLang();
    }
    
    private void initLang() {
        this.buttonClipboard.setText(L.get("CopyToClipboard"));
    }

    /**
     * Reads several files and creates a string listing the information. 
     */
    public void updateContent() {
        // Sections are appended in a fixed order: system info, startup file, path file,
        // executables, environment, and the log last.
        StringBuilder sb = new StringBuilder();
        sb.append(SystemUtil.getSystemInfo());

        File configDir = EasyXmlEditorConstants.getEasyXmlEditorConfigDir();
        File startupFile = new File(configDir, EasyXmlEditorConstants.FILENAME_STARTUP);
        File pathFile = new File(configDir, EasyXmlEditorConstants.FILENAME_PATH);
        File logFile = new File(configDir, EasyXmlEditorConstants.FILENAME_DEBUG_LOG);
        
        // Each of the three reads yields the file text, the note (no file), or an error note, so
        // the report is complete even when files are missing or unreadable.
        String startupText = null;
        try {
            if (startupFile.exists()) {
                startupText = FileUtils.readFile(startupFile);
            } else {
                startupText = "(no file)";
            }
        } catch (IOException ex) {
            // The stack trace goes to standard error, while the message also goes into the report.
            ex.printStackTrace();
            startupText = "(cannot read file: " + ex.getMessage() + ")";
        }

        String pathText = null;
        try {
            if (pathFile.exists()) {
                pathText = FileUtils.readFile(pathFile);
            } else {
                pathText = "(no file)";
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            pathText = "(cannot read file: " + ex.getMessage() + ")";
        }


        String logText = null;
        try {
            if (logFile.exists()) {
                logText = FileUtils.readFile(logFile);
            } else {
                logText = "(no file)";
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            logText = "(cannot read file: " + ex.getMessage() + ")";
        }
        
        
        sb.append(SystemUtil.getInSeparator(startupFile.getAbsolutePath()));
        sb.append(startupText);
        
        sb.append(SystemUtil.getInSeparator(pathFile.getAbsolutePath()));
        sb.append(pathText);
        sb.append(SystemUtil.getInSeparator("Exe-File"));
        sb.append(getInfoExe());
        
        sb.append(SystemUtil.getInSeparator("System-Environment"));
        Map<String, String> env = System.getenv();
        // System.getenv does not promise any iteration order, so the order of these lines can
        // differ between runs.
        for (String envName : env.keySet()) {
            sb.append(envName + ": " + env.get(envName) + "\n");
        }
        
        sb.append(SystemUtil.getInSeparator(logFile.getAbsolutePath()));
        sb.append(logText);
        
        this.textAreaSystemInfo.setText(sb.toString());
        // The scroll to the top is queued rather than done at once, so it runs after the events
        // already pending from setText; Rectangle(1, 1) is a 1 by 1 area at the origin.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                textAreaSystemInfo.scrollRectToVisible(new Rectangle(1, 1));
            }
        }); 

    }

    /**
     * File list of Executables. 
     * 
     * @return one info line per executable file
     */
    private String getInfoExe() {
        // Returns an empty string for an empty list; a missing file gets a note with its absolute
        // path instead of the info line.
        StringBuilder sb = new StringBuilder();
        List<File> files = EasyXmlEditorConstants.getExeFiles();
        for(File file: files) {
            if (file.exists()) {
                sb.append(FileUtils.getFileInfo(file, true));
                sb.append("\n");
            } else {
                sb.append("(file does not exist: " + file.getAbsolutePath() + ")");
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelButtons = new javax.swing.JPanel();
        labelCopyInfo = new javax.swing.JLabel();
        buttonClipboard = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        textAreaSystemInfo = new javax.swing.JTextArea();

        setLayout(new java.awt.BorderLayout());

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        // The single space reserves the label's place in the button row until the copied notice is
        // shown.
        labelCopyInfo.setText(" ");
        panelButtons.add(labelCopyInfo);

        buttonClipboard.setText("Copy System Information to Clipboard");
        buttonClipboard.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonClipboardActionPerformed(evt);
            }
        });
        panelButtons.add(buttonClipboard);

        add(panelButtons, java.awt.BorderLayout.NORTH);

        textAreaSystemInfo.setEditable(false);
        textAreaSystemInfo.setFont(this.getFont());
        // Line wrap keeps long values such as paths or environment entries readable without
        // horizontal scrolling.
        textAreaSystemInfo.setLineWrap(true);
        textAreaSystemInfo.setRows(5);
        jScrollPane1.setViewportView(textAreaSystemInfo);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void buttonClipboardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonClipboardActionPerformed
        // Copies the text as displayed, so updateContent must have built the report first; the
        // label keeps the copied notice afterwards.
        Utils.setClipboardContents(this.textAreaSystemInfo.getText());
        this.labelCopyInfo.setText(L.get("Copied"));
    }//GEN-LAST:event_buttonClipboardActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonClipboard;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel labelCopyInfo;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JTextArea textAreaSystemInfo;
    // End of variables declaration//GEN-END:variables
}
