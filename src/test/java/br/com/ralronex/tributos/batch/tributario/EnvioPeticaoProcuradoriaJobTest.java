/*
 * Runs the lot-petition sending job end to end against the committed test database. A local AISE
 * web service is started once for the class, and its address and credentials are put into the
 * Spring properties before the context is built. Each test makes fresh rows through
 * JobsTributarioDados, signs in user 1234 in preparar and clears the security context in sair. The
 * single test seeds a lot holding one unsent and one already-sent petition and launches the job
 * through enviar. It then checks the step counts, the database flags and what the injected client
 * recorded, and finally launches with an unknown envio to check that it fails without sending
 * more.
 */
package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.procuradoria.client.EnvioPeticaoProcuradoria;
import br.com.ralronex.procuradoria.client.PeticaoProcuradoriaClient;
import br.com.ralronex.stubs.aise.AiseWebServiceStub;
import br.com.ralronex.tributos.domain.JobType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * B9: the petitions of a lot, launched by its registered name for an envio, go to the Procuradoria
 * (its client's stand-in keeps them) as one PDF each with its CDAs, printed by the AISE stand-in;
 * a petition already sent is skipped, and an unknown envio fails the job.
 */
@SpringBootTest
@ActiveProfiles("test")
class EnvioPeticaoProcuradoriaJobTest {

    private static final AiseWebServiceStub AISE = iniciaAise();

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private JobLauncher jobLauncher;

    @Autowired
    private JobRegistry jobRegistry;

    @Autowired
    private PeticaoProcuradoriaClient procuradoria;

    private JobsTributarioDados dados;

    @DynamicPropertySource
    static void aise(DynamicPropertyRegistry registry) {
        // Spring calls the supplier lazily, so it reads the port that was actually bound. The user
        // and password below must match those given to start in iniciaAise.
        registry.add("tributos.aise.ws-base-url", AISE::getBaseUrl);
        registry.add("tributos.aise.usuario", () -> "teste");
        registry.add("tributos.aise.senha", () -> "segredo");
    }

    @AfterAll
    static void paraAise() {
        AISE.stop();
    }

    @BeforeEach
    void preparar() {
        // A new instance per test draws new ids from the shared sequence, so rows never collide
        // with earlier tests or runs.
        dados = new JobsTributarioDados(jdbc);
        JobsTributarioDados.entrar("1234");
    }

    @AfterEach
    void sair() {
        JobsTributarioDados.sair();
    }

    @Test
    void enviaAsPeticoesDoLoteComSuasCdas() throws Exception {
        Long peticao = documento(30L, "N");
        Long cda1 = documento(20L, "N");
        Long cda2 = documento(20L, "N");
        // Links the petition to two CDAs; the page assertion below expects three pages for the
        // petition together with these two CDAs.
        jdbc.update("insert into tribdocumentopeticaocda (idpeticao, idcertidaodividaativa) values (?, ?), (?, ?)", peticao, cda1, peticao, cda2);
        // Already flagged 'S' as sent, so the job is expected to skip it, which gives the filter
        // count of 1 asserted below.
        Long jaEnviada = documento(30L, "S");
        Long lote = dados.id();
        // The lot is in SIMULACAO_GERADA and its usuario is '1234', the same AISE code that
        // preparar signs in.
        jdbc.update("insert into triblotepeticao (id, datasimulacao, usuario, situacao, filtro, ajuizardebitos, agruparporcontribuinte) "
                + "values (?, current_date, '1234', 'SIMULACAO_GERADA', '', 'S', 'N')", lote);
        // Puts both documents in the lot as items 1 and 2, each with its own id from the sequence.
        jdbc.update("insert into triblotepeticaoitem (id, idlotepeticao, iddocumentogerado, sequencia) values (?, ?, ?, 1), (?, ?, ?, 2)",
                dados.id(), lote, peticao, dados.id(), lote, jaEnviada);
        Long envio = dados.id();
        jdbc.update("insert into tribenviolotepeticao (id, idlotepeticao) values (?, ?)", envio, lote);
        // The client bean is shared by the whole Spring context and keeps its received list
        // between tests, so the checks use counts relative to this snapshot.
        int antes = procuradoria.getRecebidos().size();

        JobExecution execucao = enviar(lote, envio);

        assertThat(execucao.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // There is one step: one write for the unsent petition and one filtered item for the
        // petition already sent.
        assertThat(execucao.getStepExecutions()).singleElement().satisfies(passo -> {
            assertThat(passo.getWriteCount()).isEqualTo(1);
            assertThat(passo.getFilterCount()).isEqualTo(1);
        });
        // The job stores its own execution id in the envio row.
        assertThat(jdbc.queryForObject("select idjob from tribenviolotepeticao where id = ?", Long.class, envio)).isEqualTo(execucao.getId());
        assertThat(jdbc.queryForObject("select enviadoprocuradoria from tribdocumento where idkey = ?", String.class, peticao)).isEqualTo("S");
        assertThat(procuradoria.getRecebidos()).hasSize(antes + 1);
        EnvioPeticaoProcuradoria recebido = procuradoria.getRecebidos().get(antes);
        assertThat(recebido.getDocumento()).isEqualTo(peticao);
        try (PDDocument pdf = PDDocument.load(recebido.getArquivo())) {
            assertThat(pdf.getNumberOfPages()).isEqualTo(3);
        }

        // A fresh sequence value has no tribenviolotepeticao row, so the envio is unknown; the job
        // fails and the received list stays at antes + 1.
        JobExecution desconhecido = enviar(lote, dados.id());
        assertThat(desconhecido.getStatus()).isEqualTo(BatchStatus.FAILED);
        assertThat(procuradoria.getRecebidos()).hasSize(antes + 1);
    }

    /**
     * A document of the type whose number is its id.
     */
    private Long documento(Long tipo, String enviado) {
        Long id = dados.id();
        jdbc.update("insert into tribentidadetributacao (idkey) select ? where not exists (select 1 from tribentidadetributacao where idkey = ?)",
                dados.entidade, dados.entidade);
        jdbc.update("insert into tribdocumento (idkey, entidade, exercicio, tipodocumento, documento, tribentidadetributacao_idkey, "
                + "enviadoprocuradoria) values (?, ?, ?, ?, ?, ?, ?)", id, dados.entidade, dados.exercicio, tipo, id, dados.entidade, enviado);
        return id;
    }

    private JobExecution enviar(Long lote, Long envio) throws Exception {
        // The current-time "data" parameter makes every launch's parameters distinct, so Spring
        // Batch starts a new job instance instead of rejecting one that already completed with the
        // same parameters.
        return jobLauncher.run(jobRegistry.getJob(JobType.ENVIA_LOTE_PETICAO_PROCURADORIA.getTipo()), new JobParametersBuilder()
                .addLong("idLote", lote).addLong("idEnvioLotePeticao", envio).addDate("data", new Date()).toJobParameters());
    }

    private static AiseWebServiceStub iniciaAise() {
        try {
            // A static field initializer cannot throw a checked exception, so the IOException is
            // rethrown unchecked and fails class loading.
            return AiseWebServiceStub.start(0, "teste", "segredo");
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
