/*
 * Persists a record of a single Pix request made for a boleto: the HTTP method, the URL, the JSON
 * sent and received, and any error text. The id comes from the declared sequence. An instance
 * starts from the constructor that takes only tipo, and every other field is filled through the
 * Lombok setters. Equality and hashing use only id, and toString prints just the id, the tipo, the
 * boleto and the txid.
 */
package br.com.ralronex.tributos.domain.integracaoboleto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;
import org.springframework.http.HttpMethod;

/**
 * One call to a bank's Pix API for a boleto: what was sent and answered, or the error.
 */
@Entity
@Table(name = "TRIBINTEGRACAOBOLETOPIXLOG")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "tipo", "bloqueto", "txid"})
public class IntegracaoBoletoPixLog implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBINTEGRACAOBOLETOPIXLOG_ID", applyOnMerge = true)
    private Long id;

    private TipoIntegracaoBoletoPix tipo;

    /**
     * Id of the boleto.
     */
    private Long bloqueto;

    private String txid;

    // Stored by the constant's name, so the column holds text such as GET or POST rather than an
    // ordinal.
    @Enumerated(EnumType.STRING)
    private HttpMethod httpMethod;

    // TextType maps to a long character column, so a long URL or JSON body is not cut to a varchar
    // length.
    @Type(type = "org.hibernate.type.TextType")
    private String urlRequest;

    @Type(type = "org.hibernate.type.TextType")
    private String jsonRequest;

    @Type(type = "org.hibernate.type.TextType")
    private String jsonResponse;

    @Type(type = "org.hibernate.type.TextType")
    private String descricaoErro;

    // Sets only tipo; the other fields stay null until they are set.
    public IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix tipo) {
        this.tipo = tipo;
    }
}
