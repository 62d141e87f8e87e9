package de.zalririo.jaf.application;

import de.zalririo.jaf.common.Customer;
import de.zalririo.tools.string.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rollen mit Mandanten
 */
public class Role implements Serializable, Comparable<Role>
{
    private int nNr;
    private String sName;
    private List<Customer> customer;

    public Role() {
        
    }

    public Role(int nNr, String sName) {
        this.nNr = nNr;
        this.sName = sName;
    }

    /**
     * @return the nNr
     */
    public int getNr() {
        return nNr;
    }

    /**
     * @param nNr the nNr to set
     */
    public void setNr(int nNr) {
        this.nNr = nNr;
    }

    /**
     * @return the sName
     */
    public String getName() {
        return sName;
    }

    /**
     * @param sName the sName to set
     */
    public void setName(String sName) {
        this.sName = sName;
    }

    /**
     * @return the customer
     */
    public List<Customer> getCustomer() {
        return customer;
    }

    /**
     * @param customer the customer to set
     */
    public void setCustomer(List<Customer> customer) {
        this.customer = customer;
    }

    /**
     * Liefert den Mandanten für eine Mandantennr
     * @param nCustomerNr Mandantennr
     * @return Mandant oder null, wenn nicht vorhanden
     */
    public Customer getCustomer(int nCustomerNr) {
        if (customer != null) {
            for (Customer c : customer) {
                if (c.getNr() == nCustomerNr) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Liefert die Anzahl der Mandanten, für die diese Rolle gültig ist
     * @return Anzahl Mandanten
     */
    public int getCustomerCount() {
        return customer != null ? customer.size() : 0;
    }

    /**
     * Mandant (dieser Rolle) hinzufügen
     * @param c Mandant
     */
    public void addCustomer(Customer c) {
        if (customer == null) {
            customer = new ArrayList<Customer>();
        }
        customer.add(c);
    }

    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Role other = (Role) obj;
        if (this.nNr != other.nNr) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 97 * hash + this.nNr;
        return hash;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Role o)
    {
        return StringUtil.compare(sName, o.getName());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return sName;
    }
}
