/*
 * Installment agreement entity holding the contract number and year, agreement and payoff dates,
 * taxpayer record, situation, and validation and file data. toDto passes a subset of these fields
 * to ParcelamentoDTO.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.SituacaoParcelamento;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDTO;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBPARCELAMENTO")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class Parcelamento implements EloEntity<Long>, Serializable {

    @Id
    private Long id;

    private TipoParcelamento tipo;

    private Long numeroContrato;

    private Long anoContrato;

    private LocalDate dataParcelamento;

    private LocalDate dataQuitacao;

    /**
     * Kept as a raw id rather than a ParamParcelamento reference, so no join or load happens for
     * it.
     */
    private Long idParametroParcelamento;

    @ManyToOne
    @JoinColumn(name = "idcadastrogeral")
    private CadastroGeral cadastroGeral;

    @ManyToOne
    @JoinColumn(name = "situacao")
    private SituacaoParcelamento situacao;

    private String codigoValidacao;

    private UUID idArquivo;

    private String tenant;

    /**
     * Copies only id, tipo, contract number and year, and the two dates. cadastroGeral, situacao,
     * the parameter id, codigoValidacao, idArquivo and tenant stay out of the DTO, and a null
     * dataQuitacao is passed on as null.
     */
    public ParcelamentoDTO toDto() {
        ParcelamentoDTO dto = new ParcelamentoDTO();
        dto.setId(id);
        dto.setTipo(tipo);
        dto.setNumeroContrato(numeroContrato);
        dto.setAnoContrato(anoContrato);
        dto.setDataParcelamento(dataParcelamento);
        dto.setDataQuitacao(dataQuitacao);
        return dto;
    }
}
