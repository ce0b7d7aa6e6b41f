/*
 * Builds a flat, cacheable copy of a monetary-correction configuration entity, with its composite
 * key split into entidade, exercicio and sequencia. The static factory of reads each property of
 * the entity. It copies scalar values only when they are non-null, so the field defaults survive
 * for missing values. It requires the three bases and three index objects to be present, throwing
 * IllegalArgumentException otherwise. The three rule lists are copied element by element into
 * lists the DTO owns.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.BaseCorrecaoMonetaria;
import br.com.ralronex.tributos.domain.BaseJurosCorrecao;
import br.com.ralronex.tributos.domain.BaseMultaCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoDivida;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndiceCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndiceJuros;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndiceMulta;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMulta;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMultaEspecial;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.MultaDiasCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.TipoJuros;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.ToString;

import net.sf.ehcache.pool.sizeof.annotations.IgnoreSizeOf;

import org.springframework.util.Assert;

/**
 * Lombok supplies accessors, equals and hashCode over all fields, but toString prints only the
 * three key parts, keeping log output short.
 */
@Data
@ToString(of = {"entidade", "exercicio", "sequencia"})
public class EntidadeCorrecaoDTO {

    // Together with exercicio and sequencia, this holds the parts of the entity's composite id,
    // and all three stay null when the entity has no id.
    private Long entidade;

    private Long exercicio;

    private Long sequencia;

    private String descricao;

    // The flags default to FALSE, so a null flag in the source entity reads as false here rather
    // than null.
    private Boolean multaEspecial = Boolean.FALSE;

    private Boolean principal = Boolean.FALSE;

    private Boolean sobreporMulta = Boolean.FALSE;

    private Boolean arredondaPorPartesNoCalculo = Boolean.FALSE;

    // Ehcache's size measurement skips fields with this annotation, so the cached size of a DTO
    // leaves out these referenced domain objects and lists.
    @IgnoreSizeOf
    private FormaCorrecao formaCorrecao;

    private BigDecimal unidadeFiscal;

    private BigDecimal juroMora;

    @IgnoreSizeOf
    private MultaDiasCorrecao multaDias;

    private TipoJuros mesJuros;

    private BaseCorrecaoMonetaria baseCorrecaoMonetaria;

    private BaseJurosCorrecao baseJuros;

    private BaseMultaCorrecao baseMulta;

    // The lists are created eagerly so that of can addAll into them, and callers never see a null
    // list.
    @IgnoreSizeOf
    private List<EntidadeCorrecaoMulta> correcaoMulta = new ArrayList<>();

    @IgnoreSizeOf
    private List<EntidadeCorrecaoMultaEspecial> correcaoMultaEspecial = new ArrayList<>();

    @IgnoreSizeOf
    private List<EntidadeCorrecaoDivida> entidadeCorrecaoDivida = new ArrayList<>();

    @IgnoreSizeOf
    private EntidadeCorrecaoIndiceMulta entidadeCorrecaoIndiceMulta;

    @IgnoreSizeOf
    private EntidadeCorrecaoIndiceCorrecao entidadeCorrecaoIndiceCorrecao;

    @IgnoreSizeOf
    private EntidadeCorrecaoIndiceJuros entidadeCorrecaoIndiceJuros;

    // Leaves every field at its declared default, which is the state of uses before copying.
    public EntidadeCorrecaoDTO() {

    }

