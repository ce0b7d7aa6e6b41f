package br.com.ralronex.tributos.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.stubs.aise.AiseWebServiceStub;
import br.com.ralronex.tributos.dto.parcelamento.AtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.dto.parcelamento.AtualizacaoMonetariaResponseDTO;
import br.com.ralronex.tributos.exception.AtualizacaoMonetariaException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The monetary update computed by the AISE web service (its stand-in, at 1% a month).
 */
@SpringBootTest
@ActiveProfiles("test")
class AtualizacaoMonetariaServiceTest {

    private static final AiseWebServiceStub AISE = iniciaAise();

    @Autowired
    private AtualizacaoMonetariaService atualizacaoMonetariaService;

    private static AiseWebServiceStub iniciaAise() {
        try {
            AiseWebServiceStub aise = AiseWebServiceStub.start(0, "teste", "segredo");
            aise.setTaxaMensalCorrecao(new BigDecimal("0.01"));
            return aise;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @DynamicPropertySource
    static void aise(DynamicPropertyRegistry registry) {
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

        assertThat(resposta.getMeses()).isEqualTo(3L);
        assertThat(resposta.getFatorCorrecao()).isEqualByComparingTo("1.030301");
        assertThat(resposta.getValorAtualizado()).isEqualByComparingTo("1030.30");
        assertThat(resposta.getValorCorrecao()).isEqualByComparingTo("30.30");

        atualizacao.setDataBase(null);
        assertThatThrownBy(() -> atualizacaoMonetariaService.generateAtualizacaoMonetaria(atualizacao))
            .isInstanceOf(AtualizacaoMonetariaException.class).hasMessageContaining("Informe valor, dataBase e dataAtualizacao");
    }
}
