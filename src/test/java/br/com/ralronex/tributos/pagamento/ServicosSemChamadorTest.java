/*
 * Drives several tributos service beans end to end inside a Spring Boot test context with the
 * "test" profile: payment reversal and rehabilitation, debit cancellation by tributo and its
 * reversal, reversal of a dívida ativa book, petition lot simulation and printing, and a group of
 * registration services. Each test seeds rows through PagamentoTestData and JdbcTemplate, calls a
 * service, flushes the EntityManager so pending JPA writes reach the database, and then reads the
 * tables back with plain SQL. Before every test, a Keycloak principal for user 1234 is bound to
 * both the request context and the Spring Security context, so the services record "1234" as the
 * acting user. The class-level transaction rolls each test back, except for the printing test,
 * which runs without one.
 */
package br.com.ralronex.tributos.pagamento;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.stubs.aise.AiseWebServiceStub;
import br.com.ralronex.stubs.unico.UnicoArquivosStandIn;
import br.com.ralronex.tributos.domain.EstornoPagamento;
import br.com.ralronex.tributos.domain.EstornoPagamentoId;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoDeducao;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;
import br.com.ralronex.tributos.domain.mobiliario.Servico;
import br.com.ralronex.tributos.dto.CadastroMobiliarioServicoDTO;
import br.com.ralronex.tributos.dto.CancelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.CancelamentoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.ImobiliariaDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.LivroParcelaEstornoDTO;
import br.com.ralronex.tributos.dto.RepresentanteLegalDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoTributosFormDTO;
import br.com.ralronex.tributos.dto.documento.peticao.GeracaoLotePeticaoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoPagamentoItemSelecionadoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteManualDTO;
import br.com.ralronex.tributos.dto.pagamento.ReabilitacaoEstornoPagamentoDTO;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.DocumentoTipoUsuarioService;
import br.com.ralronex.tributos.service.EnderecoCorrespondenciaService;
import br.com.ralronex.tributos.service.EstornoPagamentoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.ImobiliariaService;
import br.com.ralronex.tributos.service.LivroEstornoService;
import br.com.ralronex.tributos.service.LivroService;
import br.com.ralronex.tributos.service.MobiliarioServicoService;
import br.com.ralronex.tributos.service.PagamentoLoteManualService;
import br.com.ralronex.tributos.service.ParcelamentoService;
import br.com.ralronex.tributos.service.QuadriculaService;
import br.com.ralronex.tributos.service.RepresentanteLegalService;
import br.com.ralronex.tributos.service.TributoService;
import br.com.ralronex.tributos.service.ValidaCancelamentoDebitoService;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;
import br.com.ralronex.tributos.service.cancelamento.EstornoCancelamentoDebitoService;
import br.com.ralronex.tributos.service.documento.peticao.LotePeticaoService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import javax.persistence.EntityManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.keycloak.KeycloakPrincipal;
import org.keycloak.KeycloakSecurityContext;
import org.keycloak.adapters.RefreshableKeycloakSecurityContext;
import org.keycloak.adapters.springsecurity.account.SimpleKeycloakAccount;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.keycloak.representations.AccessToken;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Services of the first commit whose callers are missing, through the Spring context: they are beans, and the
 * central path of each reversal family (payment, debit cancellation, dívida ativa book) and of the petition lot
 * works on data made here, signed in as AISE user 1234.
 */
@SpringBootTest
@ActiveProfiles("test")
@Transactional
class ServicosSemChamadorTest {

    /**
     * Used to fetch beans by type, both for the bean-presence check and for the registration
     * services that have no injected field.
     */
    @Autowired
    private ApplicationContext context;

    /**
     * Seeds rows and reads columns back directly. It does not see JPA changes still pending in the
     * persistence context, which is why every service call that writes is followed by em.flush()
     * before a query.
     */
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * flush() pushes pending entity changes to the database so the JDBC checks see them. clear()
     * detaches everything so later reads come from the tables. find() loads reference rows by id.
     */
    @Autowired
    private EntityManager em;

    @Autowired
    private PagamentoLoteManualService pagamentoLoteManualService;

    @Autowired
    private EstornoPagamentoService estornoPagamentoService;

    @Autowired
    private CancelamentoDebitoService cancelamentoDebitoService;

    @Autowired
    private EstornoCancelamentoDebitoService estornoCancelamentoDebitoService;

    @Autowired
    private LivroService livroService;

    @Autowired
    private LivroEstornoService livroEstornoService;

    @Autowired
    private LotePeticaoService lotePeticaoService;

    /**
     * Needed by the printing test, whose method runs with no transaction, to open one around each
     * printPeticao call through TransactionTemplate.
     */
    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * Static, so it is started when the class loads, before the Spring context is built, and its
     * base URL can be handed to the context through the DynamicPropertySource method.
     */
    private static final AiseWebServiceStub AISE = iniciaAise();

    /**
     * Must stay declared before UNICO. Static fields initialize in textual order, and iniciaUnico
     * reads this folder, so swapping the two would pass null.
     */
    private static final Path PASTA_UNICO = criaPasta();

