/*
 * Extends the journal query line with the operation type it is shown under. of copies every
 * matching property from the query line with BeanUtils.copyProperties. It then takes code and
 * description from the same source, so the pair never mixes.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.tributos.domain.TipoOperacaoTce;

import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.beans.BeanUtils;

/**
 * A journal line for the screen, with the operation type it goes under (the deduction's, else the
 * court's default).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DiarioArrecadacaoItemDTO extends DiarioArrecadacaoConsultaDTO {

    private String codigoTipoOperacao;
    private String descricaoTipoOperacao;

    public static DiarioArrecadacaoItemDTO of(DiarioArrecadacaoConsultaDTO consulta, TipoOperacaoTce tipoOperacaoTcePadrao) {
        DiarioArrecadacaoItemDTO item = new DiarioArrecadacaoItemDTO();
        BeanUtils.copyProperties(consulta, item);
        // The choice hinges on the code alone: a deduction code with a null description gives a
        // null description, not the default's.
        boolean deducao = Objects.nonNull(consulta.getCodigoTipoOperacaoDeducao());
        item.setCodigoTipoOperacao(deducao ? consulta.getCodigoTipoOperacaoDeducao() : tipoOperacaoTcePadrao.getCodigoTce());
        item.setDescricaoTipoOperacao(deducao ? consulta.getDescricaoTipoOperacaoDeducao() : tipoOperacaoTcePadrao.getDescricao());
        return item;
    }
}
