/*
 * Holds a manual ISS debit request, checked by bean validation, and turns it into one Debito
 * entity for each installment in parcelas. toEntity copies the shared header fields into every
 * Debito, then builds a tribute and an installment from each installment DTO and links them
 * through a DebitoParcelaTributo. getParcelaByNumeroParcela lets callers find an installment by
 * its number.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoProcesso;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.TipoCadastro;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field.
 */
@Data
public class DebitoManualIssDTO {

    @NotNull(message = "Exercício é obrigatório")
    private Long exercicio;

    @NotNull(message = "Tipo cadastro é obrigatório")
    private TipoCadastro tipoCadastro;

    @NotNull(message = "Cadastro é obrigatório")
    private Long cadastroGeral;

    @NotNull(message = "Dívida é obrigatória")
    private Long divida;

    private Long subDivida;

    @NotNull(message = "Data de lançamento é obrigatória")
    private LocalDate dataLancamento;

    @NotNull(message = "Forma de correção é obrigatória")
    private Long formaCorrecao;

    private Long exercicioProcesso;
    private Long processo;
    private String program;
    /**
     * Defaults to false when the request omits it.
     */
    private Boolean baixaAutomatica = Boolean.FALSE;

    @NotEmpty(message = "Informe ao menos uma parcela")
    private List<DebitoManualParcelaDTO> parcelas = new ArrayList<>();

    @NotNull(message = "O tributo é obrigatório")
    private DividaTributo tributo;

    private List<DebitoManualObservacaoDTO> observacoes = new ArrayList<>();

    @JsonIgnore
    public Optional<DebitoManualParcelaDTO> getParcelaByNumeroParcela(Long numeroParcela) {
        // Returns the first installment whose number equals the argument, or an empty Optional if
        // none does. Every installment must have a non-null number, or the equals call throws.
        return getParcelas().stream().filter(parcela -> parcela.getParcela().equals(numeroParcela)).findFirst();
    }

    /**
     * Builds one Debito per installment, in list order. An empty parcelas list gives an empty
     * result, and a null tipoCadastro fails at getValue, so the object should be validated first.
     */
    public List<Debito> toEntity(Long entidade, String usuario) {
        Long subDividaIssHomologado = 100L;

        return parcelas.stream().map(parcela -> {
            Debito debito = new Debito();
            debito.setEntidade(entidade);
            debito.setExercicio(getExercicio());
            debito.setTipoCadastro(getTipoCadastro().getValue());
            debito.setCadastroGeralId(getCadastroGeral());
            debito.setGuiaRecolhimento(getDivida());

            // sem subdívida informada, cada parcela gera a sua a partir da base do ISS homologado
            if (Objects.isNull(subDivida)) {
                // For example, with no subDivida, installment 3 gives 100 + 3 = 103.
                debito.setSubDivida(subDividaIssHomologado + parcela.getParcela());
            } else {
                debito.setSubDivida(subDivida);
            }

            // The inclusion date is the day of conversion, while the launch date comes from the
            // request.
            debito.setDataInclusao(LocalDate.now());
            debito.setDataLancamento(getDataLancamento());
            debito.setUsuario(usuario);
            debito.setPrograma("DebitoManualISS");
            // A non-null program replaces the default program name.
            Optional.ofNullable(program).ifPresent(debito::setPrograma);

            if (Objects.nonNull(getProcesso())) {
                // exercicioProcesso is passed as is and may be null even when processo is set.
                debito.getProcessos().add(DebitoProcesso.of(getExercicioProcesso(), getProcesso(), "Processo informado durante geração de débito manual."));
            }

            if (Objects.nonNull(getObservacoes())) {
                // Observations are converted again inside each Debito's mapping, so every Debito
                // gets the result of its own toEntity calls.
                getObservacoes().stream().map(observacao -> observacao.toEntity(usuario)).forEach(debito.getObservacoes()::add);
            }

            final DebitoTributo debitoTributo = parcela.toDebitoTributo(getTributo());

            final DebitoParcela debitoParcela = parcela.toDebitoParcelaISS(usuario, getDataLancamento(), getExercicio());

            debito.getTributos().add(debitoTributo);
            debito.getParcelas().add(debitoParcela);

            final DebitoParcelaTributo parcelaTributo = new DebitoParcelaTributo();
            parcelaTributo.setDebitoParcela(debitoParcela);
            // The tribute code is read from debitoTributo's id, so toDebitoTributo must set that
            // id. The tribute value fills both the current and the original amount.
            parcelaTributo.setTributo(debitoTributo.getId().getTributo());
            parcelaTributo.setValor(debitoTributo.getValorTributo());
            parcelaTributo.setValorOriginal(debitoTributo.getValorTributo());

            debitoParcela.getTributos().add(parcelaTributo);

            // Each Debito carries a single installment, so its installment count is 1. The last
            // two calls run after the lists are filled.
            debito.setNumeroParcela(1L);
            debito.setDataPrimeiraParcela();
            debito.setChildrenId();

            return debito;
        }).collect(Collectors.toList());
    }
}