    private static final UnicoArquivosStandIn UNICO = iniciaUnico();

    /**
     * Rebuilt before every test. It supplies the ids the tests share (entidade, exercicio, pessoa,
     * cadastroGeral, divida, convenio, motivoDeducao) and fresh numbers from id().
     */
    private PagamentoTestData dados;

    /**
     * Builds one access token with a random subject, preferred username "1234" and the
     * usuario_aise claim "1234". It exposes that token two ways: as a KeycloakSecurityContext
     * request attribute stored under that class's name, and as the authentication in
     * SecurityContextHolder. This covers code that reads the user from either place.
     */
    @BeforeEach
    void entrarComoUsuario1234() {
        dados = new PagamentoTestData(jdbc);
        AccessToken token = new AccessToken();
        token.subject(UUID.randomUUID().toString());
        token.setPreferredUsername("1234");
        token.setOtherClaims("usuario_aise", "1234");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setAttribute(KeycloakSecurityContext.class.getName(), new KeycloakSecurityContext("token", token, null, null));
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        RefreshableKeycloakSecurityContext contexto = new RefreshableKeycloakSecurityContext(null, null, "token", token, null, null, null);
        SimpleKeycloakAccount conta = new SimpleKeycloakAccount(new KeycloakPrincipal<>(token.getSubject(), contexto), Set.of(), contexto);
        SecurityContextHolder.getContext().setAuthentication(new KeycloakAuthenticationToken(conta, false));
    }

    /**
     * Both holders are bound to the current thread. Resetting them keeps the signed-in user from
     * leaking into whatever runs next on the same thread.
     */
    @AfterEach
    void sair() {
        RequestContextHolder.resetRequestAttributes();
        SecurityContextHolder.clearContext();
    }

    /**
     * Runs before the context starts. The method references defer reading the base URLs until the
     * properties are resolved.
     */
    @DynamicPropertySource
    static void servidorDeRelatorios(DynamicPropertyRegistry registry) {
        registry.add("tributos.aise.ws-base-url", AISE::getBaseUrl);
        registry.add("tributos.unico.arquivos-url", UNICO::getUrlBase);
    }

    /**
     * getBean(Class) throws when no bean of that type exists, so the loop fails on the first
     * missing service before isNotNull is even reached.
     */
    @Test
    void servicosSemChamadorSaoBeans() {
        Stream.of(TributoService.class, EnderecoCorrespondenciaService.class, QuadriculaService.class, DocumentoTipoUsuarioService.class,
                ImobiliariaService.class, MobiliarioServicoService.class, RepresentanteLegalService.class, EstornoPagamentoService.class,
                LivroService.class, LivroEstornoService.class, EstornoCancelamentoDebitoService.class, LotePeticaoService.class,
                CancelamentoDebitoService.class, ValidaCancelamentoDebitoService.class, DebitoService.class, GeraDebitoService.class,
                ParcelamentoService.class)
            .forEach(tipo -> assertThat(context.getBean(tipo)).isNotNull());
    }

    @Test
    void estornaEReabilitaUmPagamento() {
        // An 80.00 debit due in five days with a boleto. Paying that boleto through a manual lot
        // of the data set's convenio and exercicio is what turns the parcel to PAGO.
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("80.00"), LocalDate.now().plusDays(5));
        PagamentoLoteManualDTO lote = new PagamentoLoteManualDTO();
        lote.setConvenio(dados.convenio);
        lote.setExercicio(dados.exercicio);
        lote.setDataMovimento(LocalDate.now());
        lote.getBoletos().add(debito.boleto);
        pagamentoLoteManualService.salvarPagamentoLote(lote);
        // The payment id created by the lot save is read straight from the boleto link table,
        // because the reversal selects payments by exercicio and this id.
        Long pagamento = jdbc.queryForObject("select pagamento from tribpagamentobloqueto where idbloqueto = ?", Long.class, debito.boleto);
        assertThat(dados.situacaoParcela(debito)).isEqualTo("PAGO");

        // An estorno with no selected payment is rejected before any other check.
        EstornoPagamentoDTO estorno = new EstornoPagamentoDTO();
        assertThatThrownBy(() -> estornoPagamentoService.estornarPagamento(estorno))
            .isInstanceOf(EloValidationException.class).hasMessageContaining("pelo menos um pagamento");
        EstornoPagamentoItemSelecionadoDTO selecionado = new EstornoPagamentoItemSelecionadoDTO();
        selecionado.setExercicio(dados.exercicio);
        selecionado.setPagamento(pagamento);
        estorno.getSelecionados().add(selecionado);
        estorno.setData(LocalDate.now());
        estorno.setMotivoEstorno("Pago em duplicidade");
        // The same DTO now carries one selected payment, a date and a reason, and the reversal
        // succeeds.
        estornoPagamentoService.estornarPagamento(estorno);
        em.flush();

