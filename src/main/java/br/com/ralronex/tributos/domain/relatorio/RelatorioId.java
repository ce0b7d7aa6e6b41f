/*
 * @Data gives equals and hashCode over relatorio, modulo and tipoRelatorio, which JPA needs to
 * compare composite keys; the no-arg constructor is there for JPA.
 */
package br.com.ralronex.tributos.domain.relatorio;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of a report: its number within a module and its kind.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class RelatorioId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer relatorio;

    private String modulo;

    private TipoRelatorio tipoRelatorio;
}
