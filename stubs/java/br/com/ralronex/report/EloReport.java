// Stand-in for the maker's report library (not served by any registry): a filled report, ready to export.
package br.com.ralronex.report;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

public class EloReport {

    private final JasperPrint jasperPrint;

    EloReport(JasperPrint jasperPrint) {
        this.jasperPrint = jasperPrint;
    }

    public byte[] exportToPdf() {
        try {
            return JasperExportManager.exportReportToPdf(jasperPrint);
        } catch (JRException e) {
            throw new IllegalStateException("Falha ao exportar o relatório para PDF: " + e.getMessage(), e);
        }
    }
}
