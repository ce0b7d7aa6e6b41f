/*
 * Loads fixture data for one entidade, runs the monthly-movement generation, then calls each
 * lookup service and repository for the month and checks the exact rows it returns. Credit and
 * debt numbers are read back with SQL rather than written into the expectations. Later assertions
 * reuse the deduction and update numbers returned by earlier lookups, so the lookups must run in
 * the order written. The last check drives the batch reader by hand with job parameters, and the
 * loaded rows are removed after the test.
 */
package br.com.ralronex.tributos.batch.simam;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import br.com.ralronex.tributos.batch.simam.atualizacaocredito.AtualizacaoCreditoParcelamentoBatchReader;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.SimamGeracaoDadosDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoParcelamentoConsultaDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.DeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.enums.TipoArquivoSimAm;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoDACustomRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoRepository;
import br.com.ralronex.tributos.service.simam.ArrecadacaoCreditoService;
import br.com.ralronex.tributos.service.simam.AtualizacaoDividaAtivaService;
import br.com.ralronex.tributos.service.simam.DeducaoCreditoDividaAtivaService;
import br.com.ralronex.tributos.service.simam.DeducaoCreditoService;
import br.com.ralronex.tributos.service.simam.InscricaoDividaAtivaService;
import br.com.ralronex.tributos.service.simam.LancamentoCreditoService;
import br.com.ralronex.tributos.service.simam.SimAmGeracaoDadosService;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.test.MetaDataInstanceFactory;
import org.springframework.batch.test.StepScopeTestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * The SIM-AM lookups of each record kind, called on the records the monthly movement of July 2025
 * forms for entidade 9105, and the reader of the updates its parcelamento took in.
 */
@SpringBootTest
@ActiveProfiles("test")
class ConsultasSimAmTest {

    /**
     * Also the idPessoa that every asserted row must carry.
     */
    private static final long ENTIDADE = 9105L;
    /**
     * Base added to small offsets such as B + 1, B + 4 and B + 31 to name fixture rows by id.
     */
    private static final long B = ENTIDADE * 1000;
    /**
     * Law act code expected in cdControleLeiAto in the rows that have one.
     */
    private static final long ATO = 79105L;
    /**
     * INICIO and FIM bound every lookup and also become the reader's dataInicial and dataFinal.
     */
    private static final LocalDate INICIO = LocalDate.of(2025, 7, 1);
    private static final LocalDate FIM = LocalDate.of(2025, 7, 31);

    @Autowired
    private DataSource dataSource;

    @Autowired
    private SimAmGeracaoDadosService simAmGeracaoDadosService;

    @Autowired
    private EntidadeRepository entidadeRepository;

    @Autowired
    private LancamentoCreditoService lancamentoCreditoService;

    @Autowired
    private DeducaoCreditoService deducaoCreditoService;

    @Autowired
    private DeducaoCreditoDividaAtivaService deducaoCreditoDividaAtivaService;

    @Autowired
    private AtualizacaoDividaAtivaService atualizacaoDividaAtivaService;

    @Autowired
    private ArrecadacaoCreditoService arrecadacaoCreditoService;

    @Autowired
    private InscricaoDividaAtivaService inscricaoDividaAtivaService;

    @Autowired
    private AtualizacaoCreditoRepository atualizacaoCreditoRepository;

    @Autowired
    private EstornoDeducaoCreditoRepository estornoDeducaoCreditoRepository;

    @Autowired
    private EstornoDeducaoCreditoDividaAtivaRepository estornoDeducaoCreditoDividaAtivaRepository;

    @Autowired
    private EstornoAtualizacaoMonetariaCreditoDACustomRepository estornoAtualizacaoMonetariaCreditoDACustomRepository;

    /**
     * Used only inside the step scope that parcelamento() opens, with the job parameters built
     * there.
     */
    @Autowired
    private AtualizacaoCreditoParcelamentoBatchReader atualizacaoCreditoParcelamentoBatchReader;

    private SimAmDados dados;

    @AfterEach
    void limpar() throws Exception {
        // Runs after each test, including a failed one, so the loaded rows do not stay in a
        // database other tests share.
        dados.limpar();
    }

