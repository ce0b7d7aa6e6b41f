/*
 * Tests the collection journal, its reversals, its paged listing and totals, and the per-taxpayer
 * deductions. All of them are read by services from a lot that has been integrated and then marked
 * accounted. preparar ensures a default PR operation type exists, writes one closed lot with a
 * single payment and integrates it through IntegracaoContabilService. It then flushes and sets the
 * lot's status to CONTABILIZADO with plain SQL. The second test checks which inputs the services
 * reject with EloValidationException.
 */
package br.com.ralronex.tributos.integracaocontabil;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.deducaoanaliticacontribuinte.DeducaoAnaliticaContribuinteDTO;
import br.com.ralronex.tributos.dto.diarioarrecadacao.DiarioArrecadacaoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.DiarioArrecadacaoItemDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroDiarioArrecadacaoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SolicitacaoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;
import br.com.ralronex.tributos.service.TipoOperacaoTceService;
import br.com.ralronex.tributos.service.integracaocontabil.DeducaoAnaliticaContribuinteService;
import br.com.ralronex.tributos.service.integracaocontabil.DiarioArrecadacaoService;
import br.com.ralronex.tributos.service.integracaocontabil.IntegracaoContabilService;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.transaction.annotation.Transactional;

/**
 * The daily collection journal and the deductions per taxpayer read from the accounted lots: a
 * payment lot with a discount sent to accounting and accounted. Only Paraná's court takes the
 * journal, and lines without a deduction go under the court's default operation type.
 */
