/*
 * Reads CSV records from a file path. openIfNecessary opens the file once, sets the inherited
 * csvParser and headerMap, and does nothing on later calls. The first record is taken as the
 * header and skipped as data. Empty lines are ignored and surrounding spaces are trimmed.
 */
package com.huawei.baize.resource.excel.rw;

import com.huawei.baize.resource.excel.enums.FileCharset;
import com.huawei.baize.resource.excel.model.definition.SheetDefinition;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;

/**
 * Apache csv文件从外部文件读取器
 *
  */
public final class ApacheCsvFileReader extends ApacheCsvReader {
    private final Path file;

    private ApacheCsvFileReader(Path file, FileCharset charset, SheetDefinition sheetDef) {
        super(charset, sheetDef);

        this.file = file;
    }

    public static ApacheCsvFileReader of(SheetDefinition sheetDef, Path file, FileCharset charset) {
        return new ApacheCsvFileReader(file, charset, sheetDef);
    }

    @Override
    void openIfNecessary() throws IOException {
        if (csvParser != null) {
            return;
        }

        // A missing file is reported before any reader is opened.
        if (!Files.exists(file)) {
            throw new FileNotFoundException(file.toString());
        }
        // CSV文件资源对象
        final CSVFormat csvFormat = CSVFormat.Builder.create().setIgnoreSurroundingSpaces(true)
            .setIgnoreEmptyLines(true).setHeader().setSkipHeaderRecord(true).build();
        final Reader reader = FileReaderWriterFactory.makeReader(file, charset);
        try {
            csvParser = new CSVParser(reader, csvFormat);
        } catch (IOException | RuntimeException e) {
            // A header that cannot be read or parsed leaves no parser to close the file.
            reader.close();
            throw e;
        }
        // The header map links each header name to its column position, so values can later be
        // looked up by name.
        headerMap = csvParser.getHeaderMap();
    }
}
