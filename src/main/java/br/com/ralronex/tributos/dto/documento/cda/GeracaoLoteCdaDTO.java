/*
 * Carries the CDA lot criteria and serialises their debt-filter part. filterWithValues copies only
 * the filter criteria that are set into an ordered map and writes it with a shared mapper. The
 * JSON therefore omits missing criteria, writes dates as ISO text, and leaves out the
 * certificate-building options (minimum value, all owners). The class-level NON_NULL rule also
 * drops null fields when the whole object is serialised.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.Min;

import lombok.Data;

/**
 * Criteria of a CDA lot simulation: which debts in dívida ativa become certificates (the filter),
 * and how the certificates are built (minimum value, owners named).
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeracaoLoteCdaDTO {

    /**
     * Shared by all instances; JavaTimeModule with timestamps disabled writes a LocalDate as
     * "yyyy-MM-dd" text instead of a numeric array.
     */
    private static final ObjectMapper FILTRO_MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    private Long tipoCadastro;

    private Long cadastroGeralInicial;

    private Long cadastroGeralFinal;

    private Long exercicioInicial;

    private Long exercicioFinal;

    /**
     * Codes of the dívidas (guias de recolhimento); empty for all.
     */
    private List<Long> dividas = new ArrayList<>();

    /**
     * Only parcelas due up to this date.
     */
    private LocalDate dataVencimentoFinal;

    /**
     * One certificate per debt instead of one per cadastro.
     */
    private Boolean cdaIndividual = Boolean.FALSE;

    /**
     * Certificates whose total is below this are left out of the lot; zero keeps them all.
     */
    @Min(0)
    private BigDecimal valorMinimoCertidao = BigDecimal.ZERO;

    /**
     * Every owner of the cadastro is named on the certificate, not only the main one.
     */
    private Boolean incluiTodosProprietarios = Boolean.FALSE;

    /**
     * The debt filter alone, as JSON holding only the criteria given: what the lot records and
     * what DebitoRepository.findDebitosGeracaoCDA reads.
     */
    public String filterWithValues() {
        // LinkedHashMap keeps insertion order, so the keys always come out in the order written
        // below. With only tipoCadastro 1 and exercicioInicial 2020 set, the result is
        // {"tipoCadastro":1,"exercicioInicial":2020,"cdaIndividual":false}.
        Map<String, Object> filtro = new LinkedHashMap<>();
        put(filtro, "tipoCadastro", tipoCadastro);
        put(filtro, "cadastroGeralInicial", cadastroGeralInicial);
        put(filtro, "cadastroGeralFinal", cadastroGeralFinal);
        put(filtro, "exercicioInicial", exercicioInicial);
        put(filtro, "exercicioFinal", exercicioFinal);
        // An empty list means all dívidas and is left out, the same as null.
        if (Objects.nonNull(dividas) && !dividas.isEmpty()) {
            filtro.put("dividas", dividas);
        }
        put(filtro, "dataVencimentoFinal", dataVencimentoFinal);
        // cdaIndividual defaults to FALSE, so it is written unless a caller sets it to null.
        put(filtro, "cdaIndividual", cdaIndividual);
        try {
            return FILTRO_MAPPER.writeValueAsString(filtro);
        } catch (JsonProcessingException e) {
            // The checked exception is wrapped so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Skips nulls, so an absent criterion produces no key at all rather than a JSON null.
     */
    private static void put(Map<String, Object> filtro, String nome, Object valor) {
        if (Objects.nonNull(valor)) {
            filtro.put(nome, valor);
        }
    }
}
