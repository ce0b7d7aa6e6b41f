/*
 * Runs the payment services against data that PagamentoTestData seeds. pagar pays a debit's boleto
 * through a manual lot, and the acerto and devolução tests start from that payment. The class is
 * @Transactional, so each test rolls back. em.flush must run before JdbcTemplate reads the
 * service's JPA changes, or the queries would not see them.
 */
package br.com.ralronex.tributos.pagamento;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoRestituicaoResumoDTO;
import br.com.ralronex.tributos.dto.pagamento.AcertoPagamentoNovoDTO;
import br.com.ralronex.tributos.dto.pagamento.AcertoPagamentoResponseDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteManualDTO;
import br.com.ralronex.tributos.service.AcertoPagamentoService;
import br.com.ralronex.tributos.service.DevolucaoCreditoItemService;
import br.com.ralronex.tributos.service.DevolucaoCreditoService;
import br.com.ralronex.tributos.service.PagamentoLoteManualService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.transaction.annotation.Transactional;

/**
 * Services on a payment made through a manual lot: the payment adjustment (acerto), which pays
 * other boletos in place of a payment and can be reversed, and the credit refund (devolução),
 * which refunds what a payment paid and reopens its parcela.
 */
@SpringBootTest
@ActiveProfiles("test")
@Transactional
class AcertoEDevolucaoPagamentoTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private EntityManager em;

    @Autowired
    private PagamentoLoteManualService pagamentoLoteManualService;

    @Autowired
    private AcertoPagamentoService acertoPagamentoService;

    @Autowired
    private DevolucaoCreditoService devolucaoCreditoService;

    @Autowired
    private DevolucaoCreditoItemService devolucaoCreditoItemService;

    private PagamentoTestData dados;

    @BeforeEach
    void dados() {
        // New seed data before each test, inside that test's transaction.
        dados = new PagamentoTestData(jdbc);
    }

    /**
     * Builds a manual lot for the convenio, dated today, holding only the debit's boleto. The
     * payment number is then read back through the boleto, and queryForObject expects exactly one
     * payment row for it.
     */
    private Long pagar(PagamentoTestData.Debito debito) {
        PagamentoLoteManualDTO lote = new PagamentoLoteManualDTO();
        lote.setConvenio(dados.convenio);
        lote.setExercicio(dados.exercicio);
        lote.setDataMovimento(LocalDate.now());
        lote.getBoletos().add(debito.boleto);
        pagamentoLoteManualService.salvarPagamentoLote(lote);
        return jdbc.queryForObject("select pagamento from tribpagamentobloqueto where idbloqueto = ?", Long.class, debito.boleto);
    }

    @Test
    void acertoPagaOutroBoletoNoLugarDoPagamentoEPodeSerEstornado() {
        // Two debits of 50.00 due in five days: the first is paid now, and the second is paid
        // later by the acerto from the first payment.
        PagamentoTestData.Debito pago = dados.debitoComBoleto(new BigDecimal("50.00"), LocalDate.now().plusDays(5));
        Long pagamentoOrigem = pagar(pago);
        PagamentoTestData.Debito aPagar = dados.debitoComBoleto(new BigDecimal("50.00"), LocalDate.now().plusDays(5));

        AcertoPagamentoNovoDTO acerto = new AcertoPagamentoNovoDTO();
        acerto.setEntidade(dados.entidade);
        acerto.setExercicio(dados.exercicio);
        acerto.setPagamentoOrigem(pagamentoOrigem);
        acerto.setConvenio(dados.convenio);
        acerto.setDataMovimento(LocalDateTime.now());
        acerto.setDataCredito(LocalDateTime.now());
        acerto.setDataLote(LocalDateTime.now());
        AcertoPagamentoNovoDTO.BoletoAcertoDTO boleto = new AcertoPagamentoNovoDTO.BoletoAcertoDTO();
        boleto.setId(aPagar.boleto);
        acerto.getBoletos().add(boleto);

        // The response carries the acerto id and the generated observation that the assertions
        // check.
        AcertoPagamentoResponseDTO resposta = acertoPagamentoService.salvarAcertoPagamento(acerto);

        // Sends the pending changes to the database before the JDBC checks.
        em.flush();
        assertThat(resposta.getPagamentosNovos()).hasSize(1);
        // For example: "Pagamento realizado pelo Acerto de Pagamento 7. Baixa do Pagamento
        // 12/2024, pelo Boleto 34/2024", with further text allowed after it.
        assertThat(resposta.getObservacao()).startsWith("Pagamento realizado pelo Acerto de Pagamento " + resposta.getId()
            + ". Baixa do Pagamento " + pagamentoOrigem + "/" + dados.exercicio + ", pelo Boleto " + aPagar.boleto + "/" + dados.exercicio);
        assertThat(dados.situacaoParcela(aPagar)).isEqualTo("PAGO");
        assertThat(jdbc.queryForObject("select pago from tribbloqueto where id = ?", String.class, aPagar.boleto)).isEqualTo("S");
        // The observation is stored on the origin debit's parcela, found by cadastro and its
        // subdivida, and equals the response text.
        assertThat(jdbc.queryForObject("select observacao from tribdebitoparcelaobservacao where cadastrogeral = ? and subdivida = ?",
            String.class, dados.cadastroGeral, pago.subDivida)).isEqualTo(resposta.getObservacao());

        // A boleto already paid cannot be used again, and an acerto without boletos is refused.
        assertThatThrownBy(() -> acertoPagamentoService.salvarAcertoPagamento(acerto))
            .isInstanceOf(EloValidationException.class).hasMessageContaining("pago ou com parcelas pagas");
        acerto.getBoletos().clear();
        assertThatThrownBy(() -> acertoPagamentoService.salvarAcertoPagamento(acerto))
            .isInstanceOf(EloValidationException.class).hasMessage("Acerto pagamento deve possuir pelo menos um boleto.");

        // Reversing the acerto reopens the parcela it paid. A second reversal of the same acerto
        // is refused.
        assertThat(acertoPagamentoService.estornoAcerto(resposta.getId()).getEstornado()).isTrue();
        em.flush();
        assertThat(dados.situacaoParcela(aPagar)).isEqualTo("ABERTO");
        assertThatThrownBy(() -> acertoPagamentoService.estornoAcerto(resposta.getId()))
            .isInstanceOf(EloValidationException.class).hasMessage("O acerto de pagamento já foi estornado.");
    }

    @Test
    void devolucaoDeCreditoDevolveOPagamentoEReabreAParcela() {
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("80.00"), LocalDate.now().plusDays(5));
        Long pagamento = pagar(debito);
        // A payment can be found either by "pagamento/exercicio" or by the boleto's nosso número.
        // A fresh key used as cadastro is not linked to the payment, so that lookup fails.
        assertThat(devolucaoCreditoItemService.findPagamentoByCamposBoleto(pagamento + "/" + dados.exercicio, dados.entidade,
            dados.cadastroGeral, TipoCadastro.MOBILIARIO.getValue()).getId().getPagamento()).isEqualTo(pagamento);
        assertThat(devolucaoCreditoItemService.findPagamentoByCamposBoleto(debito.nossoNumero, dados.entidade,
            dados.cadastroGeral, TipoCadastro.MOBILIARIO.getValue()).getId().getPagamento()).isEqualTo(pagamento);
        assertThatThrownBy(() -> devolucaoCreditoItemService.findPagamentoByCamposBoleto(pagamento + "/" + dados.exercicio, dados.entidade,
            dados.id(), TipoCadastro.MOBILIARIO.getValue()))
            .isInstanceOf(EloValidationException.class).hasMessage("Pagamento não associado ao Cadastro");

        DevolucaoCreditoRestituicaoResumoDTO devolucao = new DevolucaoCreditoRestituicaoResumoDTO();
        devolucao.setEntidade(dados.entidade);
        devolucao.setExercicio(dados.exercicio);
        devolucao.setTipo("R");
        devolucao.setSituacao(SituacaoDevolucaoCredito.AGUARDANDO.getDescricao());
        devolucao.setDataInclusao(LocalDate.now());
        // The motivo, conta and pessoa are passed as new objects holding only an id.
        devolucao.setMotivoDesconto(referencia(new MotivoDeducao(), dados.motivoDeducao));
        ContaBancaria conta = new ContaBancaria();
        conta.setId(dados.contaBancaria);
        devolucao.setContaBancaria(conta);
        Pessoa pessoa = new Pessoa();
        pessoa.setId(dados.pessoa);
        devolucao.setPessoa(pessoa);
        DevolucaoCreditoRestituicaoResumoDTO.ItemDTO item = new DevolucaoCreditoRestituicaoResumoDTO.ItemDTO();
        item.setEntidade(dados.entidade);
        item.setExercicioPagamento(dados.exercicio);
        item.setPagamento(pagamento);
        item.setTipoCadastro(TipoCadastro.MOBILIARIO);
        item.setCadastroGeral(dados.cadastroGeral);
        // The item refunds the whole 80.00 that was paid.
        item.setValorDevolucao(new BigDecimal("80.00"));
        devolucao.getItens().add(item);

        // Saving splits the item's 80.00 onto the one paid debit, so the total and the debit
        // refund are both 80.00.
        DevolucaoCredito salva = devolucaoCreditoService.saveDevolucaoCredito(devolucao);
        assertThat(salva.getValorDevolucao()).isEqualByComparingTo("80.00");
        assertThat(salva.getItens()).singleElement().satisfies(salvo ->
            assertThat(salvo.getDebitos()).singleElement().satisfies(debitoDevolvido ->
                assertThat(debitoDevolvido.getValorDevolvido()).isEqualByComparingTo("80.00")));

        // Confirming moves the refund to DEVOLVIDO, writes 80.00 as refunded on the payment debit,
        // and reopens the parcela.
        DevolucaoCredito confirmada = devolucaoCreditoService.confirmDevolucao(salva.getId());
        em.flush();
        assertThat(confirmada.getSituacao()).isEqualTo(SituacaoDevolucaoCredito.DEVOLVIDO);
        assertThat(jdbc.queryForObject("select valordevolvido from tribpagamentodebito where iddebitoparcelareceita = ?",
            BigDecimal.class, debito.idParcelaTributo)).isEqualByComparingTo("80.00");
        assertThat(dados.situacaoParcela(debito)).isEqualTo("ABERTO");

        // Only a refund still AGUARDANDO can be confirmed, so confirming twice is refused.
        assertThatThrownBy(() -> devolucaoCreditoService.confirmDevolucao(salva.getId()))
            .isInstanceOf(EloValidationException.class).hasMessage("Somente devoluções com a situação aguardando podem ser confirmadas");
        devolucao.setSituacao(SituacaoDevolucaoCredito.DEVOLVIDO.getDescricao());
        // With DEVOLVIDO in the DTO the update fails with the confirmation message. With
        // AGUARDANDO it fails with the alteration message, because the stored refund is no longer
        // AGUARDANDO.
        assertThatThrownBy(() -> devolucaoCreditoService.updateDevolucaoCredito(devolucao, salva.getId()))
            .isInstanceOf(EloValidationException.class).hasMessage("Somente devoluções com a situação aguardando podem ser confirmadas");
        devolucao.setSituacao(SituacaoDevolucaoCredito.AGUARDANDO.getDescricao());
        assertThatThrownBy(() -> devolucaoCreditoService.updateDevolucaoCredito(devolucao, salva.getId()))
            .isInstanceOf(EloValidationException.class).hasMessage("Somente devoluções com a situação aguardando podem ser alteradas");
    }

    /**
     * Sets the id on the given instance and returns that same instance.
     */
    private static MotivoDeducao referencia(MotivoDeducao motivo, Long id) {
        motivo.setId(id);
        return motivo;
    }
}