    @Test
    void cadaConsultaDevolveOsRegistrosDoMes() throws Exception {
        // The year and month given here agree with INICIO and FIM and with the exercicio and
        // competencia of the generation below.
        dados = new SimAmDados(dataSource, ENTIDADE, 2025, "07", 1);
        dados.carregar("base", "movimentacao-mensal", "parcelamento");
        // Asks for the monthly movement files of the same entidade, year and month the data was
        // loaded for.
        SimamGeracaoDadosDTO geracao = new SimamGeracaoDadosDTO();
        geracao.setTipoArquivo(TipoArquivoSimAm.ARQUIVOS_DE_MOVIMENTACAO_MENSAL);
        geracao.setEntidade(ENTIDADE);
        geracao.setExercicio(2025L);
        geracao.setCompetencia(7L);
        geracao.setSubstituirCargaExistente(false);
        // The assertions that follow read rows this call writes, so they rely on it having
        // finished when it returns.
        simAmGeracaoDadosService.iniciarTarefa(geracao);

        // Read through the link table from debit B + 1, then used as nrCredito in every credit row
        // below.
        long credito = dados.contar("select lc.nrcredito from tcelanccredito lc join tcedebitolanccredito l on l.idtcelanccredito = lc.idtcelanccredito "
            + "where l.iddebitoparcelareceita = " + (B + 1));
        // The debt number, read the same way through the origin debit B + 4 of the enrolment.
        long divida = dados.contar("select i.nrdivida from tceinsccreditoda i join tcedebitoinsccreditoda l on l.idtceinsccreditoda = i.idtceinsccreditoda "
            + "where l.iddebitoparcelareceitaorigem = " + (B + 4));

        // debt A and the parcelled debt, launched on day 5 (the lookup of launches reads every entidade)
        assertThat(lancamentoCreditoService.findLancamentoCredito(ENTIDADE, INICIO, FIM))
            .extracting("idPessoa", "nrCredito", "nrAnoCredito", "idTipoNaturezaCredito", "idTipoCredito", "dtLancamento", "vlLancamento", "cdControleLeiAto")
            .contains(tuple(ENTIDADE, credito, 2025L, 1L, 1L, dia(5), valor("370.00"), ATO));
        // Kept so the reversal check can use the generated nrDeducao of the first deduction.
        List<DeducaoCreditoDTO> deducoes = deducaoCreditoService.findDeducaoCredito(ENTIDADE, INICIO, FIM);
        // containsExactly also fixes the order: the type 2 deduction of day 10 comes before the
        // type 3 deduction of day 22.
        assertThat(deducoes)
            .extracting("idPessoa", "nrCredito", "idTipoDeducaoCredito", "cdControleLeiAto", "dtDeducao", "vlDeducao", "dsMotivo")
            .containsExactly(tuple(ENTIDADE, credito, 2L, ATO, dia(10), valor("50.00"), "Remissão"),
                tuple(ENTIDADE, credito, 3L, ATO, dia(22), valor("4.00"), "Desconto à vista"));
        // The entidade is passed twice because the repository takes it for two parameters. All
        // three update types fall on day 20, and 3.00 + 5.00 + 2.00 add up to 10.00.
        assertThat(atualizacaoCreditoRepository.findAtualizacoes(ENTIDADE, ENTIDADE, INICIO, FIM))
            .extracting("idPessoa", "nrCredito", "idTipoAtualizacaoCredito", "dtAtualizacao", "vlAtualizacao")
            .containsExactly(tuple(ENTIDADE, credito, 1L, dia(20), valor("3.00")), tuple(ENTIDADE, credito, 2L, dia(20), valor("5.00")),
                tuple(ENTIDADE, credito, 3L, dia(20), valor("2.00")));
        // A single enrolment of 290.00 on day 15, whose debt year and base year both equal the
        // exercicio.
        assertThat(inscricaoDividaAtivaService.findInscricaoDividaAtiva(ENTIDADE, INICIO, FIM))
            .extracting("idPessoa", "nrDivida", "nrAnoDivida", "idTipoOperacaoCredito", "dtInscricao", "vlInscricao", "nrAnoBase", "cdControleLeiAto")
            .containsExactly(tuple(ENTIDADE, divida, 2025L, 1L, dia(15), valor("290.00"), 2025L, ATO));
        // Kept for the nrDeducao that the debt-deduction reversal must point to.
        List<DeducaoDividaAtivaDTO> deducoesDividaAtiva = deducaoCreditoDividaAtivaService.findDeducaoDividaAtiva(ENTIDADE, INICIO, FIM);
        assertThat(deducoesDividaAtiva)
            .extracting("idPessoa", "nrDivida", "nrAnoDivida", "idTipoDeducaoCredito", "dtDeducao", "vlDeducao", "dsMotivo")
            .containsExactly(tuple(ENTIDADE, divida, 2025L, 2L, dia(26), valor("60.00"), "Remissão"));
        // Kept for the nrAtualizacao of its single update, used by the update reversal below.
        List<AtualizacaoDividaAtivaDTO> atualizacoesDividaAtiva = atualizacaoDividaAtivaService.findAtualizacaoDividaAtiva(ENTIDADE, INICIO, FIM);
        assertThat(atualizacoesDividaAtiva)
            .extracting("idPessoa", "nrDivida", "idTipoAtualizacaoCredito", "cdControleLeiAto", "dtAtualizacao", "vlAtualizacao")
            .containsExactly(tuple(ENTIDADE, divida, 1L, ATO, dia(28), valor("10.00")));
        // payments of parcels 1 and 7 (principal, interest, fine, update) and of parcel 4 in dívida ativa
        assertThat(arrecadacaoCreditoService.findArrecadacaoCredito(ENTIDADE, INICIO, FIM))
            .extracting("idPessoa", "idTipoOrigemReceita", "idTipoArrecadacao", "nrCredito", "nrDivida", "nrMes", "nrAno", "vlArrecadacao")
            .containsExactly(tuple(ENTIDADE, 1L, 1L, credito, null, 7L, 2025L, valor("136.00")), tuple(ENTIDADE, 1L, 2L, credito, null, 7L, 2025L, valor("5.00")),
                tuple(ENTIDADE, 1L, 3L, credito, null, 7L, 2025L, valor("2.00")), tuple(ENTIDADE, 1L, 4L, credito, null, 7L, 2025L, valor("3.00")),
                tuple(ENTIDADE, 2L, 1L, null, divida, 7L, 2025L, valor("200.00")), tuple(ENTIDADE, 2L, 4L, null, divida, 7L, 2025L, valor("10.00")));

        // reversals of the cancellations of parcels 2 and 5 and of the payment of parcel 4
        Entidade entidade = entidadeRepository.findById(ENTIDADE).orElseThrow();
        // The reversal points to the first credit deduction and repeats its 50.00, so the whole
        // deduction of day 10 is reversed on day 29.
        assertThat(estornoDeducaoCreditoRepository.findEstornos(entidade, INICIO, FIM))
            .extracting("idPessoa", "nrDeducao", "nrAnoDeducao", "cdControleLeiAto", "dtEstorno", "vlEstorno", "dsMotivo")
            .containsExactly(tuple(ENTIDADE, deducoes.get(0).getNrDeducao(), 2025L, ATO, dia(29), valor("50.00"), "Estorno do cancelamento 1/2025"));
        // The debt deduction is handled the same way: its 60.00 of day 26 is reversed in full on
        // day 31.
        assertThat(estornoDeducaoCreditoDividaAtivaRepository.findLancamentos(entidade, INICIO, FIM))
            .extracting("idPessoa", "nrDeducao", "nrAnoDeducao", "dtEstorno", "vlEstorno", "dsMotivo")
            .containsExactly(tuple(ENTIDADE, deducoesDividaAtiva.get(0).getNrDeducao(), 2025L, dia(31), valor("60.00"), "Estorno do cancelamento 3/2025"));
        // The update of 10.00 made on day 28 is reversed in full on day 31.
        assertThat(estornoAtualizacaoMonetariaCreditoDACustomRepository.findEstornos(entidade, INICIO, FIM))
            .extracting("idPessoa", "nrAtualizacao", "nrAnoAtualizacao", "dtEstorno", "vlEstorno", "dsMotivo")
            .containsExactly(tuple(ENTIDADE, atualizacoesDividaAtiva.get(0).getNrAtualizacao(), 2025L, dia(31), valor("10.00"), "Pagamento sem compensação"));

        // update, interest and fine the parcelamento of day 25 took in for the parcel it settled
        assertThat(parcelamento())
            .extracting("idTipoAtualizacaoCredito", "nrCredito", "dtAtualizacao", "cdControleLeiAto", "vlAtualizacao", "idDebitoParcelaReceita", "idPagamentoBloqueto", "idParcelamento")
            .containsExactly(tuple(1L, credito, dia(25), ATO, valor("6.00"), B + 31, 0L, B + 1), tuple(2L, credito, dia(25), ATO, valor("4.00"), B + 31, 0L, B + 1),
                tuple(3L, credito, dia(25), ATO, valor("2.00"), B + 31, 0L, B + 1));
    }

