/*
 * Shows the stored image directories as a Swing tree with toolbar actions to create, edit, delete
 * and reload them, and passes each new selection on to the owning MainPanel. Selecting a directory
 * that no longer exists on disk makes the panel offer to relocate it through a file chooser.
 * Images dragged onto a tree node get their records moved to that directory, and their files can
 * be copied or moved through a FileOperationDialog. The field currentDirectory is set by the
 * selection handler and read by the edit, delete, reload and drop code. The chooser's last folder
 * is saved as a setting at shutdown.
 */
package de.obnoro.photography.modules.images;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.BasicImageData;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.modules.images.dialogs.FileMoveDialog;
import de.obnoro.photography.modules.images.dialogs.FileOperationDialog;
import de.obnoro.photography.modules.images.dialogs.FileOperationDialogAdapter;
import de.obnoro.photography.tools.CommandAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DirectoryPanel
       extends JPanel
	     implements ShutdownListener
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(DirectoryPanel.class.getName());
	/**
	 * Settings key for the file chooser's start folder: it is read when the chooser is first built
	 * and written in the "DATA" group by shutdown().
	 */
	public static final String DATA_KEY_LAST_DIRECTORY = "DIRECTORY_DIALOG_LAST_DIRECTORY";

	private final MainPanel mainPanel;
  private ImagesDBModule dbModule;

  private JTree jTree;                         
  private DirectoryTreeModel treeModel;
  private Action editAction;
  private Action deleteAction;
  private Action reloadAction;
  private DirectoryDialog directoryDialog;
  /**
   * Directory of the selected node, or null when nothing is selected or the selected node holds no
   * Directory (for example the root).
   */
  private Directory currentDirectory;  	                   
  private JFileChooser jFileChooser;
  /**
   * Guard against re-entry: jTreeValueChanged changes the selection itself, which fires the
   * listener again, and this flag makes that nested call return at once.
   */
  private boolean bTreeValueChanged;

  private JToolBar jToolBar;
  private JScrollPane jTreeScrollPane;

  /**
   * initComponents must run first, because init adds actions to jToolBar and puts the tree into
   * jTreeScrollPane, and both are created there.
   */
  public DirectoryPanel(MainPanel mainPanel)
  	throws Exception
  {
  	this.mainPanel=mainPanel;
  	initComponents();
  	init();
  }
  
  private void init()
    throws Exception
  {
  	// Registers for shutdown() so the chooser folder can be saved.
  	Client.getInstance().addShutdownListener(this);
  	
  	dbModule=mainPanel.getDBModule();
  	
  	// Toolbar buttons

		Action action=new NewAction();
		UiUtil.addToolBarAction(jToolBar,action);
		// New is enabled only when a default language is configured, and nothing in this panel
		// enables it later.
		action.setEnabled(Configuration.getDefaultLanguage()!=null);

		editAction=new EditAction();
		UiUtil.addToolBarAction(jToolBar,editAction);
		// Edit, Delete and Reload start disabled. The selection handler switches them on.
		editAction.setEnabled(false);
		
		deleteAction=new DeleteAction();
		UiUtil.addToolBarAction(jToolBar,deleteAction);
		deleteAction.setEnabled(false);
		
		reloadAction=new ReloadAction();
		UiUtil.addToolBarAction(jToolBar,reloadAction);
		reloadAction.setEnabled(false);
		
		// Create tree
	
		treeModel=new DirectoryTreeModel(rb.getString("rootNode.text"));
		jTree=new JTree(treeModel);
	  jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);    
		jTree.setCellRenderer(new DirectoryTreeCellRenderer());
	  FontUtil.setTreeRowHeight(jTree);
		ToolTipManager.sharedInstance().registerComponent(jTree);
	  
		// Read data from database
	                                       
	  showDirectories();
		
	  // With DropMode.ON the drop targets a node itself rather than a gap between nodes, and the
	  // handler finds that node from the drop point.
	  jTree.setDropMode(DropMode.ON);
	  jTree.setTransferHandler(new TreeTransferHandler());
	  // Expands the root so the top-level directories are visible at start.
	  jTree.expandPath(new TreePath(((DefaultMutableTreeNode)treeModel.getRoot()).getPath()));
	  jTreeScrollPane.setViewportView(jTree);
	
	  jTree.addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
      	jTreeValueChanged(e);
      }
    });
    
		jTree.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					jTreeMouseClicked(e);
				}
			});
  }

  /**
   * Reloads the model from the database, then selects the previous directory again by its path.
   */
  public void showDirectories()
    throws SQLException
  {
	  treeModel.showDirectories();
	  
	  if (currentDirectory!=null)
	  	selectLastSelectedDirectory(currentDirectory.getPath());
  }
  
  /**
   * A null path or a path with no matching node does nothing. Otherwise the parent is expanded so
   * the node is visible, and selecting it fires jTreeValueChanged.
   */
  public void selectLastSelectedDirectory(String sLastSelectedDirectory)
  {
  	if (sLastSelectedDirectory!=null)
  	{
  		DefaultMutableTreeNode node=treeModel.findDirectoryNode(sLastSelectedDirectory);
   
		  if (node!=null)
		  {
		  	jTree.expandPath(new TreePath(((DefaultMutableTreeNode)node.getParent()).getPath()));
			  jTree.getSelectionModel().setSelectionPath(new TreePath(node.getPath()));
		  }
  	}
  }

  /**
   * Also called with null from DeleteAction, which clears currentDirectory and passes null to the
   * main panel. Any exception is shown to the user, and the guard is reset in finally.
   */
  private void jTreeValueChanged(TreeSelectionEvent e)
  {
  	if (bTreeValueChanged) return;
  	bTreeValueChanged=true;
  	
  	try              
  	{
			currentDirectory=null;
			if (e!=null && e.getNewLeadSelectionPath()!=null)
			{
				DefaultMutableTreeNode node=(DefaultMutableTreeNode)e.getNewLeadSelectionPath().getLastPathComponent();
				if (node.getUserObject() instanceof Directory)
				{
					currentDirectory=(Directory)node.getUserObject();
				}
			}
			
			// Example: a stored path whose folder was renamed on disk fails isDirectory, so the
			// user is asked for the new location. If they decline or cancel, newNode stays null
			// and the old Directory is still passed on.
			if (currentDirectory!=null && !new File(currentDirectory.getPath()).isDirectory())
			{
				DefaultMutableTreeNode newNode=changeDirectoryPath(currentDirectory);
				if (newNode!=null)
				{
					currentDirectory=(Directory)newNode.getUserObject();
					// The nested selection event returns early because of the guard, so
					// currentDirectory was set by hand on the line above.
					jTree.getSelectionModel().setSelectionPath(new TreePath(newNode.getPath()));
				}
			}
			
	    mainPanel.changeDirectory(currentDirectory);
	    
			if (currentDirectory!=null)
			{
			  editAction.setEnabled(true);
				deleteAction.setEnabled(true);
				reloadAction.setEnabled(true);
			}
			else
			{
			  editAction.setEnabled(false);
				deleteAction.setEnabled(false);
				// Reload stays enabled without a selection, and reloadCurrentDirectory then does
				// nothing.
				reloadAction.setEnabled(true);
			}
  	}
  	catch (Exception ex)
  	{
  	  Client.getInstance().showException(ex);
  	}
  	finally
  	{
  		bTreeValueChanged=false;
  	}
  }
  
  /**
   * Returns the node for the relocated directory, or null when the user declines or cancels. The
   * chooser is created only once, so its title shows the path of the first directory it was built
   * for.
   */
  private DefaultMutableTreeNode changeDirectoryPath(Directory dir)
  	throws Exception
  {
		DefaultMutableTreeNode newNode=null;
		
		if (UiUtil.showYesNoDialog(Client.getInstance().getMainFrame(),rb.getString("searchDirectory.title"),
			    Util.getLocalizedMessage(rb,"searchDirectory.text",dir.getPath()))==JOptionPane.OK_OPTION)
		{
			if (jFileChooser==null)
			{
				jFileChooser=new JFileChooser(".");
				jFileChooser.setApproveButtonText(rb.getString("ok.text"));
				jFileChooser.setDialogTitle(Util.getLocalizedMessage(rb,"fileChooser.title",dir.getPath()));
			  jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			  
			  String s=Client.getInstance().getDataSetting(DATA_KEY_LAST_DIRECTORY);
			  if (s!=null) jFileChooser.setCurrentDirectory(new File(s));
			}
			
			int nResult;
			do
			{
				// The chooser's approve value and JOptionPane.OK_OPTION are both 0. Any other
				// result leaves the loop with newNode null.
				if (jFileChooser.showOpenDialog(Client.getInstance().getMainFrame())!=JOptionPane.OK_OPTION) break;
		  	  
				String sNewPath=jFileChooser.getSelectedFile().getAbsolutePath().replace('\\','/');
		  	  
				// 0 equals JOptionPane.OK_OPTION, so a path not yet in the tree goes straight on
				// to the image check.
				nResult=0;
			
				if (treeModel.isDirectoryAdded(sNewPath))
					nResult=UiUtil.showYesNoCancelDialog(Client.getInstance().getMainFrame(),rb.getString("directoryExists.title"),
				     Util.getLocalizedMessage(rb,"directoryExists.text",sNewPath));

				// For either prompt, Yes goes on, No shows the chooser again and Cancel ends the
				// loop.
				if (nResult==JOptionPane.OK_OPTION)
				{
					if (treeModel.existsImages(dir,sNewPath,true))
			    	nResult=UiUtil.showYesNoCancelDialog(Client.getInstance().getMainFrame(),rb.getString("moveFilesExists.title"),
					      Util.getLocalizedMessage(rb,"moveFilesExists2.text",dir.getName()));
			    if (nResult==JOptionPane.OK_OPTION)
			    {
	          // The last argument is true here, while userEdit passes the dialog's
	          // change-subdirectories choice in the same place.
	          newNode=treeModel.changeDirectory(dir.getTreeNode(),dir.getPath(),sNewPath,true);
			    	break;
			    }
				}
			}    
			while (nResult!=JOptionPane.CANCEL_OPTION);
		}
		
		return newNode;
  }
  
  private void jTreeMouseClicked(MouseEvent e)
  {
  	// Only leaf nodes are edited by double-click. The first click of the pair has already selected
  	// the node and set currentDirectory.
  	if (e.getClickCount()==2)
		{
			TreePath treePath=jTree.getSelectionPath();
			if (treePath!=null)
			{
				DefaultMutableTreeNode node=(DefaultMutableTreeNode)treePath.getLastPathComponent();
				if (node.getChildCount()==0)
	   			userEdit();
			}
		}
 }
  
  public Directory getCurrentDirectory()
  {
  	return currentDirectory;
  }
  
  /**
   * Sends the directory to the main panel again, and refreshes its subtree only when the directory
   * includes subdirectories.
   */
  public void reloadCurrentDirectory()
  	throws Exception
  {
  	if (currentDirectory!=null)
    {
  		mainPanel.changeDirectory(currentDirectory);

  		if (currentDirectory.isAddSubDirectories())
  			treeModel.refreshDirectory(currentDirectory);
    }
  }
  
  /**
   * The dialog is shared with NewAction and created on first use. setMode(false) puts it into edit
   * mode for the selected directory.
   */
  private void userEdit()
  {
  	try
  	{
			if (currentDirectory!=null)
			{
				String sOldPath=currentDirectory.getPath();

				if (directoryDialog==null)
				{
	        directoryDialog=new DirectoryDialog(Client.getInstance().getMainFrame(),treeModel);
	        directoryDialog.init();
				}
				// On OK, the path comparison below relies on the dialog having written any new
				// path into currentDirectory.
				directoryDialog.setMode(false);
				directoryDialog.setDirectory(currentDirectory);

			  directoryDialog.setVisible(true);

			  if (directoryDialog.isOkClicked())
			  {
			    // Store the changes in the database
			    
			    dbModule.updateDirectory(directoryDialog.getDirectory());
					directoryDialog.saveReleaseAssignments();
					mainPanel.getImageDataPanel().directoryEditStateChanged(currentDirectory);
			    mainPanel.getImagesPanel().directoryEditStateChanged(currentDirectory);

			    // Check directory path change
			    
			    if (!sOldPath.equals(currentDirectory.getPath()))
			    {
						String sNewPath=currentDirectory.getPath();	
						// The old path is put back because treeModel.changeDirectory receives old
						// and new path and performs the change itself.
						currentDirectory.setPath(sOldPath);
						DefaultMutableTreeNode newNode=treeModel.changeDirectory(currentDirectory.getTreeNode(),sOldPath,sNewPath,directoryDialog.isChangeSubdirectories());

						// Copy (1) or move (2) files
						
				    byte nOp=0;
				    if      (directoryDialog.isCopyFiles()) nOp=1;
				    else if (directoryDialog.isMoveFiles()) nOp=2;
				    
					  if (nOp!=0)
					  {
					  	FileOperationDialog fileOperationDialog=new FileOperationDialog(Client.getInstance().getMainFrame(),new MyFileOperationDialogAdapter());
					  	fileOperationDialog.init();
					  	
				      File oldDir=new File(sOldPath);
							// When subdirectories are not changed but the old folder has other
							// subfolders, the thumbnails folder and the folder itself get separate
							// jobs with the fourth argument false. Otherwise one job with true is
							// used.
							if (!directoryDialog.isChangeSubdirectories() && hasSubDirectories(oldDir))
							{
				        File thumbnailDir=new File(oldDir,"thumbnails");
				        if (thumbnailDir.isDirectory())
					  		  fileOperationDialog.addJob(nOp,thumbnailDir,new File(sNewPath,"thumbnails"),false,
					  		     directoryDialog.isProcessAllFiles());
					  		
					  		fileOperationDialog.addJob(nOp,oldDir,new File(sNewPath),false,
					  		   directoryDialog.isProcessAllFiles());
							}
							else
							{
					  		fileOperationDialog.addJob(nOp,oldDir,new File(sNewPath),true,
					  		   directoryDialog.isProcessAllFiles());
							}
				      
				  	  fileOperationDialog.setVisible(true);

				  	  fileOperationDialog.destroy();
					  }
					  
					  // Selecting the new node fires jTreeValueChanged, which sets
					  // currentDirectory from the node and updates the main panel.
					  if (newNode!=null)
					  {
					  	currentDirectory=(Directory)newNode.getUserObject();
							jTree.getSelectionModel().setSelectionPath(new TreePath(newNode.getPath()));
					  }
			    }
			  }
			  else
			  	currentDirectory.getReleaseAssignment().restoreReleasesSetState();
			}
  	}
  	catch (Exception ex)
  	{
  	  Client.getInstance().showException(ex);
  	}
  }
  
  /**
   * Returns true if any child folder other than "thumbnails" exists. A folder holding only
   * thumbnails gives false, and thumbnails plus one other folder gives true.
   */
  private boolean hasSubDirectories(File file)
  {
  	File[] files=file.listFiles();
  	for (File f : files)
  	{
  		if (f.isDirectory() && !f.getName().equals("thumbnails")) return true;
  	}
  	return false;	
  }
  
  /**
   * Saves the chooser's canonical current folder only if the chooser was ever created and the
   * database connection is valid.
   */
  public void shutdown()
  	throws Exception
  {
  	if (jFileChooser!=null && Client.getInstance().isDBConnectionValid())
    	Client.getInstance().getGeneralDBModule().saveSetting("DATA",DATA_KEY_LAST_DIRECTORY,jFileChooser.getCurrentDirectory().getCanonicalPath());
  }
	
	/**
	 * Opens the shared dialog in create mode with a new Directory. On OK the directory is added to
	 * the model, its parent is expanded, and it is scrolled to and selected, which runs the
	 * selection handler.
	 */
	private final class NewAction
	  extends CommandAction
	{
		public NewAction()
		{
			super.init(rb.getString("newAction.name"),rb.getString("newAction.toolTipText"),
			   "toolbarButtonGraphics/general/New16.gif","toolbarButtonGraphics/general/New24.gif",null);
		}
	
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				if (directoryDialog==null)
				{
	        directoryDialog=new DirectoryDialog(Client.getInstance().getMainFrame(),treeModel);
	        directoryDialog.init();
				}
				directoryDialog.setMode(true);
				directoryDialog.setDirectory(new Directory());
			  directoryDialog.setVisible(true);
			  
			  if (directoryDialog.isOkClicked())
			  {
			  	Directory dir=directoryDialog.getDirectory();
			  	treeModel.addDirectory(dir);
			  	TreePath tp=new TreePath(dir.getTreeNode().getPath());
			  	jTree.expandPath(tp.getParentPath());
			  	jTree.scrollPathToVisible(tp);
					jTree.getSelectionModel().setSelectionPath(tp);
					directoryDialog.saveReleaseAssignments();
			  }
			}
			catch (Exception ex)
			{
		    Client.getInstance().showException(ex);
			}
		}
	}
	
	private final class EditAction
	  extends CommandAction
	{
		public EditAction()
		{
			super.init(rb.getString("editAction.name"),rb.getString("editAction.toolTipText"),
			   "toolbarButtonGraphics/general/Edit16.gif","toolbarButtonGraphics/general/Edit24.gif",null);
		}
	
		public void actionPerformed(ActionEvent e)
		{
			userEdit();
		}
	}
	
	/**
	 * This action is enabled only while currentDirectory is non-null, and it deletes the node that
	 * is currently selected.
	 */
	private final class DeleteAction
	  extends CommandAction
	{
		public DeleteAction()
		{
			super.init(rb.getString("deleteAction.name"),rb.getString("deleteAction.toolTipText"),
			   "toolbarButtonGraphics/general/Delete16.gif","toolbarButtonGraphics/general/Delete24.gif",null);
		}
	
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				DirectoryDeleteDialog deleteDialog=new DirectoryDeleteDialog(Client.getInstance().getMainFrame(),currentDirectory.getPath());
				deleteDialog.setVisible(true);
				
				if (deleteDialog.isDeleteSelected())
				{
		  		DefaultMutableTreeNode node=(DefaultMutableTreeNode)jTree.getSelectionPath().getLastPathComponent();
		  		treeModel.deleteDirectory(node,deleteDialog.isDeleteSubDirectories());
	  			// Passing null clears currentDirectory, disables Edit and Delete, and gives the
	  			// main panel null.
	  			jTreeValueChanged(null);
				}
			}
			catch (Exception ex)
			{
		    Client.getInstance().showException(ex);
			}
		}
	}
	
	/**
	 * Same as reloadCurrentDirectory, with "F5" passed as the last argument to CommandAction.init
	 * and any error shown to the user.
	 */
	private final class ReloadAction
	  extends CommandAction
	{
		public ReloadAction()
		{
			super.init(rb.getString("reloadAction.name"),rb.getString("reloadAction.toolTipText"),
			   "toolbarButtonGraphics/general/Refresh16.gif","toolbarButtonGraphics/general/Refresh24.gif","F5");
		}
	
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				reloadCurrentDirectory();
			}
			catch (Exception ex)
			{
		    Client.getInstance().showException(ex);
			}
		}
	}	
	
  /**
   * Accepts only the ImagesTransferable flavour and lets the model decide whether a drop on the
   * node is possible, with the current directory as the source. fileMoveDialog is created once and
   * reset before each drop.
   */
  private final class TreeTransferHandler extends TransferHandler
  {
  	private FileMoveDialog fileMoveDialog;
  	
    public boolean canImport(TransferSupport support)
    {
    	if (!support.isDataFlavorSupported(ImagesTransferable.DATA_FLAVOR))
    		return false;

      Point p=support.getDropLocation().getDropPoint();
    	return treeModel.isDropPossible(jTree.getPathForLocation(p.x,p.y),currentDirectory);
    }
    
    public boolean importData(TransferSupport support)
    {
    	if (!canImport(support))
    		return false;
    	
      Point p=support.getDropLocation().getDropPoint();

      TreePath tp=jTree.getPathForLocation(p.x,p.y);
      if (tp!=null)
      {
        DefaultMutableTreeNode node=(DefaultMutableTreeNode)tp.getLastPathComponent();
      
        Directory dir=(Directory)node.getUserObject();
          
				if (fileMoveDialog==null) fileMoveDialog=new FileMoveDialog(Client.getInstance().getMainFrame());
				fileMoveDialog.reset();
				fileMoveDialog.setVisible(true);
				if (fileMoveDialog.isContinue())
				{
			    byte nOp=0;
			    if      (fileMoveDialog.isCopyFiles()) nOp=1;
			    else if (fileMoveDialog.isMoveFiles()) nOp=2;
			
			  	try
			  	{
			  		Transferable t=support.getTransferable();
			  		ImageData [] imageData=(ImageData [])t.getTransferData(ImagesTransferable.DATA_FLAVOR);
			
			  		boolean bContinue=true;
			  		
			      // If some of the dragged images already exist in the target directory, the user
			      // must confirm. No aborts the drop before anything is changed.
			      if (dbModule.existsImages(BasicImageData.getImageNumbersArray(imageData),dir.getNr()))
	          	bContinue=UiUtil.showYesNoDialog(Client.getInstance().getMainFrame(),rb.getString("moveFilesExists.title"),
				      Util.getLocalizedMessage(rb,"moveFilesExists.text",dir.getName()))==JOptionPane.OK_OPTION;
			
			      if (!bContinue) return false;
			        
			      // The records are moved before any file work, so with nOp 0 only the database
			      // side changes.
			      treeModel.moveFiles(imageData,dir);
			      
					  if (nOp!=0)
					  {
					  	FileOperationDialog fileOperationDialog=new FileOperationDialog(Client.getInstance().getMainFrame(),new MyFileOperationDialogAdapter());
					  	fileOperationDialog.init();
			  		      		
				      // Files are taken from the selected directory, on the basis that the dragged
				      // images belong to it. Thumbnails are queued first, and only when a
				      // thumbnails folder exists there.
				      File srcDir=new File(currentDirectory.getPath());
					  	File destDir=new File(dir.getPath());
					  	
					    File thumbnailDir=new File(srcDir,"thumbnails");
			        if (thumbnailDir.isDirectory())
			        {
						    File [] files=new File[imageData.length];
							  for (int i=0;i<imageData.length;i++)
							  	files[i]=new File(thumbnailDir,imageData[i].getFilename());
						
						    fileOperationDialog.addJob(nOp,files,new File(destDir,"thumbnails"));
					    }

						  File [] files=new File[imageData.length];
						  for (int i=0;i<imageData.length;i++)
						  	files[i]=new File(srcDir,imageData[i].getFilename());
						
						  fileOperationDialog.addJob(nOp,files,destDir);
					  	  
				  	  fileOperationDialog.setVisible(true);

				  	  fileOperationDialog.destroy();
						}
			  	
			      return true;
			  	}
			  	catch (Exception ex)
			  	{
			  		// A failure is logged rather than shown to the user, and the drop reports
			  		// false.
			  		Client.getInstance().getLog().logException(ex);
			  		return false;
			  	}
				}
      }
      return false;
    }    
  }

  /**
   * Decides for each file job whether an entry is processed. A directory passes only if its target
   * is a known tree directory. A file passes only if its target folder is known and its name ends
   * in ".jpg" in any case. An IOException gives false.
   */
  private final class MyFileOperationDialogAdapter
    implements FileOperationDialogAdapter
  {
    public boolean processFile(File srcFile, File destFile)
    {
    	try
    	{
	      if (srcFile.isDirectory())
	      	return processDirectory(destFile.getCanonicalPath());
	      else if (srcFile.isFile())
	      {
	      	if (!processDirectory(destFile.getParentFile().getCanonicalPath())) return false;
	      	String sName=srcFile.getName().toLowerCase();
	      	return sName.endsWith(".jpg");
	      }
    	}
    	catch (IOException ex)
    	{
    		Client.getInstance().getLog().logException(ex);
    	}
      return false;
    }

    private boolean processDirectory(String sPath)
    {
    	sPath=sPath.replace('\\','/');
    	// Strips "thumbnails" and the separator before it: "/photos/b/thumbnails" (20 chars)
    	// becomes its first 20-10-1=9 chars, "/photos/b". Thumbnail targets are therefore checked
    	// against their parent directory.
    	if (sPath.endsWith("thumbnails")) sPath=sPath.substring(0,sPath.length()-"thumbnails".length()-1);
    	
	    return treeModel.findDirectoryNode(sPath)!=null;
    }
  }

	/**
	 * Puts a fixed, rollover toolbar of preferred height 37 at the top and the scroll pane in the
	 * centre. init later adds the tree to the scroll pane.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		this.jToolBar=new JToolBar();
		this.jTreeScrollPane=new JScrollPane();

		setLayout(new BorderLayout());

		jToolBar.setFloatable(false);
		jToolBar.setRollover(true);
		jToolBar.setPreferredSize(new Dimension(100,37));
		add(jToolBar,BorderLayout.PAGE_START);

		add(jTreeScrollPane,BorderLayout.CENTER);

	}//GEN-END:initComponents
}
