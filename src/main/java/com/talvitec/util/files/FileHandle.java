package com.talvitec.util.files;

import com.talvitec.gui.Main;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JFileChooser;

import unnamed.ExtensionFileFilter;

/**
 * Holds the currently chosen file, which may be null, and the extension filters shared by both the
 * AWT and Swing dialogs.
 */
public class FileHandle extends Observable {
  private File file;
  private Frame frame;
  private Vector filters = new Vector();
  private ExtensionFileFilter defaultFilter;

  public FileHandle(Frame frame){
    this.frame = frame;
  }

  // returns true for the Macintosh platform
  private static boolean isMac() {
    // This is a case-insensitive substring match, so any OS name containing "mac" selects the AWT
    // dialogs.
    String osName = System.getProperty("os.name").toLowerCase();
    if (osName.indexOf("mac") != -1) {
      return true;
    }
    return false;
  }

  public final void addFilter(String desc,String ext, boolean isdefault){
    ExtensionFileFilter f = new ExtensionFileFilter(desc,ext);
    filters.addElement(f);

    // If several filters are added as default, the last one wins; if none is, the chooser is given
    // a null filter.
    if(isdefault)
      defaultFilter=f;
  }

  public final String getFileName(){
    return file==null?"":file.getName();
  }

  public final String getParentPath(){
    return file==null?"":file.getParent();
  }

  public final String getFilePath(){
    return file==null?"":file.getPath();
  }

  public final boolean fileExists(){
    return file!=null && file.exists();
  }

  public final void setFile(String path){
    file=path==null?null:new File(path);
  }

  public final void clearFile(){
    file=null;
  }

