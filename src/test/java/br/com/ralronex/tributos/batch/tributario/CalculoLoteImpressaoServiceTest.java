/*
 * Tests CalculoLoteImpressaoService in two areas: splitting a calculation's items into print lots,
 * and building the printer's file for a lot. The lot test writes the generation row directly,
 * calls createLoteImpressao with items grouped by name, and reads the lots back through
 * findbyCalculoId. The file test first runs carnê generation and then expects the situation
 * ARQUIVO_GERADO and a ZIP stored by ArquivoClient under "oxy_tributos/" plus the id recorded on
 * the lot. It reads that ZIP back through lerZip. The refusal test checks a calculation without
 * carnês and a lot id that does not exist.
 */
package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLote;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoDTO;
import br.com.ralronex.tributos.calculo.dto.LoteItemDTO;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoService;
import br.com.ralronex.tributos.service.batch.CalculoGeracaoCarneJobStarter;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * The print lots of a calculation and the printer's file (a ZIP of segment lines) of a lot whose
 * carnês were generated.
 */
@SpringBootTest
@ActiveProfiles("test")
class CalculoLoteImpressaoServiceTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private CalculoLoteImpressaoService calculoLoteImpressaoService;

    @Autowired
    private CalculoGeracaoCarneJobStarter calculoGeracaoCarneJobStarter;

    @Autowired
    private ArquivoClient arquivoClient;

    private JobsTributarioDados dados;

    @BeforeEach
    void preparar() {
        dados = new JobsTributarioDados(jdbc);
        // Inserts a row with id 1 only when the table is empty, so runs that repeat never add a
        // second row.
        jdbc.update("insert into tribconfiguracaoinscricaocadastral (id) select 1 where not exists (select 1 from tribconfiguracaoinscricaocadastral)");
        JobsTributarioDados.entrar("1234");
    }

    @AfterEach
    void sair() {
        JobsTributarioDados.sair();
    }

    @Test
    void criaOsLotesDeImpressaoDeUmCalculo() {
        Long calculo = dados.calculo("DEBITO_GERADO");
        Long geracao = dados.id();
        // The generation row and the CalculoGeracaoLote object are given the same id, calculation
        // and quantidadePorLote of 2, so the service sees what is stored.
        jdbc.update("insert into tribcalculogeracaolote (id, idcalculo, quantidadeporlote) values (?, ?, 2)", geracao, calculo);
        CalculoGeracaoLote calculoGeracaoLote = new CalculoGeracaoLote();
        calculoGeracaoLote.setId(geracao);
        calculoGeracaoLote.setCalculo(new Calculo());
        calculoGeracaoLote.getCalculo().setId(calculo);
        calculoGeracaoLote.setQuantidadePorLote(2L);
        // LinkedHashMap keeps Centro before Rural, and the lot order follows the group order.
        Map<String, List<LoteItemDTO>> grupos = new LinkedHashMap<>();
        // With at most 2 items per lot, Centro's 3 items become "Centro - Parte 1" (2 items) and
        // "Centro - Parte 2" (1 item). Rural's single item makes an unsplit lot numbered 3.
        grupos.put("Centro", List.of(item(calculo), item(calculo), item(calculo)));
        grupos.put("Rural", List.of(item(calculo)));

        calculoLoteImpressaoService.createLoteImpressao(calculoGeracaoLote, grupos);

        List<CalculoLoteImpressaoDTO> lotes = calculoLoteImpressaoService.findbyCalculoId(calculo, null, PageRequest.of(0, 10)).getContent();
        assertThat(lotes).extracting(l -> l.getOrdem() + " " + l.getDescricao() + " " + l.getQuantidadeItens())
                .containsExactlyInAnyOrder("1 Centro - Parte 1 2", "2 Centro - Parte 2 1", "3 Rural 1");
        // The filter string "ordem==3" narrows the lots to the third one.
        assertThat(calculoLoteImpressaoService.findbyCalculoId(calculo, "ordem==3", PageRequest.of(0, 10)).getContent())
                .extracting(CalculoLoteImpressaoDTO::getDescricao).containsExactly("Rural");
        // The items inside lot 1 are numbered from 1 again.
        assertThat(jdbc.queryForList("select i.ordem from tribcalculoloteimpressaoitem i join tribcalculoloteimpressao l on "
                + "l.id = i.idcalculoloteimpressao where l.idcalculogeracaolote = ? and l.ordem = 1 order by i.ordem", Long.class, geracao))
                .containsExactly(1L, 2L);
    }

    @Test
    void geraOArquivoDaGraficaDeUmLoteComCarnes() throws Exception {
        Long calculo = dados.calculo("LOTE_GERADO");
        Long debito = dados.debitoConstituido(LocalDate.now().plusDays(20), new BigDecimal("60.00"), new BigDecimal("40.00"));
        Long item = dados.loteImpressao(calculo, dados.calculoCadastro(calculo, debito)).get(0);
        // Carnê generation must run first. Without it the calculation stays in LOTE_GERADO and the
        // file is refused, as the last test shows.
        calculoGeracaoCarneJobStarter.startJob(calculo, null);
        Long lote = lote(item);

        ArquivoGraficaDTO arquivo = calculoLoteImpressaoService.gerarArquivoGrafica(lote);

        assertThat(arquivo.getSituacaoCalculo()).isEqualTo(SituacaoCalculo.ARQUIVO_GERADO);
        assertThat(arquivo.getDataGeracaoArquivo()).isEqualTo(LocalDate.now());
        assertThat(jdbc.queryForObject("select situacao from tribcalculo where id = ?", String.class, calculo)).isEqualTo("ARQUIVO_GERADO");
        // The id is cast to varchar in SQL so that it can be compared directly as text with the
        // URL and the storage path.
        String idArquivo = jdbc.queryForObject("select cast(idarquivografica as varchar) from tribcalculoloteimpressao where id = ?", String.class, lote);
        assertThat(arquivo.getUrl()).endsWith("oxy_tributos/" + idArquivo);
        List<String> linhas = List.of(lerZip(idArquivo).split("\n"));
        // One line per segment: the A, C and D headers, N for the debt, one O per parcela (two
        // here) and the Z trailer, whose value is 1.
        assertThat(linhas).extracting(l -> l.substring(0, 1)).containsExactly("A", "C", "D", "N", "O", "O", "Z");
        // %014d pads the person's number to 14 digits with leading zeros.
        assertThat(linhas.get(1)).isEqualTo(String.format("C;1;2;%d;;%d;Contribuinte de teste;%014d", dados.cadastroGeral, dados.pessoa, dados.pessoa));
        assertThat(linhas.get(3)).startsWith(String.format("N;%d;%d;%d;Dívida de teste;%d;2;", dados.entidade, dados.exercicio, dados.divida, debito));
        assertThat(linhas.get(4)).contains(";PARCELADO;1;" + LocalDate.now().plusDays(20) + ";60.00;");
        assertThat(linhas.get(5)).contains(";PARCELADO;2;" + LocalDate.now().plusDays(20).plusMonths(1) + ";40.00;");
        assertThat(linhas.get(6)).isEqualTo("Z;1");
        // A second call on the same lot returns the same URL as the first.
        assertThat(calculoLoteImpressaoService.gerarArquivoGrafica(lote).getUrl()).isEqualTo(arquivo.getUrl());
    }

    @Test
    void recusaCalculoSemCarnesOuLoteInexistente() {
        Long calculo = dados.calculo("LOTE_GERADO");
        // The cadastro has no debit and no carnê job runs, so the calculation stays in
        // LOTE_GERADO, which has the description "Lotes de impressão gerados".
        Long item = dados.loteImpressao(calculo, dados.calculoCadastro(calculo, null)).get(0);
        Long lote = lote(item);
        assertThatThrownBy(() -> calculoLoteImpressaoService.gerarArquivoGrafica(lote)).isInstanceOf(EloValidationException.class)
                .hasMessage("Não é possível gerar arquivo da gráfica para cálculo com situação Lotes de impressão gerados.");
        // The negative of an existing lot id stands for a lot that does not exist.
        assertThatThrownBy(() -> calculoLoteImpressaoService.gerarArquivoGrafica(-lote)).isInstanceOf(EloValidationException.class)
                .hasMessage(String.format("Não foi encontrado lote de impressão com id %d.", -lote));
        // After both refusals, the lot still has no printer file recorded.
        assertThat(jdbc.queryForMap("select idarquivografica from tribcalculoloteimpressao where id = ?", lote)).containsEntry("idarquivografica", null);
    }

    private Long lote(Long item) {
        return jdbc.queryForObject("select idcalculoloteimpressao from tribcalculoloteimpressaoitem where id = ?", Long.class, item);
    }

    /**
     * Each item creates a new calculation cadastro with no debit.
     */
    private LoteItemDTO item(Long calculo) {
        return new LoteItemDTO(dados.calculoCadastro(calculo, null));
    }

    /**
     * Looks up the file under the current tenant and reads only the first ZIP entry, whose name
     * must start with RalronexOxyArquivoGrafica and end with ".txt". The entry names and the
     * content are decoded as UTF-8.
     */
    private String lerZip(String idArquivo) throws Exception {
        ArquivoFindRequest busca = ArquivoFindRequest.create(Tenant.create(TenantContextHolder.getCurrentTenantId()), "oxy_tributos/" + idArquivo);
        try (ZipInputStream zip = new ZipInputStream(arquivoClient.buscarArquivo(busca).orElseThrow().getContent(), StandardCharsets.UTF_8)) {
            assertThat(zip.getNextEntry().getName()).startsWith("RalronexOxyArquivoGrafica").endsWith(".txt");
            ByteArrayOutputStream conteudo = new ByteArrayOutputStream();
            zip.transferTo(conteudo);
            return conteudo.toString(StandardCharsets.UTF_8);
        }
    }
}
