/*
 * Tests the script recorder against the shared model. One test records cell and table changes,
 * saves them as a CSV file, loads that file into a new recorder and plays it onto a fresh model.
 * The other tests write scripts by hand with write(), one ';'-separated line per command, and
 * check which steps run, the exit code after a failed verify, a failed step or a missing suite,
 * how include lines resolve and which includes are refused at load. Suites and cases are written
 * to a temporary folder made for each test.
 */
package ch.talterio.jastine.inside.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.ReportSettings;
import ch.talterio.jastine.model.RowTableModel;
import ch.talterio.jfw.io.ExtendedFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Recording, saving, loading and playing scripts against the sample model.
 */
public class JstInsideRecorderTest {

    /**
     * Path of the name cell that several scripts set and verify.
     */
    private static final String NAME = "M|1|person|name";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TaxManager manager = TaxManager.getInstance();

    private CellContent cell(String path) {
        return (CellContent) manager.getTaxModel().getElement(path);
    }

    /**
     * Writes the title and version headers first, then each given line, and returns the path so
     * that suites and load can use it.
     */
    private String write(String name, String[] lines) throws IOException {
        File file = new File(folder.getRoot(), name);
        // Creates subfolders such as a/ or sub/ so that include lines can point into them.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(JstInsideScriptCommand.getTitleHeader() + "\n" + JstInsideScriptCommand.getVersionHeader() + "\n");
        for (int i = 0; i < lines.length; i++) {
            writer.write(lines[i] + "\n");
        }
        writer.close();
        return file.getPath();
    }

    private JstInsideRecorder load(String path) throws IOException {
        JstInsideRecorder recorder = new JstInsideRecorder(null);
        // Reset before loading, so the loaded lines are the only content of the script.
        recorder.resetScript();
        recorder.load(new ExtendedFile(path));
        return recorder;
    }

    @Test
    public void recordedScriptIsSavedLoadedAndPlayedAgainstAFreshModel() throws Exception {
        JstInsideRecorder recorder = new JstInsideRecorder(null);
        // Capture starts before setTaxModel, and playing the script ends on a model that is not
        // the recorded one, as the assertion below checks.
        recorder.captureTaxModelEvents();
        manager.setTaxModel(manager.createTaxModel());
        ReportSettings recorded = manager.getTaxModel();
        // A value with a newline, which has to come back whole after saving and loading.
        cell(NAME).setValue("Muster\nHans");
        cell("M|1|salary").setValue(new Double(85000));
        RowTableModel assets = (RowTableModel) recorded.getDataTable("assets");
        // The new row has index 3, the row whose value cell is set next, and the played table has
        // 4 rows, so the table started with three.
        assets.addRow();
        ((CellContent) assets.getCellByColumn(3, "value")).setValue(new Double(1200));
        recorder.stopCapture();
        File script = folder.newFile("case.csv");
        recorder.save(script);

        JstInsideRecorder player = load(script.getPath());
        player.play();

        assertNotSame(recorded, manager.getTaxModel());
        assertEquals("Muster\nHans", cell(NAME).getObjectValue());
        assertEquals(new Double(85000), cell("M|1|salary").getObjectValue());
        assets = (RowTableModel) manager.getTaxModel().getDataTable("assets");
        assertEquals(4, assets.getRowCount());
        assertEquals(new Double(1200), ((CellContent) assets.getCellByColumn(3, "value")).getObjectValue());
        // Exit code 0 after a run in which nothing failed.
        assertEquals(0, player.getExitCode());
    }

    @Test
    public void failedVerifySkipsTheRestOfItsCaseAndGivesExitCodeOne() throws Exception {
        // In case a, verify 13 expects a different name, so the firstName step after it does not
        // run and stays null; case b still runs and passes.
        write("a/case.csv", new String[] {"1;de_CH", "2;" + NAME + ";Muster", "13;" + NAME + ";Meier",
            "2;M|1|person|firstName;Hans"});
        write("b/case.csv", new String[] {"2;M|1|address|zip;8000", "13;M|1|address|zip;8000"});
        // A suite holds include lines, command 15, whose paths are relative to the suite's own
        // folder.
        String suite = write("suite.csv", new String[] {"15;a/case.csv", "15;b/case.csv"});

        JstInsideRecorder recorder = new JstInsideRecorder(null);
        recorder.play(suite);

        assertNull(cell("M|1|person|firstName").getObjectValue());
        assertEquals("8000", cell("M|1|address|zip").getObjectValue());
        // One failed case is enough for exit code 1, even though the next case ran.
        assertEquals(1, recorder.getExitCode());
    }

    @Test
    public void failedStepOrUnloadableSuiteGivesExitCodeOne() throws Exception {
        // Command 8 on a path without a cell is a step that fails.
        write("c/case.csv", new String[] {"1;de_CH", "8;M|1|nosuch"});
        JstInsideRecorder recorder = new JstInsideRecorder(null);
        recorder.play(write("suite.csv", new String[] {"15;c/case.csv"}));
        assertEquals(1, recorder.getExitCode());

        recorder = new JstInsideRecorder(null);
        // A suite that does not exist ends with exit code 1, not with an exception.
        recorder.play(new File(folder.getRoot(), "missing/suite.csv").getPath());
        assertEquals(1, recorder.getExitCode());
    }

    @Test
    public void includesResolveAgainstTheIncludingFileAndOnlySuitesIncludeSuites() throws Exception {
        write("sub/case.csv", new String[] {"1;de_CH", "2;" + NAME + ";Muster"});
        write("sub/suite.csv", new String[] {"15;case.csv"});
        // A '#' comment line is allowed; the top suite includes sub/suite.csv, whose case.csv then
        // resolves to sub/case.csv.
        JstInsideRecorder recorder = load(write("suite.csv", new String[] {"# alle Fälle", "15;sub/suite.csv"}));
        recorder.play();
        assertEquals("Muster", cell(NAME).getObjectValue());

        // Each must be refused at load with IOException: a suite that includes itself, a case that
        // includes a suite, and a suite that mixes an include with a step.
        String[] refused = {
            write("loop/suite.csv", new String[] {"15;../loop/suite.csv"}),
            write("case/case.csv", new String[] {"15;../sub/suite.csv"}),
            write("mixed/suite.csv", new String[] {"15;../sub/case.csv", "2;" + NAME + ";x"})};
        for (int i = 0; i < refused.length; i++) {
            try {
                load(refused[i]);
                fail(refused[i]);
            } catch (IOException expected) {
            }
        }
    }
}
