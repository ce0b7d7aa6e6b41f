/*
 * Runs AtendimentoService inside one rolled-back transaction, over rows that PagamentoTestData
 * inserts through JdbcTemplate. A Keycloak security context is placed on a mock request so the
 * service sees a fresh random user as the signed-in attendant. The first test takes one attendance
 * through its whole life in order: it opens it, refuses a second one, switches cadastro, finishes
 * it, refuses a second finish, and then reads the daily counts and the average time. The other
 * tests seed a debit with a boleto for the debt and statement queries, and index a cadastro by
 * hand for the full-text searches.
 */
package br.com.ralronex.tributos.pagamento;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.EnderecoCadastroGeralDTO;
import br.com.ralronex.tributos.dto.ExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoCadastroGeralDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoDTO;
import br.com.ralronex.tributos.exception.AtendimentoException;
import br.com.ralronex.tributos.service.AtendimentoService;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collections;
import java.util.UUID;

import javax.persistence.EntityManager;

import org.hibernate.search.jpa.FullTextEntityManager;
import org.hibernate.search.jpa.Search;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.keycloak.KeycloakSecurityContext;
import org.keycloak.representations.AccessToken;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The attendance desk: opening, switching and closing an attendance of the signed-in user, the
 * open debts and statement of the cadastro attended, and the search of cadastros and persons.
 */
