/*
 * Helpers for building native SQL: pagination wrapping for the detected database, ORDER BY text
 * from a Spring Sort, and database-type detection. The DataSource overloads read the database type
 * from connection metadata through Spring Batch's DatabaseType. They turn any metadata failure
 * into a PaginationException.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.exception.PaginationException;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.batch.support.DatabaseType;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.support.MetaDataAccessException;

/**
 * Utilitário SQL
 */
public final class SqlUtils {

  /**
   * Allows letters, digits, underscore and dot only, so "cliente.nome" passes while spaces,
   * commas, quotes or parentheses are rejected.
   */
  private static final Pattern SORT_PROPERTY_PATTERN = Pattern.compile("[\\p{L}\\p{N}_.]+");

  private SqlUtils() {
  }

  public static String withPagination(String query, Pageable pageable, DataSource dataSource) {
    try {
      var dbType = DatabaseType.fromMetaData(dataSource);
      return withPagination(query, pageable, dbType);
    } catch (MetaDataAccessException e) {
      throw new PaginationException("Erro ao extrair os metadados do banco", e);
    }
  }

  public static String withPagination(String query, Pageable pageable, DatabaseType dbType) {
    var queryBuilder = new StringBuilder();
    if (DatabaseType.POSTGRES.equals(dbType) || DatabaseType.H2.equals(dbType)) {
      // Example: page size 10 and offset 20 append " LIMIT 10 OFFSET 20".
      queryBuilder.append(query)
          .append(" LIMIT ")
          .append(pageable.getPageSize())
          .append(" OFFSET ")
          .append(pageable.getOffset());
    } else if (DatabaseType.ORACLE.equals(dbType)) {
      // The Oracle path uses ROWNUM. With offset 20 and size 10, fim is 30, so the inner query
      // keeps rows 1 to 30 and the outer filter RN > 20 leaves rows 21 to 30.
      long fim = pageable.getOffset() + pageable.getPageSize();
      queryBuilder
          .append("SELECT * FROM (SELECT R.*, ROWNUM AS RN FROM (")
          .append(query)
          .append(String.format(") R WHERE ROWNUM <= %d) v WHERE V.RN > %d", fim, pageable.getOffset()));
    } else {
      // Any other database type gets the query back without pagination.
      return query;
    }

    return queryBuilder.toString();
  }

  public static String convertSortToString(Sort sort) {
    // Example: name ascending then id descending gives "name ASC, id DESC", and an unsorted Sort
    // gives an empty string.
    return sort.stream()
        .map(property -> String.format("%s %s", validateSortProperty(property.getProperty()),
            property.getDirection().name()))
        .collect(Collectors.joining(", "));
  }

  private static String validateSortProperty(String property) {
    if (property == null || !SORT_PROPERTY_PATTERN.matcher(property).matches()) {
      throw new EloValidationException("Campo de ordenação inválido.");
    }
    return property;
  }

  /**
   * @param dataSource Banco de dados da aplicacao
   *
   * @return Tipo de banco de dados
   */
  public static DatabaseType getDatabaseType(DataSource dataSource) {
    DatabaseType databaseType;

    try {
      // requireNonNull fails at once with a NullPointerException when the DataSource is null.
      databaseType = DatabaseType.fromMetaData(Objects.requireNonNull(dataSource));
    } catch (MetaDataAccessException e) {
      throw new PaginationException("Erro ao extrair os metadados do banco", e);
    }

    // Only Oracle, PostgreSQL and H2 pass, which are the same types withPagination paginates. Any
    // other detected type is rejected.
    if (!(Arrays.asList(DatabaseType.ORACLE, DatabaseType.POSTGRES, DatabaseType.H2).contains(databaseType))) {
      throw new EloValidationException("Tipo de banco de dados não suportado.");
    }

    return databaseType;
  }
}
