package de.obnoro.photography.modules.images;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.BasicImageData;
import de.obnoro.photography.data.ImageData;

import java.io.File;
import java.io.FileFilter;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model of the image directories. The root holds a plain String, and every other node holds a
 * Directory that points back to its node through setTreeNode. Code that casts user objects to
 * Directory must therefore skip the root.
 */
public class DirectoryTreeModel extends DefaultTreeModel {
    // referenz auf das datenban modul
    private final ImagesDBModule dbModule =
        (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
    // root node des tree modells
    private final DefaultMutableTreeNode rootNode;

    /**
     * Der konstruktor initialisiert das model
     *
     * @param sRootNodeName Der name des root nodes des tree modells
     */
    public DirectoryTreeModel(final String sRootNodeName) {
        // DefaultTreeModel needs a root when it is built. So an empty node is passed here and its
        // name is set afterwards.
        super(new DefaultMutableTreeNode());
        this.rootNode = (DefaultMutableTreeNode)this.getRoot();
        this.rootNode.setUserObject(sRootNodeName);
    }

    /**
     * Lädt alle verzeichnisse von der datenbank in den tree
     *
     * @throws SQLException
     */
    public void showDirectories() throws SQLException {
        this.rootNode.removeAllChildren();
        // alle nodes erzeugen und sortiert in den tree einfügen
        final List<Directory> directoryList = this.dbModule.getDirectories();
        // getParentDirectoryNode only finds parents that are already in the tree. A directory that
        // is sorted before its parent is placed under the root.
        Collections.sort(directoryList);
        for (final Directory directory : directoryList) {
            final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(directory);
            directory.setTreeNode(newNode);
            insertNode(getParentDirectoryNode(directory), newNode);
        }
    }

    /**
     * Mit dieser methode wird geprüft ob ein verzeichnis bereits in den tree aufgenommen wurde
     *
     * @param sPath Der verzeichnispfad des gesuchten verzeichnisses
     * @return Wurde das Verzeichnis bereits in den tree aufgenommen?
     */
    public boolean isDirectoryAdded(final String sPath) {
        return findDirectoryNode(sPath) != null;
    }

    /**
     * Aktualisiert ein vorhandenes Verzeichnis im DirectoryTree
     * @param directory Das zu aktualisierende Verzeichnis
     * @throws Exception
     */
    public void refreshDirectory(final Directory directory) throws Exception {
        updateDirectoryTree(directory);
    }

    /**
     * Diese methode fügt ein neues verzeichnis der datenbank zu
     *
     * @param newDirectory Das neue verzeichnis
     * @throws Exception
     */
    public void addDirectory(final Directory newDirectory) throws Exception {
        // The directory is written to the database before its node is created. Then the node is
        // inserted, root-level direct children are adopted, and finally the disk is scanned for
        // subdirectories.
        DefaultMutableTreeNode newNode = createDirectory(newDirectory);
        insertNode(getParentDirectoryNode(newDirectory), newNode);
        checkOrphanedDirectories(newDirectory);
        updateDirectoryTree(newDirectory);
    }

    /**
     * Diese Methode führt das Erzeugen eines Directory durch.
     *
     * @param newDirectory Das neue Verzeichnis
     * @return Ein DefaultMutableTreeNode für das neu erzeugte Verzeichnis
     * @throws SQLException
     */
    private DefaultMutableTreeNode createDirectory(final Directory newDirectory) throws SQLException {
        // The database insert comes first. If it throws, no node is created.
        this.dbModule.insertDirectory(newDirectory);
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newDirectory);
        newDirectory.setTreeNode(newNode);
        return newNode;
    }

