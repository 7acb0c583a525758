/*
 * Reads CSV records from a Reader the caller supplies, using the same format as the file reader:
 * the first record is the header, empty lines are skipped and surrounding spaces are trimmed. The
 * charset is passed as null because the Reader already decodes characters.
 */
package com.huawei.baize.resource.excel.rw;

import com.huawei.baize.resource.excel.enums.FileCharset;
import com.huawei.baize.resource.excel.model.definition.SheetDefinition;

import java.io.IOException;
import java.io.Reader;
import java.util.Objects;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;

/**
 * Apache csv Reader从外部Reader读取器
 *
  */
public final class ApacheCsvReaderReader extends ApacheCsvReader {
    private final Reader reader;

    private ApacheCsvReaderReader(Reader reader, FileCharset charset, SheetDefinition sheetDef) {
        super(charset, sheetDef);

        // A null reader is rejected when the object is built, not on the first read.
        this.reader = Objects.requireNonNull(reader);
    }

    public static ApacheCsvReaderReader of(SheetDefinition sheetDef, Reader reader) {
        return new ApacheCsvReaderReader(reader, null, sheetDef);
    }

    @Override
    void openIfNecessary() throws IOException {
        if (csvParser != null) {
            return;
        }
        final CSVFormat csvFormat = CSVFormat.Builder.create().setIgnoreSurroundingSpaces(true)
            .setIgnoreEmptyLines(true).setHeader().setSkipHeaderRecord(true).build();
        csvParser = new CSVParser(reader, csvFormat);
        // Only reached on the first open, because a parser that already exists returns early.
        headerMap = csvParser.getHeaderMap();
    }
}
