/*
 * Moves an owner link between the GIS shape and the Proprietario entity. from reads the pessoa's
 * id and name and the vínculo's id. toEntity takes a Pessoa and a Vinculo the caller has already
 * looked up. It works out principal from the vínculo's kind rather than from the sent flag.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;

import java.math.BigDecimal;
import java.util.Optional;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ProprietarioGeomaisDTO {

    private Long id;

    @NotNull
    @Valid
    private IdGeomaisDTO pessoa;

    @NotNull
    @Valid
    private IdGeomaisDTO vinculo;

    /**
     * Copied as is; no range check is made here.
     */
    private BigDecimal percentual;

    /**
     * Output only: toEntity ignores it and recomputes principal.
     */
    private Boolean principal;

    static ProprietarioGeomaisDTO from(Proprietario proprietario) {
        ProprietarioGeomaisDTO dto = new ProprietarioGeomaisDTO();
        dto.setId(proprietario.getId());
        // Throws if the owner has no pessoa; a missing vínculo gives null instead.
        dto.setPessoa(IdGeomaisDTO.of(proprietario.getPessoa().getId(), proprietario.getPessoa().getNome()));
        dto.setVinculo(Optional.ofNullable(proprietario.getVinculo())
                .map(vinculo -> IdGeomaisDTO.of(vinculo.getId(), null)).orElse(null));
        dto.setPercentual(proprietario.getPercentual());
        dto.setPrincipal(proprietario.getPrincipal());
        return dto;
    }

    /**
     * The owner is the principal one when the vínculo is of the PRINCIPAL kind. The id is not
     * carried: on an update the sent owners replace the stored ones.
     */
    public Proprietario toEntity(Pessoa pessoa, Vinculo vinculo) {
        Proprietario proprietario = new Proprietario();
        proprietario.setPessoa(pessoa);
        proprietario.setVinculo(vinculo);
        proprietario.setPercentual(percentual);
        // Needs a non-null vinculo; calling equals on the constant means a null tipoVinculo yields
        // false instead of throwing.
        proprietario.setPrincipal(TipoVinculo.PRINCIPAL.equals(vinculo.getTipoVinculo()));
        return proprietario;
    }
}
