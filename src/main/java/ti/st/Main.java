/*
 * Starts the state machine tool by parsing command-line flags, loading or importing an STDataFile,
 * then either opening a window with tabbed editors or, with --nogui, validating the file and
 * writing C code through CodeDumper. MainUI is that window: its File menu saves the data file,
 * runs CodeDumper, runs HTMLDumper on a background thread, and exits after offering to save
 * unsaved changes. Both dumpers receive the data file's base name without ".st" as the subsystem
 * name. main wraps the whole run so that any uncaught Throwable is written to crash.txt and ends
 * the process with status 1.
 */
package ti.st;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;

import ti.awt.ErrorDialog;
import ti.awt.PromptDialog;
import ti.awt.RunnableDialog;
import ti.awt.TabBook;
import ti.st.ssm.ImportSSM;

public class Main {

    STDataFile datafile;
    String subsystemName;

    private MainUI mainui;
    private boolean advanced = false;
    /**
     * Read by the list panels to decide whether to print stack traces before showing error
     * dialogs.
     */
    public static boolean DEBUG = true;
    public static Frame mainFrame;

    public Main(String[] args)
        throws Exception {

        // decipher command list..
        boolean clmode = false;
        boolean named = false;
        // Application settings default to app.conf in the working directory; --app replaces the
        // name.
        String appDataFilename = "app.conf";
        String stDataFilename = "";

        for (int i=0; i<args.length; i++) {

            if (args[i].equals("--nogui")) {
                clmode = true;
            }
            else if (args[i].equals("--import-ssm")) {
                // The importer gets stDataFilename as parsed so far, so a data file name is only
                // used here if it appears before --import-ssm; the next two arguments are consumed
                // as the source file and default result code.
                ImportSSM importer = new ImportSSM(stDataFilename, args[++i],
                                                   args[++i]);
                datafile = importer.getDatafile();
            }
            else if (args[i].equals("--help")) {
                System.out.println("usage: <datafile.st> [--nogui]"+
                         "[--import-ssm <src-filename> <default-result-code>]"+
                         "[--app <app.conf>]");
                // Returning here leaves datafile and the window unset, so main finishes without
                // opening anything.
                return;
            }
            else if (args[i].equals("--advanced")) {
                advanced = true;
            }
            else if (args[i].equals("--app")) {
                appDataFilename = args[++i];
            }
            else {
                // Any argument that is not a known flag is taken as the data file name, and a
                // later one replaces an earlier one.
                stDataFilename = args[i];
                named = true;
            }
        }

        // By this point datafile has been set only if --import-ssm was given.
        if (datafile == null) {
            datafile = new STDataFile(stDataFilename, appDataFilename);
        }

        // unless --nogui was specified, make a main ui.
        if (!clmode) {
            mainui = new MainUI(this);
        }

        // give user a chance to specify a filename..
        if (!named && mainui != null) {

            // get em a file dialog thingy
            FileDialog fd = new FileDialog(mainui,
                                           "Specify data file",
                                           FileDialog.LOAD);
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File file, String name) {
                    return name.endsWith(".st");
                }
            };
            // addNotify creates the dialog's native peer before the filter is applied and the
            // dialog is shown.
            fd.addNotify();
            fd.setFilenameFilter(filter);
            fd.show();

            // getFile gives only the file name and getDirectory its folder; they are joined with
            // "/" so basename can strip the folder again later.
            stDataFilename = fd.getFile();
            String directory = fd.getDirectory();
            // Cancel leaves no file to edit, so the tool ends.
            if (stDataFilename == null) {
                System.exit(0);
            }

            if (directory != null) {
                stDataFilename = directory + "/" + stDataFilename;
            }

            // The tabs of the first MainUI hold the object loaded from the earlier name, so the
            // window is rebuilt to make every tab edit the newly chosen file.
            datafile = new STDataFile(stDataFilename, appDataFilename);