@SpringBootTest
@ActiveProfiles("test")
@Transactional
class DiarioArrecadacaoServiceTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private EntityManager em;

    @Autowired
    private IntegracaoContabilService integracaoContabilService;

    @Autowired
    private DiarioArrecadacaoService diarioArrecadacaoService;

    @Autowired
    private DeducaoAnaliticaContribuinteService deducaoAnaliticaContribuinteService;

    @Autowired
    private TipoOperacaoTceService tipoOperacaoTceService;

    private IntegracaoContabilTestData dados;

    /**
     * This is the code of whichever default PR operation type the database holds. It is read back
     * so the assertions do not depend on whether the insert below ran.
     */
    private String operacaoPadrao;

    @BeforeEach
    void preparar() {
        dados = new IntegracaoContabilTestData(jdbc);
        // The insert-select adds a row only when no default PR type exists, so it never creates a
        // second default and leaves an existing one in place.
        jdbc.update("insert into tipooperacaotce (idtipooperacaotce, codigotce, descricao, unidadefederacao, padrao) select ?, '99', 'Arrecadação', 'PR', 'S' "
                + "where not exists (select 1 from tipooperacaotce where unidadefederacao = 'PR' and padrao = 'S')", dados.id());
        // Called with lowercase pr while the row stores PR, so the test also relies on the lookup
        // matching either case.
        operacaoPadrao = tipoOperacaoTceService.findTipoOperacaoTcePadrao("pr").getCodigoTce();
        Long lote = dados.lote("FECHADO");
        // The payment has principal 100, 5 in the next amount and 10 in the last. The journal
        // below shows only the non-zero 100 and 5, and the 10 comes back as the deduction.
        dados.pagamento(lote, dados.parcelaTributo(new BigDecimal("100"), 0), "100", "5", "0", "0", "10");
        SolicitacaoIntegracaoDTO solicitacao = new SolicitacaoIntegracaoDTO();
        solicitacao.setTipo(TipoMovimento.PAGAMENTO);
        solicitacao.setEntidade(dados.entidade);
        solicitacao.setExercicio(dados.exercicio);
        solicitacao.setLote(lote);
        Long id = integracaoContabilService.integrarLote(solicitacao).getId();
        // The flush writes the integration lot so that the JDBC update below finds its row.
        em.flush();
        // The journal queries read accounted lots, so the status is moved to CONTABILIZADO
        // directly in the table.
        jdbc.update("update loteintegracaocontabil set situacaointegracaocontabil = 'CONTABILIZADO' where id = ?", id);
    }

    @Test
    void diarioDeArrecadacao() {
        List<DiarioArrecadacaoDTO> diario = diarioArrecadacaoService.findAllDiariosArrecadacao(dados.entidade, dados.dia, dados.dia);
        // stripTrailingZeros followed by toPlainString turns a stored 100.00 into 100 and 5.00
        // into 5, so the expected strings ignore the column's scale.
        assertThat(diario).extracting(linha -> linha.getClassificacaoTributo() + " " + linha.getValorArrecadado().stripTrailingZeros().toPlainString()
                + " " + linha.getCodigoTipoOperacao() + " " + linha.getNome())
            .containsExactlyInAnyOrder("PRINCIPAL 100 " + operacaoPadrao + " Contribuinte da integração",
                    "JUROS 5 " + operacaoPadrao + " Contribuinte da integração");
        assertThat(diarioArrecadacaoService.findAllDiariosArrecadacaoEstornos(dados.entidade, dados.dia, dados.dia)).isEmpty();

        FiltroDiarioArrecadacaoDTO filtro = new FiltroDiarioArrecadacaoDTO();
        filtro.setDataArrecadacaoInicial(dados.dia);
        filtro.setDataArrecadacaoFinal(dados.dia);
        filtro.getTiposMovimento().add(TipoMovimento.PAGAMENTO);
        // A page of one over the two journal lines: totalElements is 2 and content holds one line.
        Page<DiarioArrecadacaoItemDTO> pagina = diarioArrecadacaoService.findDiariosArrecadacao(filtro, PageRequest.of(0, 1));
        assertThat(pagina.getTotalElements()).isEqualTo(2);
        assertThat(pagina.getContent()).hasSize(1);
        assertThat(pagina.getContent().get(0).getCodigoTributo()).isEqualTo(dados.codigoTributo);
        // The totalizer sums the 10 discount as deduction over the same filter.
        assertThat(diarioArrecadacaoService.getTotalizador(filtro).getValorDeducao()).isEqualByComparingTo("10");

        List<DeducaoAnaliticaContribuinteDTO> deducoes = deducaoAnaliticaContribuinteService
                .findAllDeducoesAnaliticasContribuinte(dados.entidade, dados.dia, dados.dia);
        assertThat(deducoes).hasSize(1);
        assertThat(deducoes.get(0).getClassificacaoTributo()).isEqualTo(ClassificacaoTributo.PRINCIPAL);
        assertThat(deducoes.get(0).getValorDeducao()).isEqualByComparingTo("10");
    }

    @Test
    void somenteEntidadesDoParana() {
        // A fresh id from dados is used as an entidade that has no row.
        Long ausente = dados.id();
        assertThatThrownBy(() -> diarioArrecadacaoService.findAllDiariosArrecadacao(ausente, dados.dia, dados.dia))
            .isInstanceOf(EloValidationException.class)
            .hasMessage(String.format("Não foi encontrado entidade com id %d.", ausente));
        assertThatThrownBy(() -> deducaoAnaliticaContribuinteService.findAllDeducoesAnaliticasContribuinte(ausente, dados.dia, dados.dia))
            .isInstanceOf(EloValidationException.class);
        assertThatThrownBy(() -> tipoOperacaoTceService.findTipoOperacaoTcePadrao("XX"))
            .isInstanceOf(EloValidationException.class)
            .hasMessage("Não há tipo de operação TCE padrão cadastrado para a unidade de federação \"XX\".");

        // The entity's state is changed to SC in SQL. em.clear drops any Entidade held in the
        // persistence context, so the service sees SC.
        jdbc.update("update entidade set unidadefederacao = 'SC' where entidade = ?", dados.entidade);
        em.clear();
        assertThatThrownBy(() -> diarioArrecadacaoService.findAllDiariosArrecadacaoEstornos(dados.entidade, dados.dia, dados.dia))
            .isInstanceOf(EloValidationException.class)
            .hasMessage("Não é possível listar o diário de arrecadação para unidade de federação \"SC\".");
        // An empty FiltroDiarioArrecadacaoDTO is rejected as well.
        assertThatThrownBy(() -> diarioArrecadacaoService.getTotalizador(new FiltroDiarioArrecadacaoDTO()))
            .isInstanceOf(EloValidationException.class);
    }
}
