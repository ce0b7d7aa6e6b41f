/*
 * Extends the boleto row with nosso número, linha digitável, the boleto's total and its debit
 * lines. from first builds the base row with BoletoDTO.from and then copies it into the subclass,
 * and equality includes the inherited fields because callSuper is true.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Bloqueto;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A boleto with its debit rows.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BoletoResumoDTO extends BoletoDTO {

    private String nossoNumero;

    private String linhaDigitavel;

    private BigDecimal valorBoleto;

    private List<Item> debitos;

    /**
     * One debit of the boleto: its key fields come from the DebitoParcelaTributo, and its five
     * amounts come from the boleto's own debit row, not from the tributo.
     */
    @Data
    public static class Item {
        private Long idDebitoParcelaReceita;
        private Long exercicio;
        private Long divida;
        private Long subDivida;
        private Long parcela;
        private String tributo;
        private BigDecimal valorPrincipal;
        private BigDecimal valorJuros;
        private BigDecimal valorMulta;
        private BigDecimal valorCorrecao;
        private BigDecimal valorDesconto;
    }

    public static BoletoResumoDTO from(Bloqueto bloqueto) {
        BoletoDTO base = BoletoDTO.from(bloqueto);
        BoletoResumoDTO dto = new BoletoResumoDTO();
        // BoletoDTO.from returns a base instance, so Spring's BeanUtils copies its matching
        // properties into this subclass before the extra fields are set.
        org.springframework.beans.BeanUtils.copyProperties(base, dto);
        dto.setNossoNumero(bloqueto.getNossoNumero());
        dto.setLinhaDigitavel(bloqueto.getLinhaDigitavel());
        dto.setValorBoleto(bloqueto.getValorBloqueto());
        // Each debit row must carry an id with its DebitoParcelaTributo, because both are
        // dereferenced; rows are mapped in the order of the boleto's collection, and none gives an
        // empty list.
        dto.setDebitos(bloqueto.getDebitos().stream().map(boletoDebito -> {
            Item item = new Item();
            var tributo = boletoDebito.getId().getDebitoParcelaTributo();
            item.setIdDebitoParcelaReceita(tributo.getId());
            item.setExercicio(tributo.getExercicio());
            item.setDivida(tributo.getDivida());
            item.setSubDivida(tributo.getSubDivida());
            item.setParcela(tributo.getParcela());
            item.setTributo(tributo.getTributo());
            item.setValorPrincipal(boletoDebito.getValorPrincipal());
            item.setValorJuros(boletoDebito.getValorJuros());
            item.setValorMulta(boletoDebito.getValorMulta());
            item.setValorCorrecao(boletoDebito.getValorCorrecao());
            item.setValorDesconto(boletoDebito.getValorDesconto());
            return item;
        }).collect(Collectors.toList()));
        return dto;
    }
}
