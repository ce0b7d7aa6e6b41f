/*
 * JPA entity for table TRIBCARNE, keyed by the composite CarneId and owning an ordered list of
 * CarneBoleto link rows. addBoleto derives each link row's key from this entity's key parts plus
 * the Bloqueto's number, so the id must be set first. Because the list cascades every operation
 * and removes orphans, link rows are saved, merged and deleted together with the Carne.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBCARNE")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class Carne implements EloEntity<CarneId>, Serializable {

	@EmbeddedId
	private CarneId id;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long numero;
	private LocalDate data;
	/**
	 * Starts as FALSE so a new row never stores a null flag.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean retirado = Boolean.FALSE;
	private LocalDate dataRetirada;
	private String situacaoNaoRetirado;
	private LocalDate dataSituacao;
	@Length(max = 250)
	private String usuario;
	@Length(max = 60)
	private String codigoBarras;
	@Length(max = 250)
	private String usuarioRetirada;
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean impresso = Boolean.FALSE;
	@Length(max = 250)
	private String usuarioEmissao;
	
	/**
	 * Removing an element from this list deletes its row on flush, because of orphanRemoval.
	 */
	@OneToMany(mappedBy = "carne", cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderBy("bloqueto")
	List<CarneBoleto> boletos = new ArrayList<>();

	/**
	 * Throws NullPointerException if id is null. Nothing stops duplicates: adding the same
	 * Bloqueto twice adds two elements with equal keys. Example: key (1, 5, 10) and bloqueto 42
	 * give link key (1, 5, 10, 42).
	 */
	public void addBoleto(Bloqueto boleto) {
		CarneBoletoId carneBoletoId = CarneBoletoId.builder()
				.entidade(id.getEntidade())
				.exercicio(id.getExercicio())
				.carne(id.getCarne())
				.boleto(boleto.getBloqueto())
				.build();
		CarneBoleto carneBoleto = new CarneBoleto(carneBoletoId);
		// Sets both sides so the in-memory graph matches what the mapping will load.
		carneBoleto.setCarne(this);
		carneBoleto.setBoleto(boleto);
		this.boletos.add(carneBoleto);
	}
}
