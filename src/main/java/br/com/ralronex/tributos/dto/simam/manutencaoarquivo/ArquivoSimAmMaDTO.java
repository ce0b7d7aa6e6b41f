/*
 * Base class of the file-maintenance record DTOs. Each subclass adds its own columns and returns
 * its TipoRegistroSimAm, while this class collects the error messages an update produces.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A SIM-AM record of the file maintenance with the errors its update found (none when it was
 * saved).
 */
@Getter
@Setter
public abstract class ArquivoSimAmMaDTO implements BaseArquivoSimAmDTO {

    /**
     * Every instance starts with an empty list, so a new record reports no error until addErro is
     * called.
     */
    private List<String> erros = new ArrayList<>();

    public abstract Long getCdControleLeiAto();

    public void addErro(String erro) {
        erros.add(erro);
    }

    @Override
    public Boolean hasError() {
        return !erros.isEmpty();
    }
}
