/* Stand-in for the HR layer's Excel export: writes a real .xlsx with Apache POI and gives its path back. */
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class HRExportDataHelper {

    private HRExportDataHelper() {
    }

    /**
     * Writes one header row (the head captions) and one row per data map (values under the head keys)
     * into excelName.xlsx in a new temporary directory.
     *
     * @return the file's path, or "" when there is no column to write
     */
    public static String getExportExcelUrl(String excelName, List<Map<String, Object>> rows,
            List<HRExportHeadObject> heads) throws IOException {
        if (heads == null || heads.isEmpty()) {
            return "";
        }
        List<Map<String, Object>> dataRows = rows == null ? Collections.emptyList() : rows;
        Path file = Files.createTempDirectory("hrexport").resolve((excelName == null ? "export" : excelName) + ".xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            Row headRow = sheet.createRow(0);
            for (int col = 0; col < heads.size(); col++) {
                headRow.createCell(col).setCellValue(heads.get(col).getName());
            }
            for (int i = 0; i < dataRows.size(); i++) {
                Row row = sheet.createRow(i + 1);
                for (int col = 0; col < heads.size(); col++) {
                    Object value = dataRows.get(i).get(heads.get(col).getKey());
                    row.createCell(col).setCellValue(value == null ? "" : String.valueOf(value));
                }
            }
            workbook.write(out);
        }
        return file.toString();
    }
}
