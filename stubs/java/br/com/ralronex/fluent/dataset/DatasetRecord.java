// Stand-in for the maker's report-data library (not served by any registry): marks a report record type.
package br.com.ralronex.fluent.dataset;

/**
 * A row of a report dataset; its bean properties are the report fields.
 */
public interface DatasetRecord {
}
