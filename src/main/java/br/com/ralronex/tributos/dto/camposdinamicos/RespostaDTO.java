/*
 * Moves a dynamic-field answer between entity and transfer form, keeping the field only by its id.
 */
package br.com.ralronex.tributos.dto.camposdinamicos;

import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;

import lombok.Data;

@Data
public class RespostaDTO {

    private Long campo;

    private String resposta;

    public static RespostaDTO from(Resposta resposta) {
        RespostaDTO dto = new RespostaDTO();
        dto.setCampo(resposta.getCampo().getId());
        dto.setResposta(resposta.getResposta());
        return dto;
    }

    /**
     * The field is set by id only; it is resolved when the answer is validated and saved.
     */
    public <T extends Resposta> T copyTo(T destino) {
        // A new Campo with only its id set is attached, so no lookup happens here; destino itself
        // is changed and returned for chaining.
        Campo referencia = new Campo();
        referencia.setId(campo);
        destino.setCampo(referencia);
        destino.setResposta(resposta);
        return destino;
    }
}
