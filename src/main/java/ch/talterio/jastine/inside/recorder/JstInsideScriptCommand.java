/*
 * One line of a recorded script, held as a numeric code plus the fields that code uses. The
 * parsing constructor splits the line with split and checks the field count against fieldCount. It
 * then places the target field into locale, formPath, includeFilePath, varName or taxModelPath and
 * reads the value or row numbers the code needs. toString writes the same fields back in the same
 * order, quoting them with quote and dropping trailing nulls, so a parsed line can be written
 * again. The location fields record where a line came from and are not part of the written text.
 */
package ch.talterio.jastine.inside.recorder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Eine Zeile eines JastInside-Skripts.
 *
 * Die Felder sind durch ";" getrennt: zuerst der Code, dann das Ziel (Pfad im Steuermodell,
 * Formularpfad, Include-Pfad, Variablenname oder beim Code 1 die Locale), dann der Wert oder
 * die Zeilennummern. Ein Feld mit ";" oder '"', mit Leerzeichen am Anfang oder Ende, oder ein
 * leerer String wird in '"' gesetzt, innere '"' verdoppelt. Ein leeres Feld ohne '"' ist null.
 */
public class JstInsideScriptCommand {

    private static final String TITLE_HEADER = "JastInside Script";
    private static final String VERSION_HEADER = "Version 1";

    private int command;
    private Locale locale = null;
    private String taxModelPath = null;
    private String value = null;
    /**
     * Only codes 9 and 11 set rowPos, and only code 12 sets rowStart, rowEnd and rowTo.
     */
    private int rowPos = 0;
    private int rowStart = 0;
    private int rowEnd = 0;
    private int rowTo = 0;
    private String formPath = null;
    private String varName = null;
    private String includeFilePath = null;
    private String scriptFilePath = null;
    private int scriptRowNo = 0;
    private int includeRecursion = 0;

    /** Creates a new command with the given code */
    public JstInsideScriptCommand(int command) {
        this.command = command;
    }

    /**
     * Liest eine Skriptzeile.
     *
     * @param line die Zeile ohne Kommentar
     * @param scriptFilePath Pfad der eingefügten Datei, null für die Hauptdatei
     * @param scriptRowNo Zeilennummer in der Datei
     * @param includeRecursion Include-Tiefe, 0 für die Hauptdatei
     * @throws InstantiationException bei unbekanntem Code, fehlendem Ziel oder falscher Zahl
     */
    public JstInsideScriptCommand(String line, String scriptFilePath, int scriptRowNo, int includeRecursion)
            throws InstantiationException {
        this.scriptFilePath = scriptFilePath;
        this.scriptRowNo = scriptRowNo;
        this.includeRecursion = includeRecursion;

        ArrayList fields = split(line);
        // An empty first field is null, and Integer.parseInt(null) throws NumberFormatException,
        // so an empty line fails here as not a number.
        command = toInt(fields, 0);
        int count = fieldCount(command);
        if (count < 0) {
            throw new InstantiationException("Unbekannter Code in Zeile " + scriptRowNo + ": " + line);
        }
        // Fewer fields than the count are allowed, because field returns null past the end: "2;a"
        // leaves the value null, while code 9 without a row number fails in toInt.
        if (fields.size() > count) {
            throw new InstantiationException("Zu viele Felder in Zeile " + scriptRowNo + ": " + line);
        }
        String target = field(fields, 1);
        // Code 7 has a count of one, so its target is always null; code 17 may have no variable
        // name.
        if (target == null && command != 7 && command != 17) {
            throw new InstantiationException("Pfad fehlt in Zeile " + scriptRowNo + ": " + line);
        }
        switch (command) {
        case 1: locale = toLocale(target); break;
        case 14: formPath = target; break;
        case 15: includeFilePath = target; break;
        // Code 17 reads its value here because the second switch has no case for it.
        case 17: varName = target; value = field(fields, 2); break;
        // The default covers every other known code, including 7, which then stores a null path.
        default: taxModelPath = target;
        }
        switch (command) {
        // The value is kept as read; getValue undoes the escaped line breaks.
        case 2: case 3: case 4: case 5: case 13: value = field(fields, 2); break;
        case 9: case 11: rowPos = toInt(fields, 2); break;
        case 12:
            rowStart = toInt(fields, 2);
            rowEnd = toInt(fields, 3);
            rowTo = toInt(fields, 4);
            break;
        }
    }

    public static String getTitleHeader() {
        return TITLE_HEADER;
    }

    public static String getVersionHeader() {
        return VERSION_HEADER;
    }

    /**
     * Anzahl Felder einer Zeile mit dem Code, der Code eingeschlossen; -1 für unbekannte Codes.
     */
    private static int fieldCount(int command) {
        switch (command) {
        case 7: return 1;
        case 1: case 6: case 8: case 10: case 14: case 15: return 2;
        case 2: case 3: case 4: case 5: case 9: case 11: case 13: case 17: return 3;
        case 12: return 5;
        }
        return -1;
    }

