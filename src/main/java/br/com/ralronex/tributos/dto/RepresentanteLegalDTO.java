/*
 * Maps a RepresentanteLegal to a flat form that keeps the mobiliário cadastro by id only while the
 * person stays the Pessoa object itself.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.mobiliario.RepresentanteLegal;

import java.time.LocalDate;

import lombok.Data;

/**
 * A legal representative of a mobiliário cadastro (by its id).
 */
@Data
public class RepresentanteLegalDTO {

    private Long id;

    private Long cadastroMobiliario;

    private Pessoa pessoa;

    private LocalDate data;

    /**
     * The cadastro is read through getCadastroMobiliario().getId(), so a representative with no
     * cadastro throws NullPointerException here.
     */
    public static RepresentanteLegalDTO from(RepresentanteLegal representanteLegal) {
        RepresentanteLegalDTO dto = new RepresentanteLegalDTO();
        dto.setId(representanteLegal.getId());
        dto.setCadastroMobiliario(representanteLegal.getCadastroMobiliario().getId());
        dto.setPessoa(representanteLegal.getPessoa());
        dto.setData(representanteLegal.getData());
        return dto;
    }
}
