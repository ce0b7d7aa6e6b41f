// Stand-in for the maker's report library (not served by any registry): fills a report design with
// a ReportDatasource.
package br.com.ralronex.report;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.report.file.ReportFileResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * The "main" dataset becomes the report's data source (its records' bean properties are the
 * fields); with no "main" dataset the report is filled once with no fields. Every other dataset
 * is passed as a parameter of the same name holding its list of records. REPORT_LOCALE defaults
 * to pt-BR.
 */
public class JasperReportBuilder {

    private static final Locale PT_BR = new Locale("pt", "BR");

    private ReportFileResolver reportFile;
    private ReportDatasource reportDatasource;

    JasperReportBuilder() {
    }

    public JasperReportBuilder reportFile(ReportFileResolver reportFile) {
        this.reportFile = reportFile;
        return this;
    }

    public JasperReportBuilder setReportDatasource(ReportDatasource reportDatasource) {
        this.reportDatasource = reportDatasource;
        return this;
    }

    /**
     * Compiles (or loads) the design and fills it; failures throw IllegalStateException.
     */
    public EloReport build() {
        Objects.requireNonNull(reportFile, "reportFile");
        ReportDatasource datasource = Objects.isNull(reportDatasource) ? ReportDatasource.builder().build() : reportDatasource;
        JasperReport jasperReport = loadReport();

        Map<String, Object> params = datasource.loadParams();
        JRDataSource mainDataSource = new JREmptyDataSource(1);
        for (Map.Entry<String, DatasetLoader<?>> dataset : datasource.getDatasets().entrySet()) {
            List<?> records = dataset.getValue().load();
            if (ReportDatasource.MAIN.equals(dataset.getKey())) {
                mainDataSource = new JRBeanCollectionDataSource(records);
            } else {
                params.put(dataset.getKey(), records);
            }
        }
        params.putIfAbsent(JRParameter.REPORT_LOCALE, PT_BR);

        try {
            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, params, mainDataSource);
            return new EloReport(jasperPrint);
        } catch (JRException e) {
            throw new IllegalStateException("Falha ao preencher o relatório " + reportFile.getFileName() + ": " + e.getMessage(), e);
        }
    }

    private JasperReport loadReport() {
        try (InputStream design = reportFile.open()) {
            if (reportFile.getFileName().endsWith(".jasper")) {
                return (JasperReport) JRLoader.loadObject(design);
            }
            return JasperCompileManager.compileReport(design);
        } catch (IOException e) {
            throw new IllegalStateException("Relatório não encontrado: " + reportFile.getLocation(), e);
        } catch (JRException e) {
            throw new IllegalStateException("Falha ao compilar o relatório " + reportFile.getLocation() + ": " + e.getMessage(), e);
        }
    }
}
