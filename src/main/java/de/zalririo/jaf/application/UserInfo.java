package de.zalririo.jaf.application;

import de.zalririo.jaf.common.Customer;
import de.zalririo.jaf.common.User;
import de.zalririo.tools.application.SessionID;

import java.io.Serializable;
import java.util.List;

/**
 * Benutzerinformationen
 *
 */
public class UserInfo implements Serializable
{
    /** Benutzer */
    private User user;

    /** Session-ID */
    private SessionID sessionID;

    /** Rollen mit Mandanten */
    private List<Role> roles;

    /** aktueller Mandant */
    private transient Customer currentCustomer;


    /**
     * Liefert den User
     * @return User
     */
    public User getUser() {
        return user;
    }

    /**
     * Tragen den User ein
     * @param user User
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Liefert die SessionID
     * @return SessionID
     */
    public SessionID getSessionID() {
        return sessionID;
    }

    /**
     * Trägt die SessionID ein
     * @param sessionID SessionID
     */
    public void setSessionID(SessionID sessionID) {
        this.sessionID = sessionID;
    }


    /**
     * @return the roles
     */
    public List<Role> getRoles() {
        return roles;
    }

    /**
     * @param roles the roles to set
     */
    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    /**
     * Liefert die Rolle mit der übergebenen Rollennr
     * @param nRoleNr Rollennr
     * @return Role oder null, wenn nicht gefunden
     */
    public Role getRole(int nRoleNr) {
        if (roles != null) {
            for (Role role : roles) {
                if (role.getNr() == nRoleNr) {
                    return role;
                }
            }
        }
        return null;
    }

    /**
     * Liefert die Anzahl der Rollen
     * @return Anzahl Rollen
     */
    public int getRoleCount() {
        return roles != null ? roles.size() : 0;
    }

    
    /**
     * @return the currentCustomer
     */
    public Customer getCurrentCustomer() {
        return currentCustomer;
    }

    /**
     * @param currentCustomer the currentCustomer to set
     */
    public void setCurrentCustomer(Customer currentCustomer) {
        this.currentCustomer = currentCustomer;
    }

    /**
     * Liefert die Nr des aktuellen Mandanten.
     * @return -1, wenn kein CurrentCustomer gesetzt ist, ansonsten Mandantennr
     */
    public int getCurrentCustomerNr() {
        return currentCustomer != null ? currentCustomer.getNr() : -1;
    }
}