            // redo the mainui lol
            mainui.dispose();
            System.gc(); // try to free resources from old mainui
            mainui = new MainUI(this);
        }

        // subsystem name is the data file name without its ".st" extension
        String shortFilename = basename(stDataFilename);
        // For "/home/u/robot.st", basename gives "robot.st" and this gives "robot"; a name without
        // ".st" makes lastIndexOf return -1, substring throws, and main reports the crash.
        subsystemName = shortFilename.substring(0,
                shortFilename.lastIndexOf(".st"));

        if (!clmode) {
            mainui.setVisible(true);
        }
        else {

            // if command line arg.. just do output..
            try {
                // In --nogui mode a failed validation prints its message and exits with status 1
                // before any code is written.
                datafile.validate();
            }
            catch (STDataFileException e) {
                System.err.println(e.getMessage());
                System.exit(1);
            }

            new CodeDumper(datafile, subsystemName).dump(false);
        }
    }

    public static void main(String[] args)
        throws Exception {
        try {
            new Main(args);
        }
        catch (Throwable t) {

            try {
                // crash.txt is created in the working directory and replaced on each crash; the
                // trace also goes to stderr.
                FileWriter fw = new FileWriter("crash.txt");
                t.printStackTrace(new PrintWriter(fw));
                t.printStackTrace();
                fw.flush();
                fw.close();
            }
            catch (Throwable e) {
                // If crash.txt cannot be written, the trace still goes to stderr before the exit.
                t.printStackTrace();
            }

            System.exit(1);
        }
    }

    /**
     * Walks up the parent chain until it reaches a Frame, so the component must sit inside one;
     * the list panels use this to parent their dialogs.
     */
    public static Frame getFrame(Component c) {

        while (!(c instanceof Frame)) {
            c = c.getParent();
        }

        return (Frame) c;
    }

    static class MainUI extends Frame {

        private MenuBar menuBar;
        final Main main;

        MainUI(Main main) {
            // The placeholder title is replaced at once by one naming the loaded data file.
            super("StateMachine Tool ()");
            this.main = main;

            setTitle("StateMachine Tool (" + main.datafile.getName() + ")");
            // The static Main.mainFrame always refers to the most recently built window.
            Main.mainFrame = this;

            // make the menu bar..
            makeMenuBar();
            setMenuBar(menuBar);

            // make main ability book thang
            TabBook tabBook = new TabBook();
            // Every tab gets the same STDataFile, so an edit made in one tab changes the data that
            // the other tabs read.
            tabBook.addPage(new GlobalPropertiesPanel(main.datafile,
                                                      main.advanced), "Global");
            tabBook.addPage(new ResultCodesList(main.datafile), "Results");
            tabBook.addPage(new HandlersList(main.datafile), "Handlers");
            tabBook.addPage(new LwPrimitivesList(main.datafile), "Lw-Prims");
            tabBook.addPage(new StatesList(main.datafile), "States");
            tabBook.addPage(new DecisionsList(main.datafile), "Decisions");
            add(tabBook);

            // moretypical placement details
            setSize(300, 300);
            pack();

            // The flag is switched off and on and then set back to its saved value; an
            // STDataFileException from any of these calls is shown in an ErrorDialog instead of
            // stopping the window.
            try {
                boolean errorCheckingEnabled = main.datafile.
                                               isErrorCheckingEnabled();
                main.datafile.setErrorCheckingEnabled(false);
                main.datafile.setErrorCheckingEnabled(true);
                main.datafile.setErrorCheckingEnabled(errorCheckingEnabled);
            }
            catch (STDataFileException e) {
                ErrorDialog ed = new ErrorDialog(this, e.getMessage());
                ed.setVisible(true);
            }

        }

        private void makeMenuBar() {
            menuBar = new MenuBar();

            // the file menu
            Menu fileMenu = new Menu("File");

            // the save
            ActionListener saveListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fileMenuSave();
                }
            };
            MenuItem saveItem = new MenuItem("Save");
            saveItem.addActionListener(saveListener);
            fileMenu.add(saveItem);

            // dump code
            ActionListener dumpCodeListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fileMenuDumpCode();
                }
            };
            MenuItem dumpCodeItem = new MenuItem("Generate \"C\" Code");
            dumpCodeItem.addActionListener(dumpCodeListener);
            fileMenu.add(dumpCodeItem);

            // dump html
            ActionListener dumpHtmlListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fileMenuDumpHTML();
                }
            };
            MenuItem dumpHtmlItem = new MenuItem("Generate HTML page");
            dumpHtmlItem.addActionListener(dumpHtmlListener);
            fileMenu.add(dumpHtmlItem);

            // separator
            fileMenu.add(new MenuItem("-"));

            // exit
            ActionListener exitListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fileMenuExit();
                }
            };
            MenuItem exitItem = new MenuItem("Exit");
            exitItem.addActionListener(exitListener);
            fileMenu.add(exitItem);

            // add to menubar
            menuBar.add(fileMenu);

        }

        final void fileMenuSave() {
            try {
                main.datafile.save();
            }
            catch (Throwable e) {
                e.printStackTrace();
                ErrorDialog ed = new ErrorDialog(this, e.getMessage());
                ed.setVisible(true);
            }
        }

        /**
         * Runs synchronously in the menu listener, unlike the HTML dump, which gets its own
         * thread.
         */
        final void fileMenuDumpCode() {
            CodeDumper dumper = new CodeDumper(main.datafile, main.subsystemName);
            dumper.dump();
        }

        final void fileMenuDumpHTML() {
            RunnableDialog dialog = new RunnableDialog(this, "Dumping HTML") {
                protected void doRun() {
                    HTMLDumper dumper =
                            new HTMLDumper(main.datafile, main.subsystemName);
                    dumper.dump();
                }
            };
            dialog.setVisible(true);

            // The RunnableDialog is used as the thread's Runnable, so doRun performs the HTML dump
            // off the event thread at minimum priority.
            Thread t = new Thread(dialog);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }

        /**
         * "Yes" saves then exits, "No" exits without saving, "Cancel" or a failed save returns and
         * keeps the window open. Without unsaved changes it exits at once.
         */
        final void fileMenuExit() {
            if (main.datafile.needsSave()) {
                String[] choices = new String[]{"Yes", "No", "Cancel"};
                PromptDialog d = new PromptDialog(this,
                                                  "The state machine has changed since last save.  Save now?",
                                                  choices);
                d.setVisible(true);

                if (d.getChoice().equals(choices[0])) {
                    fileMenuSave();
                    // A failed save has shown its error; the window stays open with the changes.
                    if (main.datafile.needsSave()) {
                        return;
                    }
                }
                else if (d.getChoice().equals(choices[2])) {
                    return;
                }
            }

            setVisible(false);
            dispose();
            System.exit(0);
        }
    }

    // a bit of a kludge..
    private static String basename(String filename) {

        // Only '/' is treated as a separator: "dir/foo.st" gives "foo.st", and a name without '/'
        // is returned unchanged.
        if (filename.lastIndexOf('/') != -1) {
            return filename.substring(filename.lastIndexOf('/') + 1);
        }

        return filename;
    }
}