    /**
     * Zerlegt die Zeile in ihre Felder; leere Felder ohne '"' werden null.
     */
    private static ArrayList split(String line) throws InstantiationException {
        // For example, 2;"a;b"; yields "2", "a;b" and a final null, because the trailing separator
        // starts one more empty field.
        ArrayList fields = new ArrayList();
        int pos = 0;
        while (true) {
            if (pos < line.length() && line.charAt(pos) == '"') {
                StringBuffer field = new StringBuffer();
                pos++;
                while (true) {
                    if (pos >= line.length()) {
                        throw new InstantiationException("Schliessendes \" fehlt: " + line);
                    }
                    char c = line.charAt(pos++);
                    if (c == '"') {
                        // A doubled quote stands for one quote: the second is skipped and the
                        // first is appended, while a single quote ends the field.
                        if (pos < line.length() && line.charAt(pos) == '"') {
                            pos++;
                        } else {
                            break;
                        }
                    }
                    field.append(c);
                }
                fields.add(field.toString());
                // After a closing quote, only a separator or the end of the line may follow.
                if (pos < line.length() && line.charAt(pos) != ';') {
                    throw new InstantiationException("Nach \" wird ; erwartet: " + line);
                }
            } else {
                int end = line.indexOf(';', pos);
                if (end < 0) {
                    end = line.length();
                }
                // An empty unquoted field becomes null, while "" gives an empty string, which
                // keeps null and empty apart in both directions.
                fields.add(end == pos ? null : line.substring(pos, end));
                pos = end;
            }
            if (pos >= line.length()) {
                return fields;
            }
            pos++; // ";"
        }
    }

    private static String field(ArrayList fields, int index) {
        return index < fields.size() ? (String) fields.get(index) : null;
    }

    private static int toInt(ArrayList fields, int index) throws InstantiationException {
        String field = field(fields, index);
        try {
            // parseInt does not trim, so a field such as " 3" is rejected as not a number.
            return Integer.parseInt(field);
        } catch (NumberFormatException e) {
            throw new InstantiationException("Keine Zahl: " + field);
        }
    }

    /**
     * Locale aus der Form von Locale.toString(), z.B. "de_CH".
     */
    private static Locale toLocale(String text) {
        // The limit of three keeps any underscores inside the variant; "de_CH" gives language de,
        // country CH and an empty variant. The text is never null here because code 1 requires a
        // target.
        String[] parts = text.split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    private static String quote(String field) {
        if (field == null) {
            // A null field is written empty and unquoted, which split reads back as null.
            return "";
        }
        // For example, the text x"y becomes "x""y" with its inner quote doubled, and an empty
        // string becomes "" so that it is not read back as null.
        if (field.length() == 0 || field.indexOf(';') >= 0 || field.indexOf('"') >= 0
                || Character.isWhitespace(field.charAt(0))
                || Character.isWhitespace(field.charAt(field.length() - 1))) {
            return "\"" + field.replaceAll("\"", "\"\"") + "\"";
        }
        return field;
    }

    public int getCommand() {
        return command;
    }

    public String getTaxModelPath() {
        return taxModelPath;
    }

    public void setTaxModelPath(String taxModelPath) {
        this.taxModelPath = taxModelPath;
    }

    /**
     * Der Wert, mit den vom Recorder maskierten Zeilenumbrüchen (\r\n, \n) zurückgewandelt.
     */
    public String getValue() {
        // The escaped CR LF pair must be replaced before the escaped LF; otherwise the LF half of
        // it would be converted alone, leaving a literal backslash and r in the text.
        return value == null ? null : value.replaceAll("\\\\r\\\\n", "\r\n").replaceAll("\\\\n", "\n");
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public int getRowPos() {
        return rowPos;
    }

    public void setRowPos(int rowPos) {
        this.rowPos = rowPos;
    }

    public int getRowStart() {
        return rowStart;
    }

    public void setRowStart(int rowStart) {
        this.rowStart = rowStart;
    }

    public int getRowEnd() {
        return rowEnd;
    }

    public void setRowEnd(int rowEnd) {
        this.rowEnd = rowEnd;
    }

    public int getRowTo() {
        return rowTo;
    }

    public void setRowTo(int rowTo) {
        this.rowTo = rowTo;
    }

    public String getFormPath() {
        return formPath;
    }

    public void setFormPath(String formPath) {
        this.formPath = formPath;
    }

    public String getVarName() {
        return varName;
    }

    public String getIncludeFilePath() {
        return includeFilePath;
    }

    public String getScriptFilePath() {
        return scriptFilePath;
    }

    public int getScriptRowNo() {
        return scriptRowNo;
    }

    public void setScriptRowNo(int scriptRowNo) {
        this.scriptRowNo = scriptRowNo;
    }

    public int getIncludeRecursion() {
        return includeRecursion;
    }

    /**
     * Kommandos aus eingefügten Dateien werden nicht mitgespeichert.
     */
    public boolean isIncluded() {
        return includeRecursion > 0;
    }

    /**
     * Die Zeile, wie sie gespeichert wird, ohne leere Felder am Ende.
     */
    public String toString() {
        String[] fields;
        switch (command) {
        // Locale.toString writes the form that toLocale parses back, such as de_CH.
        case 1: fields = new String[] {locale == null ? null : locale.toString()}; break;
        case 9: case 11: fields = new String[] {taxModelPath, String.valueOf(rowPos)}; break;
        case 12: fields = new String[] {taxModelPath, String.valueOf(rowStart), String.valueOf(rowEnd), String.valueOf(rowTo)}; break;
        case 14: fields = new String[] {formPath}; break;
        case 15: fields = new String[] {includeFilePath}; break;
        case 17: fields = new String[] {varName, value}; break;
        case 2: case 3: case 4: case 5: case 13: fields = new String[] {taxModelPath, value}; break;
        // Code 7 lands here with a null path, so it is written as just 7.
        default: fields = new String[] {taxModelPath};
        }
        int count = fields.length;
        // Only trailing nulls are dropped; an inner null is written as an empty field, so code 17
        // with no name and value x gives 17;;x.
        while (count > 0 && fields[count - 1] == null) {
            count--;
        }
        StringBuffer line = new StringBuffer(String.valueOf(command));
        for (int i = 0; i < count; i++) {
            line.append(';').append(quote(fields[i]));
        }
        return line.toString();
    }
}
