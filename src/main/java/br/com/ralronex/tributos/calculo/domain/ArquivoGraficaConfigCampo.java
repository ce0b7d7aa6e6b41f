/*
 * JPA entity for one field of an ArquivoGraficaConfig layout: the table and column it comes from,
 * an optional dynamic-field id, its type, position and size, and how a response is printed. It is
 * always reached through its parent's cascading collection, and its merge copies the editable
 * values from an incoming field during the parent's merge.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "arquivograficaconfigcampo")
public class ArquivoGraficaConfigCampo implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "seq_arquivograficaconfigcampo", applyOnMerge = true)
	private Long id;

	/**
	 * Owning side of the parent relation through the idarquivograficaconfig column; hidden from
	 * JSON and the metamodel, so serializing a parent does not loop back through its fields.
	 */
	@JsonIgnore
	@MetaModelIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idarquivograficaconfig")
	@NotNull
	private ArquivoGraficaConfig arquivoGraficaConfig;

	@NotNull
	@Size(max = 50)
	private String tabela;

	@NotNull
	@Size(max = 50)
	private String campo;

	private Long idCampoDinamico;

	/**
	 * Stored as the enum constant name, so renaming a TipoCampo constant breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull
	private TipoCampo tipocampo;

	@NotNull
	private Long ordem;

	@NotNull
	private Long tamanho;

	private ArquivoGraficaConfigImpressaoResposta tipoImpressaoResposta;


	/**
	 * Copies every value except id and arquivoGraficaConfig, so the field keeps its identity and
	 * parent while the parent's merge re-links it.
	 */
	public void merge(final ArquivoGraficaConfigCampo campoToMerge) {
		setTabela(campoToMerge.getTabela());
		setCampo(campoToMerge.getCampo());
		setIdCampoDinamico(campoToMerge.getIdCampoDinamico());
		setTipocampo(campoToMerge.getTipocampo());
		setTamanho(campoToMerge.getTamanho());
		setTipoImpressaoResposta(campoToMerge.getTipoImpressaoResposta());
		setOrdem(campoToMerge.getOrdem());
	}
}
