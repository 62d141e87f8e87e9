/*
 * Setup-wizard page for choosing the database. The choice is either the embedded HSQLDB with fixed
 * settings, or a server reached through a JDBC driver class, a URL, a user and a password entered
 * twice. init builds the form and preselects HSQLDB, and toggling that box reloads the defaults
 * and locks or unlocks the fields. check validates the input in order and, for a non-HSQLDB
 * choice, tests a connection. finish writes the settings to Configuration, encrypting user and
 * password, and then prepares the schema through the shared dbModule. openDBModule creates that
 * module lazily, and finish uses it without opening it, so openDBModule must have run before
 * finish.
 */
package de.obnoro.photography.setup;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SetupDatabasePanel
        extends SetupPanel {

    /**
     * Texts come from a bundle named after this class's fully qualified name.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(SetupDatabasePanel.class.getName());

    /**
     * Stays null until openDBModule first runs. After that the same instance is opened and closed
     * again on each use.
     */
    private SetupDBModule dbModule;

    private JCheckBox jDBCreateDatabaseCheckBox;
    private JLabel jDBDescriptionLabel;
    private JLabel jDBDriverClassLabel;
    private JTextField jDBDriverClassTextField;
    private JLabel jDBDummyLabel;
    private JCheckBox jDBHSQLDBCheckBox;
    private JPasswordField jDBPasswordField1;
    private JPasswordField jDBPasswordField2;
    private JLabel jDBPasswordLabel1;
    private JLabel jDBPasswordLabel2;
    private JButton jDBTestButton;
    private JLabel jDBUrlLabel;
    private JTextField jDBUrlTextField;
    private JLabel jDBUserLabel;
    private JTextField jDBUserTextField;


    public SetupDatabasePanel(SetupDialog setupDialog) {
        super(setupDialog);
    }


    @Override
    public void init() {
        // initComponents must run first, because every later call in this class dereferences the
        // components it creates.
        initComponents();
        // setSelected fires no ActionEvent, so the defaults and field state are applied explicitly
        // below instead of through the checkbox listener.
        jDBHSQLDBCheckBox.setSelected(true);
        setDBDefaultValues();
        setDBComponentState();
    }


    @Override
    public String getTitle() {
        return rb.getString("panel.title");
    }


    @Override
    public void check()
            throws MethodFailedException {
        // Each test below stops at the first failure. It warns, moves focus to the offending field
        // and throws MethodFailedException, so later fields are not checked.
        String s = jDBDriverClassTextField.getText();
        if (s.length() == 0) {
            UiUtil.showWarningMessageBox(this, rb.getString("dbDriverClassMissing.text"));
            jDBDriverClassTextField.requestFocusInWindow();
            throw new MethodFailedException();
        }
        try {
            // The driver class only has to be loadable from the classpath. No connection is made
            // by this step.
            Class.forName(s);
        } catch (ClassNotFoundException ex) {
            UiUtil.showWarningMessageBox(this, Util.getLocalizedMessage(rb, "dbDriverClassNotValid.text", ex.getMessage()));
            jDBDriverClassTextField.requestFocusInWindow();
            throw new MethodFailedException();
        }
        s = jDBUrlTextField.getText();
        // Braces mark the unfilled placeholder in the MySQL default URL, so an unedited default is
        // rejected here.
        if (s.length() == 0 ||
            s.contains("{") || s.contains("}")) {
            UiUtil.showWarningMessageBox(this, rb.getString("dbURLNotValid.text"));
            jDBUrlTextField.requestFocusInWindow();
            throw new MethodFailedException();
        }
        if (jDBUserTextField.getText().length() == 0) {
            UiUtil.showWarningMessageBox(this, rb.getString("dbUserMissing.text"));
            jDBUserTextField.requestFocusInWindow();
            throw new MethodFailedException();
        }
        // Compares the char arrays of both fields. On a mismatch both are cleared, so the password
        // must be typed twice again. Two empty fields pass.
        if (!Arrays.equals(jDBPasswordField1.getPassword(),
                           jDBPasswordField2.getPassword())) {
            UiUtil.showWarningMessageBox(this, rb.getString("dbPasswordDifferent.text"));
            jDBPasswordField1.setText(null);
            jDBPasswordField2.setText(null);
            jDBPasswordField1.requestFocusInWindow();
            throw new MethodFailedException();
        }
        // The HSQLDB settings are fixed defaults, so only other databases get a live connection
        // test. testDBConnection shows its own warning before returning false.
        if (!jDBHSQLDBCheckBox.isSelected() &&
             !testDBConnection()) {
            throw new MethodFailedException();
        }
    }


    @Override
    public void finish()
            throws Exception {
        // The key from the password panel encrypts user and password before they are stored.
        byte[] userKey = dialog.getPasswordPanel().getUserKey();
        Configuration.setBooleanProperty("DB_HSQLDB", jDBHSQLDBCheckBox.isSelected());
        // Class, URL and user are stored trimmed, while the password is stored exactly as typed.
        Configuration.setProperty("DB_CLASS", jDBDriverClassTextField.getText().trim());
        Configuration.setProperty("DB_URL", jDBUrlTextField.getText().trim());
        Configuration.setCryptedProperty("DB_USER", jDBUserTextField.getText().trim(), userKey);
        Configuration.setCryptedProperty("DB_PASSWORD", new String(jDBPasswordField1.getPassword()), userKey);

        if (jDBCreateDatabaseCheckBox.isSelected()) {
            // Die Datenbank anlegen.
            // Den Datenbanknamen aus der URL ermitteln
            // (1. Zeichen nach dem letzten '/')
            String sURL = jDBUrlTextField.getText();
            int n = sURL.lastIndexOf('/');
            String sDatabaseName = sURL.substring(n+1);
            // dbModule must already be connected here, through openDBModule, which uses the
            // server-only URL when the create box is ticked.
            dbModule.createDatabase(sDatabaseName);
            dbModule.close();
            // Verbindung erneut aufbauen, diesmal direkt auf
            // das angelegte Schema.
            dbModule.open(jDBDriverClassTextField.getText(),
                          jDBUrlTextField.getText(),
                          jDBUserTextField.getText(),
                          new String(jDBPasswordField1.getPassword()));
        }
        // Die gewünschte Datenbank anlegen/erweitern
        dbModule.checkStructure();
        // Die Datenbanktabellen müssen ("neu") leer sein:
        if (!dbModule.isTablesEmpty()) {
            // Setup refuses to continue with tables that already hold rows, and the failure
            // message comes from the bundle.
            throw new MethodFailedException(rb.getString("tablesNotEmpty.text"));
        }
    }


    public SetupDBModule getDBModule() {
        return dbModule;
    }


    public void openDBModule()
            throws Exception {
        // Created once with the client's log and reused by every later open.
        if (dbModule == null) {
            dbModule = new SetupDBModule(Client.getInstance().getLog());
        }
        String sURL = jDBUrlTextField.getText();
        if (jDBCreateDatabaseCheckBox.isSelected()) {
            // Datenbankverbindung ohne Datenbankinstanz:
            // auf das Präfix in der URL reduzieren.
            sURL = sURL.substring(0, sURL.lastIndexOf('/'));
        }
        // The password reaches the module as a new String built from the first field's char array.
        dbModule.open(jDBDriverClassTextField.getText(),
                      sURL,
                      jDBUserTextField.getText(),
                      new String(jDBPasswordField1.getPassword()));
    }


    /**
     * testDBConnection calls this in its finally block after every test. It dereferences dbModule,
     * so openDBModule must have created the module first.
     */
    public void closeDBModule() {
        dbModule.close();
    }


    private void setDBComponentState() {
        // Every input, the create box and the test button are active only while HSQLDB is
        // unchecked, so the HSQLDB defaults cannot be edited.
        jDBDriverClassTextField.setEditable(!jDBHSQLDBCheckBox.isSelected());
        jDBUrlTextField.setEditable(!jDBHSQLDBCheckBox.isSelected());
        jDBUserTextField.setEditable(!jDBHSQLDBCheckBox.isSelected());
        jDBPasswordField1.setEditable(!jDBHSQLDBCheckBox.isSelected());
        jDBPasswordField2.setEditable(!jDBHSQLDBCheckBox.isSelected());
        jDBCreateDatabaseCheckBox.setEnabled(!jDBHSQLDBCheckBox.isSelected());
        jDBTestButton.setEnabled(!jDBHSQLDBCheckBox.isSelected());
    }


    private void setDBDefaultValues() {
        // Runs on every toggle, so it overwrites whatever was typed into class, URL and user and
        // clears both password fields.
        if (jDBHSQLDBCheckBox.isSelected()) {
            // HSQLDB
            jDBDriverClassTextField.setText("org.hsqldb.jdbc.JDBCDriver");
            jDBUrlTextField.setText("jdbc:hsqldb:file:db/stockphoto");
            jDBUserTextField.setText("SA");
            // In the HSQLDB branch the create box is cleared, because that box is disabled there.
            // The MySQL branch keeps its current state.
            jDBCreateDatabaseCheckBox.setSelected(false);
        } else {
            // MySQL
            jDBDriverClassTextField.setText("com.mysql.jdbc.Driver");
            // The bundle's database name is wrapped in braces, and check rejects those braces
            // until the user replaces the placeholder.
            jDBUrlTextField.setText("jdbc:mysql://localhost:3306/{" + rb.getString("databaseName") + "}");
            jDBUserTextField.setText("root");
        }
        jDBPasswordField1.setText(null);
        jDBPasswordField2.setText(null);
    }


    /**
     * Returns true when the connection opens and either a catalog is reported or the create box is
     * ticked, since in that case no database exists yet. Any exception from opening shows the
     * localized error with the exception's message and yields false. The finally block closes the
     * module on every path, so no connection stays open after a test.
     */
    private boolean testDBConnection() {
        try {
            openDBModule();
            String sCatalog = dbModule.getCatalog();
            // A null or empty catalog means the URL names no database on the server.
            if ((sCatalog == null || sCatalog.length() == 0) && !jDBCreateDatabaseCheckBox.isSelected()) {
                UiUtil.showWarningMessageBox(this, rb.getString("dbDatabaseMissing.text"));
                jDBUrlTextField.requestFocusInWindow();
                return false;
            }
            return true;
        } catch (Exception ex) {
            UiUtil.showWarningMessageBox(this, Util.getLocalizedMessage(rb, "dbConnection.error", ex.getMessage()));
            return false;
        } finally {
            closeDBModule();
        }
    }




    private void initComponents() {
        jDBDescriptionLabel = new JLabel();
        jDBHSQLDBCheckBox = new JCheckBox();
        jDBDriverClassLabel = new JLabel();
        jDBDriverClassTextField = new JTextField();
        jDBUrlLabel = new JLabel();
        jDBUrlTextField = new JTextField();
        jDBCreateDatabaseCheckBox = new JCheckBox();
        jDBUserLabel = new JLabel();
        jDBUserTextField = new JTextField();
        jDBPasswordField1 = new JPasswordField();
        jDBPasswordLabel1 = new JLabel();
        jDBPasswordLabel2 = new JLabel();
        jDBPasswordField2 = new JPasswordField();
        jDBTestButton = new JButton();
        jDBDummyLabel = new JLabel();

        // Two-column grid: labels sit in column 0 anchored east, inputs in column 1 anchored west,
        // and rows run 0 to 9 from top to bottom.
        setLayout(new GridBagLayout());

        jDBDescriptionLabel.setText(rb.getString("dbExplanation.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The description spans both columns and, through weightx, takes the spare width.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0D;
        add(jDBDescriptionLabel, gridBagConstraints);

        jDBHSQLDBCheckBox.setText(rb.getString("dbHSQLDB.text"));
        jDBHSQLDBCheckBox.setToolTipText(rb.getString("dbHSQLDB.toolTipText"));
        jDBHSQLDBCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jDBHSQLDBCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 2, 0, 0);
        add(jDBHSQLDBCheckBox, gridBagConstraints);

        jDBDriverClassLabel.setText(rb.getString("dbDriverClass.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jDBDriverClassLabel, gridBagConstraints);

        jDBDriverClassTextField.setToolTipText(rb.getString("dbDriverClass.toolTipText"));
        // Minimum and preferred size are equal, so GridBagLayout keeps the field 400 pixels wide
        // even when the panel has too little room.
        jDBDriverClassTextField.setMinimumSize(new Dimension(400, 20));
        jDBDriverClassTextField.setPreferredSize(new Dimension(400, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jDBDriverClassTextField, gridBagConstraints);

        jDBUrlLabel.setText(rb.getString("dbUrl.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jDBUrlLabel, gridBagConstraints);

        jDBUrlTextField.setToolTipText(rb.getString("dbUrl.toolTipText"));
        jDBUrlTextField.setMinimumSize(new Dimension(400, 20));
        jDBUrlTextField.setPreferredSize(new Dimension(400, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jDBUrlTextField, gridBagConstraints);

        jDBCreateDatabaseCheckBox.setText(rb.getString("dbCreateDatabase.text"));
        jDBCreateDatabaseCheckBox.setToolTipText(rb.getString("dbCreateDatabase.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 2, 0, 0);
        add(jDBCreateDatabaseCheckBox, gridBagConstraints);

        jDBUserLabel.setText(rb.getString("dbUser.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jDBUserLabel, gridBagConstraints);

        jDBUserTextField.setToolTipText(rb.getString("dbUser.toolTipText"));
        // User and password fields are narrower than driver and URL, at 130 pixels, again with
        // equal minimum and preferred size.
        jDBUserTextField.setMinimumSize(new Dimension(130, 20));
        jDBUserTextField.setPreferredSize(new Dimension(130, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jDBUserTextField, gridBagConstraints);

        jDBPasswordField1.setToolTipText(rb.getString("dbPassword1.toolTipText"));
        jDBPasswordField1.setMinimumSize(new Dimension(130, 20));
        jDBPasswordField1.setPreferredSize(new Dimension(130, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        // The grid cell comes from the constraints, not from the order of add calls, so adding
        // this field before its label does not change the layout.
        add(jDBPasswordField1, gridBagConstraints);

        jDBPasswordLabel1.setText(rb.getString("dbPassword1.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jDBPasswordLabel1, gridBagConstraints);

        jDBPasswordLabel2.setText(rb.getString("dbPassword2.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jDBPasswordLabel2, gridBagConstraints);

        jDBPasswordField2.setToolTipText(rb.getString("dbPassword2.toolTipText"));
        jDBPasswordField2.setMinimumSize(new Dimension(130, 20));
        jDBPasswordField2.setPreferredSize(new Dimension(130, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jDBPasswordField2, gridBagConstraints);

        jDBTestButton.setText(rb.getString("dbTest.text"));
        jDBTestButton.setToolTipText(rb.getString("dbTest.toolTipText"));
        jDBTestButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jDBTestButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jDBTestButton, gridBagConstraints);

        // The empty label in row 9 spans both columns and takes all extra space through its
        // weights, which keeps the form pinned to the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0D;
        gridBagConstraints.weighty = 10.0D;
        add(jDBDummyLabel, gridBagConstraints);
    }


    private void jDBHSQLDBCheckBoxActionPerformed(ActionEvent evt) {
        // Loads the defaults for the new choice first, then locks or unlocks the fields to match
        // it.
        setDBDefaultValues();
        setDBComponentState();
    }


    private void jDBTestButtonActionPerformed(ActionEvent evt) {
        try {
            // Failure warnings are already shown inside testDBConnection, so only success is
            // reported here. Any exception that escapes it goes to the client's exception display.
            if (testDBConnection()) {
                UiUtil.showInfoMessageBox(this, rb.getString("dbConnectionOk.text"));
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }
}
