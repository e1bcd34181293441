package com.jalverex.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * CSV reader supporting multiple line CSV records, quoted components <br> or
 * embedded line breaks.
 */
public class CSVReader {

    /**
     * Every constructor wraps its source in this BufferedReader, and close() closes it together
     * with the source it wraps.
     */
    private BufferedReader reader = null;
    private char colSepChar = ',';
    private char rowSepChar = '\n';

    // Constructors
    public CSVReader(BufferedReader reader) {
        this.reader = reader;
    }

    public CSVReader(BufferedReader reader, char col, char row) {
        this.reader = reader;
        this.colSepChar = col;
        this.rowSepChar = row;
    }

    /**
     * FileReader decodes with the platform default charset, and no charset can be passed in.
     */
    public CSVReader(File file) throws IOException {
        this.reader = new BufferedReader(new FileReader(file));
    }

    public CSVReader(File file, char col, char row) throws IOException {
        this.reader = new BufferedReader(new FileReader(file));
        this.colSepChar = col;
        this.rowSepChar = row;
    }

    public CSVReader(FileReader fileReader) {
        this.reader = new BufferedReader(fileReader);
    }

    public CSVReader(FileReader fileReader, char col, char row) {
        this.reader = new BufferedReader(fileReader);
        this.colSepChar = col;
        this.rowSepChar = row;
    }

    /**
     * The stream is decoded with the platform default charset.
     */
    public CSVReader(InputStream is) throws IOException {
        this.reader = new BufferedReader(new InputStreamReader(is));
    }

    public CSVReader(InputStream is, char col, char row) throws IOException {
        this.reader = new BufferedReader(new InputStreamReader(is));
        this.colSepChar = col;
        this.rowSepChar = row;
    }

    public CSVReader(String pathName) throws IOException {
        this.reader = new BufferedReader(new FileReader(pathName));
    }

    public CSVReader(String pathName, char col, char row) throws IOException {
        this.reader = new BufferedReader(new FileReader(pathName));
        this.colSepChar = col;
        this.rowSepChar = row;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": colSepChar='" + colSepChar + "', rowSepChar='" + rowSepChar + "\'";
    }

    /**
     * Reads exactly n rows. If input ends first, the remaining entries are null and the array is
     * not shortened.
     */
    public String[][] readHeaders(int n, boolean trim) throws IOException {
        String[][] data = new String[n][];
        for (int i = 0; i < n; i++) {
            data[i] = readComponents(trim);
        }
        return data;
    }

    public void close() throws IOException {
        this.reader.close();
    }

    public String[] readComponents() throws IOException {
        return readComponents(false);
    }

    /**
     * Returns one row, or null at end of input; with '\n' rows, an empty line is skipped. Quote
     * characters are never kept: each unescaped one toggles quoting, so "a,b" gives the single
     * field a,b and "" gives an empty field. Separators inside quotes stay as text.
     */
    public String[] readComponents(boolean trim) throws IOException {
        /*
        Handles escaped double quote characters, \".
         */
        ArrayList<String> result = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        int ch;
        int ch2;
        boolean inQuotes = false;

        //Read char by char until EOF or EOL is reached.
        while ((ch = reader.read()) != -1 && !(ch == rowSepChar && inQuotes == false)) {

            // Only a separator outside quotes ends a field, so a,"b,c" yields two fields: a and
            // b,c.
            if (ch == colSepChar && inQuotes == false) {
                //If we're at a col seperator, and we aren't in quotes, we know we're at the end of the column, so add
                //the column and continue.
                String str = sb.toString();
                result.add(trim == true ? str.trim() : str);
                sb.setLength(0);
                continue;
            } else if (ch == '"') {
                //Falls through to the inQuotes toggle below.
            } else if (ch == '\\') {
                //If we got a backslash, then we expect the next char to be a double quote or another backslash.
                //In special cases including EOL and EOF, it might be something else instead, in which case the
                //backslash is kept and we continue like normal.
                //Every further backslash is appended as is; a double quote after the run is appended as a literal quote
                //instead of toggling the quoted state.
                while ((ch2 = reader.read()) == '\\') {
                    // Escape rule: a backslash right before a quote is dropped and the quote kept
                    // literally, so \" gives " and \\" gives \". A backslash before anything else
                    // is kept.
                    sb.append('\\'); //Append as many backslashes as we come across.
                }
                //If we have a quote after all the backslashes, we append it.
                if (ch2 == '"') {
                    sb.append('"');
                    continue; //Go to the next loop
                } else {
                    //Backslash that we stole at the beginning, we put back.
                    sb.append('\\');

                    //If we have reached EOL or we are at a colsep, we need to add the stringbuilder to the results.
                    if (ch2 == -1 || ch2 == rowSepChar && inQuotes == false) {
                        // Passing ch2 on lets the EOF check below see -1 when the backslash was
                        // the last character of the input.
                        ch = ch2;
                        break;
                    } else if (ch2 == colSepChar && inQuotes == false) {
                        String str = sb.toString();
                        result.add(trim == true ? str.trim() : str);
                        sb.setLength(0);
                        continue;
                    } else if (ch2 == '"') {
                        ch = ch2; //So the code below works properly
                    } else {
                        //No intervention, append like normal.
                        sb.append((char) ch2);
                        continue;
                    }
                }
            } else {
                sb.append((char) ch);
                continue;
            }
            //If we found a double quote, it means we're toggling inQuotes.
            //We basically negate whatever it currently is.
            inQuotes = !inQuotes;
        }
        //Get the string from the sb.
        String str = sb.toString();

        //Check to see if EOF was reached.
        if (ch == -1) {
            //If we're at the EOF and we haven't added anything to the result list, and the StringBuilder is empty, then 
            //we just return null.
            if (result.size() == 0) {
                // A lone "\n" can only reach this point when rowSepChar is not '\n'. Treating it
                // as no row lets such input end in a newline without producing an extra row.
                if (str.equals("\n") || str.isEmpty()) {
                    return null;
                }
            }

            //Otherwise we add, the line to the result list, and return it.
            result.add(trim == true ? str.trim() : str);
            String[] resstring = result.toArray(new String[0]);
            return resstring;
        } else if (rowSepChar == '\n') {
            //If EOF wasn't reached but EOL was instead, we check for an empty line condition.
            if (result.size() == 0) {
                // An empty line is skipped, so null still means EOF and readFile reads on.
                if (str.isEmpty()) {
                    return readComponents(trim);    //Since we reached EOL without seeing a colsep, we know this is an empty line instead.
                }
            }

            //If this is not an empty line condition, we add the line to the result list and return it.
            result.add(trim == true ? str.trim() : str);
            String[] resstring = result.toArray(new String[0]);
            return resstring;
        }

        //EOL was reached with a row separator other than '\n', so we just add the line to the result list and return it.
        result.add(trim == true ? str.trim() : str);
        String[] resstring = result.toArray(new String[0]);
        return resstring;
    }

    ///////////////////////////////////////////////////////////////////////////
    public String[][] readFile() throws IOException {
        return readFile(false);
    }

    /**
     * Collects rows until readComponents returns null at end of input.
     */
    public String[][] readFile(boolean trim) throws IOException {
        ArrayList<String[]> data = new ArrayList<>();
        String[] comp;
        while (null != (comp = readComponents(trim))) {
            data.add(comp);
        }
        return data.toArray(new String[0][0]);
    }
}
