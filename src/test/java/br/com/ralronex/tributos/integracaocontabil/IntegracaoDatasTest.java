/*
 * Posts a JSON array of days to /api/integracao-contabil/integrar-datas, which starts
 * asynchronously. integrar checks that the async work started and dispatches it, and execucao then
 * polls the execution table until the day's task is no longer PROCESSANDO. The assertions read the
 * lots, the patrimonial items, the outbox rows, the day's situation and the notifications filtered
 * by user and task. Each test builds its own IntegracaoContabilTestData. The second test briefly
 * puts a task back to PROCESSANDO to get the refusal, and restores ERRO in finally.
 */
package br.com.ralronex.tributos.integracaocontabil;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Whole movement days sent to accounting in a background task (R39): the payment lots, reversals
 * and credit reversals of the day become financial lots and its cancellations and launches a
 * patrimonial integration, all published through the outbox, the day is closed and the user
 * notified; a day with an open lot or already integrated ends the task in error, and a day another
 * running task holds is refused. The task runs on its own thread, so the rows are committed.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class IntegracaoDatasTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * A random user id for each test instance; the token carries it, and notificacoes filters the
     * stub_notificacao rows by it.
     */
    private final String usuario = UUID.randomUUID().toString();

    private String bearer;

    @BeforeEach
    void preparar() throws Exception {
        // A token minted for that user before each test.
        bearer = "Bearer " + DevToken.mint(usuario, "joao", "1234");
    }

    /**
     * Sends the days as a JSON array of LocalDate.toString values, so two days become ["d1","d2"].
     * It expects the request to go asynchronous and returns the dispatched result, whose status is
     * the endpoint's answer.
     */
    private ResultActions integrar(LocalDate... dias) throws Exception {
        MvcResult resultado = mockMvc.perform(post("/api/integracao-contabil/integrar-datas").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(Stream.of(dias).map(dia -> "\"" + dia + "\"").collect(Collectors.joining(",", "[", "]"))))
            .andExpect(request().asyncStarted())
            .andReturn();
        return mockMvc.perform(asyncDispatch(resultado));
    }

    /**
     * The last execution of the last task of the day, once it stopped running.
     */
    private Map<String, Object> execucao(LocalDate dia) throws InterruptedException {
        // Finds the newest task that has a DATA_INTEGRACAO parameter equal to the day in
        // yyyy-MM-dd form, and takes that task's latest execution row.
        String sql = "select e.idtarefaassincrona as tarefa, e.situacao, e.mensagemerro from tribtarefaassincronaexecucao e "
                + "where e.idtarefaassincrona = (select max(p.idtarefaassincrona) from tribtarefaassincronaparametro p "
                + "where p.chave = 'DATA_INTEGRACAO' and p.valor = ?) order by e.id desc limit 1";
        // Polls up to 120 times, 250 ms apart (about 30 seconds), because the task runs on its own
        // thread; no row yet, or a row still PROCESSANDO, means it keeps waiting.
        for (int i = 0; i < 120; i++) {
            List<Map<String, Object>> execucoes = jdbc.queryForList(sql, dia.toString());
            if (!execucoes.isEmpty() && !"PROCESSANDO".equals(execucoes.get(0).get("situacao"))) {
                return execucoes.get(0);
            }
            Thread.sleep(250);
        }
        // A task still running after every poll fails the test.
        throw new AssertionError("A integração do dia " + dia + " não terminou.");
    }

    /**
     * Titles of the notifications sent to the test's user whose metadata JSON holds "tarefa":<id>.
     */
    private List<String> notificacoes(Object tarefa) {
        return jdbc.queryForList("select titulo from stub_notificacao where usuario = cast(? as uuid) and metadados like ?",
                String.class, usuario, "%\"tarefa\":" + tarefa + "%");
    }

    /**
     * The day's movement situation for the data's entidade; queryForObject needs exactly one row.
     */
    private String situacaoDoDia(IntegracaoContabilTestData dados) {
        return jdbc.queryForObject("select situacao from tribmovimentacaodiaria where entidade = ? and data = ?", String.class,
                dados.entidade, dados.dia);
    }

    @Test
    void integracaoDeDiasCompletos() throws Exception {
        IntegracaoContabilTestData dados = new IntegracaoContabilTestData(jdbc);
        // A closed lot that holds the day's payments.
        Long lote = dados.lote("FECHADO");
        // Three tributo parcelas of 100, 50 and 80; the 80 one is created with 1 instead of 0 and
        // is the one cancelled below.
        Long parcela1 = dados.parcelaTributo(new BigDecimal("100"), 0);
        Long parcela2 = dados.parcelaTributo(new BigDecimal("50"), 0);
        Long parcela3 = dados.parcelaTributo(new BigDecimal("80"), 1);
        // A 100 payment that also carries 5. The 50 payment is then reversed, there is a credit of
        // 30 with 4, and the 80 parcela is cancelled with 8.
        dados.pagamento(lote, parcela1, "100", "5", "0", "0", "0");
        dados.estorno(dados.pagamento(lote, parcela2, "50", "0", "0", "0", "0"), parcela2, false);
        dados.credito(lote, "30", "4");
        dados.cancelamento(parcela3, "80", "8");

        // The async dispatch answers 200; the outcome is read from the task's execution row.
        integrar(dados.dia).andExpect(status().isOk());

        Map<String, Object> execucao = execucao(dados.dia);
        assertThat(execucao.get("situacao")).isEqualTo("FINALIZADA");
        assertThat(situacaoDoDia(dados)).isEqualTo("INTEGRADO");
        // The day's lots for the data's bank account, each with the sum of its items'
        // valortributo, ordered by tipolote.
        List<Map<String, Object>> lotes = jdbc.queryForList("select l.id, l.tipolote, l.situacaointegracaocontabil, sum(i.valortributo) as valor "
                + "from loteintegracaocontabil l join loteitemintegracaocontabil i on i.idlote = l.id join tribcontabancaria c on c.id = l.idcontabancaria "
                + "where l.datalote = ? and c.id = ? group by l.id, l.tipolote, l.situacaointegracaocontabil order by l.tipolote", dados.dia, dados.contaBancaria);
        assertThat(lotes).extracting(l -> l.get("tipolote")).containsExactly("ESTORNO_CREDITO", "ESTORNO_PAGAMENTO", "PAGAMENTO");
        // The sums with trailing zeros stripped: ESTORNO_CREDITO 4 comes from the credit's 4,
        // ESTORNO_PAGAMENTO 50 from the reversed payment, and PAGAMENTO 155 = 100 + 5 + 50, where
        // the reversed payment still counts.
        assertThat(lotes).extracting(l -> ((BigDecimal) l.get("valor")).stripTrailingZeros().toPlainString()).containsExactly("4", "50", "155");
        assertThat(lotes).extracting(l -> l.get("situacaointegracaocontabil")).containsOnly("AGUARDANDO_CONTABILIZACAO");
        // Each lot is published to stub_outbox exactly once; the trailing comma in "id":<id>,
        // keeps id 12 from matching 123.
        for (Map<String, Object> l : lotes) {
            assertThat(jdbc.queryForObject("select count(*) from stub_outbox where tipo = 'IntegracaoContabilPayload' and payload like ?",
                    Integer.class, "%\"id\":" + l.get("id") + ",%")).isEqualTo(1);
        }
        // The day's patrimonial items, grouped by movement type and classification.
        List<Map<String, Object>> patrimonial = jdbc.queryForList("select i.tipomovimento, i.classificacaotributo, sum(i.valor) as valor "
                + "from integracaopatrimonial p join itemintegracaopatrimonial i on i.idintegracaopatrimonial = p.id "
                + "where p.entidade = ? and p.datamovimento = ? group by i.tipomovimento, i.classificacaotributo order by 1, 2", dados.entidade, dados.dia);
        // CANCELAMENTO P 80 and J 8 come from the cancellation of 80 with 8, and INSCRICAO_DIVERSA
        // P 230 equals 100 + 50 + 80, the values of the three parcelas.
        assertThat(patrimonial).extracting(i -> i.get("tipomovimento") + " " + i.get("classificacaotributo") + " "
                + ((BigDecimal) i.get("valor")).stripTrailingZeros().toPlainString())
            .containsExactly("CANCELAMENTO J 8", "CANCELAMENTO P 80", "INSCRICAO_DIVERSA P 230");
        // A single patrimonial integration exists for the entidade and day, and it is published
        // once too.
        Long idPatrimonial = jdbc.queryForObject("select id from integracaopatrimonial where entidade = ? and datamovimento = ?", Long.class,
                dados.entidade, dados.dia);
        assertThat(jdbc.queryForObject("select count(*) from stub_outbox where tipo = 'IntegracaoPatrimonialPayload' and payload like ?",
                Integer.class, "%\"id\":" + idPatrimonial + ",%")).isEqualTo(1);
        // The task id from the execution row, used to match the notification metadata and titles.
        Object tarefa = execucao.get("tarefa");
        assertThat(notificacoes(tarefa)).containsExactlyInAnyOrder(
                "Iniciada a integração contábil de dias da tarefa " + tarefa,
                "Finalizada a integração contábil de dias da tarefa " + tarefa);

        // The day is closed now: integrating it again ends the new task in error.
        integrar(dados.dia).andExpect(status().isOk());
        // The second run finds the day already INTEGRADO, and its message shows the day as
        // dd/MM/yyyy.
        assertThat(execucao(dados.dia).get("mensagemerro")).isEqualTo(String.format("A movimentação do dia %s já foi integrada à contabilidade.",
                dados.dia.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
    }

    @Test
    void diaComLoteAbertoOuEmIntegracao() throws Exception {
        // The earlier day has a closed lot with a 10 payment that could be integrated on its own.
        IntegracaoContabilTestData anterior = new IntegracaoContabilTestData(jdbc);
        anterior.pagamento(anterior.lote("FECHADO"), anterior.parcelaTributo(new BigDecimal("10"), 0), "10", "0", "0", "0", "0");
        IntegracaoContabilTestData dados = new IntegracaoContabilTestData(jdbc);
        Long aberto = dados.lote("ABERTO");
        dados.pagamento(aberto, dados.parcelaTributo(new BigDecimal("10"), 0), "10", "0", "0", "0", "0");
        // The day's movement row starts in TRIBUTACAO, and it must keep that value after the
        // failed run.
        jdbc.update("insert into tribmovimentacaodiaria (entidade, data, situacao) values (?, ?, 'TRIBUTACAO')", dados.entidade, dados.dia);

        // Both days run in one task, and the second day's open lot fails the whole task.
        integrar(anterior.dia, dados.dia).andExpect(status().isOk());
        Map<String, Object> execucao = execucao(dados.dia);
        assertThat(execucao.get("situacao")).isEqualTo("ERRO");
        // The message names the day and the open lot as id/exercicio.
        assertThat(execucao.get("mensagemerro")).isEqualTo(String.format("Data %s possuí lote(s) em aberto %d/%d.",
                dados.dia.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), aberto, dados.exercicio));
        assertThat(situacaoDoDia(dados)).isEqualTo("TRIBUTACAO");
        // nothing of the run stays, not even the lot of the day before the open one
        assertThat(jdbc.queryForObject("select count(*) from loteintegracaocontabil where datalote in (?, ?)", Integer.class,
                anterior.dia, dados.dia)).isZero();
        // The failed task still sends both its start and its error notification.
        Object tarefa = execucao.get("tarefa");
        assertThat(notificacoes(tarefa)).containsExactlyInAnyOrder(
                "Iniciada a integração contábil de dias da tarefa " + tarefa,
                "Ocorreu um erro na integração contábil de dias da tarefa " + tarefa);

        // While a task integrating the day runs, another request for it is refused.
        jdbc.update("update tribtarefaassincronaexecucao set situacao = 'PROCESSANDO' where idtarefaassincrona = ?", tarefa);
        // The finished task is put back to PROCESSANDO so the new request sees a running
        // integration for the day; finally sets it back to ERRO so that later polls and runs do
        // not wait on it.
        try {
            // integrar still expects the async start, so the refusal arrives on dispatch as a 400
            // with the text in $.message.
            integrar(dados.dia)
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message", is("Já existe uma integração contábil em execução para uma das datas informadas.")));
        } finally {
            jdbc.update("update tribtarefaassincronaexecucao set situacao = 'ERRO' where idtarefaassincrona = ?", tarefa);
        }
    }
}
