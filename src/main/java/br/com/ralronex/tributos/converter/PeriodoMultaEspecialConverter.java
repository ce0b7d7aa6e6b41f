/*
 * EnumCodeConverter for PeriodoMultaEspecial typed on String; autoApply makes JPA use it on every
 * PeriodoMultaEspecial entity attribute without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.PeriodoMultaEspecial;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class PeriodoMultaEspecialConverter extends EnumCodeConverter<PeriodoMultaEspecial, String> {

    public PeriodoMultaEspecialConverter() {
        super(PeriodoMultaEspecial.class);
    }
}