  /**
   * Check if the file with the given name is accepted as belonging to this filehandle.
   * This means if the name is accepted by any of the filters added to this filehandle.
   */
  private boolean acceptsName(String name) {
    for (Iterator i = filters.iterator(); i.hasNext(); ) {
      ExtensionFileFilter filter = (ExtensionFileFilter) i.next();
      if (filter.matchesName(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Create a FileDialog.  Used by both the save- and open-methods to create
   * the appropriate File- or Save-dialog to use.
   * @param mode is FileDialog.SAVE or FileDialog.LOAD.
   * @param title is a title for the dialog window.
   * @return FileDialog
   */
  private FileDialog createFileDialog(String title, int mode) {
    FileDialog fd = new FileDialog(frame,title,mode);
    fd.setDirectory(Main.currentDir);
    fd.setFilenameFilter(new FilenameFilter() {
      public final boolean accept(File dir, String name) {
        // A name passes if any added filter accepts it, so with no filters every name is hidden.
        return FileHandle.matchesFilter(FileHandle.this, name);
      }});
    return fd;
  }

  private JFileChooser createFileChooser(String title) {
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle(title);
    for (Iterator i = filters.iterator(); i.hasNext(); ) {
      fc.addChoosableFileFilter((ExtensionFileFilter) i.next());
    }
    fc.setFileFilter(defaultFilter);
    // Without a file, the chooser opens in the shared current directory; otherwise it opens on the
    // existing selection.
    if (file == null) {
      fc.setCurrentDirectory(new File(Main.currentDir));
    } else {
      fc.setSelectedFile(file);
    }
    return fc;
  }

  /**
   * Return extended version of the given file.
   * If the file does not have an accepted file extension, the given file extension will be appended.
   * @param f is file which should be extended.
   * @param fileExtension is the extension to append.
   * @return The same file if it has an accepted file ending or a new one with the given fileextension added.
   */
  private File withExtension(File f,String fileExtension){
    File file;
    if (acceptsName(f.getName())) {
      file=f;
    } else {
      // Example: "model" with extension "xml" becomes "model.xml" unless some filter already
      // accepts "model".
      file = new File(f.getPath() + "." + fileExtension);
    }
    return file;
  }

  /**
   * Give user a change to confirm overwriting an existing file.
   * @param f is the file which should be overwritten.
   * @return true if the file should be overwritten and false otherwise.
   */
  private static boolean confirmOverwrite(File f){
    // A file that does not exist needs no confirmation.
    return !f.exists() || Main.choiceError.accepts("Overwrite " + f.getName() + "?");
  }

  /**
   * Save file using a FileDialog.
   */
  private boolean saveWithAwtDialog(String title) {
    FileDialog fd = createFileDialog(title, FileDialog.SAVE);

    String fileName=null;
    // Reopens the dialog until the user cancels or gives a name with an accepted extension.
    // Overwrite is not confirmed here, unlike the Swing path.
    for(;;) {
      fd.setVisible(true);
      fileName=fd.getFile();
      if (fileName==null || acceptsName(fileName)) break;
      Main.infoError.accepts("The file name must have a valid file extension.");
    }
    // The directory is recorded even on cancel.
    Main.currentDir = fd.getDirectory();
    if(fileName==null) return false;
    // Plain concatenation relies on getDirectory ending with a separator.
    file = new File(fd.getDirectory()+fileName);

    return true;
  }

  /**
   * Save file using a JFileChooser.
   */
  private boolean saveWithSwingChooser(String title, String fileExtension) {
    JFileChooser fc = createFileChooser(title);
    int option;
    File newFile;
    // A refused overwrite reopens the chooser rather than cancelling; only a non-approve result
    // ends with false.
    for(;;) {
      option = fc.showSaveDialog(frame);
      // The directory is recorded before the cancel check, so it is kept even when the dialog is
      // dismissed.
      Main.currentDir = fc.getCurrentDirectory().getAbsolutePath();
      if(option!=JFileChooser.APPROVE_OPTION) {
        return false;
      }
      newFile = withExtension(fc.getSelectedFile(), fileExtension);
      if (confirmOverwrite(newFile)) {
        break;
      }
    }
    // The field changes only after the user confirms, so a cancel leaves the previous file in
    // place.
    file = newFile;

    return true;
  }


  /**
   * Select a file to save to.
   *  Shows a 'save dialog' and asks if the user will answer YES/NO if the file
   * already exists.
   * @param title is the title for the save dialog.
   * @return true if a file was selected.
   */
  public final boolean saveFile(String title, final String fileExtension) {
    if (isMac()) {
      // On Mac, fileExtension is ignored and no extension is appended.
      return saveWithAwtDialog(title);
    } else {
      return saveWithSwingChooser(title, fileExtension);

    }
  }

  private boolean openWithAwtDialog(String title) {
    FileDialog fd;
    fd=createFileDialog(title, FileDialog.LOAD);

    fd.setVisible(true);
    // The directory is recorded before the cancel check, so it is kept even when the user cancels.
    Main.currentDir = fd.getDirectory();
    String fileName=fd.getFile();

    // check for Cancel
    if(fileName==null)
      return false;

    file = new File(fd.getDirectory()+fileName);

    return true;
  }

  private boolean openWithSwingChooser(String title) {
    JFileChooser fc = createFileChooser(title);
    if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
      file = fc.getSelectedFile();
      Main.currentDir = fc.getCurrentDirectory().getAbsolutePath();
      return true;
    } else {
      Main.currentDir = fc.getCurrentDirectory().getAbsolutePath();
      return false;
    }

  }

  /**
   * Select a file to open.
   * Shows a file dialog which only shows files with the accepted extensions.
   * @param title is the title for the file dialog window.
   * @return true if a file was selected.
   */
  public final boolean openFile(String title) {
    if (isMac()) {
      return openWithAwtDialog(title);
    } else {
      return openWithSwingChooser(title);
    }
  }

  public final FileInputStream getInputStream() throws FileNotFoundException {
    // With no file set, this returns null instead of throwing, and callers must check for that.
    if(file==null)
      return null;

    return new FileInputStream(file);
  }

  public final FileOutputStream getOutputStream() throws FileNotFoundException, IOException {
    if(file==null)
      return null;

    return new FileOutputStream(file);
  }

  public final boolean isRegularFile(){
    return file!=null && file.isFile();
  }

  public final boolean isWritable(){
    return file!=null && file.canWrite();
  }

  @Override
  public final String toString(){
    String rc = getClass().getName();

    rc += "[name:"+getFileName();
    rc += ",dir:"+getParentPath();
    rc += ",frame:"+frame;
    rc += "]";

    return rc;
  }

  public static boolean matchesFilter(FileHandle fh, String fileName) {
    return fh.acceptsName(fileName);
  }

}
