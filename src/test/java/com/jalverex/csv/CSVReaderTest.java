/*
 * Checks that CSVReader.readFile skips an empty line between rows and reads on to the end. It also
 * checks that a quoted field keeps its comma and loses its quotes.
 */
package com.jalverex.csv;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CSVReaderTest
{
    @Test
    public void aBlankLineBetweenRowsDoesNotEndTheFile() throws Exception
    {
        String text = "GB,United Kingdom\n\nFR,\"France, Metropolitan\"\n";
        CSVReader reader = new CSVReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));

        assertArrayEquals(new String[][] {{"GB", "United Kingdom"}, {"FR", "France, Metropolitan"}}, reader.readFile());
    }
}
