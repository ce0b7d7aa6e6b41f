/*
 * Each method loads a SQL file from the classpath and runs it through NamedParameterJdbcTemplate,
 * mapping rows onto the payment-item DTO, or onto the grouped DTO for the grouped read. Payment
 * reversals and rehabilitations share one SQL file that holds a format specifier, and each method
 * fills it with its own where condition before binding the day as :data. The day-based reads all
 * bind through dataParameter, so a null date fails before any SQL runs.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemIntegracaoContabilAgrupadoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemPagamentoIntegracaoContabilDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * The paid, reversed and rehabilitated tributo parts that become the items of the financial
 * integration lots, and a lot's items summed for the accounting side.
 */
@Repository
@RequiredArgsConstructor
public class LoteItemIntegracaoContabilCustomRepositoryImpl implements LoteItemIntegracaoContabilCustomRepository {

    private static final String PATH = "br/com/ralronex/tributos/repository/integracaocontabil/";
    private static final String ITENS_PAGAMENTO = PATH + "find-itens-pagamento-integracao-contabil.sql";
    private static final String ITENS_ESTORNO_PAGAMENTO = PATH + "find-itens-estorno-pagamento-integracao-contabil.sql";
    private static final String ITENS_ESTORNO_CREDITO = PATH + "find-itens-estorno-credito-integracao-contabil.sql";
    private static final String ITENS_AGRUPADOS = PATH + "find-itens-agrupados-integracao-contabil.sql";
    /**
     * Parameter name shared by dataParameter and by the :data placeholder in the condition strings
     * inserted into the reversal SQL, so renaming one means renaming the other.
     */
    private static final String DATA = "data";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensLotePagamento(Long entidade, Long exercicio, Long lote) {
        MapSqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("entidade", entidade)
                .addValue("exercicio", exercicio)
                .addValue("lote", lote);
        return query(ITENS_PAGAMENTO, parameters);
    }

    @Override
    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoPagamento(LocalDate dataEstorno) {
        // String.format places the condition into the file's format specifier; any other percent
        // sign in that SQL is also read as a format directive, so literal percent signs there must
        // be written doubled.
        String sql = String.format(FileUtils.readResourceAsString(ITENS_ESTORNO_PAGAMENTO), "ep.dataestorno = :data");
        return namedParameterJdbcTemplate.query(sql, dataParameter(dataEstorno),
                new RalronexBeanPropertyRowMapper<>(LoteItemPagamentoIntegracaoContabilDTO.class));
    }

    @Override
    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensReabilitacaoPagamento(LocalDate dataReabilitacao) {
        // This uses the same SQL as the reversal read, narrowed to reversals flagged reabilitado =
        // 'S' on their rehabilitation day. A reversal later rehabilitated is therefore returned by
        // both reads, each on its own day.
        String sql = String.format(FileUtils.readResourceAsString(ITENS_ESTORNO_PAGAMENTO),
                "ep.reabilitado = 'S' and ep.datareabilitacao = :data");
        return namedParameterJdbcTemplate.query(sql, dataParameter(dataReabilitacao),
                new RalronexBeanPropertyRowMapper<>(LoteItemPagamentoIntegracaoContabilDTO.class));
    }

    @Override
    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoCredito(LocalDate dataEstorno) {
        // Unlike the two reads above, this SQL file is run as is, with no specifier to fill.
        return query(ITENS_ESTORNO_CREDITO, dataParameter(dataEstorno));
    }

    @Override
    public List<LoteItemIntegracaoContabilAgrupadoDTO> findItensAgrupados(Long idLote) {
        // Grouping happens inside the SQL for the lot bound as :idLote; an unknown lot gives an
        // empty list.
        return namedParameterJdbcTemplate.query(FileUtils.readResourceAsString(ITENS_AGRUPADOS),
                new MapSqlParameterSource("idLote", idLote),
                new RalronexBeanPropertyRowMapper<>(LoteItemIntegracaoContabilAgrupadoDTO.class));
    }

    /**
     * Shared by the reads whose SQL needs no formatting and whose rows map onto
     * LoteItemPagamentoIntegracaoContabilDTO.
     */
    private List<LoteItemPagamentoIntegracaoContabilDTO> query(String path, MapSqlParameterSource parameters) {
        return namedParameterJdbcTemplate.query(FileUtils.readResourceAsString(path), parameters,
                new RalronexBeanPropertyRowMapper<>(LoteItemPagamentoIntegracaoContabilDTO.class));
    }

    private static MapSqlParameterSource dataParameter(LocalDate data) {
        // Date.valueOf turns the LocalDate into a java.sql.Date and throws on null, and Types.DATE
        // binds it without a time part.
        return new MapSqlParameterSource().addValue(DATA, Date.valueOf(data), Types.DATE);
    }
}
