/*
 * Exercises three collection report endpoints through MockMvc against one day of rows built by
 * IntegracaoContabilTestData. preparar runs before each test and writes the lot, payments,
 * reversals and credit with JdbcTemplate. Every request then goes through post_, which adds the
 * bearer token and the JSON content type. Each test checks totals derived from that fixed set of
 * rows, a filter that narrows or empties the result, and a request rejected with 400.
 */
package br.com.ralronex.tributos.integracaocontabil;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;

import java.math.BigDecimal;
import java.util.UUID;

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
 * Collection reports of one day: by payment lot (R34), by tributo (R35) and by kind (R36). The day
 * has three payments in one lot (one with interest, fine, correction and a discount), the reversal
 * of one of them, a reversal rehabilitated the same day, and a credit partly reversed.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
@Transactional
class ArrecadacaoResourceTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    private IntegracaoContabilTestData dados;

    private Long lote;

    private String bearer;

    /**
     * Trace of the amounts: payments of 100, 50 and 20 give principal 170, and reversing the 50
     * leaves 120 for the tributo. The credit of 30 less 4 gives the 26 reported under CREDITO, and
     * 120 + 26 is the 146 total.
     */
    @BeforeEach
    void preparar() throws Exception {
        dados = new IntegracaoContabilTestData(jdbc);
        // A token is minted per test with a random first argument, and every request carries it in
        // the Authorization header.
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        lote = dados.lote("FECHADO");
        Long parcela1 = dados.parcelaTributo(new BigDecimal("100"), 0);
        Long parcela2 = dados.parcelaTributo(new BigDecimal("50"), 0);
        Long parcela3 = dados.parcelaTributo(new BigDecimal("20"), 1);
        // Only this payment has non-zero extra amounts, which is why the lot shows valorJuros 5
        // and valorDesconto 10.
        dados.pagamento(lote, parcela1, "100", "5", "2", "3", "10");
        // The reversed payments of 50 and 20 add up to the 70 reported as ESTORNO_PAGAMENTOS, and
        // the 20 also appears alone as the next kind.
        dados.estorno(dados.pagamento(lote, parcela2, "50", "0", "0", "0", "0"), parcela2, false);
        dados.estorno(dados.pagamento(lote, parcela3, "20", "0", "0", "0", "0"), parcela3, true);
        // Its 30 and 4 come back as separate kinds, with the 4 flagged negativo, and they net to
        // 26 by tributo.
        dados.credito(lote, "30", "4");
    }

    private ResultActions post_(String url, String body) throws Exception {
        return mockMvc.perform(post(url).header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void arrecadacaoPorLote() throws Exception {
        // The same filter is reused below. Replacing its text MANUAL works only because that word
        // appears just in the tipoLote value.
        String filtro = String.format("{\"dataMovimento\":\"%s\",\"contaBancaria\":%d,\"tipoLote\":\"MANUAL\"}", dados.dia, dados.codigoContaBancaria);
        post_("/api/arrecadacao-por-lote/resumo", filtro)
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.quantidadePagamentos", is(3)))
            .andExpect(jsonPath("$.valorPrincipal", is(170.0)))
            .andExpect(jsonPath("$.valorDesconto", is(10.0)))
            .andExpect(jsonPath("$.valorPago", is(170.0)));
        // Every row created in preparar sits in the same lot, so the page holds a single element
        // carrying that lot's sums.
        post_("/api/arrecadacao-por-lote/consulta?page=0&size=10", filtro)
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.totalElements", is(1)))
            .andExpect(jsonPath("$.content[0].lote", is(lote.intValue())))
            .andExpect(jsonPath("$.content[0].tipoLote", is("MANUAL")))
            .andExpect(jsonPath("$.content[0].descricaoConta", is("Conta da integração")))
            .andExpect(jsonPath("$.content[0].valorJuros", is(5.0)))
            .andExpect(jsonPath("$.content[0].valorPago", is(170.0)));
        post_("/api/arrecadacao-por-lote/consulta", filtro.replace("MANUAL", "BANCARIO"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.totalElements", is(0)));
        // An empty JSON body gets 400 rather than totals over everything.
        post_("/api/arrecadacao-por-lote/resumo", "{}").andExpect(status().isBadRequest());
    }

    @Test
    void arrecadacaoPorTributo() throws Exception {
        // Without a tributo filter the page has two groups: CREDITO first, then the test tributo,
        // whose principal of 170 less the reversed 50 gives 120.
        post_("/api/arrecadacao-por-tributos/consulta?page=0&size=10", String.format("{\"dataLancamento\":\"%s\"}", dados.dia))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.totalPrincipal", is(146.0)))
            .andExpect(jsonPath("$.totalDesconto", is(10.0)))
            .andExpect(jsonPath("$.totalLiquido", is(146.0)))
            .andExpect(jsonPath("$.valoresPaginados.totalElements", is(2)))
            .andExpect(jsonPath("$.valoresPaginados.content[0].tributo", is("CREDITO")))
            .andExpect(jsonPath("$.valoresPaginados.content[0].valorLiquido", is(26.0)))
            .andExpect(jsonPath("$.valoresPaginados.content[1].tributo", is(dados.codigoTributo)))
            .andExpect(jsonPath("$.valoresPaginados.content[1].valorPrincipal", is(120.0)))
            .andExpect(jsonPath("$.valoresPaginados.content[1].valorLiquido", is(120.0)));
        post_("/api/arrecadacao-por-tributos/consulta", String.format("{\"dataLancamento\":\"%s\",\"tributo\":\"%s\"}", dados.dia, dados.codigoTributo))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.totalLiquido", is(120.0)))
            .andExpect(jsonPath("$.valoresPaginados.totalElements", is(1)));
        // A tributo value containing quote characters gets 400 instead of being matched against
        // the data.
        post_("/api/arrecadacao-por-tributos/consulta", String.format("{\"dataLancamento\":\"%s\",\"tributo\":\"x' or '1'='1\"}", dados.dia))
            .andExpect(status().isBadRequest());
    }

    @Test
    void arrecadacaoPorTipo() throws Exception {
        // The trailing %s survives the first format as a placeholder. filtro can then be formatted
        // again, with an empty string or with a leading-comma tipo field appended before the
        // closing brace.
        String filtro = String.format("{\"entidade\":%d,\"dataInicial\":\"%s\",\"dataFinal\":\"%s\"%s}", dados.entidade, dados.dia, dados.dia, "%s");
        post_("/api/arrecadacao/arrecadacao-por-tipo", String.format(filtro, ""))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.itens", hasSize(5)))
            .andExpect(jsonPath("$.itens[0].tipo", is("PAGAMENTOS")))
            .andExpect(jsonPath("$.itens[0].valores.valorPrincipal", is(170.0)))
            .andExpect(jsonPath("$.itens[0].valores.valorTotal", is(170.0)))
            .andExpect(jsonPath("$.itens[1].tipo", is("ESTORNO_PAGAMENTOS")))
            .andExpect(jsonPath("$.itens[1].valores.valorTotal", is(70.0)))
            .andExpect(jsonPath("$.itens[1].valores.negativo", is(true)))
            .andExpect(jsonPath("$.itens[2].valores.valorTotal", is(20.0)))
            .andExpect(jsonPath("$.itens[3].valores.valorTotal", is(30.0)))
            .andExpect(jsonPath("$.itens[4].valores.valorTotal", is(4.0)))
            .andExpect(jsonPath("$.itens[4].valores.negativo", is(true)));
        // Page size 2 over the three payments: totalElements stays 3 while the content holds two,
        // the first being the 100 payment.
        post_("/api/arrecadacao/arrecadacao-por-tipo-detalhe?page=0&size=2", String.format(filtro, ",\"tipo\":\"PAGAMENTOS\""))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.totalElements", is(3)))
            .andExpect(jsonPath("$.content", hasSize(2)))
            .andExpect(jsonPath("$.content[0].valorTotal", is(100.0)));
        // The detail endpoint requires tipo, so the same filter without it is refused with this
        // message.
        post_("/api/arrecadacao/arrecadacao-por-tipo-detalhe", String.format(filtro, ""))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", is("O filtro informado deve conter o Tipo da arrecadação.")));
    }
}
