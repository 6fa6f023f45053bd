/*
 * An AWT button that hides and disposes the Frame or Dialog it was built for when pressed; the
 * one-argument constructors use the localized label "Close".
 */
package ti.awt;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import ti.pub.Localizer;

public class CloseButton extends Button {

    private Frame frame;
    private Dialog dialog;

    public CloseButton(Frame frame) {
        this(Localizer.staticLocalize("Close"), frame);
    }

    public CloseButton(String name, Frame frame) {
        super(name);
        this.frame = frame;
        // Enabling action events makes processActionEvent run even when no listener is registered.
        enableEvents(AWTEvent.ACTION_EVENT_MASK);
    }

    public CloseButton(Dialog dialog) {
        this(Localizer.staticLocalize("Close"), dialog);
    }

    public CloseButton(String name, Dialog dialog) {
        super(name);
        this.dialog = dialog;
        enableEvents(AWTEvent.ACTION_EVENT_MASK);
    }

    /**
     * The frame is closed if one was given; otherwise the dialog is. The super call still delivers
     * the event to any ActionListeners.
     */
    protected void processActionEvent(ActionEvent e) {
        int id = e.getID();
        switch (id) {
            case ActionEvent.ACTION_PERFORMED:
                if (frame != null) {
                    frame.setVisible(false);
                    frame.dispose();
                } else {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
                break;
            default:
                break;
        }
        super.processActionEvent(e);
    }

}
