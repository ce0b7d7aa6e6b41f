/*
 * Exercises the accounting integration endpoints through MockMvc within a rolled-back transaction.
 * Payment lots are built with IntegracaoContabilTestData, sent to integrar-lote, read back and
 * republished. Patrimonial integrations are inserted straight into the tables by
 * integracaoPatrimonial, then listed, totalled, read and republished. Publishing is checked in the
 * stub_outbox table through publicados. Status changes made with JdbcTemplate are followed by
 * em.clear so the next request reloads them.
 */
package br.com.ralronex.tributos.integracaocontabil;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;

import com.jayway.jsonpath.JsonPath;

import java.math.BigDecimal;
import java.util.UUID;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.NotImplementedException;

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
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.annotation.Transactional;

/**
 * A closed payment lot sent to accounting (R38), read back as the accounting side reads it (R37)
 * and published again (R40); the checks of those requests; and the patrimonial integrations: list
 * and read (R41), totals (R42), the accounting format (R43) and republishing (R44).
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
@Transactional
class IntegracaoContabilResourceTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private EntityManager em;

    /**
     * Created fresh for each test; it also hands out new ids through id().
     */
    private IntegracaoContabilTestData dados;

    private String bearer;

    @BeforeEach
    void preparar() throws Exception {
        dados = new IntegracaoContabilTestData(jdbc);
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
    }

    private ResultActions post_(String url, String body) throws Exception {
        return mockMvc.perform(post(url).header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    private ResultActions get_(String url) throws Exception {
        return mockMvc.perform(get(url).header(HttpHeaders.AUTHORIZATION, bearer));
    }

    /**
     * Builds the JSON body of an integration request for the given movement kind and lot, always
     * on dados' entidade and exercicio.
     */
    private String solicitacao(String tipo, Long lote) {
        return String.format("{\"tipo\":\"%s\",\"entidade\":%d,\"exercicio\":%d,\"lote\":%d}", tipo, dados.entidade, dados.exercicio, lote);
    }

    /**
     * The flush pushes pending writes before counting. The pattern ends in a comma so that, for id
     * 12, a payload with "id":123, does not match.
     */
    private Integer publicados(String tipo, Long id) {
        em.flush();
        return jdbc.queryForObject("select count(*) from stub_outbox where tipo = ? and acao = 'CREATED' and payload like ?",
                Integer.class, tipo, "%\"id\":" + id + ",%");
    }

    @Test
    void loteDePagamentoIntegradoLidoERepublicado() throws Exception {
        // Two payments go into one closed lot: 100 with extra amounts 5, 2 and 3 and a discount of
        // 10, and 50 on a parcela built with 1 as its second argument.
        Long lote = dados.lote("FECHADO");
        dados.pagamento(lote, dados.parcelaTributo(new BigDecimal("100"), 0), "100", "5", "2", "3", "10");
        dados.pagamento(lote, dados.parcelaTributo(new BigDecimal("50"), 1), "50", "0", "0", "0", "0");

        // The five items are the four non-zero amounts of the first payment plus the 50 principal
        // of the second.
        String integrado = post_("/api/integracao-contabil/integrar-lote", solicitacao("PAGAMENTO", lote))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.situacaoIntegracaoContabil", is("AGUARDANDO_CONTABILIZACAO")))
            .andExpect(jsonPath("$.tipoLote", is("PAGAMENTO")))
            .andExpect(jsonPath("$.loteItens", hasSize(5)))
            .andReturn().getResponse().getContentAsString();
        // JsonPath may return the id as Integer or Long, so it is read through Number.
        long id = ((Number) JsonPath.read(integrado, "$.id")).longValue();
        assertThat(publicados("IntegracaoContabilPayload", id)).isEqualTo(1);

        // The lot value 160 is 100 + 5 + 2 + 3 + 50, with the 10 discount kept apart as
        // valorDeducao. The fourth item is the 100 principal carrying that deduction, and the
        // fifth belongs to the second payment's parcela.
        get_("/api/integracao-contabil/lote/" + id)
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.numero", is(lote.intValue())))
            .andExpect(jsonPath("$.contaBancaria", is(1101)))
            .andExpect(jsonPath("$.valor", is(160.0)))
            .andExpect(jsonPath("$.valorDeducao", is(10.0)))
            .andExpect(jsonPath("$.itens", hasSize(5)))
            .andExpect(jsonPath("$.itens[0].tributo", is(dados.codigoTributo)))
            .andExpect(jsonPath("$.itens[0].descricaoTributo", is("IPTU de teste")))
            .andExpect(jsonPath("$.itens[0].classificacao", is("CORRECAO")))
            .andExpect(jsonPath("$.itens[3].classificacao", is("PRINCIPAL")))
            .andExpect(jsonPath("$.itens[3].situacaoLegal", is("NO_EXERCICIO")))
            .andExpect(jsonPath("$.itens[3].valorTributo", is(100.0)))
            .andExpect(jsonPath("$.itens[3].valorDeducao", is(10.0)))
            .andExpect(jsonPath("$.itens[4].situacaoLegal", is("DIVIDA_ATIVA")))
            .andExpect(jsonPath("$.itens[4].tipoMovimento", is("PAGAMENTO")));

        // Republishing an awaiting lot adds a second CREATED outbox row for the same id.
        post_("/api/integracao-contabil/republish/" + id, "").andExpect(status().isOk());
        assertThat(publicados("IntegracaoContabilPayload", id)).isEqualTo(2);
    }

    @Test
    void verificacoesDaIntegracaoDeLote() throws Exception {
        // An open lot is refused, and the message names the lot number and exercicio.
        Long aberto = dados.lote("ABERTO");
        post_("/api/integracao-contabil/integrar-lote", solicitacao("PAGAMENTO", aberto))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", is(String.format("Não é possível integrar lote em aberto %d/%d.", aberto, dados.exercicio))));
        // A lot number with no row is refused as well.
        post_("/api/integracao-contabil/integrar-lote", solicitacao("PAGAMENTO", dados.id()))
            .andExpect(status().isBadRequest());
        // Only payment lots are sent one by one; any other kind is not implemented (a 500 on the server).
        assertThatThrownBy(() -> post_("/api/integracao-contabil/integrar-lote", solicitacao("ESTORNO_PAGAMENTO", aberto)))
            .hasRootCauseInstanceOf(NotImplementedException.class)
            .hasRootCauseMessage("Integração para o tipo de movimento Estorno de pagamento não implementada.");

        // A closed lot with one payment integrates normally, and its id is kept for the status
        // changes below.
        Long fechado = dados.lote("FECHADO");
        dados.pagamento(fechado, dados.parcelaTributo(new BigDecimal("10"), 0), "10", "0", "0", "0", "0");
        String integrado = post_("/api/integracao-contabil/integrar-lote", solicitacao("PAGAMENTO", fechado))
            .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        long id = ((Number) JsonPath.read(integrado, "$.id")).longValue();
        // A second request while the lot awaits accounting is refused with the already-sent
        // message.
        post_("/api/integracao-contabil/integrar-lote", solicitacao("PAGAMENTO", fechado))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", is(String.format("Não é possível integrar lote %d/%d já enviado para a contabilidade.", fechado, dados.exercicio))));

        // Once accounting reverses it, the lot is sent again, as the same accounting lot.
        jdbc.update("update loteintegracaocontabil set situacaointegracaocontabil = 'ESTORNADO_CONTABILIDADE' where id = ?", id);
        // The status was changed in SQL, so the persistence context is cleared to make the service
        // read ESTORNADO_CONTABILIDADE rather than a held entity.
        em.clear();
        // A reversed lot is accepted again, keeps its id and returns to AGUARDANDO_CONTABILIZACAO.
        post_("/api/integracao-contabil/integrar-lote", solicitacao("PAGAMENTO", fechado))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.id", is((int) id)))
            .andExpect(jsonPath("$.situacaoIntegracaoContabil", is("AGUARDANDO_CONTABILIZACAO")));

        // Only lots still awaiting accounting may be republished, so an accounted one gets 400.
        jdbc.update("update loteintegracaocontabil set situacaointegracaocontabil = 'CONTABILIZADO' where id = ?", id);
        em.clear();
        post_("/api/integracao-contabil/republish/" + id, "")
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", is("Apenas lotes com status Aguardando contabilização podem ser reenviados.")));
        Long ausente = dados.id();
        post_("/api/integracao-contabil/republish/" + ausente, "")
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", is(String.format("Lote %d não encontrado.", ausente))));
        // Reading a missing accounting lot yields 400, while a missing patrimonial one yields 404
        // further down.
        get_("/api/integracao-contabil/lote/" + ausente).andExpect(status().isBadRequest());
    }

    /**
     * Inserts one patrimonial integration for dados.dia with the given status and four items whose
     * values sum to 40 + 2.50 + 300 + 10 = 352.50. situacaolegal is written as 0 on every item.
     */
    private Long integracaoPatrimonial(String situacao) {
        Long id = dados.id();
        jdbc.update("insert into integracaopatrimonial (id, entidade, exercicio, datamovimento, situacaointegracaopatrimonial) values (?, ?, ?, ?, ?)",
                id, dados.entidade, dados.exercicio, dados.dia, situacao);
        // Each row holds tipomovimento, a classificacaotributo code and the value as text. Two
        // CANCELAMENTO rows share code P, and grouping by movement kind must sum all three
        // CANCELAMENTO rows.
        Object[][] itens = {{"CANCELAMENTO", "P", "40.00"}, {"CANCELAMENTO", "J", "2.50"}, {"PARCELAMENTO", "P", "300.00"}, {"CANCELAMENTO", "P", "10.00"}};
        for (Object[] item : itens) {
            jdbc.update("insert into itemintegracaopatrimonial (id, idintegracaopatrimonial, tipomovimento, tributo, descricaotributo, "
                    + "classificacaotributo, situacaolegal, valor) values (?, ?, ?, ?, 'IPTU', ?, 0, ?)",
                    dados.id(), id, item[0], dados.codigoTributo, item[1], new BigDecimal((String) item[2]));
        }
        return id;
    }

    @Test
    void integracoesPatrimoniais() throws Exception {
        Long aguardando = integracaoPatrimonial("AGUARDANDO_CONTABILIZACAO");
        Long contabilizado = integracaoPatrimonial("CONTABILIZADO");
        // One condition on the movement date matches both integrations, since both use dados.dia.
        String search = String.format("dataMovimento==%s", dados.dia);

        // Sorted by id, the awaiting integration comes first with its 352.5 total.
        get_("/api/integracao-patrimonial?search=" + search + "&sort=id")
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.totalElements", is(2)))
            .andExpect(jsonPath("$.content[0].id", is(aguardando.intValue())))
            .andExpect(jsonPath("$.content[0].valorTotal", is(352.5)));
        get_("/api/integracao-patrimonial/" + contabilizado)
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.situacaoIntegracaoPatrimonial", is("CONTABILIZADO")));

        // Totals by movement kind: CANCELAMENTO is 40 + 2.5 + 10 = 52.5 and PARCELAMENTO is 300.
        get_("/api/integracao-patrimonial/" + aguardando + "/totais-tipo-movimento")
            .andExpect(status().isOk())
            .andExpect(jsonPath("$", hasSize(2)))
            .andExpect(jsonPath("$[0].tipoMovimento", is("CANCELAMENTO")))
            .andExpect(jsonPath("$[0].valor", is(52.5)))
            .andExpect(jsonPath("$[1].tipoMovimento", is("PARCELAMENTO")))
            .andExpect(jsonPath("$[1].valor", is(300.0)));
        // Both integrations match, so the sum is 2 × 352.5 = 705.
        get_("/api/integracao-patrimonial/total-search?search=" + search)
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.quantidade", is(2)))
            .andExpect(jsonPath("$.valorTotal", is(705.0)));
        // A semicolon adds a second condition, narrowing the count to the accounted integration.
        get_("/api/integracao-patrimonial/total-search?search=" + search + ";situacaoIntegracaoPatrimonial==CONTABILIZADO")
            .andExpect(jsonPath("$.quantidade", is(1)));

        // Read in the accounting format, all four items come back and dataMovimento matches the
        // string form of dados.dia.
        get_("/api/integracao-contabil/patrimonial/" + aguardando)
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.dataMovimento", is(dados.dia.toString())))
            .andExpect(jsonPath("$.itens", hasSize(4)));
        get_("/api/integracao-contabil/patrimonial/" + dados.id()).andExpect(status().isNotFound());

        // Republishing the awaiting integration writes one CREATED IntegracaoPatrimonialPayload
        // row carrying its id.
        post_("/api/integracao-contabil/patrimonial/republish/" + aguardando, "").andExpect(status().isOk());
        assertThat(publicados("IntegracaoPatrimonialPayload", aguardando)).isEqualTo(1);
        // Same rule as for lots: an accounted patrimonial integration is not republished.
        post_("/api/integracao-contabil/patrimonial/republish/" + contabilizado, "")
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", is("Apenas lotes com status Aguardando contabilização podem ser reenviados.")));
        Long ausente = dados.id();
        post_("/api/integracao-contabil/patrimonial/republish/" + ausente, "")
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", is(String.format("Integração Patrimonial %d não encontrada.", ausente))));
        // Totals for a missing integration also answer 400.
        get_("/api/integracao-patrimonial/" + ausente + "/totais-tipo-movimento").andExpect(status().isBadRequest());
    }
}
