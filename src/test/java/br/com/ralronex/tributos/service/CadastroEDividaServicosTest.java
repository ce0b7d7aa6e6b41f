/*
 * Drives cadastro and dívida services against rows each test inserts itself through JdbcTemplate,
 * with ids from one sequence so they never collide. dados() creates a person and a cadastro geral
 * of tipo 2 with its mobiliário row under one id; the isenção, contrato social and image tests
 * hang their records on it, while the dívida and avulso tests add the extra rows they need. The
 * class is @Transactional, so inserts and service writes are rolled back after each test.
 * em.flush() is called wherever a JDBC query or a later check has to see what JPA has only queued.
 */
package br.com.ralronex.tributos.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralImagem;
import br.com.ralronex.tributos.domain.CadastroGeralIsencao;
import br.com.ralronex.tributos.domain.DividaGrupoVencimento;
import br.com.ralronex.tributos.domain.DividaGrupoVencimentoParcela;
import br.com.ralronex.tributos.domain.Isencao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.CadastroAvulsoDTO;
import br.com.ralronex.tributos.dto.ContratoSocialDTO;
import br.com.ralronex.tributos.dto.EloArquivoDTO;
import br.com.ralronex.tributos.dto.acrescimo.DividaFormaPagamentoDTO;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoParamatroService;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.transaction.annotation.Transactional;

/**
 * Services of a cadastro (exemptions, articles of association, image files, AVULSO cadastros) and of a dívida (due-date
 * groups, payment-form parameters of the acréscimo calculation), on rows of their own (ids from the
 * sequence s_teste_servicos_13a).
 */
