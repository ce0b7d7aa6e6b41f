/*
 * JPA entity describing a configurable layout for a given debt type as an ordered set of field
 * definitions, ArquivoGraficaConfigCampo. The parent owns its fields through a cascading,
 * orphan-removing collection, so fields are saved and deleted through it. merge copies an incoming
 * configuration with the same id onto this managed instance, combining field lists by id and then
 * re-pointing every field at this parent.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.util.Assert;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "arquivograficaconfig")
public class ArquivoGraficaConfig implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_arquivograficaconfig", applyOnMerge = true)
    private Long id;

    @NotNull
    private TipoDivida tipoDivida;

    /**
     * Inverse side of the relation: the foreign key lives in
     * ArquivoGraficaConfigCampo.arquivoGraficaConfig, so a field is linked only when that
     * reference is set.
     */
    @OneToMany(mappedBy = "arquivoGraficaConfig", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    private List<ArquivoGraficaConfigCampo> campos = new ArrayList<>();

    /**
     * Reading the size touches the lazy collection, so it needs an open persistence context.
     */
    public Long getQuantidadeCampos() {
        return (long) this.campos.size();
    }

    public ArquivoGraficaConfig merge(final ArquivoGraficaConfig entityToMerge) {
        // The incoming configuration must have a non-null id equal to this one, otherwise the
        // assertion or the equals call fails before anything changes.
        Assert.isTrue(entityToMerge.getId().equals(this.getId()), "Para fazer o merge, a configuração deve ter o mesmo id");

        setTipoDivida(entityToMerge.getTipoDivida());

        mergeCampos(entityToMerge.getCampos());

        return this;
    }

    /**
     * ListUtils.merge receives the current and incoming lists, the id as matching key and
     * ArquivoGraficaConfigCampo.merge as the combining step. Its result replaces the contents of
     * the existing list rather than the list itself, because an orphan-removal collection managed
     * by Hibernate must keep the same instance.
     */
    private void mergeCampos(List<ArquivoGraficaConfigCampo> campos) {
        List<ArquivoGraficaConfigCampo> merged = ListUtils.merge(
                getCampos(), campos, ArquivoGraficaConfigCampo::getId, ArquivoGraficaConfigCampo::merge);
        getCampos().clear();
        getCampos().addAll(merged);
        // Sets the owning side on every field, including newly added ones, so the @NotNull parent
        // reference holds and the join column is written.
        getCampos().forEach(campo -> campo.setArquivoGraficaConfig(this));
    }

}
