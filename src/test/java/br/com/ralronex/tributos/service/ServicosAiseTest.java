/*
 * Starts an AISE web service once per class from a static field, points the application's AISE
 * settings at it through dynamic properties and, before each test, gives it the test database. The
 * monetary-update test checks compound correction at the configured monthly rate. The inclusion
 * test creates a person through the service together with its AVULSO cadastro. Persons stored
 * outside the test transaction are deleted in an @AfterTransaction step, and the service is
 * stopped after all tests.
 */
package br.com.ralronex.tributos.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.stubs.aise.AiseWebServiceStub;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.parcelamento.AtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.dto.parcelamento.AtualizacaoMonetariaResponseDTO;
import br.com.ralronex.tributos.exception.AtualizacaoMonetariaException;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaAndCadastroAvulsoResponseDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.transaction.AfterTransaction;
import org.springframework.transaction.annotation.Transactional;

/**
 * Services that call the AISE web service (its stand-in): the monetary update (at 1% a month) and
 * the person created there with its AVULSO cadastro.
 */
@SpringBootTest
@ActiveProfiles("test")
@Transactional
class ServicosAiseTest {

    private static final AiseWebServiceStub AISE = iniciaAise();

    @Autowired
    private AtualizacaoMonetariaService atualizacaoMonetariaService;

    @Autowired
    private CadastroAvulsoService cadastroAvulsoService;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private Environment environment;

    /**
     * Id of the person the inclusion test created; null when there is nothing to delete.
     */
    private Long pessoaCriada;

    @BeforeEach
    void bancoDoAise() {
        // Gives the web service the application's own connection data, so both work on one
        // database.
        AISE.setBancoDeDados(environment.getProperty("spring.datasource.url"), environment.getProperty("spring.datasource.username"),
            environment.getProperty("spring.datasource.password"));
    }

    /**
     * The AISE stand-in commits the person it creates; it is removed once the test's transaction
     * is rolled back.
     */
    @AfterTransaction
    void removePessoaCriada() {
        // Address rows go first, then the person; the field is reset so a later test doesn't
        // delete again.
        if (pessoaCriada != null) {
            jdbc.update("delete from pessoaendereco where pessoa = ?", pessoaCriada);
            jdbc.update("delete from pessoa where pessoa = ?", pessoaCriada);
            pessoaCriada = null;
        }
    }

    private static AiseWebServiceStub iniciaAise() {
        try {
            // Started on port 0 with the credentials the dynamic properties repeat below; the real
            // URL is read back through getBaseUrl.
            AiseWebServiceStub aise = AiseWebServiceStub.start(0, "teste", "segredo");
            // 1% a month, the rate the monetary-update test's numbers rest on.
            aise.setTaxaMensalCorrecao(new BigDecimal("0.01"));
            return aise;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @DynamicPropertySource
    static void aise(DynamicPropertyRegistry registry) {
        // A supplier of the URL, read once the server has its port.
        registry.add("tributos.aise.ws-base-url", AISE::getBaseUrl);
        registry.add("tributos.aise.usuario", () -> "teste");
        registry.add("tributos.aise.senha", () -> "segredo");
    }

    @AfterAll
    static void paraAise() {
        AISE.stop();
    }

    @Test
    void atualizaOValorPelosMesesEntreAsDatas() {
        AtualizacaoMonetariaDTO atualizacao = new AtualizacaoMonetariaDTO();
        atualizacao.setValor(new BigDecimal("1000.00"));
        atualizacao.setDataBase(LocalDate.of(2024, 1, 10));
        atualizacao.setDataAtualizacao(LocalDate.of(2024, 4, 10));

        AtualizacaoMonetariaResponseDTO resposta = atualizacaoMonetariaService.generateAtualizacaoMonetaria(atualizacao);

        // Three months at 1%: 1.01^3 = 1.030301; 1000.00 × 1.030301 = 1030.301, shown as 1030.30;
        // 1030.30 − 1000.00 = 30.30 of correction.
        assertThat(resposta.getMeses()).isEqualTo(3L);
        assertThat(resposta.getFatorCorrecao()).isEqualByComparingTo("1.030301");
        assertThat(resposta.getValorAtualizado()).isEqualByComparingTo("1030.30");
        assertThat(resposta.getValorCorrecao()).isEqualByComparingTo("30.30");

        // Without dataBase the service raises AtualizacaoMonetariaException.
        atualizacao.setDataBase(null);
        assertThatThrownBy(() -> atualizacaoMonetariaService.generateAtualizacaoMonetaria(atualizacao))
            .isInstanceOf(AtualizacaoMonetariaException.class).hasMessageContaining("Informe valor, dataBase e dataAtualizacao");
    }

    @Test
    void incluiPessoaNoAiseESeuCadastroAvulso() {
        // Ensures vínculo 1 of type PRINCIPAL exists.
        jdbc.update("insert into tribvinculo (vinculo, tipovinculo) select 1, 'PRINCIPAL' where not exists (select 1 from tribvinculo where vinculo = 1)");
        // A value from the sequence makes the name and CPF unique per run and is a lower bound for
        // the new cadastro's code.
        Long codigo = jdbc.queryForObject("select nextval('s_tribcadastrogeral_cadastrogeral')", Long.class);
        IncluirPessoaRequestDTO pessoa = new IncluirPessoaRequestDTO();
        pessoa.setNome("Contribuinte avulso " + codigo);
        // E.g. codigo 12 gives the CPF 97000000012.
        pessoa.setCnpjCpf(String.format("%011d", 97000000000L + codigo));
        pessoa.setTipoPessoa("F");
        pessoa.setNumero(45L);
        pessoa.setCep(85800000L);

        IncluirPessoaAndCadastroAvulsoResponseDTO criado = cadastroAvulsoService.incluirCadastroAvulsoEPessoa(pessoa);
        // Stored before the assertions so the cleanup runs even if one fails.
        pessoaCriada = criado.getPessoa();

        // The name comes back upper-cased.
        assertThat(criado.getNome()).isEqualTo("CONTRIBUINTE AVULSO " + codigo);
        assertThat(criado.getTipoCadastro()).isEqualTo(TipoCadastro.AVULSO.getValue());
        // The new cadastro code must be larger than the code read before.
        assertThat(criado.getCadastroGeral()).isGreaterThan(codigo);
        assertThat(cadastroAvulsoService.existsByCnpjCpf(pessoa.getCnpjCpf())).isTrue();
        // The numero sent with the person ends up as the avulso cadastro's número.
        assertThat(cadastroAvulsoService.findCadastroAvulso(criado.getIdCadastroGeral()).getNumero()).isEqualTo(45L);
        // The person already exists at the AISE and has an AVULSO cadastro: that one is returned.
        assertThat(cadastroAvulsoService.incluirCadastroAvulsoEPessoa(pessoa).getIdCadastroGeral()).isEqualTo(criado.getIdCadastroGeral());
    }
}
