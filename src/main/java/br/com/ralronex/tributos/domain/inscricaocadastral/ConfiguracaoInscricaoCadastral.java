/*
 * Keeps the municipality's labels for the parts of the inscrição cadastral as embedded values,
 * each with its descricao column renamed for its part, and joins given parts into one inscrição.
 * The formatter uses only its arguments and the fixed separator, never the stored labels.
 */
package br.com.ralronex.tributos.domain.inscricaocadastral;

import br.com.ralronex.core.domain.support.EloEntity;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * How the municipality names and writes the parts of the inscrição cadastral (quadrícula,
 * distrito, setor, quadra, lote, unidade). A single row.
 */
@Entity
@Table(name = "tribconfiguracaoinscricaocadastral")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class ConfiguracaoInscricaoCadastral implements EloEntity<Long> {

    private static final String SEPARADOR = ".";

    /**
     * No generator, so the single row's id is assigned when the row is created.
     */
    @Id
    private Long id;

    /**
     * The override gives each embedded part its own column; without it, all three would map
     * descricao to the same name.
     */
    @Embedded
    @AttributeOverride(name = "descricao", column = @Column(name = "descricaoquadricula"))
    private ConfiguracaoInscricaoCadastralCampo quadricula;

    @Embedded
    @AttributeOverride(name = "descricao", column = @Column(name = "descricaodistrito"))
    private ConfiguracaoInscricaoCadastralCampo distrito;

    @Embedded
    @AttributeOverride(name = "descricao", column = @Column(name = "descricaoquadra"))
    private ConfiguracaoInscricaoCadastralCampo quadra;

    /**
     * The present (non-blank) parts, trimmed, in the argument order and joined with ".". For
     * example (null, "01", "02", "0034", "0056", "001") gives "01.02.0034.0056.001".
     */
    public String formatarInscricaoCadastral(String quadricula, String distrito, String setor, String quadra,
                                             String lote, String unidade) {
        // Blank parts leave no empty slot: ("01", " ", null, "5", "", "2") gives "01.5.2", and all
        // parts absent give an empty string.
        return Stream.of(quadricula, distrito, setor, quadra, lote, unidade)
                .filter(Objects::nonNull)
                .map(String::trim)
                .filter(parte -> !parte.isEmpty())
                .collect(Collectors.joining(SEPARADOR));
    }
}
