/*
 * Spring Data interface projection: each getter reads the query column aliased with the same
 * property name, so renaming a getter needs the matching alias renamed.
 */
package br.com.ralronex.tributos.projection;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * Row of CadastroImobiliarioRepository.findImobiliarioAvaliacao: the latest valuation of an
 * imobiliário cadastro.
 */
public interface ImobiliarioAvaliacaoProjection {

    Long getCadastroGeral();

    LocalDate getDataAvaliacao();

    /**
     * Comes back as text rather than a Boolean, so callers compare whatever the column holds.
     */
    String getInformadoManual();

    String getNome();

    Long getSequencia();

    BigDecimal getValorVenalCondominio();

    BigDecimal getValorVenalPredial();

    BigDecimal getValorVenalPredialITBI();

    BigDecimal getValorVenalTerritorial();

    BigDecimal getValorVenalTerritorialITBI();
}
