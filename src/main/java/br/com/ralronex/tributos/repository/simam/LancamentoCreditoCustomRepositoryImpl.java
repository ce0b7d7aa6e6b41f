/*
 * Reads credit launches (TCELANCCREDITO) with plain SQL through a NamedParameterJdbcTemplate,
 * joining each credit to its linked debits, their revenue installments and their collection
 * guides. Two queries return the existing load as a composite key plus id, number and year: one
 * filters by entity and launch-date range, the other by an implantation control id. A third query
 * lists credit details for an entity and period. Each public method builds its named parameters,
 * picks its SQL string and maps the rows into DTOs.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class LancamentoCreditoCustomRepositoryImpl implements LancamentoCreditoCustomRepository {

    /**
     * Names of the named parameters; each must match a :name placeholder in the SQL strings below,
     * and a placeholder left without a value makes the query fail.
     */
    private static final String ENTIDADE = "entidade";
    private static final String PESSOA = "idPessoa";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String CONTROLE = "idControle";

    /**
     * Shared template injected through the constructor; the class keeps no other state, so calls
     * do not depend on one another.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public LancamentoCreditoCustomRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Builds the existing-load query for an entity and period. CHAVE joins natureza, tipo,
     * operação, the act's IDTCE and the launch day with dashes: values 1, 2, 3 and 7 give a key
     * starting 1-2-3-7- and ending in the launch day as yyyy-MM-dd. DISTINCT removes the repeated
     * rows the joins produce when one credit has several linked debits. The LEFT JOIN keeps
     * credits whose guide has no matching act, and BETWEEN includes both end dates.
     */
    private String getSqlCargeExistenteLancamentoCredito() {
        return "SELECT DISTINCT " +
                " A.IDTIPONATUREZACREDITO||'-'||A.IDTIPOCREDITO||'-'||A.IDTIPOOPERACAOCREDITO||'-'||ATO.IDTCE||'-'||to_char(A.DTLANCAMENTO, 'yyyy-MM-dd') AS CHAVE, " +
                " A.IDTCELANCCREDITO AS ID, " +
                " A.NRCREDITO, " +
                " A.NRANOCREDITO " +
                "FROM TCELANCCREDITO A " +
                "JOIN TCEDEBITOLANCCREDITO B " +
                " ON A.IDTCELANCCREDITO = B.IDTCELANCCREDITO " +
                "JOIN TRIBDEBITOPARCELARECEITA TDPR " +
                " ON B.IDDEBITOPARCELARECEITA = TDPR.IDDEBITOPARCELARECEITA " +
                "JOIN TRIBGUIARECOLHIMENTO TGR " +
                " ON TDPR.ENTIDADE = TGR.ENTIDADE " +
                "AND TDPR.EXERCICIO = TGR.EXERCICIO " +
                "AND TDPR.GUIARECOLHIMENTO = TGR.GUIARECOLHIMENTO " +
                "LEFT JOIN CGATO ATO " +
                " ON TGR.ENTIDADE = ATO.ENTIDADE " +
                "AND TGR.FUNDAMENTOLEGAL = ATO.IDATO " +
                "WHERE TDPR.ENTIDADE = :entidade " +
                "AND A.DTLANCAMENTO BETWEEN :dataInicial AND :dataFinal " +
                "ORDER BY A.IDTCELANCCREDITO  ";
    }

    /**
     * Same columns and key as the period query. The extra join to TCECONTROLEIMPLANTACAOITEM keeps
     * only credits linked to debits listed in the given control, and neither entity nor dates are
     * filtered.
     */
    private String getSqlCargeExistenteLancamentoCreditoImplantacaoSaldo() {
        return "SELECT DISTINCT " +
                " A.IDTIPONATUREZACREDITO||'-'||A.IDTIPOCREDITO||'-'||A.IDTIPOOPERACAOCREDITO||'-'||ATO.IDTCE||'-'||to_char(A.DTLANCAMENTO, 'yyyy-MM-dd') AS CHAVE, " +
                " A.IDTCELANCCREDITO AS ID, " +
                " A.NRCREDITO, " +
                " A.NRANOCREDITO " +
                "FROM TCELANCCREDITO A " +
                "JOIN TCEDEBITOLANCCREDITO B " +
                " ON A.IDTCELANCCREDITO = B.IDTCELANCCREDITO " +
                "JOIN TRIBDEBITOPARCELARECEITA TDPR " +
                " ON B.IDDEBITOPARCELARECEITA = TDPR.IDDEBITOPARCELARECEITA " +
                "JOIN TRIBGUIARECOLHIMENTO TGR " +
                " ON TDPR.ENTIDADE = TGR.ENTIDADE " +
                "AND TDPR.EXERCICIO = TGR.EXERCICIO " +
                "AND TDPR.GUIARECOLHIMENTO = TGR.GUIARECOLHIMENTO " +
                "JOIN TCECONTROLEIMPLANTACAOITEM TCII " +
                " ON TDPR.IDDEBITOPARCELARECEITA = TCII.IDDEBITOPARCELARECEITA " +
                "LEFT JOIN CGATO ATO " +
                " ON TGR.ENTIDADE = ATO.ENTIDADE " +
                "AND TGR.FUNDAMENTOLEGAL = ATO.IDATO " +
                "WHERE TCII.IDCONTROLE = :idControle " +
                "ORDER BY A.IDTCELANCCREDITO ";
    }

    /**
     * Loads the existing credits of an entity whose launch date lies in the inclusive range. Both
     * dates must be non-null, because Date.valueOf throws NullPointerException on null.
     */
    @Override
    public List<LancamentoCreditoCargaExistenteDTO> getCargaExistenteLancamentoCredito(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        // Types.DATE fixes the JDBC type the driver receives for the bound java.sql.Date.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sql = getSqlCargeExistenteLancamentoCredito();

        // The row mapper builds one DTO per result row; a search with no match gives an empty
        // list.
        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(LancamentoCreditoCargaExistenteDTO.class));
    }

    /**
     * Loads the existing credits tied to one implantation control. A null id binds as SQL null,
     * and equality with null is never true, so it matches no row.
     */
    @Override
    public List<LancamentoCreditoCargaExistenteDTO> getCargaExistenteLancamentoCreditoImplantacaoSaldo(Long idControle) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(CONTROLE, idControle);

        String sql = getSqlCargeExistenteLancamentoCreditoImplantacaoSaldo();

        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(LancamentoCreditoCargaExistenteDTO.class));
    }

    /**
     * Lists credit details for an entity and period. :idPessoa only copies the caller's person id
     * into every row as IDPESSOA; it does not filter anything. DISTINCT removes the repeats caused
     * by credits with several linked debits, and rows come sorted by year, then by number.
     */
    private String getSqlLancamentos() {
        return "SELECT DISTINCT " +
                "  :idPessoa AS IDPESSOA, " +
                "  A.NRANOCREDITO, " +
                "  A.NRCREDITO, " +
                "  A.IDTIPONATUREZACREDITO, " +
                "  A.IDTIPOCREDITO, " +
                "  A.IDTIPOOPERACAOCREDITO, " +
                "  A.DTLANCAMENTO, " +
                "  A.VLLANCAMENTO, " +
                "  A.CDCONTROLELEIATO " +
                "FROM TCELANCCREDITO A " +
                "JOIN TCEDEBITOLANCCREDITO B " +
                "ON A.IDTCELANCCREDITO = B.IDTCELANCCREDITO " +
                "JOIN TRIBDEBITOPARCELARECEITA TDPR " +
                "ON B.IDDEBITOPARCELARECEITA = TDPR.IDDEBITOPARCELARECEITA " +
                "JOIN TRIBGUIARECOLHIMENTO TGR " +
                " ON TDPR.ENTIDADE = TGR.ENTIDADE " +
                "AND TDPR.EXERCICIO = TGR.EXERCICIO " +
                "AND TDPR.GUIARECOLHIMENTO = TGR.GUIARECOLHIMENTO " +
                "WHERE TDPR.ENTIDADE = :entidade " +
                "AND A.DTLANCAMENTO BETWEEN :dataInicial AND :dataFinal " +
                "ORDER BY A.NRANOCREDITO, A.NRCREDITO ";
    }

    /**
     * Values are bound through the parameter source built here, under the same names as the
     * placeholders. Both dates must be non-null, as in getCargaExistenteLancamentoCredito.
     */
    @Override
    public List<LancamentoCreditoDTO> findLancamentos(@Param("entidade") Long entidade,
                                                      @Param("idPessoa") Long idPessoa,
                                                      @Param("dataInicial") LocalDate dataInicial,
                                                      @Param("dataFinal") LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(PESSOA, idPessoa);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sql = getSqlLancamentos();
        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(LancamentoCreditoDTO.class));
    }

}