@SpringBootTest
@ActiveProfiles("test")
@Transactional
class CadastroEDividaServicosTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private EntityManager em;

    @Autowired
    private CadastroGeralIsencaoService cadastroGeralIsencaoService;

    @Autowired
    private ContratoSocialService contratoSocialService;

    @Autowired
    private CadastroGeralImagemService cadastroGeralImagemService;

    @Autowired
    private DividaGrupoVencimentoService dividaGrupoVencimentoService;

    @Autowired
    private CadastroAvulsoService cadastroAvulsoService;

    @Autowired
    private CalculoAcrescimoParamatroService calculoAcrescimoParamatroService;

    /**
     * Id of the person created in dados(); also the owner of the cadastro and the responsável
     * partner of the contracts.
     */
    private Long pessoa;

    /**
     * Id of the cadastro geral; the same value is its idkey, its cadastrogeral code and the idkey
     * of its mobiliário row.
     */
    private Long cadastro;

    @BeforeEach
    void dados() {
        // Every test runs this; "if not exists" makes later runs do nothing, and ids keep counting
        // from 970000000 on.
        jdbc.execute("create sequence if not exists s_teste_servicos_13a start 970000000");
        pessoa = novaPessoa();
        // Taken after the person's id, so the two never coincide.
        cadastro = id();
        // exclusaologica starts at 'N'; the isenção test later sets it to make an update be
        // refused.
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica) values (?, 2, ?, ?, 'N')",
            cadastro, cadastro, pessoa);
        jdbc.update("insert into tribcadastromobiliario (idkey, tipocadastro, cadastrogeral) values (?, 2, ?)", cadastro, cadastro);
    }

    private Long id() {
        return jdbc.queryForObject("select nextval('s_teste_servicos_13a')", Long.class);
    }

    private Long novaPessoa() {
        Long id = id();
        // The CPF is the id padded to eleven digits, e.g. id 970000001 gives 00970000001, so each
        // person gets a distinct number.
        jdbc.update("insert into pessoa (pessoa, cnpj_cpf, nome, tipopessoa, inativo) values (?, ?, ?, 'F', 'N')",
            id, String.format("%011d", id), "Pessoa " + id);
        return id;
    }

    @Test
    void isencaoDoCadastroCriadaAlteradaERecusadaEmExclusaoLogica() {
        Long isencao = id();
        jdbc.update("insert into tribisencao (isencao) values (?)", isencao);
        CadastroGeralIsencao nova = new CadastroGeralIsencao();
        CadastroGeral referencia = new CadastroGeral();
        // Only the id is set; the created isenção comes back with the cadastro's person filled in,
        // so the service resolves the cadastro from the id.
        referencia.setId(cadastro);
        nova.setCadastroGeral(referencia);
        // em.find sees the row just inserted by JDBC in the same transaction.
        nova.setIsencao(em.find(Isencao.class, isencao));
        nova.setAnoIsencao(2024L);
        nova.setMotivoIsencao("Entidade assistencial");

        CadastroGeralIsencao criada = cadastroGeralIsencaoService.create(nova);
        assertThat(criada.getCadastroGeral().getPessoa().getId()).isEqualTo(pessoa);
        // Listing by cadastro, sorted by year, returns only the new isenção.
        assertThat(cadastroGeralIsencaoService.findByCadastroGeralId(cadastro, Sort.by("anoIsencao"))).containsExactly(criada);

        CadastroGeralIsencao alteracao = new CadastroGeralIsencao();
        alteracao.setAnoIsencao(2024L);
        alteracao.setFimIsencao(2026L);
        alteracao.setMotivoIsencao("Renovada");
        // The alteration carries no cadastro or isenção; the update targets the created record by
        // its id.
        cadastroGeralIsencaoService.update(criada.getId(), alteracao);
        // Read back by cadastro and isenção ids; an empty Optional fails hasValueSatisfying.
        assertThat(cadastroGeralIsencaoService.findByCadastroGeralIdAndIsencaoId(cadastro, isencao))
            .hasValueSatisfying(salva -> assertThat(salva.getFimIsencao()).isEqualTo(2026L));

        // An isenção without a cadastro is refused on create.
        assertThatThrownBy(() -> cadastroGeralIsencaoService.create(new CadastroGeralIsencao()))
            .isInstanceOf(EloValidationException.class).hasMessageEndingWith("sem cadastro.");
        // The flag is set on the managed entity and flushed so the row carries it before the
        // update checks the cadastro.
        criada.getCadastroGeral().setExclusaoLogica(Boolean.TRUE);
        em.flush();
        assertThatThrownBy(() -> cadastroGeralIsencaoService.update(criada.getId(), alteracao))
            .isInstanceOf(EloValidationException.class).hasMessageContaining("se encontra em exclusāo lógica");
    }

    @Test
    void contratoSocialNumeradoPorCadastroEComSociosValidados() {
        // 60 + 40.00 = 100 is accepted whatever the scale; each contrato() call builds a new DTO
        // with a new partner person.
        ContratoSocialDTO contrato = contrato(new BigDecimal("60"), new BigDecimal("40.00"));
        ContratoSocialDTO primeiro = contratoSocialService.save(contrato);
        ContratoSocialDTO segundo = contratoSocialService.save(contrato(new BigDecimal("50"), new BigDecimal("50")));
        // Sequences are counted per cadastro mobiliário, starting at 1.
        assertThat(primeiro.getSequencia()).isEqualTo(1L);
        assertThat(segundo.getSequencia()).isEqualTo(2L);
        assertThat(segundo.getPessoas()).hasSize(2);

        // Only the latest contract, number 2, may be edited.
        assertThatThrownBy(() -> contratoSocialService.update(primeiro))
            .isInstanceOf(EloValidationException.class).hasMessage("Edição permitida apenas para o contrato social atual.");
        // Dropping the second partner and giving the responsável 100% keeps the sum at 100, so the
        // update keeps one partner.
        segundo.getPessoas().remove(1);
        segundo.getPessoas().get(0).setPercentual(new BigDecimal("100"));
        assertThat(contratoSocialService.update(segundo).getPessoas()).hasSize(1);

        // 60 + 30 = 90 is refused for not reaching 100%.
        assertThatThrownBy(() -> contratoSocialService.save(contrato(new BigDecimal("60"), new BigDecimal("30"))))
            .isInstanceOf(EloValidationException.class).hasMessage("O total da soma dos percentuais dos sócios deve ser 100%.");
        ContratoSocialDTO semResponsavel = contrato(new BigDecimal("60"), new BigDecimal("40"));
        // The percentages add to 100, but with no partner marked responsável the save is refused.
        semResponsavel.getPessoas().get(0).setResponsavel(Boolean.FALSE);
        assertThatThrownBy(() -> contratoSocialService.save(semResponsavel))
            .isInstanceOf(EloValidationException.class).hasMessageContaining("responsável principal");
    }

    /**
     * Builds a contract for the test's cadastro with the test person as responsável and a newly
     * created person as second partner, whose responsável flag is left unset.
     */
    private ContratoSocialDTO contrato(BigDecimal percentualResponsavel, BigDecimal percentualSocio) {
        ContratoSocialDTO contrato = new ContratoSocialDTO();
        contrato.setCadastroMobiliario(cadastro);
        ContratoSocialDTO.SocioDTO responsavel = new ContratoSocialDTO.SocioDTO();
        responsavel.setPessoa(pessoa);
        responsavel.setPercentual(percentualResponsavel);
        responsavel.setResponsavel(Boolean.TRUE);
        ContratoSocialDTO.SocioDTO socio = new ContratoSocialDTO.SocioDTO();
        socio.setPessoa(novaPessoa());
        socio.setPercentual(percentualSocio);
        contrato.getPessoas().add(responsavel);
        contrato.getPessoas().add(socio);
        return contrato;
    }

    @Test
    void imagensDoCadastroGuardadasNoServicoDeArquivos() throws Exception {
        // Seven bytes, the size expected back as tamanho 7.
        byte[] conteudo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        CadastroGeralImagem imagem = cadastroGeralImagemService.uploadArquivo(cadastro,
            new MockMultipartFile("file", "fachada.png", "image/png", conteudo));
        // Flushed so the JDBC queries below see the stored rows.
        em.flush();

        assertThat(imagem.getNomeArquivo()).isEqualTo("fachada.png");
        assertThat(cadastroGeralImagemService.findArquivos(cadastro, PageRequest.of(0, 10)).getContent())
            .extracting(EloArquivoDTO::getId, EloArquivoDTO::getNome, EloArquivoDTO::getTamanho)
            .containsExactly(org.assertj.core.groups.Tuple.tuple(imagem.getId(), "fachada.png", 7L));
        // The file row holds a 64-character hash of the content.
        assertThat(jdbc.queryForObject("select hash from eloarquivo where id = ?", String.class, imagem.getId())).hasSize(64);
        // Only the start of the URL is checked.
        assertThat(cadastroGeralImagemService.getUrlArquivo(imagem.getId())).startsWith("http");

        // After updateEloArquivos the file row's modulo reads oxy_tributos.
        cadastroGeralImagemService.updateEloArquivos();
        assertThat(jdbc.queryForObject("select modulo from eloarquivo where id = ?", String.class, imagem.getId())).isEqualTo("oxy_tributos");

        // The second argument is passed as null; after the flush no image row remains for the id.
        cadastroGeralImagemService.delete(imagem, null);
        em.flush();
        assertThat(jdbc.queryForObject("select count(*) from tribcadastrogeralimagem where idkey = ?", Long.class, imagem.getId())).isZero();
        // A fresh sequence id has no cadastro, so the upload is refused.
        assertThatThrownBy(() -> cadastroGeralImagemService.uploadArquivo(id(), new MockMultipartFile("file", conteudo)))
            .isInstanceOf(EloValidationException.class).hasMessageContaining("Não foi encontrado cadastro geral");
    }

    @Test
    void gruposDeVencimentoEFormaDePagamentoDaDivida() {
        Long entidade = id();
        // The current year is the exercício, so the rows below belong to the running exercício.
        Long exercicio = (long) LocalDate.now().getYear();
        Long divida = id();
        // The guia's idkey and guiarecolhimento number are both the dívida id the services
        // receive.
        jdbc.update("insert into tribguiarecolhimento (idkey, entidade, exercicio, guiarecolhimento, descricao, permitelancarvalorzero, "
            + "constituinopagamento) values (?, ?, ?, ?, 'Dívida de teste', 'N', 'N')", divida, entidade, exercicio, divida);
        Long formaPagamento = id();
        jdbc.update("insert into tribformapagamento (formapagamento, descricao, tipoformapagamento) values (?, 'Cota única', 'COTA_UNICA')",
            formaPagamento);
        // Links the forma de pagamento to the dívida with validade 5 and a fixed vencimento, the
        // two values getDividaFormaPagamento reads back below.
        jdbc.update("insert into tribguiaformapagamento (idkey, entidade, exercicio, guiarecolhimento, formapagamento, validade, vencimento) "
            + "values (?, ?, ?, ?, ?, 5, ?)", id(), entidade, exercicio, divida, formaPagamento, LocalDate.of(2026, 3, 10));

        DividaGrupoVencimento grupo = new DividaGrupoVencimento();
        grupo.setDataBase(LocalDate.of(2026, 1, 1));
        // Three parcels declared while only two are added, so the save is refused.
        grupo.setNumeroParcelas(3);
        grupo.getParcelas().add(parcela(1L, LocalDate.of(2026, 3, 10)));
        grupo.getParcelas().add(parcela(2L, LocalDate.of(2026, 4, 10)));
        assertThatThrownBy(() -> dividaGrupoVencimentoService.save(divida, grupo))
            .isInstanceOf(EloValidationException.class).hasMessage("Necessário que a quantidade de parcela(s) gerada(s) seja igual ao número de parcelas.");
        // Once the count matches the two parcels, the save is accepted.
        grupo.setNumeroParcelas(2);
        DividaGrupoVencimento salvo = dividaGrupoVencimentoService.save(divida, grupo);
        em.flush();
        // The first group of this dívida gets number 1, and both parcels are stored under it.
        assertThat(salvo.getId().getGrupoVencimento()).isEqualTo(1L);
        assertThat(jdbc.queryForObject("select count(*) from tribguiagrupovencimentoparcela where guiarecolhimento = ? and grupovencimento = 1",
            Long.class, divida)).isEqualTo(2L);
        assertThat(dividaGrupoVencimentoService.findByDividaId(divida)).extracting(g -> g.getId().getGrupoVencimento()).containsExactly(1L);

        DividaFormaPagamentoDTO formaDaDivida = calculoAcrescimoParamatroService.getDividaFormaPagamento(entidade, exercicio, divida, formaPagamento);
        assertThat(formaDaDivida.getVencimento()).isEqualTo(LocalDate.of(2026, 3, 10));
        assertThat(formaDaDivida.getValidade()).isEqualTo(5L);
        // An unknown forma de pagamento or an unknown dívida each yields null rather than an
        // exception.
        assertThat(calculoAcrescimoParamatroService.getDividaFormaPagamento(entidade, exercicio, divida, id())).isNull();
        assertThat(calculoAcrescimoParamatroService.getDividaFormaPagamento(entidade, exercicio, id(), formaPagamento)).isNull();
    }

    /**
     * The given vencimento is stored as dataPagamento.
     */
    private static DividaGrupoVencimentoParcela parcela(Long numero, LocalDate vencimento) {
        DividaGrupoVencimentoParcela parcela = new DividaGrupoVencimentoParcela();
        parcela.setParcela(numero);
        parcela.setDataPagamento(vencimento);
        return parcela;
    }

    @Test
    void cadastroAvulsoComCodigoInformadoOuSequencial() {
        // Inserts a PRINCIPAL vínculo only when none exists, so repeated runs don't add a second
        // one.
        jdbc.update("insert into tribvinculo (vinculo, tipovinculo) select ?, 'PRINCIPAL' "
            + "where not exists (select 1 from tribvinculo where tipovinculo = 'PRINCIPAL')", id());
        // Delete then insert leaves exactly one row of the parameter, valued 'N', whatever the
        // database held.
        jdbc.update("delete from tribparametrogeral where modulo = 'TRIBUTARIO' and parametro = 'CODIGO_AVULSO_SEQUENCIAL'");
        jdbc.update("insert into tribparametrogeral (id, modulo, parametro, valor) values (?, 'TRIBUTARIO', 'CODIGO_AVULSO_SEQUENCIAL', 'N')", id());
        String cnpjCpf = jdbc.queryForObject("select cnpj_cpf from pessoa where pessoa = ?", String.class, pessoa);

        CadastroAvulsoDTO avulso = new CadastroAvulsoDTO();
        avulso.setProprietarioPrincipal(em.find(Pessoa.class, pessoa));
        avulso.setNumero(120L);
        // With sequential codes off, a cadastro without código is refused.
        assertThatThrownBy(() -> cadastroAvulsoService.save(avulso))
            .isInstanceOf(EloValidationException.class).hasMessage("Código do cadastro é obrigatório.");
        Long codigo = id();
        avulso.setCodigo(codigo);
        // The CPF belongs to the new person, so no avulso exists for it before the save.
        assertThat(cadastroAvulsoService.existsByCnpjCpf(cnpjCpf)).isFalse();
        CadastroAvulsoDTO salvo = cadastroAvulsoService.save(avulso);
        em.flush();

        assertThat(salvo.getCodigo()).isEqualTo(codigo);
        assertThat(cadastroAvulsoService.existsByCnpjCpf(cnpjCpf)).isTrue();
        // The person is stored as the sole principal owner with 100%.
        assertThat(jdbc.queryForObject("select count(*) from tribproprietario where tribcadastrogeral_idkey = ? and principal = 'S' "
            + "and percentual = 100", Long.class, salvo.getId())).isEqualTo(1L);

        salvo.setNumero(130L);
        assertThat(cadastroAvulsoService.update(salvo.getId(), salvo).getNumero()).isEqualTo(130L);
        // Updating under an id other than the DTO's is refused; cadastro is the id of the cadastro
        // from dados().
        assertThatThrownBy(() -> cadastroAvulsoService.update(cadastro, salvo))
            .isInstanceOf(EloValidationException.class).hasMessage("Para fazer o merge, os cadastros devem ter o mesmo id.");

        // Flushed before the JDBC switch to 'S' so pending writes precede it; em.clear() then
        // detaches the cached entities, so later reads go to the database.
        em.flush();
        jdbc.update("update tribparametrogeral set valor = 'S' where modulo = 'TRIBUTARIO' and parametro = 'CODIGO_AVULSO_SEQUENCIAL'");
        em.clear();
        CadastroAvulsoDTO sequencial = new CadastroAvulsoDTO();
        sequencial.setProprietarioPrincipal(em.find(Pessoa.class, novaPessoa()));
        // With the parameter at 'S' no código is given and the service assigns one.
        CadastroAvulsoDTO numerado = cadastroAvulsoService.save(sequencial);
        assertThat(numerado.getCodigo()).isNotNull();
        assertThat(cadastroAvulsoService.findCadastroAvulso(numerado.getId()).getProprietarioPrincipal().getId())
            .isEqualTo(sequencial.getProprietarioPrincipal().getId());

        // After delete and flush, the lookup raises instead of returning null.
        cadastroAvulsoService.delete(numerado.getId());
        em.flush();
        assertThatThrownBy(() -> cadastroAvulsoService.findCadastroAvulso(numerado.getId()))
            .isInstanceOf(EloValidationException.class).hasMessage("Cadastro avulso não encontrado.");
    }
}
