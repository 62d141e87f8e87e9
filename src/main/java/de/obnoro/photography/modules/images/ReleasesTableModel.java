/*
 * Backs a four-column Swing table of releases for the currently selected image targets, where
 * column 0 holds a three-valued byte per release. setData and setReleaseTargets both recompute
 * every row's state from the targets' release assignments and then notify the table. Edits to
 * column 0 write straight into each target's assignment. saveData later persists only the targets
 * whose assignment reports a change, and with auto-save on, switching targets first saves the
 * previous ones.
 */
package de.obnoro.photography.modules.images;

import de.obnoro.photography.Client;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class ReleasesTableModel extends AbstractTableModel {
   private static final ResourceBundle rb = ResourceBundle.getBundle(ReleasesTableModel.class.getName());

   private List<Release> data = new ArrayList<Release>();
   /**
    * Null until setReleaseTargets is called; while null, cells are not editable, setValueAt does
    * nothing and saveData writes nothing.
    */
   private ReleaseTarget[] targets;
   private boolean bAutoSave;
   private boolean bEnabled;

   /**
    * Sets the data to be displayed.
    *
    * @param data
    */
   public void setData(List<Release> data) {
      this.data = data;

      setReleasesState();

      fireTableDataChanged();
   }

   public List<Release> getData() {
      return data;
   }

   /**
    * Saves changes.
    *
    * @throws SQLException
    */
   public void saveData() throws SQLException {
      // Only targets whose assignment reports changes are collected; if none changed, the database
      // module is not touched.
      if (targets != null) {
         List<ReleaseTarget> list = new ArrayList<ReleaseTarget>();
         for (ReleaseTarget target : targets) {
            if (target.getReleaseAssignment().isReleasesChanged()) {
               list.add(target);
            }
         }

         if (list.size() > 0) {
            ImagesDBModule dbModule = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
            dbModule.saveReleaseAssignments(list);
         }
      }
   }

   public Release getRelease(int nRow) {
      return data.get(nRow);
   }

   public void setReleaseTargets(ReleaseTarget[] targets) throws SQLException {
      // Saves the outgoing targets before they are replaced, so edits made to the previous
      // selection are persisted; this must happen before the assignment below.
      if (bAutoSave && this.targets != null) {
         saveData();
      }

      this.targets = targets;

      setReleasesState();

      fireTableDataChanged();
   }

   /**
    * Collects all releases for the selected image(s) and sets the state of corresponding rows.
    * State 0: no image, 1: some images, 2: all images.
    */
   private void setReleasesState() {
      // Clears every row first so counts from an earlier target set do not carry over.
      for (Release release : data) {
         release.reset();
      }

      if (targets != null) {
         for (ReleaseTarget target : targets) {
            // Each target's number is added to every release it holds, so getImageCount later
            // equals the number of targets holding that release.
            for (Release release : data) {
               if (target.getReleaseAssignment().hasRelease(release.getID())) {
                  release.addImage(target.getTargetNr());
               }
            }
         }
         for (Release release : data) {
            int n = release.getImageCount();
            // Example with 3 targets: a release held by all 3 becomes 2 and one held by 1 becomes
            // 1; a release held by none keeps whatever reset() left.
            if (n == targets.length) {
               release.setState((byte) 2);
            }
            else if (n > 0) {
               release.setState((byte) 1);
            }
         }
      }
   }

   /**
    * Gives the value a click should move column 0 to, without changing it; when disabled the
    * current state is returned so the cell stays as it is.
    */
   public byte getNextReleaseState(int nRow) {
      Release release = data.get(nRow);
      if (bEnabled) {
         switch (release.getState()) {
            case 0:
               int n = release.getImageCount();
               // From 0, a release that was partly assigned goes to 1 so the original mix can be
               // restored; otherwise it jumps to 2. With 3 targets and a release first on 1 image
               // the cycle is 1, 2, 0, 1; on 0 or 3 images it is 2, 0, 2.
               return (byte)((n == 0 || n == targets.length) ? 2 : 1);
            case 1: return 2;
            case 2: return 0;
            default: return 0;
         }
      }
      else {
         return release.getState();
      }
   }

   public boolean isAutoSave() {
      return bAutoSave;
   }

   public void setAutoSave(boolean bAutoSave) {
      this.bAutoSave = bAutoSave;
   }

   public void setEnabled(boolean bEnabled) {
      this.bEnabled = bEnabled;
   }

   @Override public int getColumnCount() {
      return 4;
   }

   @Override public int getRowCount() {
      return data.size();
   }

   @Override public boolean isCellEditable(int nRow, int nColumn) {
      return targets != null && nColumn == 0;
   }

   /**
    * The value must be a Byte, as returned by getNextReleaseState; the row's state is stored first
    * and then applied to all targets' assignments.
    */
   @Override public void setValueAt(Object value, int nRow, int nColumn) {
      if (bEnabled && nColumn == 0 && targets != null) {
         Release release = data.get(nRow);
         release.setState((Byte)value);

         switch (release.getState()) {
            case 0:
               // Release für alle Bilder entfernen
               for (ReleaseTarget target : targets) {
                  target.getReleaseAssignment().removeRelease(release.getID());
               }
               break;
            case 1:
               // Release entfernen für Bilder, denen es nicht hinzugefügt wurde
               // Release für ursprünglich zugewiesene Bilder wieder hinzufügen
               for (ReleaseTarget target : targets) {
                  // isAssignedToImage brings back the per-image assignment recorded when the
                  // states were computed.
                  if (release.isAssignedToImage(target.getTargetNr())) {
                     target.getReleaseAssignment().addRelease(release.getID());
                  }
                  else {
                     target.getReleaseAssignment().removeRelease(release.getID());
                  }
               }
               break;
            case 2:
               // Release für alle Bilder hinzufügen
               for (ReleaseTarget target : targets) {
                  target.getReleaseAssignment().addRelease(release.getID());
               }
               break;
            default:
               break;
         }
      }
   }

   @Override public Object getValueAt(int nRow, int nColumn) {
      Release row = data.get(nRow);
      switch (nColumn) {
         // Returns the byte boxed as a Byte, matching the cast in setValueAt.
         case 0: return row.getState();
         // Column 1 shows a localized label chosen by whether the release is a model release.
         case 1: return row.isModelRelease() ? rb.getString("mr") : rb.getString("pr");
         case 2: return row.getDescription();
         case 3: return row.getDate();
      }
      return null;
   }
}