        // After the reversal, the parcel is open again and the receipt row of the parcel tributo
        // is flagged estorno = 'S'.
        assertThat(dados.situacaoParcela(debito)).isEqualTo("ABERTO");
        assertThat(jdbc.queryForObject("select estorno from tribpagamentodebito where iddebitoparcelareceita = ?", String.class,
                debito.idParcelaTributo)).isEqualTo("S");
        // Exactly one reversal is stored for the payment. It carries the signed-in user and the
        // bank account of the data set, and its number is quoted at the start of the debit
        // observation.
        var estornos = estornoPagamentoService.getEstornoPagamentosById(dados.entidade, dados.exercicio, pagamento);
        assertThat(estornos).hasSize(1);
        assertThat(estornos.get(0).getUsuario()).isEqualTo("1234");
        assertThat(estornos.get(0).getContaBancariaEstorno()).isEqualTo(dados.contaBancaria);
        assertThat(observacoes(debito)).anyMatch(texto -> texto.startsWith("Estorno de Pagamento " + estornos.get(0).getEstorno()));
        // Sending the same selection again is refused, so a payment can be reversed only once
        // while the reversal stands.
        assertThatThrownBy(() -> estornoPagamentoService.estornarPagamento(estorno))
            .isInstanceOf(EloValidationException.class).hasMessageContaining("já está estornado");