    // Fails with NullPointerException if entidadeCorrecao is null, since getId is called first.
    public static final EntidadeCorrecaoDTO of(EntidadeCorrecao entidadeCorrecao) {

        EntidadeCorrecaoDTO dto = new EntidadeCorrecaoDTO();

        // Each key part is copied from the id object; a null id leaves all three null instead of
        // failing.
        Optional.ofNullable(entidadeCorrecao.getId())
            .ifPresent(id -> {
                dto.setEntidade(id.getEntidade());
                dto.setExercicio(id.getExercicio());
                dto.setSequencia(id.getSequencia());
            });

        // Each scalar setter runs only for a non-null source value. For example, a null
        // getPrincipal keeps principal at FALSE.
        Optional.ofNullable(entidadeCorrecao.getDescricao())
            .ifPresent(dto::setDescricao);
        Optional.ofNullable(entidadeCorrecao.getMultaEspecial())
            .ifPresent(dto::setMultaEspecial);
        Optional.ofNullable(entidadeCorrecao.getPrincipal())
            .ifPresent(dto::setPrincipal);
        Optional.ofNullable(entidadeCorrecao.getSobreporMulta())
            .ifPresent(dto::setSobreporMulta);
        Optional.ofNullable(entidadeCorrecao.getArredondaPorPartesNoCalculo())
            .ifPresent(dto::setArredondaPorPartesNoCalculo);
        Optional.ofNullable(entidadeCorrecao.getFormaCorrecao())
            .ifPresent(dto::setFormaCorrecao);
        Optional.ofNullable(entidadeCorrecao.getUnidadeFiscal())
            .ifPresent(dto::setUnidadeFiscal);
        Optional.ofNullable(entidadeCorrecao.getJuroMora())
            .ifPresent(dto::setJuroMora);
        Optional.ofNullable(entidadeCorrecao.getMultaDias())
            .ifPresent(dto::setMultaDias);
        Optional.ofNullable(entidadeCorrecao.getMesJuros())
            .ifPresent(dto::setMesJuros);

        // Assert.notNull throws IllegalArgumentException with the formatted message. The message
        // is built before the check, with the id rendered as null when absent.
        Assert.notNull(entidadeCorrecao.getBaseCorrecaoMonetaria(),
            String.format("Entidade correção sem base correção monetária %s", entidadeCorrecao.getId()));
        Assert.notNull(entidadeCorrecao.getBaseJuros(),
            String.format("Entidade correção sem base juros %s", entidadeCorrecao.getId()));
        Assert.notNull(entidadeCorrecao.getBaseMulta(),
            String.format("Entidade correção sem base multa %s ", entidadeCorrecao.getId()));

        Optional.ofNullable(entidadeCorrecao.getBaseCorrecaoMonetaria())
            .ifPresent(dto::setBaseCorrecaoMonetaria);
        Optional.ofNullable(entidadeCorrecao.getBaseJuros())
            .ifPresent(dto::setBaseJuros);
        Optional.ofNullable(entidadeCorrecao.getBaseMulta())
            .ifPresent(dto::setBaseMulta);

        // The elements are added to the DTO's own lists, so later changes to the entity's
        // collections do not reach the DTO. A null source collection makes addAll throw
        // NullPointerException.
        dto.correcaoMulta.addAll(entidadeCorrecao.getCorrecaoMulta());
        dto.correcaoMultaEspecial.addAll(entidadeCorrecao.getCorrecaoMultaEspecial());
        dto.entidadeCorrecaoDivida.addAll(entidadeCorrecao.getEntidadeCorrecaoDivida());

        // These index checks run after the lists are copied, so a failure here discards a partly
        // filled DTO that is never returned.
        Assert.notNull(entidadeCorrecao.getEntidadeCorrecaoIndiceCorrecao(),
            String.format("Entidade correção sem índice correção %s", entidadeCorrecao.getId()));
        Assert.notNull(entidadeCorrecao.getEntidadeCorrecaoIndiceJuros(),
            String.format("Entidade correção sem índice juros %s", entidadeCorrecao.getId()));
        Assert.notNull(entidadeCorrecao.getEntidadeCorrecaoIndiceMulta(),
            String.format("Entidade correção sem índice multa %s ", entidadeCorrecao.getId()));

        Optional.ofNullable(entidadeCorrecao.getEntidadeCorrecaoIndiceCorrecao())
            .ifPresent(dto::setEntidadeCorrecaoIndiceCorrecao);
        Optional.ofNullable(entidadeCorrecao.getEntidadeCorrecaoIndiceJuros())
            .ifPresent(dto::setEntidadeCorrecaoIndiceJuros);
        Optional.ofNullable(entidadeCorrecao.getEntidadeCorrecaoIndiceMulta())
            .ifPresent(dto::setEntidadeCorrecaoIndiceMulta);

        return dto;
    }

}
