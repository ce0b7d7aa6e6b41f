/*
 * Native SQL over CDA lots, run with an injected NamedParameterJdbcTemplate. getResumo reads one
 * row and maps its nullable situation, date and totals into LoteCdaResumoDTO.
 * findDebitoParcelaTributoInvalidoFromLoteCda returns the detail ids that fail the checks. Both
 * take the lot id and do not depend on each other.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.dto.documento.cda.LoteCdaResumoDTO;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@RequiredArgsConstructor
public class LoteCdaCustomRepositoryImpl implements LoteCdaCustomRepository {

    /**
     * Each count is a correlated subquery on the lot. The lateral subquery sums the detail values,
     * with coalesce turning a lot without details into zeros instead of nulls. A person with no
     * valido flag counts as invalid, and a person on several items is counted once.
     */
    private static final String SQL_RESUMO = "select l.id, l.situacao, l.datasimulacao, l.usuario, "
            + "(select count(*) from triblotecdaitem i where i.idlotecda = l.id) as quantidadeCertidoes, "
            + "(select count(*) from triblotecdaitem i where i.idlotecda = l.id and i.iddocumento is not null) as quantidadeCertidoesGeradas, "
            + "(select count(*) from triblotecdaitem i join triblotecdaitemdetalhe d on d.idlotecdaitem = i.id where i.idlotecda = l.id) as quantidadeDebitos, "
            + "(select count(distinct p.idpessoa) from triblotecdaitem i join triblotecdaitempessoa p on p.idlotecdaitem = i.id "
            + "where i.idlotecda = l.id) as quantidadeContribuintes, "
            + "(select count(distinct p.idpessoa) from triblotecdaitem i join triblotecdaitempessoa p on p.idlotecdaitem = i.id "
            + "where i.idlotecda = l.id and coalesce(p.valido, 'N') <> 'S') as quantidadeContribuintesInvalidos, "
            + "v.valor, v.valormulta, v.valorjuros, v.valorcorrecao "
            + "from triblotecda l cross join lateral (select coalesce(sum(d.valor), 0) as valor, coalesce(sum(d.valormulta), 0) as valormulta, "
            + "coalesce(sum(d.valorjuros), 0) as valorjuros, coalesce(sum(d.valorcorrecao), 0) as valorcorrecao "
            + "from triblotecdaitem i join triblotecdaitemdetalhe d on d.idlotecdaitem = i.id where i.idlotecda = l.id) v "
            + "where l.id = :id";

    /**
     * Left joins keep details whose receita or parcela row is gone; dp.parcela is then null and
     * the detail is returned. A parcela with no situation row gets '' from coalesce, which is not
     * 'ABERTO'. The exists clause skips cancelled documents and the item's own generated document,
     * so a certificate never flags its own debts.
     */
    private static final String SQL_PARCELA_TRIBUTO_INVALIDO = "select d.iddebitoparcelareceita from triblotecdaitem i "
            + "join triblotecdaitemdetalhe d on d.idlotecdaitem = i.id "
            + "left join tribdebitoparcelareceita r on r.iddebitoparcelareceita = d.iddebitoparcelareceita "
            + "left join tribdebitoparcela dp on dp.entidade = r.entidade and dp.exercicio = r.exercicio and dp.tipocadastro = r.tipocadastro "
            + "and dp.cadastrogeral = r.cadastrogeral and dp.guiarecolhimento = r.guiarecolhimento and dp.subdivida = r.subdivida "
            + "and dp.parcela = r.parcela "
            + "left join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito "
            + "where i.idlotecda = :id and (dp.parcela is null or dp.situacaolegal <> 1 or coalesce(sp.tiposituacaoparcela, '') <> 'ABERTO' "
            + "or exists (select 1 from tribdocumentoitemdividaativa di join tribdocumento doc on doc.entidade = di.entidade "
            + "and doc.exercicio = di.exercicio and doc.tipodocumento = di.tipodocumento and doc.documento = di.documento "
            + "where di.entidade = r.entidade and di.exerciciodebito = r.exercicio and di.tipocadastro = r.tipocadastro "
            + "and di.cadastrogeral = r.cadastrogeral and di.codigodivida = r.guiarecolhimento and di.subdivida = r.subdivida "
            + "and di.parcela = r.parcela and di.tributo = r.receita and coalesce(doc.cancelado, 'N') <> 'S' "
            + "and (i.iddocumento is null or doc.idkey <> i.iddocumento))) "
            + "order by d.iddebitoparcelareceita";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    @Override
    public Optional<LoteCdaResumoDTO> getResumo(Long id) {
        // query returns a list; findFirst turns zero rows, meaning an unknown id, into an empty
        // Optional.
        return jdbcTemplate.query(SQL_RESUMO, new MapSqlParameterSource("id", id), (rs, rowNum) -> {
            LoteCdaResumoDTO resumo = new LoteCdaResumoDTO();
            resumo.setId(rs.getLong("id"));
            // Read with getObject because getInt would turn a null situation into 0 and hand that
            // to fromValue.
            Integer situacao = (Integer) rs.getObject("situacao");
            resumo.setSituacao(Objects.isNull(situacao) ? null : SituacaoLoteCda.fromValue(situacao));
            // A null date stays null instead of failing on toLocalDate.
            Date dataSimulacao = rs.getDate("datasimulacao");
            resumo.setDataSimulacao(Objects.isNull(dataSimulacao) ? null : dataSimulacao.toLocalDate());
            resumo.setUsuario(rs.getString("usuario"));
            resumo.setQuantidadeCertidoes(rs.getLong("quantidadeCertidoes"));
            resumo.setQuantidadeCertidoesGeradas(rs.getLong("quantidadeCertidoesGeradas"));
            resumo.setQuantidadeDebitos(rs.getLong("quantidadeDebitos"));
            resumo.setQuantidadeContribuintes(rs.getLong("quantidadeContribuintes"));
            resumo.setQuantidadeContribuintesInvalidos(rs.getLong("quantidadeContribuintesInvalidos"));
            resumo.setValor(rs.getBigDecimal("valor"));
            resumo.setValorMulta(rs.getBigDecimal("valormulta"));
            resumo.setValorJuros(rs.getBigDecimal("valorjuros"));
            resumo.setValorCorrecao(rs.getBigDecimal("valorcorrecao"));
            // The four sums are never null thanks to coalesce, so adding them cannot throw; e.g.
            // 100 + 10 + 5 + 2 gives 117.
            resumo.setValorTotal(resumo.getValor().add(resumo.getValorMulta()).add(resumo.getValorJuros()).add(resumo.getValorCorrecao()));
            return resumo;
        }).stream().findFirst();
    }

    @Override
    public List<BigDecimal> findDebitoParcelaTributoInvalidoFromLoteCda(Long id) {
        // Read as BigDecimal, the type queryForList is asked to return each id column as.
        return jdbcTemplate.queryForList(SQL_PARCELA_TRIBUTO_INVALIDO, new MapSqlParameterSource("id", id), BigDecimal.class);
    }
}