        // The reversal key is rebuilt from the three fields of the stored reversal: entidade,
        // exercicio and estorno.
        EstornoPagamentoId id = new EstornoPagamentoId();
        id.setEntidade(estornos.get(0).getEntidade());
        id.setExercicio(estornos.get(0).getExercicio());
        id.setEstorno(estornos.get(0).getEstorno());
        ReabilitacaoEstornoPagamentoDTO reabilitacao = new ReabilitacaoEstornoPagamentoDTO();
        reabilitacao.setData(LocalDate.now());
        reabilitacao.setMotivo("Estorno indevido");
        // Rehabilitation marks the reversal as rehabilitated, sets the parcel back to PAGO and
        // writes its own observation. A second rehabilitation of the same reversal is refused.
        EstornoPagamento reabilitado = estornoPagamentoService.reabilitarEstorno(id, reabilitacao);
        em.flush();
        assertThat(reabilitado.getReabilitado()).isTrue();
        assertThat(dados.situacaoParcela(debito)).isEqualTo("PAGO");
        assertThat(observacoes(debito)).anyMatch(texto -> texto.startsWith("Reabilitação de Estorno de Pagamento"));
        assertThatThrownBy(() -> estornoPagamentoService.reabilitarEstorno(id, reabilitacao))
            .isInstanceOf(EloValidationException.class).hasMessageContaining("Não é permitido reabilitar");
    }

    @Test
    void cancelaUmTributoEEstornaOCancelamento() {
        // Cancels 25.00 of a 100.00 parcel by tributo. The parcel tributo drops to 100.00 − 25.00
        // = 75.00 and the debit's valorrenuncia records the 25.00.
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("100.00"), LocalDate.now().plusDays(5));
        CancelamentoTributosFormDTO form = new CancelamentoTributosFormDTO();
        form.setEntidade(dados.entidade);
        form.setExercicio(dados.exercicio);
        form.setDataCancelamento(LocalDate.now());
        form.setMotivoCancelamento(em.find(MotivoDeducao.class, dados.motivoDeducao));
        // TipoDeducao 1 is read from the test database as it stands; only the motivo comes from
        // the data set.
        form.setTipoDeducao(em.find(TipoDeducao.class, 1L));
        form.setSituacaoLegal(0L);
        form.setPorTributo(Boolean.TRUE);
        CancelamentoDebitoTributoDTO tributo = tributoDoDebito(debito);
        tributo.setValorCancelamento(new BigDecimal("25.00"));
        form.getParcelas().add(tributo);
        CancelamentoDebito cancelamento = cancelamentoDebitoService.cancelamentoDebitoPorTributo(form);
        em.flush();
        assertThat(valorParcelaTributo(debito)).isEqualByComparingTo("75.00");
        assertThat(valorRenuncia(debito)).isEqualByComparingTo("25.00");

        // A fresh DTO with no observation is refused with a message asking for the reason for the
        // reversal, so the observation is mandatory.
        CancelamentoDebitoTributoDTO estorno = tributoDoDebito(debito);
        assertThatThrownBy(() -> estornoCancelamentoDebitoService.estornarPorTributo(cancelamento.getId(), List.of(estorno)))
            .hasMessageContaining("motivo do estorno");
        estorno.setObservacao("Cancelado por engano");
        // Once the observation is set, the single cancelled item is flagged reversed, with user
        // "1234" and that observation. The amounts go back to 100.00 and 0.00.
        CancelamentoDebitoDTO estornado = estornoCancelamentoDebitoService.estornarPorTributo(cancelamento.getId(), List.of(estorno));
        em.flush();

        assertThat(estornado.getItens()).singleElement().satisfies(item -> {
            assertThat(item.getEstornado()).isTrue();
            assertThat(item.getUsuarioEstorno()).isEqualTo("1234");
            assertThat(item.getObservacao()).isEqualTo("Cancelado por engano");
        });
        assertThat(valorParcelaTributo(debito)).isEqualByComparingTo("100.00");
        assertThat(valorRenuncia(debito)).isEqualByComparingTo("0.00");
        // For example, cancellation 12 of exercicio 7 gives "Estorno de cancelamento de débito
        // número 12/7. Parcela(s) 1."
        assertThat(observacoes(debito)).contains(String.format("Estorno de cancelamento de débito número %d/%d. Parcela(s) 1.",
                cancelamento.getId().getId(), cancelamento.getId().getExercicio()));

        // Reversed by parcel, a cancellation made by tributo gets its amounts back as well.
        PagamentoTestData.Debito outro = dados.debitoComBoleto(new BigDecimal("100.00"), LocalDate.now().plusDays(5));
        // The same form is reused. Only its parcel list is replaced, so entidade, exercicio, date,
        // motivo and the por-tributo flag carry over to the second cancellation.
        CancelamentoDebitoTributoDTO tributoOutro = tributoDoDebito(outro);
        tributoOutro.setValorCancelamento(new BigDecimal("25.00"));
        form.setParcelas(List.of(tributoOutro));
        CancelamentoDebito outroCancelamento = cancelamentoDebitoService.cancelamentoDebitoPorTributo(form);
        em.flush();
        // The first item of the new cancellation is turned into a parcel DTO so the same
        // cancellation can be reversed through the by-parcel path.
        CancelamentoDebitoParcelaDTO parcela = CancelamentoDebitoParcelaDTO.from(outroCancelamento.getItens().get(0));
        parcela.setObservacao("Cancelado por engano");
        estornoCancelamentoDebitoService.estornarPorParcela(outroCancelamento.getId(), List.of(parcela));
        em.flush();
        assertThat(valorParcelaTributo(outro)).isEqualByComparingTo("100.00");
    }

    @Test
    void estornaOLivroDeDividaAtiva() {
        // A 60.00 debit overdue by 40 days, placed by hand into a new book with englobaparcelas
        // 'N' and one register line at folha 3, inscrição 7.
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("60.00"), LocalDate.now().minusDays(40));
        Long livro = dados.id();
        jdbc.update("insert into triblivro (entidade, exercicio, livro, englobaparcelas) values (?, ?, ?, 'N')", dados.entidade, dados.exercicio, livro);
        jdbc.update("insert into triblivroregistro (entidade, exercicio, livro, sequencia, numerofolha, numeroinscricao) values (?, ?, ?, 1, 3, 7)",
                dados.entidade, dados.exercicio, livro);
        // A second debit whose subdivida is stored as novasubdivida on the book parcel tributo
        // row. Reversing the book is later expected to cancel this debit.
        PagamentoTestData.Debito englobante = dados.debitoComBoleto(new BigDecimal("60.00"), LocalDate.now().minusDays(40));
        jdbc.update("insert into triblivroparcelatributo (entidade, exercicio, livro, sequencia, iddebitoparcelareceita, situacaolegal, valor, "
                + "valororiginal, valorjuros, valormulta, valorcorrecao, estornado, novasubdivida) values (?, ?, ?, 1, ?, 0, 60.00, 60.00, 0, 0, 0, 'N', ?)",
                dados.entidade, dados.exercicio, livro, debito.idParcelaTributo, englobante.subDivida);
        // Links the first debit's parcel to the book with the same folha and inscrição, and with
        // situacaolegal 1, so the reversal has something to undo.
        jdbc.update("update tribdebitoparcela set exerciciolivro = ?, livro = ?, numerofolha = 3, numeroinscricao = 7, situacaolegal = 1 "
                + "where guiarecolhimento = ? and subdivida = ?", dados.exercicio, livro, dados.divida, debito.subDivida);

        // The summary maps 'N' to false, and an RSQL filter on id.livro finds exactly this book.
        assertThat(livroService.getLivroResumo(dados.entidade, dados.exercicio, livro).getEnglobaParcelas()).isFalse();
        assertThat(livroService.getLivros("id.livro==" + livro, PageRequest.of(0, 5)).getTotalElements()).isEqualTo(1);
        // Printing the book resolves to report 126 with three subreports, each filtered by the
        // book key. For example, entidade 5, exercicio 7 and livro 9 give "(a.Entidade = 5 and
        // a.Exercicio = 7 and a.livro = 9)".
        ImprimirRelatorioDTO impressao = livroService.getImprimirLivro(dados.entidade, dados.exercicio, livro);
        assertThat(impressao.getRelatorio()).isEqualTo(126);
        assertThat(impressao.getSubReports().getItems()).hasSize(3)
            .allMatch(item -> item.getFiltro().equals(String.format("(a.Entidade = %d and a.Exercicio = %d and a.livro = %d)",
                dados.entidade, dados.exercicio, livro)));

        LivroParcelaEstornoDTO estorno = new LivroParcelaEstornoDTO();
        estorno.setEntidade(dados.entidade);
        estorno.setExercicio(dados.exercicio);
        estorno.setLivro(livro);
        estorno.setMotivoDeducao(em.find(MotivoDeducao.class, dados.motivoDeducao));
        // Reverses every parcel of the book for the given entidade, exercicio and livro, using the
        // data set's motivo.
        livroEstornoService.estornarPorLivro(estorno);
        em.flush();

        // After the reversal, the book parcel row is flagged estornado 'S'. The debit parcel loses
        // its book and folha and returns to situacaolegal 0, and one reversal row is stored for
        // the book.
        assertThat(jdbc.queryForObject("select estornado from triblivroparcelatributo where livro = ? and exercicio = ?", String.class,
                livro, dados.exercicio)).isEqualTo("S");
        assertThat(jdbc.queryForMap("select livro, numerofolha, situacaolegal from tribdebitoparcela where guiarecolhimento = ? and subdivida = ?",
                dados.divida, debito.subDivida)).containsEntry("livro", null).containsEntry("numerofolha", null).containsEntry("situacaolegal", 0);
        assertThat(jdbc.queryForObject("select count(*) from triblivroestornoparcelatributo where livro = ? and exercicio = ?", Long.class,
                livro, dados.exercicio)).isEqualTo(1);
        // The reversed debit gets an observation naming the book as number/exercicio. The
        // englobante debit gets a cancellation: one cancellation item row and an observation
        // starting "Cancelamento de débito número".
        assertThat(observacoes(debito)).contains(String.format("Estorno Dívida Ativa, do livro Nº %d/%d Parcelas: 1", livro, dados.exercicio));
        assertThat(observacoes(englobante)).anyMatch(texto -> texto.startsWith("Cancelamento de débito número"));
        assertThat(jdbc.queryForObject("select count(*) from tribcancelamentodebitoitem where iddebitoparcelareceita = ?", Long.class,
                englobante.idParcelaTributo)).isEqualTo(1);
        // With the book already reversed, a second run finds nothing to reverse and raises a
        // validation error.
        assertThatThrownBy(() -> livroEstornoService.estornarPorLivro(estorno))
            .isInstanceOf(EloValidationException.class).hasMessageContaining("Não há débitos para estornar");
    }

    @Test
    void simulaUmLoteDePeticoesAgrupadoPorContribuinte() {
        // Two CDAs of 50.00 each for the data set's person, issued today.
        duasCdasDoContribuinte();

        GeracaoLotePeticaoDTO filtro = new GeracaoLotePeticaoDTO();
        // The checks run in order: no filter at all is refused first; then an initial date with no
        // final date is refused as an invalid date filter.
        assertThatThrownBy(() -> lotePeticaoService.gerarSimulacao(filtro)).hasMessageContaining("Informe pelo menos um filtro");
        filtro.setDataEmissaoInicial(LocalDate.now());
        assertThatThrownBy(() -> lotePeticaoService.gerarSimulacao(filtro)).hasMessageContaining("Filtro de data inválido");
        filtro.setDataEmissaoFinal(LocalDate.now());
        filtro.setPessoa(dados.pessoa);
        filtro.setAgruparPorContribuinte(Boolean.TRUE);
        // Both dates are today, which matches the emission date of the two CDAs. Grouping by
        // contributor puts both CDAs into one item with sequence 1 and two details.
        LotePeticao lote = lotePeticaoService.gerarSimulacao(filtro);
        em.flush();

        assertThat(lote.getUsuario()).isEqualTo("1234");
        assertThat(lote.getItens()).singleElement().satisfies(item -> {
            assertThat(item.getSequencia()).isEqualTo(1L);
            assertThat(item.getDetalhes()).hasSize(2);
        });
        // The lot's valid items and an RSQL search on sequencia both find the single grouped item.
        assertThat(lotePeticaoService.getItensValidos(lote.getId())).hasSize(1);
        assertThat(lotePeticaoService.searchItens(lote.getId(), "sequencia==1", PageRequest.of(0, 10)).getTotalElements()).isEqualTo(1);
        // The same filter run again after the flush finds no CDA and raises a validation error, as
        // asserted.
        assertThatThrownBy(() -> lotePeticaoService.gerarSimulacao(filtro))
            .isInstanceOf(EloValidationException.class).hasMessageContaining("Não foi encontrada nenhuma CDA");
    }

    @Test
    void servicosDeCadastroSemChamador() {
        // A mobiliário register keyed by the data set's cadastroGeral, with tipocadastro 2, that
        // the imobiliária, activity and legal representative checks below attach to.
        jdbc.update("insert into tribcadastromobiliario (idkey, tipocadastro, cadastrogeral) values (?, 2, ?)", dados.cadastroGeral, dados.cadastroGeral);
        // A principal address with number 120 and CEP 85800000 for the data set's person. The
        // lookup returns these values, and a fresh id with no person behind it raises a validation
        // error.
        jdbc.update("insert into pessoaendereco (id, pessoa, numero, complemento, cep, principal) values (?, ?, 120, 'Sala 2', 85800000, 'S')",
                dados.id(), dados.pessoa);
        assertThat(context.getBean(EnderecoCorrespondenciaService.class).findEnderecoCorrespondenciaPessoa(dados.pessoa))
            .satisfies(endereco -> assertThat(endereco.getNumero()).isEqualTo(120L)).satisfies(endereco -> assertThat(endereco.getCep()).isEqualTo(85800000L));
        assertThatThrownBy(() -> context.getBean(EnderecoCorrespondenciaService.class).findEnderecoCorrespondenciaPessoa(dados.id()))
            .isInstanceOf(EloValidationException.class);

        // A receita '1313' for the data set's entidade and exercicio. It is found by code and
        // through the RSQL search, whose results the test expects to be non-empty and all of this
        // exercicio.
        jdbc.update("insert into tribreceita (idkey, entidade, exercicio, receita) values (?, ?, ?, '1313')", dados.id(), dados.entidade, dados.exercicio);
        TributoService tributoService = context.getBean(TributoService.class);
        assertThat(tributoService.findByEntidadeAndExercicioAndTributo(dados.entidade, dados.exercicio, "1313")).isNotNull();
        assertThat(tributoService.findTributoByExercicioAtualAndRsql("tributo==1313", PageRequest.of(0, 5)).getContent())
            .allMatch(tributo -> tributo.getExercicio().equals(dados.exercicio)).isNotEmpty();

        ImobiliariaService imobiliariaService = context.getBean(ImobiliariaService.class);
        ImobiliariaDTO imobiliaria = new ImobiliariaDTO();
        imobiliaria.setPessoa(em.find(Pessoa.class, dados.pessoa));
        imobiliaria.setTipoCadastro(2L);
        imobiliaria.setCadastroGeral(dados.cadastroGeral);
        imobiliaria.setAtivo(Boolean.TRUE);
        // The first save creates the imobiliária. Saving the same person again is refused, and
        // deleting is refused while the register is linked.
        ImobiliariaDTO salva = imobiliariaService.save(imobiliaria);
        em.flush();
        assertThat(imobiliariaService.getResumo(salva.getId()).getCadastroGeral()).isEqualTo(dados.cadastroGeral);
        assertThatThrownBy(() -> imobiliariaService.save(imobiliaria)).hasMessageContaining("Pessoa já vinculada com outra imobiliária");
        assertThatThrownBy(() -> imobiliariaService.delete(salva.getId())).hasMessageContaining("existem cadastros vinculados");

        Long servico = dados.id();
        // Service '01.01' for the exercicio. The first activity saved for the register is marked
        // principal, and the same service a second time is refused.
        jdbc.update("insert into tribservico (idkey, exercicio, servico, descricao) values (?, ?, '01.01', 'Análise de sistemas')", servico, dados.exercicio);
        MobiliarioServicoService mobiliarioServicoService = context.getBean(MobiliarioServicoService.class);
        CadastroMobiliarioServicoDTO atividade = new CadastroMobiliarioServicoDTO();
        atividade.setServico(em.find(Servico.class, servico));
        CadastroMobiliarioServicoDTO primeira = mobiliarioServicoService.save(dados.cadastroGeral, atividade);
        em.flush();
        // Detaches the saved entities so the list query reads the stored rows and not the cached
        // objects.
        em.clear();
        assertThat(primeira.getPrincipal()).isTrue();
        assertThat(mobiliarioServicoService.getByCadastroMobiliarioIdAndExercicio(dados.cadastroGeral, dados.exercicio)).hasSize(1);
        assertThatThrownBy(() -> mobiliarioServicoService.save(dados.cadastroGeral, atividade)).hasMessageContaining("Serviço já cadastrado");

        RepresentanteLegalService representanteLegalService = context.getBean(RepresentanteLegalService.class);
        RepresentanteLegalDTO representante = new RepresentanteLegalDTO();
        representante.setCadastroMobiliario(dados.cadastroGeral);
        representante.setPessoa(em.find(Pessoa.class, dados.pessoa));
        representante.setData(LocalDate.now());
        // One legal representative is stored for the register. Repeating the same person is
        // refused.
        representanteLegalService.save(representante);
        em.flush();
        em.clear();
        assertThat(representanteLegalService.getByCadastroMobiliarioId(dados.cadastroGeral)).hasSize(1);
        assertThatThrownBy(() -> representanteLegalService.save(representante)).hasMessageContaining("Representante já vinculado");

        Long tipoDocumento = dados.id();
        // A new document type and a user "u<id>". Toggling print for "1234" and copying its
        // permissions gives the new user exactly one permission, with imprimir true.
        jdbc.update("insert into tribdocumentotipo (tipodocumento, descricao) values (?, 'Alvará')", tipoDocumento);
        jdbc.update("insert into usuario (usuario, permissaototaldivida) values (?, 'N')", "u" + tipoDocumento);
        DocumentoTipoUsuarioService documentoTipoUsuarioService = context.getBean(DocumentoTipoUsuarioService.class);
        documentoTipoUsuarioService.toggleImprimir("1234", tipoDocumento);
        documentoTipoUsuarioService.copy("1234", "u" + tipoDocumento);
        em.flush();
        assertThat(documentoTipoUsuarioService.getAllByUsuario("u" + tipoDocumento))
            .singleElement().satisfies(permissao -> assertThat(permissao.getImprimir()).isTrue());
        // copied onto itself, the user keeps its permissions
        documentoTipoUsuarioService.copy("u" + tipoDocumento, "u" + tipoDocumento);
        em.flush();
        assertThat(documentoTipoUsuarioService.getAllByUsuario("u" + tipoDocumento)).hasSize(1);
    }

    /**
     * Committed data: the grouped print runs on another thread, in its own transaction.
     */
    @Test
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    void imprimeAsPeticoesDoLoteNumSoPdf() throws Exception {
        // Simulated without grouping, so the lot holds one item per CDA.
        Long lote = simularLoteDePeticoes(Boolean.FALSE).getId();
        // Reduced modulo 100000. For example, id 1234567 gives report 34567.
        Long relatorio = dados.id() % 100000;
        jdbc.update("insert into tribrelatorio (relatorio, modulo, tiporelatorio) values (?, 'TRIBUTARIO', 'S')", relatorio);
        Long tipoPeticao = dados.id();
        // The petition document type points at that report, so printing a petition renders it.
        jdbc.update("insert into tribdocumentotipo (tipodocumento, descricao, relatorio, modulo, tiporelatorio) values (?, 'Petição', ?, 'TRIBUTARIO', 'S')",
                tipoPeticao, relatorio);
        // Each lot item, in sequence order, gets its own petition document, linked through
        // iddocumentogerado.
        for (Long item : jdbc.queryForList("select id from triblotepeticaoitem where idlotepeticao = ? order by sequencia", Long.class, lote)) {
            Long peticao = dados.id();
            jdbc.update("insert into tribdocumento (idkey, entidade, exercicio, tipodocumento, documento, tribentidadetributacao_idkey, pessoa, "
                    + "cancelado) values (?, ?, ?, ?, ?, ?, ?, 'N')", peticao, dados.entidade, dados.exercicio, tipoPeticao, peticao, dados.entidade, dados.pessoa);
            jdbc.update("update triblotepeticaoitem set iddocumentogerado = ? where id = ?", peticao, item);
        }
        // The smallest generated petition id is printed on its own.
        Long primeiraPeticao = jdbc.queryForObject("select min(iddocumentogerado) from triblotepeticaoitem where idlotepeticao = ?", Long.class, lote);
        // Called by a request, the petition prints with the request's open session; here, in a transaction.
        byte[] pdf = new TransactionTemplate(transactionManager).execute(status -> lotePeticaoService.printPeticao(primeiraPeticao));
        // The rendered text must name the report and carry the filter on the petition's exercicio
        // and document number.
        assertThat(textoDoPdf(pdf))
            .contains("Relatorio " + relatorio).contains(String.format("td.Exercicio = %d and td.Documento = %d", dados.exercicio, primeiraPeticao));
        // A petition kept as a single file comes from the Unico file store as it is.
        Files.write(PASTA_UNICO.resolve(primeiraPeticao + ".pdf"), pdf);
        jdbc.update("update tribdocumento set id_arquivo_unico = ? where idkey = ?", primeiraPeticao, primeiraPeticao);
        byte[] guardado = new TransactionTemplate(transactionManager).execute(status -> lotePeticaoService.printPeticao(primeiraPeticao));
        assertThat(guardado).isEqualTo(pdf);
        jdbc.update("update tribdocumento set id_arquivo_unico = null where idkey = ?", primeiraPeticao);

        // The grouped print takes the lot, an empty filter, sort by sequencia and 10. It returns
        // before the file exists, so the test polls for the result.
        lotePeticaoService.printPeticaoLoteAgrupado(lote, "", Sort.by("sequencia"), 10);
        String arquivo = null;
        // Polls at most 120 times, 500 ms apart (about 60 seconds), stopping at the first non-null
        // idarquivoimpressao. The cast makes the column readable as a String.
        for (int tentativa = 0; tentativa < 120 && arquivo == null; tentativa++) {
            Thread.sleep(500);
            arquivo = jdbc.queryForObject("select cast(idarquivoimpressao as varchar) from triblotepeticao where id = ?", String.class, lote);
        }
        assertThat(arquivo).isNotNull();
        // The download URL embeds the file id, and a notification titled with "Petições em Lote da
        // tarefa" is recorded once the task ends.
        assertThat(lotePeticaoService.getUrlArquivoLotePeticao(arquivo)).contains(arquivo);
        assertThat(jdbc.queryForList("select titulo from stub_notificacao where titulo like ?", String.class, "%Petições em Lote da tarefa%"))
            .isNotEmpty();
    }

    /**
     * Filters only by person, with no date range, over the two CDAs it creates.
     */
    private LotePeticao simularLoteDePeticoes(Boolean agruparPorContribuinte) {
        duasCdasDoContribuinte();
        GeracaoLotePeticaoDTO filtro = new GeracaoLotePeticaoDTO();
        filtro.setPessoa(dados.pessoa);
        filtro.setAgruparPorContribuinte(agruparPorContribuinte);
        return lotePeticaoService.gerarSimulacao(filtro);
    }

    private void duasCdasDoContribuinte() {
        // Inserts the entidade row only if it is not there yet, so repeated calls in the same
        // database add no duplicate key.
        jdbc.update("insert into tribentidadetributacao (idkey) select ? where not exists (select 1 from tribentidadetributacao where idkey = ?)",
                dados.entidade, dados.entidade);
        Long tipoDocumento = dados.id();
        jdbc.update("insert into tribdocumentotipo (tipodocumento, descricao) values (?, 'Certidão de dívida ativa')", tipoDocumento);
        // Documents 1 and 2 of a new CDA type, each with one dívida ativa item of 50.00 and no
        // correction, interest or fine. Both are issued today and linked to the same person and
        // register.
        for (long documento = 1; documento <= 2; documento++) {
            jdbc.update("insert into tribdocumento (idkey, entidade, exercicio, tipodocumento, documento, tribentidadetributacao_idkey, pessoa, "
                    + "tribcadastrogeral_idkey, tipocadastro, cadastrogeral, dataemissao, cancelado) values (?, ?, ?, ?, ?, ?, ?, ?, 2, ?, ?, 'N')",
                    dados.id(), dados.entidade, dados.exercicio, tipoDocumento, documento, dados.entidade, dados.pessoa, dados.cadastroGeral,
                    dados.cadastroGeral, LocalDate.now());
            jdbc.update("insert into tribdocumentoitemdividaativa (entidade, exercicio, tipodocumento, documento, sequenciaitem, valor, "
                    + "valorcorrecao, valorjuros, valormulta) values (?, ?, ?, ?, 1, 50.00, 0, 0, 0)", dados.entidade, dados.exercicio,
                    tipoDocumento, documento);
        }
    }

    /**
     * Loads the bytes with PDFBox and extracts the plain text. try-with-resources closes the
     * document even when extraction fails.
     */
    private static String textoDoPdf(byte[] pdf) throws IOException {
        try (PDDocument documento = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(documento);
        }
    }

    /**
     * A static field initializer cannot throw a checked exception, so the IOException is rethrown
     * unchecked and fails class loading. The two starter methods below follow the same pattern.
     */
    private static Path criaPasta() {
        try {
            return Files.createTempDirectory("unico-arquivos");
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static UnicoArquivosStandIn iniciaUnico() {
        try {
            // Port 0 is passed to the starter, and the URL actually used is read back through
            // getUrlBase.
            return UnicoArquivosStandIn.start(0, PASTA_UNICO);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static AiseWebServiceStub iniciaAise() {
        try {
            return AiseWebServiceStub.start(0, "teste", "segredo");
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Fills every key field the cancellation services read for parcel 1, tributo "1001" of the
     * given debit, using the parcel tributo id as id. It leaves valorCancelamento and observação
     * for each caller to set.
     */
    private CancelamentoDebitoTributoDTO tributoDoDebito(PagamentoTestData.Debito debito) {
        CancelamentoDebitoTributoDTO tributo = new CancelamentoDebitoTributoDTO();
        tributo.setId(debito.idParcelaTributo);
        tributo.setIdDebito(debito.id);
        tributo.setEntidade(dados.entidade);
        tributo.setExercicio(dados.exercicio);
        tributo.setTipoCadastro(2L);
        tributo.setCadastroGeral(dados.cadastroGeral);
        tributo.setDivida(dados.divida);
        tributo.setSubDivida(debito.subDivida);
        tributo.setParcela(1L);
        tributo.setTributo("1001");
        return tributo;
    }

    /**
     * The current amount of the debit's parcel tributo, which cancellation lowers and reversal
     * restores.
     */
    private BigDecimal valorParcelaTributo(PagamentoTestData.Debito debito) {
        return jdbc.queryForObject("select valor from tribdebitoparcelareceita where iddebitoparcelareceita = ?", BigDecimal.class,
                debito.idParcelaTributo);
    }

    /**
     * The renounced amount on the debit tributo row, keyed by guia and subdivida.
     */
    private BigDecimal valorRenuncia(PagamentoTestData.Debito debito) {
        return jdbc.queryForObject("select valorrenuncia from tribdebitoreceita where guiarecolhimento = ? and subdivida = ?",
                BigDecimal.class, dados.divida, debito.subDivida);
    }

    /**
     * All observation texts of the debit, in no guaranteed order, which is why the tests use
     * contains or anyMatch.
     */
    private List<String> observacoes(PagamentoTestData.Debito debito) {
        return jdbc.queryForList("select observacao from tribdebitoobservacao where guiarecolhimento = ? and subdivida = ?", String.class,
                dados.divida, debito.subDivida);
    }
}
