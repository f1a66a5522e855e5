/*
 * Tests the one-line script format of JstInsideScriptCommand: a command built in code and printed
 * with toString parses back to the same command number, path, value, row numbers, locale, form
 * path or variable name. Values with ';', quotes or leading spaces are quoted, escaped newlines
 * turn back into real ones, and malformed lines make the constructor throw InstantiationException.
 */
package ch.talterio.jastine.inside.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

/**
 * The script line format: what the recorder writes is read back the same.
 */
public class JstInsideScriptCommandTest {

    private static JstInsideScriptCommand parse(String line) throws InstantiationException {
        // Parses a single line; the other constructor arguments are the same in every test.
        return new JstInsideScriptCommand(line, null, 3, 0);
    }

    @Test
    public void recordedLinesReadBackWithQuotingAndNull() throws Exception {
        // Values with ';', quotes, a leading space or ',' and '|', plus the empty value and null;
        // each must come back unchanged after toString and parsing.
        String[] values = {"Muster; Hans", "sagt \"Ja\"", " 85000", "", null, "a,b|c"};
        for (int i = 0; i < values.length; i++) {
            JstInsideScriptCommand command = new JstInsideScriptCommand(2);
            command.setTaxModelPath("Person|Name");
            command.setValue(values[i]);
            JstInsideScriptCommand read = parse(command.toString());
            assertEquals(command.toString(), 2, read.getCommand());
            assertEquals("Person|Name", read.getTaxModelPath());
            assertEquals(command.toString(), values[i], read.getValue());
        }
        assertEquals("2;Person|Name;\"Muster; Hans\"", parse("2;Person|Name;\"Muster; Hans\"").toString());
        assertEquals("13;P|x;\"\"", parse("13;P|x;\"\"").toString());
        // A trailing empty field is dropped when the command is printed, while a quoted empty
        // value keeps its quotes.
        assertEquals("13;P|x", parse("13;P|x;").toString());

        JstInsideScriptCommand rows = new JstInsideScriptCommand(12);
        rows.setTaxModelPath("T|Kinder");
        rows.setRowStart(1);
        rows.setRowEnd(2);
        rows.setRowTo(0);
        JstInsideScriptCommand readRows = parse(rows.toString());
        // A row command writes start, end and target after the path, in that order.
        assertEquals("12;T|Kinder;1;2;0", rows.toString());
        assertEquals(2, readRows.getRowEnd());
        assertEquals(0, readRows.getRowTo());

        JstInsideScriptCommand locale = new JstInsideScriptCommand(1);
        locale.setLocale(new Locale("de", "CH"));
        assertEquals(new Locale("de", "CH"), parse(locale.toString()).getLocale());
        assertEquals("7", parse(new JstInsideScriptCommand(7).toString()).toString());
        assertEquals("F1:1:null", parse("14;F1:1:null").getFormPath());
        assertEquals("lohn", parse("17;lohn;85000").getVarName());
    }

    @Test
    public void valueTurnsEscapedNewlinesBack() throws Exception {
        // Escaped \r\n and \n in the line become CR LF and LF in the value, and toString writes
        // them escaped again.
        assertEquals("Zeile 1\r\nZeile 2\nZeile 3", parse("2;P|x;Zeile 1\\r\\nZeile 2\\nZeile 3").getValue());
        assertEquals("2;P|x;a\\nb", parse("2;P|x;a\\nb").toString());
    }

    @Test
    public void badLinesAreRefused() {
        // Each line must make the constructor throw; they include a non-numeric command, an empty
        // path, a row command short of one number, and a quote left open or followed by more text.
        String[] lines = {"16;P|x", "x;P|x", "99", "2", "2;;v", "9;T|t;zwei", "12;T|t;1;2", "6;P|x;v",
            "2;P|x;\"offen", "2;P|x;\"a\"b"};
        // fail names the line that was wrongly accepted.
        for (int i = 0; i < lines.length; i++) {
            try {
                parse(lines[i]);
                fail(lines[i]);
            } catch (InstantiationException expected) {
            }
        }
    }
}
