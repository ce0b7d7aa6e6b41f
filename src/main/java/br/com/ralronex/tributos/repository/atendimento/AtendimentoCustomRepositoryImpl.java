/*
 * Native SQL for attendance screens, run through NamedParameterJdbcTemplate. Open installment
 * parcelas are mapped to DebitoEmAbertoDTO by matching column aliases to property names. The
 * per-day counts are mapped by hand into AtendimentoChartDTO. The mean length comes back as one
 * scalar. Each method binds its own parameters, so no state is shared beyond the template.
 */
package br.com.ralronex.tributos.repository.atendimento;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoChartDTO;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Attendance queries in native SQL.
 */
public class AtendimentoCustomRepositoryImpl implements AtendimentoCustomRepository {

    /**
     * The open parcelas of the debts created by installment agreements (tribdebito.idparcelamento)
     * of the cadastro, one row per parcela with its principal.
     */
    private static final String PARCELAMENTOS_EM_ABERTO = "select d.iddebito as idDebito, d.entidade, d.exercicio, "
            + "d.tipocadastro as tipoCadastro, d.cadastrogeral as cadastroGeral, d.guiarecolhimento as divida, d.subdivida as subDivida, "
            + "p.parcela, p.datavencimento as dataVencimento, sum(r.valor) as valorPrincipal "
            + "from tribcadastrogeral c "
            + "join tribdebito d on d.tipocadastro = c.tipocadastro and d.cadastrogeral = c.cadastrogeral "
            + "join tribdebitoparcela p on p.entidade = d.entidade and p.exercicio = d.exercicio and p.tipocadastro = d.tipocadastro "
            + "and p.cadastrogeral = d.cadastrogeral and p.guiarecolhimento = d.guiarecolhimento and p.subdivida = d.subdivida "
            + "join tribsituacaoparcela s on s.situacaoparcela = p.situacaodebito "
            + "join tribdebitoparcelareceita r on r.entidade = p.entidade and r.exercicio = p.exercicio and r.tipocadastro = p.tipocadastro "
            + "and r.cadastrogeral = p.cadastrogeral and r.guiarecolhimento = p.guiarecolhimento and r.subdivida = p.subdivida "
            + "and r.parcela = p.parcela "
            + "where c.idkey = :idCadastro and d.idparcelamento is not null and s.tiposituacaoparcela = :aberto "
            + "group by d.iddebito, d.entidade, d.exercicio, d.tipocadastro, d.cadastrogeral, d.guiarecolhimento, d.subdivida, "
            + "p.parcela, p.datavencimento "
            + "order by d.exercicio, d.guiarecolhimento, d.subdivida, p.parcela";

    /**
     * Counts attendances per start date. BETWEEN includes both ends, so one starting exactly at
     * fim counts. Days with no attendance produce no row.
     */
    private static final String ATENDIMENTOS_POR_DIA = "select cast(a.horarioinicio as date) as data, count(*) as quantidade "
            + "from tribatendimento a where a.horarioinicio between :inicio and :fim "
            + "group by cast(a.horarioinicio as date) order by 1";

    /**
     * Mean length, in minutes, of the finished attendances.
     */
    private static final String TEMPO_MEDIO = "select cast(round(avg(extract(epoch from (a.horariofim - a.horarioinicio))) / 60) as bigint) "
            + "from tribatendimento a where a.horariofim is not null";

    /**
     * Set once through the constructor and used by every query.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    public AtendimentoCustomRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public List<DebitoEmAbertoDTO> findTotalParcelamentosEmAberto(Long idCadastro) {
        // The situation type is bound as the literal "ABERTO". Each parcela's valorPrincipal is
        // the sum of its receita rows, e.g. 80.00 + 20.00 gives 100.00.
        return jdbcTemplate.query(PARCELAMENTOS_EM_ABERTO,
                new MapSqlParameterSource("idCadastro", idCadastro).addValue("aberto", "ABERTO"),
                new RalronexBeanPropertyRowMapper<>(DebitoEmAbertoDTO.class));
    }

    @Override
    public List<AtendimentoChartDTO> findAtendimentosNoPeriodo(LocalDateTime inicio, LocalDateTime fim) {
        // Grouping on the start date leaves no null date, so rs.getDate("data") can be converted
        // directly.
        return jdbcTemplate.query(ATENDIMENTOS_POR_DIA, new MapSqlParameterSource("inicio", inicio).addValue("fim", fim),
                (rs, rowNum) -> new AtendimentoChartDTO(rs.getDate("data").toLocalDate(), rs.getLong("quantidade")));
    }

    @Override
    public Long getTempoMedioAtendimento() {
        // The seconds are divided by 60 and rounded: a mean of 450 s gives 7.5 and then 8. With no
        // finished attendance, avg is null and this returns null.
        return jdbcTemplate.queryForObject(TEMPO_MEDIO, new MapSqlParameterSource(), Long.class);
    }
}
