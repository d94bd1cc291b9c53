/*
 * Shows a labelled font-size picker where minus and plus buttons change a numeric label and a
 * preview label is redrawn at that size. Every size change goes through updatePreview, which also
 * calls back into the owning JPanelAppearance so it can react. The hasChange flag separates user
 * edits (buttons, addSize, setSize) from loading a stored value with initSize, which leaves the
 * flag alone.
 */
package xmleditor.gui.controls;

import java.awt.Component;

import xmleditor.gui.JPanelAppearance;

public class JPanelPlusMinus extends javax.swing.JPanel {
    private JPanelAppearance parent;
    private int initialSize = 11;
    private boolean hasChange = false;
    /**
     * Creates new form JPanelPlusMinus
     */
    public JPanelPlusMinus(JPanelAppearance parent, String label, String previewText, int initialSize) {
        // The parent must be stored before the updatePreview call at the end of the constructor,
        // because that call reaches parent.updateSizes() while this panel is still being built.
        this.parent = parent;
        initComponents();
        // Overwrites the field default of 11, and getSizeParsed falls back to this value when the
        // size label does not parse. The next lines replace the placeholder texts, including the 1
        // that initComponents puts in the size label.
        this.initialSize = initialSize;
        jLabelTitle.setText(label);
        jLabelPreview.setText(previewText);
        jLabelSize.setText("" + initialSize);
        updatePreview();
    }

    /**
     * Scales only the title and the numeric label. The preview font follows the chosen size
     * instead, and the buttons keep their own font.
     */
    public void setFontSize(int size) {
        setFontSize(size, jLabelTitle, jLabelSize);
    }
    
    public boolean hasChange() {
        return hasChange;
    }
    
    /**
     * deriveFont keeps each component's font family and style and changes only the point size.
     */
    private void setFontSize(int size, Component... components) {
        for (Component component : components) {
            component.setFont(component.getFont().deriveFont((float) size));
        }
    }
    
    /**
     * Reads the current label, adds the delta and writes the sum back, so the label is the only
     * store of the value; for example 12 with -1 gives 11. No lower or upper bound is applied.
     */
    public void addSize(int value) {
        int size = getSizeParsed();
        size += value;
        jLabelSize.setText("" + size);
        updatePreview();
        hasChange = true;
    }
    
    /**
     * Unlike setSize this leaves hasChange untouched, so it suits showing a stored value without
     * marking the panel as edited.
     */
    public void initSize(int size) {
        jLabelSize.setText("" + size);
        updatePreview();
    }
    
    public void setSize(int size) {
        initSize(size);
        hasChange = true;
    }
    
    /**
     * Any parse failure leaves parsed null, and then the constructor's initialSize is returned;
     * for example, text "abc" with initialSize 14 yields 14.
     */
    public int getSizeParsed() {
        String text = jLabelSize.getText();
        Integer parsed = null;
        try {
            parsed = Integer.parseInt(text);
        } catch (Exception ex) {
        }
        
        if (parsed == null) {
            parsed = initialSize;
        }
            
        return parsed;
    }
    
    /**
     * Runs on every size change, including from the constructor, so parent.updateSizes() is called
     * as soon as each panel is created.
     */
    private void updatePreview() {
        int size = getSizeParsed();
        jLabelPreview.setFont(jLabelPreview.getFont().deriveFont((float) size));
        parent.updateSizes();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jLabelTitle = new javax.swing.JLabel();
        jButtonMinus = new javax.swing.JButton();
        jButtonPlus = new javax.swing.JButton();
        jLabelSize = new javax.swing.JLabel();
        jLabelPreview = new javax.swing.JLabel();
        jPanelPush = new javax.swing.JPanel();

        setLayout(new java.awt.GridBagLayout());

        jLabelTitle.setText("jLabel1");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 6);
        add(jLabelTitle, gridBagConstraints);

        jButtonMinus.setText("-");
        jButtonMinus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMinusActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
        add(jButtonMinus, gridBagConstraints);

        jButtonPlus.setText("+");
        jButtonPlus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPlusActionPerformed(evt);
            }
        });
        // Title and minus use the default relative columns 0 and 1. Plus is added before the size
        // label but placed at column 3, after the size at column 2, so the row reads title, minus,
        // size, plus, preview.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
        add(jButtonPlus, gridBagConstraints);

        jLabelSize.setText("1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
        add(jLabelSize, gridBagConstraints);

        jLabelPreview.setText("jLabel1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        add(jLabelPreview, gridBagConstraints);

        // The empty panel at column 5 takes all spare width through weightx 1.0, which keeps the
        // other controls packed to the left.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        add(jPanelPush, gridBagConstraints);
    }

    /**
     * Each click changes the size by exactly 1 and marks the panel as changed.
     */
    private void jButtonPlusActionPerformed(java.awt.event.ActionEvent evt) {
        addSize(1);
    }

    private void jButtonMinusActionPerformed(java.awt.event.ActionEvent evt) {
        addSize(-1);
    }

    private javax.swing.JButton jButtonMinus;
    private javax.swing.JButton jButtonPlus;
    private javax.swing.JLabel jLabelPreview;
    private javax.swing.JLabel jLabelSize;
    private javax.swing.JLabel jLabelTitle;
    private javax.swing.JPanel jPanelPush;
}
