/*
 * Runs the carnê generation job through CalculoGeracaoCarneJobStarter against the database. The
 * success case builds a calculation in LOTE_GERADO with a two-parcela debit and a print lot. It
 * then checks the calculation, its cadastro's carnê and the boletos linked to that carnê. The
 * failure case goes through three refusals at the start of the job and then one carnê that fails,
 * to show how each one is recorded. entrar and sair frame every test.
 */
package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.service.batch.CalculoGeracaoCarneJobStarter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * B2: the carnês of the items of a calculation's print lots, each with a boleto per open parcela,
 * started by its starter; the calculation ends CARNE_GERADO, or ERRO_GERACAO_CARNE when a carnê
 * fails.
 */
@SpringBootTest
@ActiveProfiles("test")
class CalculoGeracaoCarneJobTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private CalculoGeracaoCarneJobStarter calculoGeracaoCarneJobStarter;

    private JobsTributarioDados dados;

    @BeforeEach
    void preparar() {
        dados = new JobsTributarioDados(jdbc);
        JobsTributarioDados.entrar("1234");
    }

    @AfterEach
    void sair() {
        JobsTributarioDados.sair();
    }

    @Test
    void geraOsCarnesDosLotesDeImpressao() throws Exception {
        Long calculo = dados.calculo("LOTE_GERADO");
        Long debito = dados.debitoConstituido(LocalDate.now().plusDays(20), new BigDecimal("60.00"), new BigDecimal("40.00"));
        Long cadastro = dados.calculoCadastro(calculo, debito);
        dados.loteImpressao(calculo, cadastro);

        JobExecution execucao = calculoGeracaoCarneJobStarter.startJob(calculo, null);

        assertThat(execucao.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // idjobcarne must hold the id of the execution that generated the carnês.
        Map<String, Object> calculoLido = jdbc.queryForMap("select situacao, idjobcarne from tribcalculo where id = ?", calculo);
        assertThat(calculoLido).containsEntry("situacao", "CARNE_GERADO").containsEntry("idjobcarne", execucao.getId());
        Map<String, Object> cc = jdbc.queryForMap("select entidadecarne, exerciciocarne, numerocarne, situacaocarne, erroemissaoboleto "
                + "from tribcalculocadastro where id = ?", cadastro);
        assertThat(cc).containsEntry("situacaocarne", "GERADO").containsEntry("exerciciocarne", dados.exercicio);
        // The carnê's boletos are reached through tribcarnebloqueto on entity, exercise and
        // number, and are sorted by due date to match the parcela order.
        List<Map<String, Object>> boletos = jdbc.queryForList("select b.valorprincipal, b.datavencimento from tribcarnebloqueto cb "
                + "join tribbloqueto b on b.entidade = cb.entidade and b.exerciciobloqueto = cb.exercicio and b.bloqueto = cb.bloqueto "
                + "where cb.entidade = ? and cb.exercicio = ? and cb.carne = ? order by b.datavencimento", cc.get("entidadecarne"),
                cc.get("exerciciocarne"), cc.get("numerocarne"));
        // stripTrailingZeros plus toPlainString compares the values regardless of scale; for
        // example, 60.00 becomes "60".
        assertThat(boletos).extracting(b -> ((BigDecimal) b.get("valorprincipal")).stripTrailingZeros().toPlainString())
                .containsExactly("60", "40");
    }

    @Test
    void recusaCalculoEmOutraSituacaoOuSemFormaDePagamentoEMarcaErroQuandoUmCarneFalha() throws Exception {
        Long simulado = dados.calculo("SIMULACAO_GERADA");
        // A calculation in SIMULACAO_GERADA is refused. The execution ends FAILED with the
        // message, and the calculation's situation is left unchanged.
        JobExecution recusada = calculoGeracaoCarneJobStarter.startJob(simulado, false);
        assertThat(recusada.getStatus()).isEqualTo(BatchStatus.FAILED);
        assertThat(recusada.getAllFailureExceptions()).extracting(Throwable::getMessage)
                .containsExactly("Não é possível gerar carnês para cálculo com situação Simulação gerada.");
        assertThat(jdbc.queryForObject("select situacao from tribcalculo where id = ?", String.class, simulado)).isEqualTo("SIMULACAO_GERADA");

        Long emGeracao = dados.calculo("GERANDO_CARNE");
        // A calculation already in GERANDO_CARNE is refused as being generated right now.
        assertThat(calculoGeracaoCarneJobStarter.startJob(emGeracao, false).getAllFailureExceptions()).extracting(Throwable::getMessage)
                .containsExactly(String.format("Os carnês do cálculo %d já estão sendo gerados. Por favor aguarde ou tente novamente.", emGeracao));

        Long semForma = dados.calculo("LOTE_GERADO");
        // Removing the calculation's payment forms triggers the refusal that names the debt by its
        // number and description.
        jdbc.update("delete from tribcalculoformapagamento where idcalculo = ?", semForma);
        assertThat(calculoGeracaoCarneJobStarter.startJob(semForma, false).getAllFailureExceptions()).extracting(Throwable::getMessage)
                .containsExactly(String.format("É necessário configurar pelo menos uma forma de pagamento para as seguintes dívidas \"%d - Dívida de teste\".",
                        dados.divida));

        Long comErro = dados.calculo("LOTE_GERADO");
        // A single parcela of 10.00 that fell due 40 days ago is the case in which this carnê
        // fails.
        Long vencido = dados.debitoConstituido(LocalDate.now().minusDays(40), new BigDecimal("10.00"));
        Long cadastro = dados.calculoCadastro(comErro, vencido);
        dados.loteImpressao(comErro, cadastro);
        // The job still ends COMPLETED. The failure is recorded on the calculation as
        // ERRO_GERACAO_CARNE and on the cadastro as ERRO, with no carnê number.
        assertThat(calculoGeracaoCarneJobStarter.startJob(comErro, false).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(jdbc.queryForObject("select situacao from tribcalculo where id = ?", String.class, comErro)).isEqualTo("ERRO_GERACAO_CARNE");
        assertThat(jdbc.queryForMap("select situacaocarne, numerocarne from tribcalculocadastro where id = ?", cadastro))
                .containsEntry("situacaocarne", "ERRO").containsEntry("numerocarne", null);
    }
}
