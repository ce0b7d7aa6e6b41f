/*
 * Flat view of one print-lot item, built by of: the item's lot and ordem, the cadastro's
 * identification, and the carnê's number, situação and emission error.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressaoItem;
import br.com.ralronex.tributos.enums.SituacaoCarne;

import lombok.Data;

/**
 * An item of a print lot with its cadastro and the state of its carnê.
 */
@Data
public class CalculoLoteImpressaoItemDTO {

    private Long id;

    private Long idCalculoLoteImpressao;

    private Long ordem;

    private Long idCalculoCadastro;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long entidadeCarne;

    private Long exercicioCarne;

    private Long numeroCarne;

    private SituacaoCarne situacaoCarne;

    private String erroEmissaoBoleto;

    public static CalculoLoteImpressaoItemDTO of(CalculoLoteImpressaoItem item) {
        CalculoLoteImpressaoItemDTO dto = new CalculoLoteImpressaoItemDTO();
        dto.setId(item.getId());
        // The item must belong to a lot, and only that lot's id is kept.
        dto.setIdCalculoLoteImpressao(item.getCalculoLoteImpressao().getId());
        dto.setOrdem(item.getOrdem());
        dto.setIdCalculoCadastro(item.getIdCalculoCadastro());
        CalculoCadastro cadastro = item.getCalculoCadastro();
        // Without a CalculoCadastro, the cadastro and carnê fields stay null and only the ids and
        // ordem are set.
        if (cadastro != null) {
            // The tipo de cadastro enum is stored as its Long value.
            dto.setTipoCadastro(cadastro.getCadastro().getTipoCadastro().getValue());
            dto.setCadastroGeral(cadastro.getCadastro().getCadastroGeral());
            // The carnê fields stay null until a carnê is generated; the item repository reads a
            // null numeroCarne as "no carnê".
            dto.setEntidadeCarne(cadastro.getEntidadeCarne());
            dto.setExercicioCarne(cadastro.getExercicioCarne());
            dto.setNumeroCarne(cadastro.getNumeroCarne());
            dto.setSituacaoCarne(cadastro.getSituacaoCarne());
            dto.setErroEmissaoBoleto(cadastro.getErroEmissaoBoleto());
        }
        return dto;
    }
}
