/*
 * Builds a one-column list of account checkboxes in a panel and sizes the scroll pane around it.
 * The checkbox builder gives one box per account in account order, so index i of the returned
 * array is accounts[i]. The size helper reads the panel's minimum width, so call it after the
 * boxes are added.
 */
package de.obnoro.photography.modules.images.keyword;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Tools zum Arbeiten mit Schlagworten.
 * 
 */
public class KeywordTools
{
	/**
	 * Für das Panel jPanelAccounts den Accounts ein Auswahlfeld hinzufügen.
	 * 
     * @param jAccountsPanel the accounts panel
     * @param bShowAccountNumber 
	 * @return <code>JCheckBox</code>-Feld für die Accounts
	 */
	public static JCheckBox[] addAccountCheckboxex(
            final JPanel jAccountsPanel,
            final boolean bShowAccountNumber)
	{
        final Account[] accounts = Accounts.getAccounts();
        final JCheckBox[] accountCheckboxes = new JCheckBox[accounts.length];
        for(int i = 0; i < accounts.length; i++)
        {
            final Account account = accounts[i];
            // With bShowAccountNumber true, an account named A with number 7 is labelled "A (7)";
            // otherwise only the name shows.
            accountCheckboxes[i] = new JCheckBox(account.getName() +
                    (bShowAccountNumber ? " (" + account.getNr() + ")" : ""));
            final GridBagConstraints constraints =
                new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = i;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(1, 1, 0, 0);
            // The grid constraints take effect only if the panel uses GridBagLayout.
            jAccountsPanel.add(accountCheckboxes[i], constraints);
        }
        final GridBagConstraints constraints =
            new GridBagConstraints();
        constraints.gridx = 0;
        // The empty label goes in the row after the last account (row 3 for three accounts, row 0
        // when there are none). Its fill and weights take up the spare space, keeping the boxes
        // packed at the top-left.
        constraints.gridy = accounts.length;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 10;
        constraints.weighty = 10;
        constraints.insets = new Insets(2, 2, 0, 0);
        jAccountsPanel.add(new JLabel(), constraints);

        return accountCheckboxes;
    }
    
    /**
     * Die Größe des Panels anpassen.
     * 
     * @param jAccountsPanel the panel
     * @param jScrollPane the scroll pane container
     */
    public static void adaptPanelSize(
        final JPanel jAccountsPanel, final JScrollPane jScrollPane)
    {
        // Width is the panel's minimum plus 30 pixels; the height of 10 leaves the visible height
        // to the surrounding layout.
        final Dimension dim =
            new Dimension(jAccountsPanel.getMinimumSize().width + 30, 10);
        jScrollPane.setMinimumSize(dim);
        jScrollPane.setPreferredSize(dim);
    }
}
