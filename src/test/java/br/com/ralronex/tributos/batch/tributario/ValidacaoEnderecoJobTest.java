/*
 * Runs the address validation job on comunicados built here with plain JDBC. For each notification
 * row it checks the situation and text the job writes, and it checks the comunicado's overall
 * flag. cadastroComEndereco creates a person with a main address and a type 2 cadastro for that
 * person. comunicado lists the given cadastros as rows numbered from 1, and validar launches the
 * job with the entidade, exercício and comunicado id. The flag starts at N.
 */
package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import java.util.Date;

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

/**
 * B7: the address validation of a comunicado, launched by its registered name, marks each notice by
 * the main address of its cadastro's person, and the comunicado as validated only when all are.
 */
@SpringBootTest
@ActiveProfiles("test")
class ValidacaoEnderecoJobTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private JobLauncher jobLauncher;

    @Autowired
    private JobRegistry jobRegistry;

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
    void validaOsEnderecosDasNotificacoes() throws Exception {
        Long comEndereco = cadastroComEndereco();
        // Three rows, one per outcome: the cadastro built with an address, the data's cadastro
        // whose person has no main address, and a fresh id that matches no cadastro, so no person
        // is found for it.
        Long comunicado = comunicado(comEndereco, dados.cadastroGeral, dados.id());

        JobExecution execucao = validar(comunicado);

        assertThat(execucao.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(jdbc.queryForList("select sequencia || ':' || situacao || ':' || descricaosituacao from tribcomunicadocadastro "
                + "where idcomunicado = ? order by sequencia", String.class, comunicado)).containsExactly(
                "1:ENDERECO_VALIDADO:Endereço validado com sucesso!",
                "2:PROBLEMA_NO_ENDERECO:Problema End.: Endereço principal não informado",
                "3:PROBLEMA_NO_ENDERECO:Pessoa não encontrada para essa notificação");
        // One row with a problem is enough to keep the flag at N.
        assertThat(jdbc.queryForObject("select enderecosvalidados from tribcomunicado where idcomunicado = ?", String.class, comunicado))
                .isEqualTo("N");

        // A comunicado whose only row has a valid address gets the flag set to S.
        Long valido = comunicado(comEndereco);
        assertThat(validar(valido).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(jdbc.queryForObject("select enderecosvalidados from tribcomunicado where idcomunicado = ?", String.class, valido))
                .isEqualTo("S");
    }

    private Long cadastroComEndereco() {
        // One fresh id is the key of the person, cadastro, city, district, street and address
        // rows. This links them to each other and keeps them apart from other runs.
        Long id = dados.id();
        jdbc.update("insert into pessoa (pessoa, cnpj_cpf, nome, tipopessoa, inativo) values (?, ?, 'Contribuinte com endereço', 'F', 'N')",
                id, String.format("%011d", id % 100000000000L));
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica) values (?, 2, ?, ?, 'N')", id, id, id);
        jdbc.update("insert into cidade (cidade, descricao) values (?, 'Cidade de teste')", id);
        jdbc.update("insert into bairro (bairro, cidade, descricao) values (?, ?, 'Centro')", id, id);
        jdbc.update("insert into logradouro (logradouro, cidade, descricao) values (?, ?, 'Rua das Flores')", id, id);
        // The state row is shared by all runs, so it is inserted only when missing.
        jdbc.update("insert into unidadefederacao (unidadefederacao) select 'PR' where not exists (select 1 from unidadefederacao "
                + "where unidadefederacao = 'PR')");
        // principal = 'S' marks this as the person's main address, which is the one the job
        // checks.
        jdbc.update("insert into pessoaendereco (id, pessoa, logradouro, numero, bairro, cidade, unidadefederacao, cep, principal) "
                + "values (?, ?, ?, 100, ?, ?, 'PR', 85800000, 'S')", id, id, id, id, id);
        return id;
    }

    private Long comunicado(Long... cadastros) {
        Long id = dados.id();
        jdbc.update("insert into tribcomunicado (entidade, exercicio, idcomunicado, enderecosvalidados) values (?, ?, ?, 'N')",
                dados.entidade, dados.exercicio, id);
        // sequencia follows the argument order starting at 1. The expected list in the test relies
        // on that order.
        for (int i = 0; i < cadastros.length; i++) {
            jdbc.update("insert into tribcomunicadocadastro (entidade, exercicio, idcomunicado, sequencia, tipocadastro, cadastrogeral) "
                    + "values (?, ?, ?, ?, 2, ?)", dados.entidade, dados.exercicio, id, i + 1, cadastros[i]);
        }
        return id;
    }

    private JobExecution validar(Long comunicado) throws Exception {
        // The date parameter gives each launch its own job instance.
        return jobLauncher.run(jobRegistry.getJob(JobType.COMUNICADO_VALIDACAO_ENDERECOS.getTipo()), new JobParametersBuilder()
                .addLong("entidade", dados.entidade).addLong("exercicio", dados.exercicio).addLong("idComunicado", comunicado)
                .addDate("data", new Date()).toJobParameters());
    }
}