    /**
     * Es werden alle bestehenden Directory-Nodes durchlaufen, um diejenigen zu ermitteln,
     * die bestehende Directories unterhalb des Pfads des eingefügten Directories referenzieren.
     * Das Verzeichniss des DB-Objekts wird nicht veraendert.
     * @param newDirectory Das neu erzeugte Verzeichnis.
     */
    private void checkOrphanedDirectories(final Directory newDirectory) {
        // Loops backwards because removing a node shifts the indices of later siblings. Only
        // direct children of the root are checked. Adopted nodes go to index 0 without sorting.
        for (int i = this.rootNode.getChildCount() - 1; i >= 0; i--) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.rootNode.getChildAt(i);
            final Directory directory = (Directory) node.getUserObject();
            if (directory.isDirectChildOf(newDirectory)) {
                removeNodeFromParent(node);
                insertNodeInto(node, newDirectory.getTreeNode(), 0);
            }
        }
    }

    /**
     * Die methode fügt die im verzeichnis enthaltenen unterverzeichnisse der datenbank hinzu
     *
     * @param parentDirectory Das zu überprüfende verzeichnis
     * @throws Exception
     */
    private void updateDirectoryTree(final Directory parentDirectory) throws Exception {
        if (parentDirectory.isAddSubDirectories()) {
            final File parentFile = new File(parentDirectory.getPath());
            // zunächst werden alle unterverzeichnisse ermittelt
            final File[] files = parentFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(final File pathname) {
                    // Directories named "thumbnails" are skipped at every depth.
                    return pathname.isDirectory() && !pathname.getName().equals("thumbnails"); //$NON-NLS-1$
                }
            });
            // dann werden alle verzeichnisse der liste hinzugefügt
            for (File subFile : files != null ? files : new File[0]) {
                // findDirectoryNode compares paths with exact string equality. So the path is made
                // canonical and uses '/' to match the stored paths, e.g. "C:\img\a" becomes
                // "C:/img/a".
                final String sPath = subFile.getCanonicalPath().replace('\\', '/');
                // wurde das verzeichnis bereits in den tree aufgenommen?
                DefaultMutableTreeNode childNode = findDirectoryNode(sPath);
                if (childNode != null) {
                    // wurde das verzeichnis als child des in parameter übergebenen verzeichnissen
                    // in den tree aufgenommen?
                    if (childNode.getParent() != parentDirectory.getTreeNode()) {
                        insertNode(parentDirectory.getTreeNode(), childNode);
                    }
                    // es wurde bereits als unterverzeichnis aufgenommen und muß dann nur
                    // nach untervereichnissen überprüft werden
                    updateDirectoryTree((Directory) childNode.getUserObject());
                } else {
                    // es wurde nicht aufgenommen und muß deshalb in die datenbank geschrieben werden
                    final Directory childDirectory = new Directory(sPath);
                    // This branch only runs when the parent's flag is true, so new subdirectories
                    // always get true and are scanned recursively.
                    childDirectory.setAddSubDirectories(parentDirectory.isAddSubDirectories());
                    childNode = this.createDirectory(childDirectory);
                    insertNode(parentDirectory.getTreeNode(), childNode);
                    // zuletzt wird der verzeichnisbaum geprüft
                    updateDirectoryTree(childDirectory);
                }
            }
        }
    }

    /**
     * Diese methode löscht ein verzeichnis.
     *
     * @param nodeToDelete   Der zu löschende node
     * @param bDeleteSubdirectories Sollen die unterverzeichnisse auch gelöscht werden?
     * @throws SQLException
     */
    public void deleteDirectory(final DefaultMutableTreeNode nodeToDelete,
                                final boolean bDeleteSubdirectories) throws SQLException {
        // dieses verzeichnis mit oder ohne unterverzeichnissen löschen
        this.deleteDirectoryIntern(nodeToDelete, bDeleteSubdirectories);
        // Children are hung on the root before the node itself is removed. This keeps them in the
        // model when the node's subtree is detached.
        if (!bDeleteSubdirectories) {
            // wenn keine unterverzeichnisse gelöscht wurden, werden sie auf die
            // rootebene gehaengt
            for (int i = nodeToDelete.getChildCount() - 1; i >= 0; i--) {
                insertNode(this.rootNode, (DefaultMutableTreeNode) nodeToDelete.getChildAt(i));
            }
        }
        // nun wird der node gelöscht
        removeNodeFromParent(nodeToDelete);
    }

    /**
     * Diese methode führt das löschen durch
     *
     * @param nodeToDelete   Der zu löschende node
     * @param bDeleteSubdirectories Sollen die unterverzeichnisse auch gelöscht werden?
     * @throws SQLException
     */
    private void deleteDirectoryIntern(final DefaultMutableTreeNode nodeToDelete, final boolean bDeleteSubdirectories)
        throws SQLException {
        final Directory directoryToDelete = (Directory) nodeToDelete.getUserObject();
        this.dbModule.deleteDirectory(directoryToDelete.getNr(), true);
        if (bDeleteSubdirectories) {
            for (int i = nodeToDelete.getChildCount() - 1; i >= 0; i--) {
                this.deleteDirectoryIntern((DefaultMutableTreeNode) nodeToDelete.getChildAt(i), bDeleteSubdirectories);
            }
        }
    }

    /**
     * Die Methode prüft ob sich unter dem Zielverzeichnis bereits Bilder befinden deren Datei-Name dem eines Bildes im
     * Quellverzeichnis entspricht.
     *
     * @param sourceDirectory Das Quellverzeichnis
     * @param sNewPath        Der neue Verzeichnispfad
     * @param bSubDirectories Sollen untergeordnete Verzeichnisse geprüft werden?
     * @return Gibt es bereits gleiche Bilder im Zielverzeichnis?
     * @throws SQLException
     */
    public boolean existsImages(final Directory sourceDirectory,
                                final String sNewPath, final boolean bSubDirectories) throws SQLException {
        return this.existsImages(sourceDirectory.getTreeNode(), sourceDirectory.getPath(), sNewPath, bSubDirectories);
    }

    /**
     * Intern Methode für die {@link #existsImages(de.obnoro.photography.modules.images.Directory, String, boolean)}
     * @return Gibt es bereits gleiche Bilder im Zielverzeichnis?
     * @throws SQLException
     */
    private boolean existsImages(final DefaultMutableTreeNode sourceNode, final String sOldPath,
                                 final String sNewPath, final boolean bSubDirectories) throws SQLException {
        // zuerst wird geprüft ob sich im zielverzeichnis oder in der datenbank
        // bilder befinden, deren dateiname dem eines zu verschiebenden bildem entspricht
        final Directory sourceDirectory = (Directory) sourceNode.getUserObject();
        // Same path mapping as in changeDirectories. Only targets already in the tree are checked
        // for matching images.
        final String sNewDirPath = sourceDirectory.getPath().replace(sOldPath, sNewPath);
        final DefaultMutableTreeNode targetNode = this.findDirectoryNode(sNewDirPath);
        if (targetNode != null) {
            final Directory targetDirectory = (Directory) targetNode.getUserObject();
            if (this.dbModule.existsImages(sourceDirectory.getNr(), targetDirectory.getNr())) {
                return true;
            }
        }
        if (bSubDirectories) {
            for (int i = 0; i < sourceNode.getChildCount(); i++) {
                final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) sourceNode.getChildAt(i);
                if (this.existsImages(childNode, sOldPath, sNewPath, bSubDirectories)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * verschiebt ein verzeichnis.
     * Ist bSubDirectories == false, werden die kindknoten, die keine direkten unterverzeichnisse
     * mehr sind, auf die rootebene gehängt.
     *
     * @param treeNode        Der node des zu verschiebenden verzeichnisses
     * @param sOldPath        Der alte verzeichnispfad
     * @param sNewPath        Der neue verzeichnispfad
     * @param bSubDirectories Sollen die unterverzeichnisse geändert werden?
     * @return Der für das Zielverzeichnis erzeugte DirectoryTree-node
     * @throws Exception
     */
    public DefaultMutableTreeNode changeDirectory(final DefaultMutableTreeNode treeNode,
                                                  final String sOldPath, final String sNewPath,
                                                  final boolean bSubDirectories) throws Exception {
        // The new parent is looked up from the new path before anything moves. If the tree has no
        // such parent, the root is used.
        DefaultMutableTreeNode newParentNode = this.getParentDirectoryNode(sNewPath);
        final DefaultMutableTreeNode targetNode =
            this.changeDirectories(treeNode, newParentNode, sOldPath, sNewPath, bSubDirectories);
        if (!bSubDirectories) {
            final Directory rootDirectory = (Directory) treeNode.getUserObject();
            for (int i = treeNode.getChildCount() - 1; i >= 0; i--) {
                final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) treeNode.getChildAt(i);
                final Directory childDirectory = (Directory) childNode.getUserObject();
                // If the source was merged into an existing node, every remaining child goes to
                // the root. Otherwise only children that are no longer direct children of the
                // moved directory go there.
                if (targetNode != treeNode || !childDirectory.isDirectChildOf(rootDirectory)) {
                    insertNode(this.rootNode, childNode);
                }
            }
        }
        return targetNode;
    }

    /**
     * Diese methode verschiebt die in den parametern übergebenen verzeichnisse
     *
     * @param treeNode        Der Node des zu verschiebenden Verzeichnisses
     * @param newParentNode   Der Node des neuen Zielverzeichnisses
     * @param sOldPath        Der alte verzeichnispfad
     * @param sNewPath        Der neue verzeichnispfad
     * @param bSubDirectories Sollen die unterverzeichnisse geändert werden?
     * @return Der für das Zielverzeichnis erzeugte DirectoryTree-node
     * @throws SQLException
     */
    private DefaultMutableTreeNode changeDirectories(final DefaultMutableTreeNode treeNode,
         final DefaultMutableTreeNode newParentNode,
         final String sOldPath, final String sNewPath, final boolean bSubDirectories) throws SQLException {
        DefaultMutableTreeNode targetNode = treeNode;
        // zuerst wird geprüft ob sich im zielverzeichnis bereits ein verzeichnis befindet,
        // das dem pfad des quellverzeichnisses entspricht
        final Directory sourceDirectory = (Directory) treeNode.getUserObject();
        // String.replace swaps every literal occurrence of sOldPath, not a regex match. For
        // example, with old "/a" and new "/b", the path "/a/x" becomes "/b/x".
        final String sNewDirPath = sourceDirectory.getPath().replace(sOldPath, sNewPath);
        final DefaultMutableTreeNode existingNode = this.findDirectoryNode(sNewDirPath);
        if (existingNode != null) {
            final Directory targetDirectory = (Directory) existingNode.getUserObject();
            // alle bilder des verzeichnisses verschieben
            this.dbModule.moveImagesToDirectory(sourceDirectory.getNr(), targetDirectory.getNr());
            // nun alle verzeichnisabhängigen daten löschen
            this.dbModule.deleteDirectory(sourceDirectory.getNr(), false);
            // dann wird der node gelöscht
            removeNodeFromParent(treeNode);
            // The existing node is returned, and the source directory loses its node.
            targetNode = existingNode;
            sourceDirectory.setTreeNode(null);
        } else {
            // nun wird das verzeichnis geändert
            sourceDirectory.setPath(sNewDirPath);
            this.dbModule.updateDirectory(sourceDirectory);
            this.nodeChanged(treeNode);
            // und gegebenenfalls auf einen neuen parent gehängt
            if (newParentNode != null) {
                insertNode(newParentNode, treeNode);
            }
        }
        // gehören zum verzeichnis unterverzeichnisse die ebenfalls verschoben werden müssen?
        if (bSubDirectories) {
            // dann werden die unterverzeichnisse verschoben
            for (int i = treeNode.getChildCount() - 1; i >= 0; i--) {
                final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) treeNode.getChildAt(i);
                // After a merge, children move under the existing node. Otherwise existingNode is
                // null here, so children stay under treeNode, which already moved with them.
                this.changeDirectories(childNode, existingNode, sOldPath, sNewPath, bSubDirectories);
            }
        }
        // Directories aus dem Root-Node unter das geänderte Verzeichnis hängen, wenn sie direkte Kinder sind
        if (existingNode == null) {
            // This only runs when the source was not merged. After a merge the source's tree node
            // is null, so checkOrphanedDirectories could not insert under it.
            this.checkOrphanedDirectories(sourceDirectory);
        }
        return targetNode;
    }

    /**
     * Diese methode verschiebt die bilder
     *
     * @param imageData     Die zu verschiebenden Elemente
     * @param directoryDest Bei welchem verzeichnis handelt es sich um das neue verzeichnis?
     * @throws Exception
     */
    public void moveFiles(final ImageData[] imageData, final Directory directoryDest) throws Exception {
        // Null arguments fail here, before any database call.
        if ((directoryDest == null) || (imageData == null)) {
            throw new NullPointerException("Invalid parameter");
        } else {
            this.dbModule.moveImagesToDirectory(BasicImageData.getImageNumbersArray(imageData), directoryDest.getNr());
        }
    }

    /**
     * Sucht einen knoten unterhalb des rootNodes
     *
     * @param sDir verzeichnis das gesucht wird
     * @return Das Node des verzeichnisses, null wenn das verzeichnis nicht gefunden wurde
     */
    public DefaultMutableTreeNode findDirectoryNode(final String sDir) {
        // Null or empty input gives null. A directory whose parent path is empty therefore lands
        // under the root.
        if ((sDir != null) && (sDir.length() > 0)) {
            return this.findDirectoryNode(this.rootNode, sDir);
        } else {
            return null;
        }
    }

    /**
     * sucht einen knoten unterhalb des in parameter übergebenen nodes
     *
     * @param parentNode Node unterhalb des gesucht wird
     * @param sDir       verzeichnis das gesucht wird
     * @return Das Node des verzeichnisses, null wenn das verzeichnis nicht gefunden wurde
     */
    private DefaultMutableTreeNode findDirectoryNode(final DefaultMutableTreeNode parentNode, final String sDir) {
        DefaultMutableTreeNode foundNode;
        for (int i = 0; i < parentNode.getChildCount(); i++) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentNode.getChildAt(i);
            final Directory directory = (Directory) node.getUserObject();
            // The search is depth first and returns the first node whose path matches.
            if (directory.getPath().equals(sDir)) {
                return node;
            } else {
                foundNode = this.findDirectoryNode(node, sDir);
                if (foundNode != null) {
                    return foundNode;
                }
            }
        }
        return null;
    }

    /**
     * Die methode findet das parentdirectory eines bestimmten verzeichnises
     *
     * @param directory Das Verzeichnis
     * @return Das verzeichnis, oder der root node wenn kein parentdirectory im tree existiert
     */
    private DefaultMutableTreeNode getParentDirectoryNode(final Directory directory) {
        DefaultMutableTreeNode rtn = this.findDirectoryNode(directory.getParentPath());
        if (rtn == null) {
            rtn = this.rootNode;
        }
        return rtn;
    }

    /**
     * Die methode findet das parentdirectory eines bestimmten verzeichnises
     *
     * @param sDir Der Pfad des Verzeichnisses
     * @return Das verzeichnis, oder der root node wenn kein parentdirectory im tree existiert
     */
    private DefaultMutableTreeNode getParentDirectoryNode(final String sDir) {
        DefaultMutableTreeNode rtn = this.findDirectoryNode(Directory.getParentPath(sDir));
        if (rtn == null) {
            rtn = this.rootNode;
        }
        return rtn;
    }

    /**
     * Fügt den node alphabetisch sortiert (ohne beachtung der groß-/kleinschreibung) in den parentnode ein
     *
     * @param parentNode Der Parent-Node für das Directory
     * @param node       Der Node des einzufügenden Directories
     */
    private void insertNode(final DefaultMutableTreeNode parentNode, final DefaultMutableTreeNode node) {
        // The node is detached through the model, so a removal event fires. The insert index below
        // is then counted without it, which matters when moving within the same parent.
        if (node.getParent() != null) {
            removeNodeFromParent(node);
        }
        final String s = node.toString();
        int nInserIndex = 0;
        // Linear scan that inserts before the first sibling whose name is not smaller, ignoring
        // case. A node with an equal name goes in front of the existing sibling.
        while ((nInserIndex < parentNode.getChildCount()) &&
               (parentNode.getChildAt(nInserIndex).toString().compareToIgnoreCase(s) < 0)) {
            nInserIndex++;
        }
        insertNodeInto(node, parentNode, nInserIndex);
    }

    /**
     * Prüft ob images oder ordner auf einer bestimmten position im tree gedroppt werden dürfen
     *
     * @param tp Drop Position
     * @return Kann der oder die einträge der position hinzugefügt werden?
     */
    public boolean isDropPossible(final TreePath tp, final Directory srcDirectory) {
        if (tp != null) {
            final DefaultMutableTreeNode dropTargetNode = (DefaultMutableTreeNode) tp.getLastPathComponent();
            // The root holds no Directory, so it is never a drop target.
            if (dropTargetNode != null && dropTargetNode != this.rootNode) {
                final Directory dropDirectory = (Directory) dropTargetNode.getUserObject();
                // Directories are compared by number, so dropping onto the source directory itself
                // is refused.
                return dropDirectory.getNr() != srcDirectory.getNr();
            }
        }
        return false;
    }
}
