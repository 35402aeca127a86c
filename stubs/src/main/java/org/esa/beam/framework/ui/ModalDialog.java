package org.esa.beam.framework.ui;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

/**
 * Stand-in for the desktop's modal dialog: content above a row of buttons; show() returns the id
 * of the button that closed it.
 */
public class ModalDialog {

    public static final int ID_OK = 0x0001;
    public static final int ID_CANCEL = 0x0008;
    public static final int ID_OK_CANCEL = ID_OK | ID_CANCEL;
    public static final int ID_YES = 0x0002;
    public static final int ID_NO = 0x0004;

    private final JDialog dialog;
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private int buttonId = ID_CANCEL;

    /**
     * The help id is ignored in this stub, so no help is attached to the dialog, unlike the
     * framework's dialog, which links it to the help system.
     */
    public ModalDialog(Window parent, String title, int buttonMask, String helpID) {
        dialog = new JDialog(parent, title, JDialog.ModalityType.APPLICATION_MODAL);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        if ((buttonMask & ID_OK) != 0) {
            addButton(getOkButtonText(), ID_OK);
        }
        if ((buttonMask & ID_YES) != 0) {
            addButton("Yes", ID_YES);
        }
        if ((buttonMask & ID_NO) != 0) {
            addButton("No", ID_NO);
        }
        if ((buttonMask & ID_CANCEL) != 0) {
            addButton("Cancel", ID_CANCEL);
        }
    }

    protected String getOkButtonText() {
        return "OK";
    }

    private void addButton(String text, int id) {
        JButton button = new JButton(text);
        button.addActionListener(e -> {
            buttonId = id;
            if (id == ID_OK) {
                onOK();
            } else {
                hide();
            }
        });
        buttons.add(button);
    }

    public JDialog getJDialog() {
        return dialog;
    }

    public void setContent(Component content) {
        dialog.getContentPane().add(content, BorderLayout.CENTER);
    }

    public int show() {
        buttonId = ID_CANCEL;
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
        return buttonId;
    }

    public void hide() {
        dialog.setVisible(false);
    }

    protected void onOK() {
        hide();
    }

    public void showErrorDialog(String message) {
        JOptionPane.showMessageDialog(dialog, message, dialog.getTitle(), JOptionPane.ERROR_MESSAGE);
    }
}
