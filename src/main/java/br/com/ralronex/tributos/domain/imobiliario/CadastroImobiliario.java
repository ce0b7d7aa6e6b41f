/*
 * Extends the general cadastro with the property's location, subdivision, condominium, situation
 * and last inspection, plus its owned segments and fronts. validaCamposFiscalizacao checks the
 * inspection pair. mergeGeomais copies an incoming cadastro onto this managed one: matched
 * segments stay the same entities, both front lists are replaced, and orphan removal deletes
 * whatever left.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Condominio;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Loteamento;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.IndexedEmbedded;

/**
 * The imobiliário part of a CadastroGeral (same id). Setor and quadra are indexed with it, so the
 * cadastro search can facet on them.
 */
@Entity
@Table(name = "tribcadastroimobiliario")
@PrimaryKeyJoinColumn(name = "idkey")
@Indexed
@Getter
@Setter
public class CadastroImobiliario extends CadastroGeral {

    private String inscricaoCadastral;

    @ManyToOne
    private Distrito distritoLocalizacao;

    @ManyToOne
    @IndexedEmbedded
    private Setor setorLocalizacao;

    @ManyToOne
    @IndexedEmbedded
    private SetorQuadra quadraLocalizacao;

    @ManyToOne
    private Quadricula quadriculaLocalizacao;

    @ManyToOne
    private Loteamento loteamento;

    @ManyToOne
    private Condominio condominio;

    @ManyToOne
    private SituacaoImobiliario situacaoImobiliario;

    /**
     * Last inspection of the property: who made it and when.
     */
    private String fiscal;

    private LocalDate dataFiscalizacao;

    /**
     * This list writes TRIBCADASTROIMOBILIARIO_IDKEY of its rows.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "TRIBCADASTROIMOBILIARIO_IDKEY", nullable = false)
    private List<CadastroImobiliarioSegmento> segmentos = new ArrayList<>();

    /**
     * One-directional: the front rows hold no reference back, so this side writes their cadastro
     * column; nullable=false means a front cannot exist outside a cadastro.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "TRIBCADASTROIMOBILIARIO_IDKEY", nullable = false)
    private List<CadastroImobiliarioTestada> testadas = new ArrayList<>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "TRIBCADASTROIMOBILIARIO_IDKEY", nullable = false)
    private List<ImobiliarioTestadaGenerica> testadasGenericas = new ArrayList<>();

    /**
     * The inspector and the inspection date go together, and the date cannot be in the future.
     */
    public void validaCamposFiscalizacao() {
        // Both null or both set: a fiscal without a date, or a date without a fiscal, is rejected.
        // A blank fiscal string counts as set.
        if (Objects.isNull(fiscal) != Objects.isNull(dataFiscalizacao)) {
            throw new EloValidationException("Fiscal e data da fiscalização devem ser informados juntos.");
        }
        // Today itself passes; only a date after LocalDate.now() in the server's default zone is
        // rejected.
        if (Objects.nonNull(dataFiscalizacao) && dataFiscalizacao.isAfter(LocalDate.now())) {
            throw new EloValidationException(String.format("Data da fiscalização %s posterior à data atual.", dataFiscalizacao));
        }
    }

    /**
     * Copies the data sent by the Geomais integration onto this stored cadastro and returns it.
     * Id, tipo, number and exclusão lógica stay. Owners are merged by id and segments by
     * sequência, so kept segments keep their ids (and their boletins); the testadas are replaced.
     */
    public CadastroImobiliario mergeGeomais(CadastroImobiliario cadastroImobiliario) {
        // These fields are copied as they come, so a null in the incoming cadastro clears the
        // stored value.
        setPessoa(cadastroImobiliario.getPessoa());
        setLogradouro(cadastroImobiliario.getLogradouro());
        setNumero(cadastroImobiliario.getNumero());
        setComplemento(cadastroImobiliario.getComplemento());
        setBairro(cadastroImobiliario.getBairro());
        setCidade(cadastroImobiliario.getCidade());
        setCep(cadastroImobiliario.getCep());
        setUsuario(cadastroImobiliario.getUsuario());
        setDataAlteracao(cadastroImobiliario.getDataAlteracao());
        setInscricaoCadastral(cadastroImobiliario.getInscricaoCadastral());
        setDistritoLocalizacao(cadastroImobiliario.getDistritoLocalizacao());
        setSetorLocalizacao(cadastroImobiliario.getSetorLocalizacao());
        setQuadraLocalizacao(cadastroImobiliario.getQuadraLocalizacao());
        setQuadriculaLocalizacao(cadastroImobiliario.getQuadriculaLocalizacao());
        setLoteamento(cadastroImobiliario.getLoteamento());
        setCondominio(cadastroImobiliario.getCondominio());
        setFiscal(cadastroImobiliario.getFiscal());
        setDataFiscalizacao(cadastroImobiliario.getDataFiscalizacao());
        // Situação is the exception: a null incoming situação keeps the stored one.
        if (Objects.nonNull(cadastroImobiliario.getSituacaoImobiliario())) {
            setSituacaoImobiliario(cadastroImobiliario.getSituacaoImobiliario());
        }
        mergeProprietarios(cadastroImobiliario.getProprietarios());
        mergeSegmentos(cadastroImobiliario.getSegmentos());
        // The lists are cleared and refilled in place rather than swapped for new ones, so
        // Hibernate keeps tracking the same collection and orphan removal deletes the old fronts.
        testadas.clear();
        testadas.addAll(cadastroImobiliario.getTestadas());
        testadasGenericas.clear();
        testadasGenericas.addAll(cadastroImobiliario.getTestadasGenericas());
        return this;
    }

    /**
     * Rebuilds the list in the incoming order. An incoming segment whose sequencia matches a
     * stored one updates that stored entity's tipo and situação and keeps its id. An unmatched one
     * is added as given. Stored segments with no match drop out and are deleted as orphans.
     * Example: stored 1 and 2 with incoming 2 and 3 gives the stored 2 updated, then a new 3.
     * Objects.equals makes two null sequencias match.
     */
    private void mergeSegmentos(List<CadastroImobiliarioSegmento> segmentosAtualizados) {
        List<CadastroImobiliarioSegmento> resultado = new ArrayList<>();
        for (CadastroImobiliarioSegmento atualizado : segmentosAtualizados) {
            // The first match wins, so a repeated stored sequencia leaves the later ones
            // unmatched; a repeated incoming sequencia puts the same stored entity in the result
            // twice.
            CadastroImobiliarioSegmento segmento = segmentos.stream()
                    .filter(existente -> Objects.equals(existente.getSequencia(), atualizado.getSequencia()))
                    .findFirst()
                    .orElse(null);
            if (segmento == null) {
                resultado.add(atualizado);
            } else {
                segmento.setTipoSegmento(atualizado.getTipoSegmento());
                segmento.setSituacaoSegmento(atualizado.getSituacaoSegmento());
                resultado.add(segmento);
            }
        }
        // The result is built before clearing, because clearing segmentos first would lose the
        // stored entities the lookup matches against.
        segmentos.clear();
        segmentos.addAll(resultado);
    }
}
