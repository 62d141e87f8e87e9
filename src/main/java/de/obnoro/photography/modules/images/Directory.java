/*
 * Holds one folder path, stored with forward slashes, and derives the folder's display name from
 * the path's last segment. Parent and child checks compare only the stored path strings, and
 * sorting compares paths ignoring case. The tree node is transient, so serialization skips it.
 */
package de.obnoro.photography.modules.images;

import javax.swing.tree.DefaultMutableTreeNode;

public class Directory implements ReleaseTarget, Comparable<Directory> {

    private int nNr;
    private String sPath;
    private String sName;
    private boolean bAddSubDirectories;
    private boolean bLockEdit;
    private int nExclusiveAccount;

    private final ReleaseAssignment ReleaseAssignment = new ReleaseAssignment();
    private transient DefaultMutableTreeNode treeNode;

    /**
     * Returns the text before the last slash. "a/b/c" gives "a/b", while "/a" and "a" give null
     * because their index is 0 or -1.
     */
    public static String getParentPath(String sDir) {
        if (sDir != null) {
            int index = sDir.lastIndexOf('/');
            return (index > 0) ? sDir.substring(0, index) : null;
        }
        return null;
    }

    public Directory() {
    }

    public Directory(String sPath) {
        setPath(sPath);
    }

    public int getNr() {
        return nNr;
    }

    public void setNr(int nNr) {
        this.nNr = nNr;
    }

    public String getPath() {
        return sPath;
    }

    /**
     * A null path throws NullPointerException. "C:\pics\x" becomes path "C:/pics/x" with name "x",
     * and a trailing slash leaves the name empty.
     */
    public final void setPath(String sPath) {
        // normalize Windows separators
        this.sPath = sPath.replace('\\', '/');
        int index = this.sPath.lastIndexOf('/');
        this.sName = index >= 0 ? this.sPath.substring(index + 1) : this.sPath;
    }

    public boolean isAddSubDirectories() {
        return bAddSubDirectories;
    }

    public void setAddSubDirectories(boolean bAddSubDirectories) {
        this.bAddSubDirectories = bAddSubDirectories;
    }

    public boolean isLockEdit() {
        return bLockEdit;
    }

    public void setLockEdit(boolean bLockEdit) {
        this.bLockEdit = bLockEdit;
    }

    public int getExclusiveAccount() {
        return nExclusiveAccount;
    }

    public void setExclusiveAccount(int nExclusiveAccount) {
        this.nExclusiveAccount = nExclusiveAccount;
    }

    public String getName() {
        return sName;
    }

    public DefaultMutableTreeNode getTreeNode() {
        return treeNode;
    }

    public void setTreeNode(DefaultMutableTreeNode treeNode) {
        this.treeNode = treeNode;
    }

    public String getParentPath() {
        return Directory.getParentPath(sPath);
    }

    /**
     * Compares for exact string equality, so a trailing slash on either path makes the check fail.
     */
    public boolean isDirectChildOf(Directory dir) {
        String parentPath = getParentPath();
        return parentPath != null ? parentPath.equals(dir.getPath()) : false;
    }

    /**
     * The boundary check keeps "/a/bc" from counting as a child of "/a/b". Equal paths count as a
     * child, and the match is case-sensitive, unlike compareTo.
     */
    public boolean isChildOf(Directory dir) {
        String p = dir.getPath();
        return sPath.startsWith(p) && (sPath.length() == p.length() || p.endsWith("/") || sPath.charAt(p.length()) == '/');
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public ReleaseAssignment getReleaseAssignment() {
        return ReleaseAssignment;
    }

    @Override
    public int getTargetNr() {
        return nNr;
    }

    @Override
    public int compareTo(Directory o) {
        return this.sPath.compareToIgnoreCase(o.sPath);
    }
}
