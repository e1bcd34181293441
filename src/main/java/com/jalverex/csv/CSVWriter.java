package com.jalverex.csv;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * CSV writer.
 */
public class CSVWriter {

    private char colSepChar = ',';
    private char rowSepChar = '\n';
    /**
     * Buffered, so nothing reaches the target until the buffer fills or close() flushes it.
     */
    private BufferedWriter writer;

    // Constructors
    public CSVWriter(BufferedWriter writer) {
        this.writer = writer;
    }

    public CSVWriter(BufferedWriter writer, char col, char row) {
        this.writer = writer;
        this.colSepChar = col;
        this.rowSepChar = row;
    }

    public CSVWriter(File file) throws IOException {
        this.writer = new BufferedWriter(new FileWriter(file));
    }

    public CSVWriter(File file, char col, char row) throws IOException {
        this.writer = new BufferedWriter(new FileWriter(file));
        this.colSepChar = col;
        this.rowSepChar = row;
    }

    public CSVWriter(FileWriter fileReader) {
        this.writer = new BufferedWriter(fileReader);
    }

    public CSVWriter(FileWriter fileReader, char col, char row) {
        this.writer = new BufferedWriter(fileReader);
        this.colSepChar = col;
        this.rowSepChar = row;
    }

    public CSVWriter(String pathName) throws IOException {
        this.writer = new BufferedWriter(new FileWriter(pathName));
    }

    public CSVWriter(String pathName, char col, char row) throws IOException {
        this.writer = new BufferedWriter(new FileWriter(pathName));
        this.colSepChar = col;
        this.rowSepChar = row;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": colSepChar='" + colSepChar + "', rowSepChar='" + rowSepChar + "\'";
    }

    public void close() throws IOException {
        this.writer.close();
    }

    /**
     * A quote is always escaped with a backslash. The field is wrapped in quotes only when it
     * contains a column or row separator. Example: say "hi", ok becomes "say \"hi\", ok".
     */
    private String formatCSVString(String str) {
        ArrayList<Integer> indexes = null;
        int length = str.length();
        boolean needsQuoting = false;
        for (int i = 0; i < length; i++) {
            char ch = str.charAt(i);

            //If we find an EOL char or a colsep char, then we know we need to quote the string.
            if (ch == rowSepChar || ch == colSepChar) {
                needsQuoting = true;
            }

            //If we find a quote, we need to escape it with a backslash.
            if (ch == '"') {
                if (indexes == null) {
                    indexes = new ArrayList<>();
                }
                indexes.add(i);
            }
        }

        //If we have any indexes, we know we found a quote.
        //Convert str to StringBuilder and insert a backslash
        //at every index.
        if (indexes != null) {
            StringBuilder sb = new StringBuilder(str);
            //Iterate the indexes starting at the end, and insert a backslash
            //at the index. By going in reverse order, we avoid screwing up the sb
            //insertion process.
            for (int i = indexes.size() - 1; i > -1; i--) {
                // Inserting from the highest index down keeps the lower indexes valid. With quotes
                // at 1 and 4, inserting at 4 and then 1 is correct. Ascending order would move the
                // second target to 5.
                sb.insert((int) indexes.get(i), '\\');
            }

            str = sb.toString();
        }

        return needsQuoting ? "\"" + str + "\"" : str;
    }

    /**
     * A null array or a null element throws NullPointerException.
     */
    public void writeComponents(String[] comps) throws IOException {
        // An empty array writes nothing, not even a row separator, so no blank row appears.
        if (comps.length == 0) {
            return;
        }
        for (int i = 0; i < comps.length - 1; i++) {
            writer.write(formatCSVString(comps[i]) + colSepChar);
        }
        // The last field is followed by the row separator, so a row never ends with a column
        // separator.
        writer.write(formatCSVString(comps[comps.length - 1]) + rowSepChar);
    }
}
