/*
 * Holds one row per entidade with, for each of three banks, a client certificate as bytes, its
 * password and the name of the file it came from. Equality, hash and toString use only entidade,
 * so printing an instance never shows certificate bytes or passwords.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Pix settings of an entidade (one row each): the client certificates, with their passwords and
 * file names, used with each bank's Pix API. Certificates and passwords are not sent in JSON.
 */
@Entity
@Table(name = "TRIBPARAMETROPIX")
@Getter
@Setter
@EqualsAndHashCode(of = "entidade")
@ToString(of = "entidade")
public class ParametroPix implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator applies, so entidade must be set before persisting, and being the id it limits
     * each entidade to one row.
     */
    @Id
    private Long entidade;

    @JsonIgnore
    private byte[] certificadoItau;

    @JsonIgnore
    private String senhaCertificadoItau;

    /**
     * Left in the JSON, so a client can see which file is loaded without receiving its bytes.
     */
    private String nomeArquivoCertificadoItau;

    @JsonIgnore
    private byte[] certificadoBradesco;

    @JsonIgnore
    private String senhaCertificadoBradesco;

    private String nomeArquivoCertificadoBradesco;

    @JsonIgnore
    private byte[] certificadoSicoob;

    @JsonIgnore
    private String senhaCertificadoSicoob;

    private String nomeArquivoCertificadoSicoob;
}
