/*
 * Maps TRIBCONVENIO, a bank collection agreement. It ties a Banco and ContaBancaria to the
 * identifiers the bank uses (carteira, cedente and posto codes), and holds the barcode type, the
 * Pix options and the file layouts for sending and for returns. Ids come from S_TRIBCONVENIO_ID
 * with applyOnMerge set, and equality uses only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A collection agreement with a bank. Besides the id, convenio is the agreement's code within the
 * entidade; numeroConvenio is the number the bank gave it.
 */
@Entity
@Table(name = "TRIBCONVENIO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "convenio", "descricao"})
public class Convenio implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCONVENIO_ID", applyOnMerge = true)
    private Long id;

    private Long entidade;

    private Long convenio;

    private String descricao;

    @ManyToOne
    private Banco banco;

    @ManyToOne
    private ContaBancaria contaBancaria;

    private String numeroConvenio;

    private String carteira;

    private String codigoCedente;

    private String codigoPosto;

    private TipoCodigoBarras tipoCodigoBarras;

    // On a new instance the three flags start FALSE and maximaDiferencaValor starts at zero. A
    // fresh agreement therefore has online registration, Pix and the Pix webhook off, and a zero
    // tolerance.
    private Boolean registraBoletoOnline = Boolean.FALSE;

    private Boolean utilizaPix = Boolean.FALSE;

    private Boolean webhookPixAtivo = Boolean.FALSE;

    private String chavePix;

    /**
     * Largest difference, either way, accepted between the value paid and the value due.
     */
    private BigDecimal maximaDiferencaValor = BigDecimal.ZERO;

    // Two separate layouts: one for files sent to the bank and one for the return files read back.
    @ManyToOne
    private ModeloArquivo modeloArquivoEnvio;

    @ManyToOne
    private ModeloArquivo modeloArquivoRetorno;
}