@SpringBootTest
@ActiveProfiles("test")
@Transactional
class AtendimentoServiceTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private EntityManager em;

    @Autowired
    private AtendimentoService atendimentoService;

    /**
     * Rebuilt before every test, so each test works on its own entidade, cadastro, pessoa and
     * debit ids.
     */
    private PagamentoTestData dados;

    /**
     * A random subject means every test starts with an attendant who holds no open attendance, so
     * the first save is never refused because of an earlier test.
     */
    private UUID atendente;

    @BeforeEach
    void dados() {
        dados = new PagamentoTestData(jdbc);
        atendente = UUID.randomUUID();
        AccessToken token = new AccessToken();
        token.setSubject(atendente.toString());
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The service reads the security context from the thread-bound request under the
        // KeycloakSecurityContext class name, and the token subject becomes the attendant that the
        // first test expects back from save.
        request.setAttribute(KeycloakSecurityContext.class.getName(), new KeycloakSecurityContext("token", token, null, null));
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    @AfterEach
    void limpa() {
        // Without this reset the request and its security context would stay bound to the thread
        // and be seen by the next test run on it.
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void atendimentoAbertoTrocadoDeCadastroEFinalizado() {
        AtendimentoDTO novo = new AtendimentoDTO();
        AtendimentoCadastroGeralDTO cadastro = new AtendimentoCadastroGeralDTO();
        cadastro.setIdCadastro(dados.cadastroGeral);
        novo.setCadastroGeral(cadastro);

        AtendimentoDTO aberto = atendimentoService.save(novo);
        assertThat(aberto.getAtendente()).isEqualTo(atendente);
        // The open attendance returned for the attendant must be the one just saved.
        assertThat(atendimentoService.loadAtendimentoUser(atendente)).hasValueSatisfying(atual -> assertThat(atual.getId()).isEqualTo(aberto.getId()));
        // The same attendant saves again while the first attendance is still open, which the
        // service refuses.
        assertThatThrownBy(() -> atendimentoService.save(novo))
            .isInstanceOf(AtendimentoException.class).hasMessage("Usuário não pode assumir mais um atendimento até finalizar os antigos");

        // A second cadastro row for the same pessoa, with a fresh id and exclusaologica 'N', gives
        // trocaCadastro a target that exists.
        Long outroCadastro = dados.id();
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica) values (?, 2, ?, ?, 'N')",
            outroCadastro, outroCadastro, dados.pessoa);
        atendimentoService.trocaCadastro(aberto.getId(), outroCadastro);
        // The history keeps both cadastros in the order they were attended: the original first,
        // then the one switched to.
        assertThat(atendimentoService.loadHistoricos(aberto.getId())).extracting(historico -> historico.getIdCadastro())
            .containsExactly(dados.cadastroGeral, outroCadastro);

        atendimentoService.finalizarAtendimento(aberto.getId());
        assertThat(atendimentoService.loadAtendimentoUser(atendente)).isEmpty();
        assertThatThrownBy(() -> atendimentoService.finalizarAtendimento(aberto.getId()))
            .isInstanceOf(AtendimentoException.class).hasMessage("Não é possível finalizar um atendimento com situação já finalizada");
        // The flush writes the finished attendance to the database, so the aggregate queries below
        // can count it within this uncommitted transaction.
        em.flush();
        assertThat(atendimentoService.findAtendimentosNosUltimosDias()).anySatisfy(dia -> {
            assertThat(dia.getData()).isEqualTo(LocalDate.now());
            assertThat(dia.getQuantidade()).isPositive();
        });
        assertThat(atendimentoService.getTempoMedioAtendimento().getValue()).isNotNull();
        // A fresh id from dados.id() has no cadastro row, so the switch fails with a not-found
        // message.
        assertThatThrownBy(() -> atendimentoService.trocaCadastro(aberto.getId(), dados.id()))
            .isInstanceOf(AtendimentoException.class).hasMessageContaining("não encontrado");
    }

    @Test
    void debitosEmAbertoEExtratoDoCadastro() {
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("150.00"), LocalDate.now().plusDays(20));
        // The debit is marked constituted before the open-debt queries run.
        jdbc.update("update tribdebito set constituido = 'S' where iddebito = ?", debito.id);
        // The insert adds a configuration row only when the table is empty, so exactly one row
        // exists without duplicating one that is already there.
        jdbc.update("insert into tribconfiguracaoinscricaocadastral (id) select 1 where not exists (select 1 from tribconfiguracaoinscricaocadastral)");

        // The single 150.00 parcela is the only open debt, and its boleto flag is set.
        assertThat(atendimentoService.findDebitosEmAberto(2L, dados.cadastroGeral)).singleElement().satisfies(parcela -> {
            assertThat(parcela.getValorPrincipal()).isEqualByComparingTo("150.00");
            assertThat(parcela.getEmiteBoleto()).isTrue();
        });
        // The total equals that one parcela, 150.00. No parcelamento was seeded, so that total is
        // zero.
        assertThat(atendimentoService.getValorTotalDebito(2L, dados.cadastroGeral).getValor()).isEqualByComparingTo("150.00");
        assertThat(atendimentoService.getValorTotalParcelamentos(dados.cadastroGeral).getValor()).isEqualByComparingTo("0");

        FiltroExtratoDebitoDTO filtro = new FiltroExtratoDebitoDTO();
        // The statement filter takes the summary DTO built from the managed entity of the seeded
        // cadastro.
        CadastroGeralResumidoDTO cadastro = CadastroGeralResumidoDTO.from(em.find(CadastroGeral.class, dados.cadastroGeral));
        filtro.getCadastros().add(cadastro);
        assertThat(atendimentoService.findExtratoDebitos(filtro, PageRequest.of(0, 10)).getContent())
            .extracting(ExtratoDebitoDTO::getParcela).containsExactly(1L);
        byte[] pdf = atendimentoService.imprimirExtratoDebitos(filtro);
        // Decoding as ISO-8859-1 maps each byte to one character, so the first four bytes compare
        // exactly with the PDF header.
        assertThat(new String(pdf, 0, 4, StandardCharsets.ISO_8859_1)).isEqualTo("%PDF");
    }

    @Test
    void buscaCadastrosEPessoas() {
        // The cadastro rows were written through JDBC, outside Hibernate, and the transaction
        // never commits. The entity therefore has to be indexed and flushed to the index by hand
        // before a full-text search can find it.
        FullTextEntityManager fullText = Search.getFullTextEntityManager(em);
        fullText.index(em.find(CadastroGeral.class, dados.cadastroGeral));
        fullText.flushToIndexes();

        CadastroGeralSearchParamsDTO busca = new CadastroGeralSearchParamsDTO();
        busca.setSearch(dados.cnpj);
        CadastroGeralSearchDTO encontrados = atendimentoService.searchCadastros(busca, PageRequest.of(0, 10));
        assertThat(encontrados.getCadastros().getContent()).extracting(EnderecoCadastroGeralDTO::getIdCadastro).contains(dados.cadastroGeral);
        // The facets returned with the hits group them by tipo de cadastro, and the seeded one
        // appears as MOBILIARIO.
        assertThat(encontrados.getFacets()).anySatisfy(facet -> assertThat(facet.getFacetValue()).isEqualTo("MOBILIARIO"));
        assertThat(atendimentoService.searchCadastrosByPessoa(dados.pessoa, PageRequest.of(0, 10), Collections.emptyList())
            .getCadastros().getContent()).extracting(EnderecoCadastroGeralDTO::getIdCadastro).containsExactly(dados.cadastroGeral);

        // Makes the pessoa the principal owner of the cadastro with 100 percent, so the name
        // search below can find that pessoa.
        jdbc.update("insert into tribproprietario (idkey, tribcadastrogeral_idkey, pessoa, principal, percentual) values (?, ?, ?, 'S', 100)",
            dados.id(), dados.cadastroGeral, dados.pessoa);
        assertThat(atendimentoService.searchPessoa("contribuinte de teste", PageRequest.of(0, 50)).getContent())
            .extracting(AtendimentoPessoaDTO::getCodigoPessoa).contains(dados.pessoa);
    }
}
