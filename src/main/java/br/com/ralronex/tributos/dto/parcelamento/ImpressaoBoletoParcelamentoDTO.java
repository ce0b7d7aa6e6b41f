/*
 * Builds a boleto-printing request for an installment agreement from the agreement, its parameters
 * and its debt installments. The static factory copies registry, date and payment-method
 * identifiers, then reduces the installment list to the open ones and derives the count and the
 * earliest and latest due dates from them. The bean-validation annotations on the fields constrain
 * instances that are bound and validated elsewhere; the factory itself checks its inputs with
 * assertions and validation exceptions.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;

import io.jsonwebtoken.lang.Assert;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ImpressaoBoletoParcelamentoDTO {

    private Long tipoCadastro;

    private Long cadastroGeral;

    @Min(value = 1, message = "Informe a quantidade de parcelas")
    private Integer quantidadeParcelas;

    private LocalDate dataParcelamento;

    @NotNull(message = "Informe a data de vencimento inicial")
    private LocalDate vencimentoInicial;

    @NotNull(message = "Informe a data de vencimento final")
    private LocalDate vencimentoFinal;

    @NotNull(message = "Informe a forma de pagamento")
    private Long formaPagamento;

    @NotEmpty(message = "Informe ao menos um contrato")
    private List<ParcelamentoPassivelQuitacaoDTO> parcelamentos = new ArrayList<>();


    public static ImpressaoBoletoParcelamentoDTO of(Parcelamento parcelamento, ParamParcelamento paramParcelamento,
                                                    List<ParcelamentoDebitoParcelasDTO> parcelasDTO) {

        // These checks run before the DTO is created, so a missing value stops the conversion
        // before any field is set.
        Assert.notNull(parcelamento.getCadastroGeral().getTipoCadastro(), "Erro ao fazer conversão de dados: Tipo Cadastro está nulo.");
        Assert.notNull(parcelamento.getCadastroGeral().getCadastroGeral(), "Erro ao fazer conversão de dados: Cadastro Geral está nulo.");
        Assert.notNull(parcelamento.getDataParcelamento(), "Erro ao fazer conversão de dados: Data Parcelamento está nulo.");
        Assert.notNull(paramParcelamento.getFormaPagamento(), "Erro ao fazer conversão de dados: Forma Pagamento está nulo.");

        ImpressaoBoletoParcelamentoDTO dto = new ImpressaoBoletoParcelamentoDTO();
        dto.setTipoCadastro(parcelamento.getCadastroGeral().getTipoCadastro().getValue());
        dto.setCadastroGeral(parcelamento.getCadastroGeral().getCadastroGeral());
        dto.setDataParcelamento(parcelamento.getDataParcelamento());
        dto.setFormaPagamento(paramParcelamento.getFormaPagamento().getId());

        // Rejects an empty list before filtering so the caller gets a message about missing
        // installments rather than missing open ones.
        if (parcelasDTO.isEmpty()){
            throw new EloValidationException("Não foi encontrado parcelas do débito para o parcelamento.");
        }

        List<ParcelamentoDebitoParcelasDTO> parcelasEmAberto = parcelasDTO
                .stream()
                .filter(ParcelamentoDebitoParcelasDTO::getAberto)
                .collect(Collectors.toList());

        // Paid is everything not open: with 10 installments of which 7 are open, this gives 3.
        Integer parcelasPagas = parcelasDTO.size() - parcelasEmAberto.size();

        if (parcelasEmAberto.isEmpty()) {
            throw new EloValidationException("Não foi encontrado parcelas em aberto para o parcelamento.");
        }

        dto.setQuantidadeParcelas(parcelasEmAberto.size());

        // The list is known to be non-empty here, so min and max both find a due date.
        parcelasEmAberto.stream()
                .min(Comparator.comparing(ParcelamentoDebitoParcelasDTO::getDataVencimento))
                .map(ParcelamentoDebitoParcelasDTO::getDataVencimento)
                .ifPresent(dto::setVencimentoInicial);

        parcelasEmAberto.stream()
                .max(Comparator.comparing(ParcelamentoDebitoParcelasDTO::getDataVencimento))
                .map(ParcelamentoDebitoParcelasDTO::getDataVencimento)
                .ifPresent(dto::setVencimentoFinal);

        ParcelamentoPassivelQuitacaoDTO parcelamentoPassivelQuitacaoDTO = ParcelamentoPassivelQuitacaoDTO.of(
                parcelamento, paramParcelamento, parcelasEmAberto.size(), parcelasPagas);

        // Collections.singletonList is immutable, so adding to this list later throws
        // UnsupportedOperationException.
        dto.setParcelamentos(Collections.singletonList(parcelamentoPassivelQuitacaoDTO));

        return dto;
    }
}