    /**
     * Builds a step execution that carries four job parameters for the reader. The dates are
     * converted to java.util.Date because addDate takes that type.
     */
    private List<AtualizacaoCreditoParcelamentoConsultaDTO> parcelamento() throws Exception {
        StepExecution passo = MetaDataInstanceFactory.createStepExecution(new JobParametersBuilder()
            .addLong("entidade", ENTIDADE)
            .addLong("exercicio", 2025L)
            .addDate("dataInicial", DateUtils.localDateToDate(INICIO))
            .addDate("dataFinal", DateUtils.localDateToDate(FIM))
            .toJobParameters());
        // doInStepScope registers passo as the current step for the duration of the call, so
        // step-scoped beans resolve from its parameters.
        return StepScopeTestUtils.doInStepScope(passo, () -> {
            List<AtualizacaoCreditoParcelamentoConsultaDTO> linhas = new ArrayList<>();
            // open must come before the first read, and it receives the step's execution context.
            atualizacaoCreditoParcelamentoBatchReader.open(passo.getExecutionContext());
            // read returns null at the end of the input, which ends the loop.
            for (var linha = atualizacaoCreditoParcelamentoBatchReader.read(); linha != null; linha = atualizacaoCreditoParcelamentoBatchReader.read()) {
                linhas.add(linha);
            }
            // Closed inside the scope, after the last read, so the reader's resources are released
            // before the scope ends.
            atualizacaoCreditoParcelamentoBatchReader.close();
            return linhas;
        });
    }

    /**
     * A day in the month INICIO belongs to; dia(31) is FIM.
     */
    private static LocalDate dia(int dia) {
        return INICIO.withDayOfMonth(dia);
    }

    /**
     * Built from text so the scale is kept, because AssertJ compares tuple values with equals and
     * BigDecimal equals treats 370.00 and 370 as different.
     */
    private static BigDecimal valor(String valor) {
        return new BigDecimal(valor);
    }
}
