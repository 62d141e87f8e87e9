/*
 * Base class for wizard pages. SetupDialog calls init() on a page's first visit, enter() each time
 * it is shown, check() before moving on, and finish() at the end. The last three do nothing by
 * default.
 */
package de.obnoro.photography.setup;

import de.zalririo.tools.MethodFailedException;

import javax.swing.JPanel;

public abstract class SetupPanel extends JPanel {
    protected SetupDialog dialog;

    public SetupPanel(SetupDialog dialog) {
        this.dialog = dialog;
    }

    protected abstract void init();

    protected abstract String getTitle();

    public void enter() {

    }

    public void check() throws MethodFailedException {

    }

    public void finish() throws Exception {

    }
}
