// Stand-in for the maker's report library (not served by any registry): entry point for building reports.
package br.com.ralronex.report;

public final class EloReportFactory {

    private EloReportFactory() {
    }

    /**
     * A report rendered by JasperReports from a .jrxml (compiled on the fly) or a .jasper file.
     */
    public static JasperReportBuilder jasper() {
        return new JasperReportBuilder();
    }
}
